/*
 * Shows the user's messages in three tabs (report, family and notify types, fetched from the Tuya
 * message service), each tab backed by its own list, adapter and RecyclerView, all sharing one map
 * of checked messages. onCreate selects the left tab and calls loadDATA, which dispatches to the
 * loader of whichever tab is selected; each loader refills its list in place, adds date section
 * items and notifies its adapter. The floating button enters edit mode, checkbox events arrive
 * over EventBus into the shared map, and delete sends the map's keys to the SDK, then leaves edit
 * mode and reloads the current tab.
 */
package com.valbenia.smartpro.personal.message_center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.personal.message_center.adapter.AdapterMessageCenter;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanAlarm;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanBulletin;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanHome;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterItemChecked;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterSelectAll;
import com.valbenia.smartpro.personal.message_center.lib.ToolsMessageCenter;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterBottomActions;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterHeaderTab;
import com.valbenia.smartpro.personal.setting.activity.PersonalSettingsActivity;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageListBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the listener for the header tab, the bottom action bar and all three adapters; the first
 * two get it through their public listener fields in initViews, the adapters through their
 * constructors.
 */
public class MessageCenterActivity extends BaseActivity implements ViewMessageCenterHeaderTab.ViewMessageCenterHeaderTabClickListener, AdapterMessageCenter.MessageCenterClickListener, ViewMessageCenterBottomActions.ViewMessageCenterBottomActionsClickListener {


    private final static String tag = "MessageCenterActivity";


    /**
     * Shared by all three tabs: every load path sets it refreshing before loading or via the pull
     * gesture, and every loader callback turns it off again on success, empty result and error.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewAlarm;
    private RecyclerView recyclerViewHome;
    private RecyclerView recyclerViewBulletin;

    /**
     * One adapter per tab, each built over the matching result list below and the shared checked
     * map.
     */
    private AdapterMessageCenter adapterMessageCenterAlarm;
    private AdapterMessageCenter adapterMessageCenterHome;
    private AdapterMessageCenter adapterMessageCenterBulletin;


    private ViewMessageCenterHeaderTab viewMessageCenterHeaderTab;

    private List<MessageBean> resultMessageList = new ArrayList<>();
    /// 告警消息
    private List<MessageCenterBean> resultMessageListAlarm = new ArrayList<>();
    /// 家庭消息
    private List<MessageCenterBean> resultMessageListHome = new ArrayList<>();
    /// 公告消息
    private List<MessageCenterBean> resultMessageListBulletin = new ArrayList<>();

    private List<MessageCenterBean> listCheckedMessageCenterBean = new ArrayList<>();
    /**
     * Checked messages keyed by message ID, so checking the same message twice keeps one entry;
     * its key set is exactly what onBottomActionsClickDelete sends for deletion, and enterEditMode
     * empties it on every call.
     */
    private Map<String, MessageCenterBean> mapCheckedMessageCenterBean = new HashMap<>();

    private ViewMessageCenterBottomActions viewMessageCenterBottomActions;


    private LoadingDialog loadingDialog;

    private FloatingActionButton fab;

    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters: views must be found before initViewForList wires adapters, and selectLeft
        // must run before loadDATA because loadDATA picks the loader from the selected tab; with
        // no tab selected nothing would load and the spinner started here would never stop.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_message_center);
        initViews();
        initViewForList();


        swipeRefreshLayout.setRefreshing(true);

        viewMessageCenterHeaderTab.selectLeft();

        recyclerViewAlarm.setVisibility(View.VISIBLE);
        recyclerViewHome.setVisibility(View.GONE);
        recyclerViewBulletin.setVisibility(View.GONE);


        // Only the alarm tab is fetched at start; the other tabs load lazily on first click.
        loadDATA();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so checkbox and select-all events posted
        // while the screen is stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    private void initViews() {

        loadingDialog = new LoadingDialog(this);

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MessageCenterActivity.this, PersonalSettingsActivity.class));
            }
        });

        viewMessageCenterHeaderTab = findViewById(R.id.header_tab);
        // The header tab calls back through this field, so it must be set before any tab click can
        // happen.
        viewMessageCenterHeaderTab.listener = this;

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDATA();
            }
        });


        viewMessageCenterBottomActions = findViewById(R.id.bottom_actions);
        viewMessageCenterBottomActions.listener = this;
        // Hidden until the floating button puts the screen into edit mode.
        viewMessageCenterBottomActions.setVisibility(View.GONE);


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bar and button are swapped here because enterEditMode only restores them
                // when leaving edit mode, not when entering it.
                viewMessageCenterBottomActions.setVisibility(View.VISIBLE);
                fab.hide();

                enterEditMode(true, true);
            }
        });
    }


    private void initViewForList() {


        recyclerViewAlarm = findViewById(R.id.recycler_view_alarm);
        // The adapter holds this exact list instance, so the loaders must clear and refill it
        // rather than assign a new list, or the adapter would keep showing stale data.
        adapterMessageCenterAlarm = new AdapterMessageCenter(resultMessageListAlarm, mapCheckedMessageCenterBean, this);
        recyclerViewAlarm.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewAlarm.setAdapter(adapterMessageCenterAlarm);


        recyclerViewHome = findViewById(R.id.recycler_view_home);
        adapterMessageCenterHome = new AdapterMessageCenter(resultMessageListHome, mapCheckedMessageCenterBean, this);
        recyclerViewHome.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewHome.setAdapter(adapterMessageCenterHome);


        recyclerViewBulletin = findViewById(R.id.recycler_view_bulletin);
        adapterMessageCenterBulletin = new AdapterMessageCenter(resultMessageListBulletin, mapCheckedMessageCenterBean, this);
        recyclerViewBulletin.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewBulletin.setAdapter(adapterMessageCenterBulletin);


    }


    /**
     * Switching tabs always leaves edit mode without animation, which also clears any checked
     * messages; the tab loads only if its list is empty, so a tab whose last fetch returned zero
     * messages is fetched again on every visit.
     */
    @Override
    public void onTabClickItemLeft() {
        enterEditMode(false, false);

        viewMessageCenterHeaderTab.selectLeft();

        recyclerViewAlarm.setVisibility(View.VISIBLE);
        recyclerViewHome.setVisibility(View.GONE);
        recyclerViewBulletin.setVisibility(View.GONE);
        // The empty-state text view is one view shared by all tabs, so it is hidden on each switch
        // and only a loader shows it again.
        findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);

        if (resultMessageListAlarm.size() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            loadMessageForAlarm();
        }

    }

    @Override
    public void onTabClickItemCenter() {
        enterEditMode(false, false);

        viewMessageCenterHeaderTab.selectCenter();

        recyclerViewAlarm.setVisibility(View.GONE);
        recyclerViewHome.setVisibility(View.VISIBLE);
        recyclerViewBulletin.setVisibility(View.GONE);
        findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);

        if (resultMessageListHome.size() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            loadMessageForHome();
        }
    }

    @Override
    public void onTabClickItemRight() {
        enterEditMode(false, false);

        viewMessageCenterHeaderTab.selectRight();

        recyclerViewAlarm.setVisibility(View.GONE);
        recyclerViewHome.setVisibility(View.GONE);
        recyclerViewBulletin.setVisibility(View.VISIBLE);
        findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);

        if (resultMessageListBulletin.size() == 0) {
            swipeRefreshLayout.setRefreshing(true);
            loadMessageForBulletin();
        }

    }


    /**
     * Exactly one branch runs for the selected tab; used by onCreate, pull-to-refresh and after a
     * successful delete.
     */
    private void loadDATA() {

        if (viewMessageCenterHeaderTab.isLeftSelected()) {
            loadMessageForAlarm();
        } else if (viewMessageCenterHeaderTab.isCenterSelected()) {
            loadMessageForHome();
        } else if (viewMessageCenterHeaderTab.isRightSelected()) {
            loadMessageForBulletin();
        }
    }



    /**
     * 获取告警消息
     */
    public void loadMessageForAlarm() {

        // Requests report-type messages with offset 0 and limit 200, so only that first batch is
        // ever shown; the callback runs the view updates below directly.
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgType(0, 200, MessageType.MSG_REPORT, new ITuyaDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean result) {

                Log.d(tag, "onSuccess: ");

                // Empty result: the list is cleared so earlier entries disappear, the unread dot
                // is turned off, and the shared empty text replaces the RecyclerView.
                if (result.getTotalCount() == 0) {

                    viewMessageCenterHeaderTab.tabItemLeft.setAlarmShow(false);
                    swipeRefreshLayout.setRefreshing(false);

                    resultMessageListAlarm.clear();
                    adapterMessageCenterAlarm.notifyDataSetChanged();
                    findViewById(R.id.text_view_when_empty).setVisibility(View.VISIBLE);
                    recyclerViewAlarm.setVisibility(View.GONE);
                    return;
                }

                findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);
                recyclerViewAlarm.setVisibility(View.VISIBLE);



                // The list is cleared in place right before refilling. This keeps the adapter's
                // list the same instance.
                resultMessageListAlarm.clear();

                // Becomes true if any fetched message is unread; for example three messages with
                // one unread turn the left tab's dot on, three read messages turn it off.
                boolean hasNotRead = false;

                for (MessageBean messageBean : result.getDatas()) {
                    resultMessageListAlarm.add(new MessageCenterBeanAlarm(messageBean));

                    if (messageBean.isHasNotRead()) hasNotRead = true;
                }


                // Date section items are added after all messages are wrapped, so the helper sees
                // the full list; entries without a messageBean are skipped by the select-all
                // handler.
                ToolsMessageCenter.addDateSectionItemForList(resultMessageListAlarm);

                adapterMessageCenterAlarm.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);


                if (hasNotRead) {
                    viewMessageCenterHeaderTab.tabItemLeft.setAlarmShow(true);
                } else {
                    viewMessageCenterHeaderTab.tabItemLeft.setAlarmShow(false);
                }
            }

            // Errors only stop the spinner; the list, its adapter and the empty text keep whatever
            // state the previous load left.
            @Override
            public void onError(String errorCode, String errorMessage) {

                Log.d(tag, "onError: ");

                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * 获取家庭消息
     */
    public void loadMessageForHome() {

        // Family-type messages, same limit as the alarm loader; unlike it, this loader never scans
        // for unread messages, so the center dot is only ever turned off here, on an empty result.
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgType(0, 200, MessageType.MSG_FAMILY, new ITuyaDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean result) {

                Log.d(tag, "onSuccess: ");

                if (result.getTotalCount() == 0) {

                    viewMessageCenterHeaderTab.tabItemCenter.setAlarmShow(false);

                    swipeRefreshLayout.setRefreshing(false);

                    resultMessageListHome.clear();
                    adapterMessageCenterHome.notifyDataSetChanged();
                    findViewById(R.id.text_view_when_empty).setVisibility(View.VISIBLE);
                    recyclerViewHome.setVisibility(View.GONE);
                    return;
                }

                findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);
                recyclerViewHome.setVisibility(View.VISIBLE);

                resultMessageListHome.clear();

                // Each SDK message is wrapped in the home variant so the adapter can pick the
                // matching holder type.
                for (MessageBean messageBean : result.getDatas()) {
                    resultMessageListHome.add(new MessageCenterBeanHome(messageBean));
                }

                ToolsMessageCenter.addDateSectionItemForList(resultMessageListHome);

                adapterMessageCenterHome.notifyDataSetChanged();

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                Log.d(tag, "onError: ");

                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }

    /**
     * 获取公告消息
     */
    public void loadMessageForBulletin() {

        // Notify-type messages; like the home loader, the right tab's dot is only cleared on an
        // empty result and never set here.
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgType(0, 200, MessageType.MSG_NOTIFY, new ITuyaDataCallback<MessageListBean>() {
            @Override
            public void onSuccess(MessageListBean result) {

                Log.d(tag, "onSuccess: ");

                if (result.getTotalCount() == 0) {

                    viewMessageCenterHeaderTab.tabItemRight.setAlarmShow(false);
                    swipeRefreshLayout.setRefreshing(false);

                    resultMessageListBulletin.clear();
                    adapterMessageCenterBulletin.notifyDataSetChanged();
                    findViewById(R.id.text_view_when_empty).setVisibility(View.VISIBLE);
                    recyclerViewBulletin.setVisibility(View.GONE);
                    return;
                }

                findViewById(R.id.text_view_when_empty).setVisibility(View.GONE);
                recyclerViewBulletin.setVisibility(View.VISIBLE);


                resultMessageListBulletin.clear();

                for (MessageBean messageBean : result.getDatas()) {
                    resultMessageListBulletin.add(new MessageCenterBeanBulletin(messageBean));
                }

                ToolsMessageCenter.addDateSectionItemForList(resultMessageListBulletin);

                adapterMessageCenterBulletin.notifyDataSetChanged();


                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                Log.d(tag, "onError: ");

                swipeRefreshLayout.setRefreshing(false);

            }
        });

    }

    /**
     * Public with a single View parameter, the signature Android requires for a layout onClick
     * handler.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart so the activity never stays registered while
        // stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Alarm items open a per-device message screen, passing the device ID under the "devId" extra.
     */
    @Override
    public void onItemClickAlarmMessage(String devId) {
        Intent intent = new Intent(this, MessageCenterSingleDeviceActivity.class);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onItemClickHomeMessage(String devId) {

        // Looks the device up in the SDK's local data; a null result is treated as a removed
        // device and only a toast is shown.
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);

        if (deviceBean == null) {
            Toast.makeText(this, getString(R.string.device_has_been_removed), Toast.LENGTH_LONG).show();
        } else {
            Log.d(tag, "onItemClickHomeMessage: " + devId);
            DeviceUtils.startDeviceActivity(this, deviceBean.productId, deviceBean.devId);
        }


    }


    @Override
    public void onBottomActionsClickCancel() {

        // Leaving edit mode with animation; enterEditMode also hides the bottom bar and shows the
        // floating button again.
        enterEditMode(false, true);
    }

    @Override
    public void onBottomActionsClickDelete() {

        // The dialog stays up until one of the delete callbacks dismisses it.
        loadingDialog.show();

        // The keys are copied into a new list before the call; if nothing is checked, an empty
        // list is still sent.
        List<String> listIDs = new ArrayList<>(mapCheckedMessageCenterBean.keySet());

        TuyaHomeSdk.getMessageInstance().deleteMessages(listIDs, new IBooleanCallback() {
            @Override
            public void onError(String code, String error) {

                // On failure the screen stays in edit mode and the checked map is kept, so the
                // user can retry the same selection.
                loadingDialog.dismiss();

                Log.d(tag, "onError: 删除失败");
            }

            @Override
            public void onSuccess() {

                loadingDialog.dismiss();
                // Leaving edit mode clears the checked map before the reload, so stale IDs from
                // deleted messages are not carried over.
                enterEditMode(false, true);

                // Reloads only the selected tab; other tabs keep their lists until they are
                // refreshed or reloaded.
                swipeRefreshLayout.setRefreshing(true);
                loadDATA();
            }
        });
    }


    /**
     * Clears the selection, sets each adapter's mode flag for holders bound later, then walks
     * every position to update holders already bound; findViewHolderForAdapterPosition returns
     * null for positions with no bound holder, and those rows pick up the flag when bound.
     */
    public void enterEditMode(boolean editMode, boolean withAnimation) {

        mapCheckedMessageCenterBean.clear();

        adapterMessageCenterAlarm.isEditMode = editMode;


        // For example with 50 entries and 8 on screen, only those 8 holders are changed here; the
        // other 42 read isEditMode from the adapter when they bind.
        for (int i = 0; i < resultMessageListAlarm.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerViewAlarm.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof AdapterMessageCenter.ViewHolderAlarm) {
                AdapterMessageCenter.ViewHolderAlarm vhAlarm = (AdapterMessageCenter.ViewHolderAlarm) viewHolder;
                vhAlarm.enterEditMode(editMode, withAnimation);
            }


            // Only a month holder at position 0 has its checkbox shown or hidden; month holders
            // further down are left as they were bound.
            if (i == 0) {
                if (viewHolder instanceof AdapterMessageCenter.ViewHolderMonth) {
                    AdapterMessageCenter.ViewHolderMonth vhMonth = (AdapterMessageCenter.ViewHolderMonth) viewHolder;
                    vhMonth.showCheckBox(editMode);
                }
            }


        }


        // Same pass for the home tab, even when it is hidden, so all three tabs agree on the mode.
        adapterMessageCenterHome.isEditMode = editMode;

        for (int i = 0; i < resultMessageListHome.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerViewHome.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof AdapterMessageCenter.ViewHolderHome) {
                AdapterMessageCenter.ViewHolderHome vhHome = (AdapterMessageCenter.ViewHolderHome) viewHolder;
                vhHome.enterEditMode(editMode, withAnimation);
            }

            if (i == 0) {
                if (viewHolder instanceof AdapterMessageCenter.ViewHolderMonth) {
                    AdapterMessageCenter.ViewHolderMonth vhMonth = (AdapterMessageCenter.ViewHolderMonth) viewHolder;
                    vhMonth.showCheckBox(editMode);
                }
            }


        }


        // Same pass for the bulletin tab.
        adapterMessageCenterBulletin.isEditMode = editMode;

        for (int i = 0; i < resultMessageListBulletin.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerViewBulletin.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof AdapterMessageCenter.ViewHolderBulletin) {
                AdapterMessageCenter.ViewHolderBulletin vhBulletin = (AdapterMessageCenter.ViewHolderBulletin) viewHolder;
                vhBulletin.enterEditMode(editMode, withAnimation);
            }

            if (i == 0) {
                if (viewHolder instanceof AdapterMessageCenter.ViewHolderMonth) {
                    AdapterMessageCenter.ViewHolderMonth vhMonth = (AdapterMessageCenter.ViewHolderMonth) viewHolder;
                    vhMonth.showCheckBox(editMode);
                }
            }


        }


        // Entering edit mode leaves the bar and button to the floating button's click handler.
        if (!editMode) {

            viewMessageCenterBottomActions.setVisibility(View.GONE);
            fab.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageCenterItemChecked(EventMessageCenterItemChecked event) {

        // Messages are identified by their SDK ID, the same key the delete call uses.
        String messageID = event.messageCenterBean.messageBean.getId();

        // Checking adds or replaces the entry; unchecking removes it if present.
        if (event.checked) {
            mapCheckedMessageCenterBean.put(messageID, event.messageCenterBean);
        } else {
            if (mapCheckedMessageCenterBean.containsKey(messageID)) {
                mapCheckedMessageCenterBean.remove(messageID);
            }
        }

    }

    /**
     * Select-all applies only to the selected tab's list; IDs from other tabs are neither added
     * nor removed, and entries without a messageBean are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageCenterSelectAll(EventMessageCenterSelectAll event) {

        boolean checked = event.checked;

        if (viewMessageCenterHeaderTab.isLeftSelected()) {

            for (int i = 0; i < resultMessageListAlarm.size(); i++) {
                MessageCenterBean messageCenterBean = resultMessageListAlarm.get(i);
                if (messageCenterBean.messageBean != null) {

                    String messageID = messageCenterBean.messageBean.getId();

                    if (checked) {
                        mapCheckedMessageCenterBean.put(messageID, messageCenterBean);
                    } else {
                        if (mapCheckedMessageCenterBean.containsKey(messageID)) {
                            mapCheckedMessageCenterBean.remove(messageID);
                        }
                    }

                }

            }

            // The adapter flag plus a full rebind redraws every row's checkbox to match, including
            // rows not currently bound.
            adapterMessageCenterAlarm.isSelectAll = checked;
            adapterMessageCenterAlarm.notifyDataSetChanged();
        }


        // Separate ifs rather than else-if; the selected-tab checks decide which of the three
        // blocks run.
        if (viewMessageCenterHeaderTab.isCenterSelected()) {

            for (int i = 0; i < resultMessageListHome.size(); i++) {
                MessageCenterBean messageCenterBean = resultMessageListHome.get(i);
                if (messageCenterBean.messageBean != null) {

                    String messageID = messageCenterBean.messageBean.getId();

                    if (checked) {
                        mapCheckedMessageCenterBean.put(messageID, messageCenterBean);
                    } else {
                        if (mapCheckedMessageCenterBean.containsKey(messageID)) {
                            mapCheckedMessageCenterBean.remove(messageID);
                        }
                    }

                }

            }

            adapterMessageCenterHome.isSelectAll = checked;
            adapterMessageCenterHome.notifyDataSetChanged();
        }


        // Same handling for the bulletin tab; unchecking removes only its own IDs, leaving any
        // others in the map untouched.
        if (viewMessageCenterHeaderTab.isRightSelected()) {

            for (int i = 0; i < resultMessageListBulletin.size(); i++) {
                MessageCenterBean messageCenterBean = resultMessageListBulletin.get(i);
                if (messageCenterBean.messageBean != null) {

                    String messageID = messageCenterBean.messageBean.getId();

                    if (checked) {
                        mapCheckedMessageCenterBean.put(messageID, messageCenterBean);
                    } else {
                        if (mapCheckedMessageCenterBean.containsKey(messageID)) {
                            mapCheckedMessageCenterBean.remove(messageID);
                        }
                    }

                }

            }

            adapterMessageCenterBulletin.isSelectAll = checked;
            adapterMessageCenterBulletin.notifyDataSetChanged();
        }


    }


}
