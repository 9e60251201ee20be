/*
 * Shows the functions of one device, either as conditions or as actions depending on the
 * "isCondition" extra, and passes the one the user sets up back to the caller. Functions come from
 * the SDK's condition or task operation list for devId. Functions already used by the given
 * "issueTasks" are moved to the end of the list, and their dp ids are collected in dpIds, which
 * the adapter also receives. Clicking a row opens FunctionSetActivity, and its result is forwarded
 * unchanged as this screen's result before it closes.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.scene.adapter.FunctionAdapter;
import com.valbenia.smartpro.scene.utils.Utils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceFunctionActivity extends BaseActivity {
    private ListView listView;
    private String devId;
    private FunctionAdapter adapter;
    /**
     * The caller's existing device actions; may be null, in which case nothing is marked.
     */
    private List<SceneTask> issueTasks = new ArrayList<>();
    private boolean isCondition;
    private List<TaskListBean> taskListBeans = new ArrayList<>();
    /**
     * Dp ids of the existing actions, shared with the adapter through its constructor.
     */
    private List<String> dpIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_function);
        listView = findViewById(R.id.function_list);
        devId = getIntent().getStringExtra("devId");
        issueTasks = (List<SceneTask>) getIntent().getSerializableExtra("issueTasks");
        // A missing extra means action mode.
        isCondition = getIntent().getBooleanExtra("isCondition", false);
        adapter = new FunctionAdapter(this, taskListBeans, dpIds);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DeviceFunctionActivity.this, FunctionSetActivity.class);
                intent.putExtra("devId", devId);
                // The clicked function's bean and the device id are all the setup screen receives.
                intent.putExtra("taskListBean", (Serializable) taskListBeans.get(position));
                // Request code SELECT_CONDITION returns a "condition" and code CHOOSE_DEVICE
                // returns a "sceneTask". onActivityResult forwards the same extra name.
                if (isCondition) {
                    intent.putExtra("isCondition", isCondition);
                    startActivityForResult(intent, RequestCode.SELECT_CONDITION);
                } else {
                    startActivityForResult(intent, RequestCode.CHOOSE_DEVICE);
                }
            }
        });
        // 按条件或执行任务获取设备功能列表
        if (isCondition) {
            TuyaHomeSdk.getSceneManagerInstance().getDeviceConditionOperationList(devId, new ITuyaResultCallback<List<TaskListBean>>() {
                @Override
                public void onSuccess(List<TaskListBean> result) {
                    // InitSelected must run after the list is filled, since it reorders
                    // taskListBeans and fills dpIds before the refresh.
                    taskListBeans.addAll(result);
                    InitSelected();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(DeviceFunctionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            TuyaHomeSdk.getSceneManagerInstance().getDeviceTaskOperationList(devId, new ITuyaResultCallback<List<TaskListBean>>() {
                @Override
                public void onSuccess(List<TaskListBean> result) {
                    // Same order as the condition branch: fill the list, mark selected functions,
                    // then refresh.
                    taskListBeans.addAll(result);
                    InitSelected();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(DeviceFunctionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * For each existing action, its dp id is recorded, and the first function with that dp id is
     * moved to the end of the list.
     */
    private void InitSelected() {
        // 勾选已有任务的设备功能
        if (issueTasks != null) {
            for (int i = 0; i < issueTasks.size(); i++) {
                for (int j = 0; j < taskListBeans.size(); j++) {
                    // The dp id of an action is the first key of its executor properties.
                    String executorDp = Utils.getFirstKey(issueTasks.get(i).getExecutorProperty());
                    // 获取选中的dpId集合
                    dpIds.add(executorDp);
                    // dp ids are compared as strings, so a function with dp id 1 matches the key
                    // "1".
                    if (executorDp.equals("" + taskListBeans.get(j).getDpId())) {
                        TaskListBean temp = taskListBeans.get(j);
                        // Removing and re-adding moves the match to the end. The break stops the
                        // search once that task is placed.
                        taskListBeans.remove(j);
                        taskListBeans.add(temp);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled setup leaves this screen open so another function can be chosen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The returned task is passed on under the same extra name, and this screen
                // closes, so the caller gets the result directly.
                case RequestCode.CHOOSE_DEVICE:
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");
                    Intent intent = new Intent();
                    intent.putExtra("sceneTask", sceneTask);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case RequestCode.SELECT_CONDITION:
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
                    Intent intent1 = new Intent();
                    intent1.putExtra("condition", condition);
                    setResult(RESULT_OK, intent1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
