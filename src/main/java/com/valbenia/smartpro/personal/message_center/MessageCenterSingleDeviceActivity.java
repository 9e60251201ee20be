/*
 * Lists report messages for one device, whose id comes from the "devId" intent extra, and lets the
 * user select and delete them. loadDATA fetches the messages through the Tuya message API, wraps
 * each in MessageCenterBeanAlarm, passes the list through ToolsMessageCenter and refreshes the
 * adapter. It runs on create, on pull-to-refresh and after a successful delete. The message list
 * and the checked-id map are handed to the adapter once and afterwards only changed in place. The
 * floating button enters edit mode, the bottom bar cancels or deletes the checked ids, and
 * select-all arrives as an EventBus event while the activity is started.
 */
package com.valbenia.smartpro.personal.message_center;

import android.content.Intent;
import android.os.Bundle;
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
import com.valbenia.smartpro.personal.message_center.adapter.AdapterMessageCenterSingleDeviceAlarm;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;
import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBeanAlarm;
import com.valbenia.smartpro.personal.message_center.event.EventMessageCenterSelectAll;
import com.valbenia.smartpro.personal.message_center.lib.ToolsMessageCenter;
import com.valbenia.smartpro.personal.message_center.view.ViewMessageCenterBottomActions;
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

public class MessageCenterSingleDeviceActivity extends BaseActivity implements AdapterMessageCenterSingleDeviceAlarm.MessageCenterSingleDeviceClickListener, ViewMessageCenterBottomActions.ViewMessageCenterBottomActionsClickListener {

    /**
     * Exactly 23 characters, the longest log tag older Android releases accept.
     */
    private static final String TAG = "MessageCenterSingleDevi";

    private FloatingActionButton fab;

    private RecyclerView recyclerView;
    private AdapterMessageCenterSingleDeviceAlarm adapterMessageCenterSingleDeviceAlarm;
    /**
     * Filled in place by loadDATA; the adapter gets this same object in initViews, so assigning a
     * new list here instead of mutating it would leave the adapter showing old rows.
     */
    private List<MessageCenterBean> resultMessageList = new ArrayList<>();
    private ViewMessageCenterBottomActions viewMessageCenterBottomActions;

    private LoadingDialog loadingDialog;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Selected messages keyed by message id, so selecting one twice keeps a single entry; its key
     * set is what onBottomActionsClickDelete sends for deletion, and enterEditMode empties it on
     * every call.
     */
    private Map<String, MessageCenterBean> mapCheckedMessageCenterBean = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_single_device);

        initViews();
        loadDATA();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so select-all events are only delivered while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageCenterSingleDeviceActivity.this, PersonalSettingsActivity.class);
                startActivity(intent);
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDATA();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        adapterMessageCenterSingleDeviceAlarm = new AdapterMessageCenterSingleDeviceAlarm(resultMessageList, mapCheckedMessageCenterBean, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterMessageCenterSingleDeviceAlarm);

        viewMessageCenterBottomActions = findViewById(R.id.bottom_actions);
        // Makes this activity the bar's listener for its cancel and delete callbacks; the bar
        // stays hidden until edit mode is entered.
        viewMessageCenterBottomActions.listener = this;
        viewMessageCenterBottomActions.setVisibility(View.GONE);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar and button are switched here before the rows, because enterEditMode only
                // changes these two views when leaving edit mode.
                viewMessageCenterBottomActions.setVisibility(View.VISIBLE);
                fab.hide();
                enterEditMode(true, true);
            }
        });
    }

    private void loadDATA() {
        // Shows the spinner for loads not started by a swipe, such as the one from onCreate; both
        // callbacks turn it off again.
        swipeRefreshLayout.setRefreshing(true);

        // Read on every load, so each refresh queries the device the activity was started with; a
        // missing extra passes null on to the SDK call.
        String devId = getIntent().getStringExtra("devId");
        // Offset 0 and limit 200, so at most the first 200 report messages are fetched and no
        // further page is requested.
        TuyaHomeSdk.getMessageInstance().getMessageListByMsgSrcId(0, 200, MessageType.MSG_REPORT, devId,
                new ITuyaDataCallback<MessageListBean>() {
                    @Override
                    public void onSuccess(MessageListBean result) {
                        // Clearing first makes each successful load replace the list rather than
                        // append to it; the checked map is left as it is.
                        resultMessageList.clear();
                        for (MessageBean messageBean : result.getDatas()) {
                            MessageCenterBeanAlarm messageCenterBeanAlarm = new MessageCenterBeanAlarm(messageBean);
                            resultMessageList.add(messageCenterBeanAlarm);
                        }

                        //分组
                        ToolsMessageCenter.addDateSectionItemForList(resultMessageList);

                        // Runs after ToolsMessageCenter has processed the list, so anything it
                        // added is shown in the same refresh.
                        adapterMessageCenterSingleDeviceAlarm.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // On failure the previous list stays on screen unchanged; only the spinner
                        // is stopped.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Takes a View so it matches the signature a layout android:onClick handler requires.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClickForOpenDevice(final String devId) {
        // Looks the device up in the SDK's local data; null means it is no longer known, and a
        // toast is shown instead of opening a device screen.
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);

        if (deviceBean == null) {
            Toast.makeText(this, getString(R.string.device_has_been_removed), Toast.LENGTH_LONG).show();
            return;
        }

        DeviceUtils.startDeviceActivity(this, deviceBean.productId, deviceBean.devId);
    }

    @Override
    public void onBottomActionsClickCancel() {
        // Leaving edit mode also clears the selection, hides the bar and brings back the floating
        // button.
        enterEditMode(false, true);
    }

    @Override
    public void onBottomActionsClickDelete() {
        loadingDialog.show();
        // Copies the key set into a list for the SDK call; with nothing checked this is an empty
        // list.
        List<String> listIDs = new ArrayList<>(mapCheckedMessageCenterBean.keySet());
        TuyaHomeSdk.getMessageInstance().deleteMessages(listIDs, new IBooleanCallback() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // Leaving edit mode clears the checked map and restores the button before the list
                // is reloaded.
                enterEditMode(false, true);
                swipeRefreshLayout.setRefreshing(true);
                loadDATA();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                loadingDialog.dismiss();
                // On failure the activity stays in edit mode with the selection intact, so the
                // delete can be tried again.
                Log.d(TAG, "onError: 删除失败");
            }
        });
    }


    /**
     * Every call first empties the selection, so entering and leaving edit mode both start with
     * nothing checked. findViewHolderForAdapterPosition returns null for rows not currently laid
     * out, so only on-screen rows are switched, with optional animation, here; rows bound later
     * depend on the isEditMode flag set on the adapter. Only a month header sitting at position 0
     * has its checkbox toggled.
     */
    public void enterEditMode(boolean value, boolean animation) {
        mapCheckedMessageCenterBean.clear();
        adapterMessageCenterSingleDeviceAlarm.isEditMode = value;

        for (int i = 0; i < resultMessageList.size(); i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof AdapterMessageCenterSingleDeviceAlarm.ViewHolderAlarm) {
                ((AdapterMessageCenterSingleDeviceAlarm.ViewHolderAlarm) viewHolder).enterEditMode(value, animation);
            }

            if (i == 0 && viewHolder instanceof AdapterMessageCenterSingleDeviceAlarm.ViewHolderMonth) {
                ((AdapterMessageCenterSingleDeviceAlarm.ViewHolderMonth) viewHolder).showCheckBox(value);
            }
        }

        if (!value) {
            viewMessageCenterBottomActions.setVisibility(View.GONE);
            fab.show();
        }
    }


    /**
     * Delivered on the main thread, so the list, map and adapter are only touched from the UI
     * thread, as in the rest of this class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessageCenterSelectAll(EventMessageCenterSelectAll eventMessageCenterSelectAll) {
        boolean isSelectAll = eventMessageCenterSelectAll.checked;

        for (int i = 0; i < resultMessageList.size(); i++) {
            MessageCenterBean messageCenterBean = resultMessageList.get(i);
            // Entries without a messageBean are skipped, so the map only ever holds ids of real
            // messages.
            if (messageCenterBean.messageBean != null) {
                String messageID = messageCenterBean.messageBean.getId();

                // Select-all puts every message by id, replacing any entry already there;
                // deselect-all removes each one, leaving no message from the current list in the
                // map.
                if (isSelectAll) {
                    mapCheckedMessageCenterBean.put(messageID, messageCenterBean);
                } else {
                    if (mapCheckedMessageCenterBean.containsKey(messageID)) {
                        mapCheckedMessageCenterBean.remove(messageID);
                    }
                }
            }
        }

        // Setting the flag and refreshing every row lets each row redraw its checked state rather
        // than being updated one by one.
        adapterMessageCenterSingleDeviceAlarm.isSelectAll = isSelectAll;
        adapterMessageCenterSingleDeviceAlarm.notifyDataSetChanged();
    }

}
