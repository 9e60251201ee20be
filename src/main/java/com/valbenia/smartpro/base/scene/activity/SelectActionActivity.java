/*
 * Offers the kinds of action that can be added to a scene; when opened for conditions, it offers
 * only device choices. initData reads the existing tasks and conditions from the intent and sorts
 * the tasks by executor type into device, scene and automation lists. It shows counts for these
 * lists and builds a device-fragment tab for all devices, followed by one tab per room of the
 * home. Taps on the rows open child screens. Whatever a child returns is copied into this
 * activity's own result and the activity finishes, so the caller receives the child's choice
 * directly.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.home.view.SlideTabView;
import com.valbenia.smartpro.base.scene.adapter.SceneDevicePagerAdapter;
import com.valbenia.smartpro.base.scene.fragment.SceneDeviceFragment;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectActionActivity extends BaseActivity {

    private RelativeLayout rl_execute_scene, rl_choose_automation, rl_notification;
    private TextView tvExecuteCount, tvAutoCount;

    private SlideTabView tabView;
    private ViewPager viewPager;

    private SceneDevicePagerAdapter pagerAdapter;
    private boolean isAutomation, isCondition;

    private long homeId;
    private List<RoomBean> roomBeans;

    /**
     * Replaced in initData by the "tasks" extra, which may be null.
     */
    private List<SceneTask> tasks = new ArrayList<>();
    /**
     * Tasks with executor ruleTrigger, passed to the scene picker.
     */
    private List<SceneTask> sceneTasks = new ArrayList<>();
    /**
     * Tasks whose executor is none of dpIssue, ruleTrigger and appPushTrigger, passed to the
     * automation picker.
     */
    private List<SceneTask> autoTasks = new ArrayList<>();
    /**
     * Tasks with executor dpIssue, handed to every device fragment.
     */
    private List<SceneTask> issueTasks = new ArrayList<>();

    /**
     * Tab titles, kept in step with fragments: entry i of one belongs to entry i of the other.
     */
    private List<String> strings = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private List<SceneCondition> conditions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_action);

        initViews();
        initData();

    }

    private void initViews() {

        rl_execute_scene = findViewById(R.id.rl_execute_scene);
        rl_choose_automation = findViewById(R.id.rl_choose_automation);
        rl_notification = findViewById(R.id.rl_notification);

        tabView = findViewById(R.id.select_action_slide_tab);
        viewPager = findViewById(R.id.select_action_viewpager);

        tvExecuteCount = findViewById(R.id.tv_execute_count);

        tvAutoCount = findViewById(R.id.tv_auto_count);

        // The adapter is given the fragments list before it is filled; initData fills it and then
        // calls notifyDataSetChanged.
        pagerAdapter = new SceneDevicePagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);

        //选择自动化
        rl_choose_automation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectActionActivity.this, ChooseAutoActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("autoTasks", (Serializable) autoTasks);

                // Request codes 7, 9 and 10 from these rows are matched in onActivityResult.
                startActivityForResult(intent, 7);
            }
        });
        //执行场景
        rl_execute_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectActionActivity.this, SelectScenesActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("sceneTasks", (Serializable) sceneTasks);
                startActivityForResult(intent, 9);
            }
        });
        //接受通知
        rl_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectActionActivity.this, TaskNotificationActivity.class);
                startActivityForResult(intent, 10);
            }
        });

    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0L);
        tasks = (List<SceneTask>) getIntent().getSerializableExtra("tasks");
        isAutomation = getIntent().getBooleanExtra("isAutomation", false);
        conditions = (List<SceneCondition>) getIntent().getSerializableExtra("conditions");
        isCondition = getIntent().getBooleanExtra("isCondition",false);

        // In automation mode the execute-scene row is shown. The notification row is hidden as
        // soon as any task has executor appPushTrigger. Outside automation mode both rows are
        // hidden.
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

        // Runs after the block above and hides all three rows, whatever isAutomation set.
        if (isCondition){
            rl_choose_automation.setVisibility(View.GONE);
            rl_execute_scene.setVisibility(View.GONE);
            rl_notification.setVisibility(View.GONE);
        }

        // appPushTrigger tasks are skipped; every other task goes into exactly one of the three
        // lists.
        if (tasks != null) {
            for (int i = 0; i < tasks.size(); i++) {
                if (!tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                    if (tasks.get(i).getActionExecutor().equals("dpIssue")) {
                        issueTasks.add(tasks.get(i));
                    }else if(tasks.get(i).getActionExecutor().equals("ruleTrigger")) {
                        sceneTasks.add(tasks.get(i));
                    }else{
                        autoTasks.add(tasks.get(i));
                    }
                }
            }
        }


        // A count is shown only when its list is non-empty, e.g. two scene tasks give "2 "
        // followed by the executed-count label.
        if (autoTasks.size() == 0) {
            tvAutoCount.setText("");
        }else{
            tvAutoCount.setText(autoTasks.size() + " " + getString(R.string.scenepage_executed_count));
        }

        if (sceneTasks.size() == 0) {
            tvExecuteCount.setText("");
        }else{
            tvExecuteCount.setText(sceneTasks.size() + " " + getString(R.string.scenepage_executed_count));
        }

        roomBeans = TuyaHomeSdk.getDataInstance().getHomeRoomList(homeId);

        // Titles and fragments are cleared first, so a repeated call does not append duplicate
        // tabs.
        strings.clear();
        fragments.clear();
        tabView.requestLayout();
        tabView.invalidate();

        // One extra pass builds the all-devices tab at index 0, and index i then maps to room i -
        // 1, so a home with 3 rooms gets 4 tabs.
        for (int i = 0; i < roomBeans.size()+1; i++) {
            SceneDeviceFragment fragment;
            if (i==0){
                strings.add(getString(R.string.normal_all_device));
                fragment = new SceneDeviceFragment();
                Bundle bundle = new Bundle();
                // isAll true with no roomId marks the all-devices fragment, while room tabs get
                // isAll false plus their roomId. Every fragment receives the same issueTasks,
                // conditions and isCondition.
                bundle.putBoolean("isAll",true);
                bundle.putLong("homeId",homeId);
                bundle.putSerializable("issueTasks", (Serializable) issueTasks);
                bundle.putSerializable("conditions", (Serializable) conditions);
                bundle.putBoolean("isCondition",isCondition);
                fragment.setArguments(bundle);
            }else{
                strings.add(roomBeans.get(i-1).getName());
                fragment = new SceneDeviceFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAll",false);
                bundle.putLong("homeId",homeId);
                bundle.putLong("roomId",roomBeans.get(i-1).getRoomId());
                bundle.putSerializable("issueTasks", (Serializable) issueTasks);
                bundle.putSerializable("conditions", (Serializable) conditions);
                bundle.putBoolean("isCondition",isCondition);
                fragment.setArguments(bundle);
            }
            fragments.add(fragment);
        }

        // The pager is refreshed and moved to the first tab before initTab links the titles to it.
        pagerAdapter.notifyDataSetChanged();

        viewPager.setCurrentItem(0);
        tabView.initTab(strings, viewPager,R.color.normalWhite);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code copies the child's single extra, under the same key, into a new result
        // and finishes this screen. A cancelled child leaves this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    List<SceneTask> tempAutoTasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");
                    Intent intent = new Intent();
                    intent.putExtra("autoTasks", (Serializable) tempAutoTasks);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                // Codes 8 and 11 relay a single sceneTask or condition rather than a list.
                case 8:
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");
                    Intent i8 = new Intent();
                    i8.putExtra("sceneTask",sceneTask);
                    setResult(RESULT_OK,i8);
                    finish();
                    break;
                case 9:
                    List<SceneTask> tempSceneTasks = (List<SceneTask>) data.getSerializableExtra("sceneTasks");
                    Intent intent9 = new Intent();
                    intent9.putExtra("sceneTasks", (Serializable) tempSceneTasks);
                    setResult(RESULT_OK, intent9);
                    finish();
                    break;
                case 10:
                    boolean isReceive = data.getBooleanExtra("isReceive", false);
                    Intent intent1 = new Intent();
                    intent1.putExtra("isReceive", isReceive);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                case 11:
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
                    Intent intent11 = new Intent();
                    intent11.putExtra("condition", condition);
                    setResult(RESULT_OK, intent11);
                    finish();
                    break;
            }
        }
    }

}
