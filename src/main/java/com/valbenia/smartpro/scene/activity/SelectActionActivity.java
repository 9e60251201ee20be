/*
 * Lets the user choose a scene action and relays whatever the chosen sub-screen returns to its own
 * caller. initData reads the home id, the existing tasks and conditions, and the mode flags from
 * the intent, and it shows or hides the scene, automation and notification rows based on those
 * flags. It also sorts the existing tasks by actionExecutor into device, scene and other lists;
 * these lists feed the row counters and are passed on to the sub-screens and the device fragments.
 * A pager shows an "all devices" tab followed by one tab per room of the home. Each result handled
 * in onActivityResult is copied into a fresh intent, set as this activity's result, and the
 * activity finishes.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.scene.adapter.SceneDevicePagerAdapter;
import com.valbenia.smartpro.scene.fragment.SceneDeviceFragment;
import com.valbenia.smartpro.scene.view.SlideTabView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectActionActivity extends BaseActivity {
    private RelativeLayout rl_execute_scene, rl_choose_automation, rl_notification;
    private SlideTabView tabView;
    private ViewPager viewPager;
    private SceneDevicePagerAdapter pagerAdapter;
    /**
     * Reassigned in initData from the "tasks" extra, so it can be null there and every use is
     * guarded.
     */
    private List<SceneTask> tasks = new ArrayList<>();
    /**
     * Tasks whose actionExecutor is "ruleTrigger"; their count is shown on the execute-scene row,
     * and they are sent to SelectScenesActivity.
     */
    private List<SceneTask> sceneTasks = new ArrayList<>();
    /**
     * Tasks whose executor is none of appPushTrigger, dpIssue or ruleTrigger; their count is shown
     * on the automation row, and they are sent to ChooseAutoActivity.
     */
    private List<SceneTask> autoTasks = new ArrayList<>();
    /**
     * Tasks whose executor is "dpIssue"; they are given to every device fragment through its
     * arguments.
     */
    private List<SceneTask> issueTasks = new ArrayList<>();
    private List<String> strings = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Reassigned from the "conditions" extra and forwarded to each fragment as it is, including
     * when it is null.
     */
    private List<SceneCondition> conditions = new ArrayList<>();
    private List<RoomBean> roomBeans;
    private boolean isAutomation;
    private boolean isCondition;
    private long homeId;
    private TextView tvExecuteCount, tvAutoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action);
        initViews();
        initData();
    }

    private void initViews() {
        rl_execute_scene = (RelativeLayout) findViewById(R.id.rl_execute_scene);
        rl_choose_automation = (RelativeLayout) findViewById(R.id.rl_choose_automation);
        rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
        tabView = (SlideTabView) findViewById(R.id.select_action_slide_tab);
        viewPager = (ViewPager) findViewById(R.id.select_action_viewpager);
        tvExecuteCount = (TextView) findViewById(R.id.tv_execute_count);
        tvAutoCount = (TextView) findViewById(R.id.tv_auto_count);
        pagerAdapter = new SceneDevicePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        rl_choose_automation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectActionActivity.this, ChooseAutoActivity.class);
                intent.putExtra("homeId", homeId);
                // The list is passed as Serializable so the automation screen can open with the
                // automations already chosen; its reply is handled under CHOOSE_AUTOMATION.
                intent.putExtra("autoTasks", (Serializable) autoTasks);
                startActivityForResult(intent, RequestCode.CHOOSE_AUTOMATION);
            }
        });

        rl_execute_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectActionActivity.this, SelectScenesActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("sceneTasks", (Serializable) sceneTasks);
                startActivityForResult(intent, RequestCode.SELECT_SCENE);
            }
        });

        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent with this intent; the reply carries only the isReceive flag.
                Intent intent = new Intent(SelectActionActivity.this, TaskNotificationActivity.class);
                startActivityForResult(intent, RequestCode.RECEIVE_NOTIFICATION);
            }
        });
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        tasks = (List<SceneTask>) getIntent().getSerializableExtra("tasks");
        isAutomation = getIntent().getBooleanExtra("isAutomation", false);
        conditions = (List<SceneCondition>) getIntent().getSerializableExtra("conditions");
        isCondition = getIntent().getBooleanExtra("isCondition", false);

        // In automation mode the execute-scene row is shown, and the notification row is hidden
        // once any existing task already has the appPushTrigger executor.
        if (isAutomation) {
            rl_execute_scene.setVisibility(View.VISIBLE);
            if (tasks != null && tasks.size() != 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                        rl_notification.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        } else {
            rl_execute_scene.setVisibility(View.GONE);
            rl_notification.setVisibility(View.GONE);
        }

        // Runs after the automation block, so in condition mode all three rows are hidden whatever
        // isAutomation is.
        if (isCondition) {
            rl_choose_automation.setVisibility(View.GONE);
            rl_execute_scene.setVisibility(View.GONE);
            rl_notification.setVisibility(View.GONE);
        }

        // Tasks with the appPushTrigger executor go into none of the three lists, so they are not
        // counted and are not passed on to the fragments or sub-screens.
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                    if (tasks.get(i).getActionExecutor().equals("dpIssue")) {
                        issueTasks.add(tasks.get(i));
                    } else if (tasks.get(i).getActionExecutor().equals("ruleTrigger")) {
                        sceneTasks.add(tasks.get(i));
                    } else {
                        autoTasks.add(tasks.get(i));
                    }
                }
            }
        }

        // An empty list shows an empty label instead of "0", for both counters.
        if (autoTasks.size() == 0) {
            tvAutoCount.setText("");
        } else {
            tvAutoCount.setText(autoTasks.size() + " " + getString(R.string.scenepage_executed_count));
        }

        if (sceneTasks.size() == 0) {
            tvExecuteCount.setText("");
        } else {
            tvExecuteCount.setText(sceneTasks.size() + " " + getString(R.string.scenepage_executed_count));
        }

        roomBeans = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);

        // Both lists are cleared before the tabs are rebuilt; fragments is the list handed to the
        // adapter in initViews, which is notified once the list is filled.
        strings.clear();
        fragments.clear();
        tabView.requestLayout();
        tabView.invalidate();

        // first tab lists all devices, one tab per room follows
        SceneDeviceFragment fragment;
        Bundle bundle;
        // The loop runs one step more than the room count: index 0 is the "all devices" tab, and
        // index i maps to room i - 1, so two rooms give three tabs.
        for (int i = 0; i < roomBeans.size() + 1; i++) {
            if (i == 0) {
                strings.add(getString(R.string.normal_all_device));
                fragment = new SceneDeviceFragment();
                bundle = new Bundle();
                // The all-devices fragment gets no roomId; room fragments get isAll false and
                // their room's id.
                bundle.putBoolean("isAll", true);
                bundle.putLong("homeId", homeId);
                bundle.putSerializable("issueTasks", (Serializable) issueTasks);
                bundle.putSerializable("conditions", (Serializable) conditions);
                bundle.putBoolean("isCondition", isCondition);
                fragment.setArguments(bundle);
            } else {
                strings.add(roomBeans.get(i - 1).getName());
                fragment = new SceneDeviceFragment();
                bundle = new Bundle();
                bundle.putBoolean("isAll", false);
                bundle.putLong("homeId", homeId);
                bundle.putLong("roomId", roomBeans.get(i - 1).getRoomId());
                bundle.putSerializable("issueTasks", (Serializable) issueTasks);
                bundle.putSerializable("conditions", (Serializable) conditions);
                bundle.putBoolean("isCondition", isCondition);
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }
        // The adapter is notified before the first page is selected and before the tab strip is
        // bound to the pager with the title list.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        tabView.initTab(strings, viewPager, R.color.normalWhite);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Each case wraps the returned extra under the same key in a new intent and
                // finishes, so this screen acts only as a pass-through for the choice.
                case RequestCode.CHOOSE_AUTOMATION:
                    List<SceneTask> tasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");

                    Intent intent = new Intent();
                    intent.putExtra("autoTasks", (Serializable) tasks);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // CHOOSE_DEVICE and SELECT_CONDITION are not among the codes started by this
                // activity's rows; their results are relayed in the same way.
                case RequestCode.CHOOSE_DEVICE:
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");

                    Intent intent2 = new Intent();
                    intent2.putExtra("sceneTask", sceneTask);
                    setResult(RESULT_OK, intent2);
                    finish();
                    break;
                case RequestCode.SELECT_SCENE:
                    List<SceneTask> tasks2 = (List<SceneTask>) data.getSerializableExtra("sceneTasks");

                    Intent intent3 = new Intent();
                    intent3.putExtra("sceneTasks", (Serializable) tasks2);
                    setResult(RESULT_OK, intent3);
                    finish();
                    break;
                case RequestCode.RECEIVE_NOTIFICATION:
                    boolean isReceive = data.getBooleanExtra("isReceive", false);

                    Intent intent4 = new Intent();
                    intent4.putExtra("isReceive", isReceive);
                    setResult(RESULT_OK, intent4);
                    finish();
                    break;
                case RequestCode.SELECT_CONDITION:
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");

                    Intent intent5 = new Intent();
                    intent5.putExtra("condition", condition);
                    setResult(RESULT_OK, intent5);
                    finish();
                    break;
            }
        }
    }
}
