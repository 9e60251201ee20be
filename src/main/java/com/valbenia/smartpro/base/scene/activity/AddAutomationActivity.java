/*
 * Builds the screen for creating or editing one automation: a flat row list drives a RecyclerView,
 * and separate condition and task lists hold what is sent to the home SDK on save. When a
 * SceneBean arrives in the intent, its conditions and actions are loaded and each task is
 * decorated with device or scene details; otherwise a random cover image is fetched and an empty
 * layout is shown. Row clicks reported by the adapter open sub-screens with
 * startActivityForResult. onActivityResult merges each result into the condition or task list and
 * rebuilds the rows. Saving either modifies the existing scene or creates a new one, and the
 * screen closes once that succeeds.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.AddAutomationAdapter;
import com.valbenia.smartpro.base.scene.bean.AutomationInfo;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.base.scene.view.SlideRecyclerView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the adapter's row callbacks (clicks, deletes, add buttons, header edits) and turns each
 * into a sub-screen, a dialog or a change to the row list.
 */
public class AddAutomationActivity extends BaseActivity implements AddAutomationAdapter.AddAutomationViewListener {

    private SlideRecyclerView recyclerView;
    private AddAutomationAdapter adapter;
    /**
     * Rows shown by the adapter, in a fixed order: index 0 is the AutomationInfo header, then each
     * condition or the "CONDITIONS_EMPTY" marker, then "TASK_HEAD", then each task or
     * "TASK_EMPTY", and last a Boolean (true when editing an existing scene, false for a new one).
     * save, the dialogs and onActivityResult cast index 0 and the last entry by these positions,
     * so every place that builds this list must keep the order.
     */
    private List<Object> datas = new ArrayList<>();
    /**
     * These two lists, not the rows, are what save sends; when editing they hold the lists
     * returned by the SceneBean getters.
     */
    private List<SceneCondition> conditions = new ArrayList<>();
    private List<SceneTask> tasks = new ArrayList<>();
    /**
     * Devices of the home, used to give dpIssue tasks an icon and online state.
     */
    private List<DeviceBean> deviceBeans;
    /**
     * Scenes passed in by the caller, used to give the other rule tasks a cover image and a name.
     */
    private ArrayList<SceneBean> sceneBeans;
    private long homeId;
    private SceneBean sceneBean;

    /**
     * Adapter position of the header whose cover is being changed, kept from editBgIcon until the
     * request-5 result arrives; -1 means no change is pending.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_automation);
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_add_automation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {
        // Falls back to 0 when the caller gives no home id.
        homeId = getIntent().getLongExtra("homeId", 0);
        sceneBean = (SceneBean) getIntent().getSerializableExtra("sceneBean");
        deviceBeans = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeId);
        sceneBeans = (ArrayList<SceneBean>) getIntent().getSerializableExtra("sceneBeans");

        // The adapter keeps a reference to datas, so every later change to datas is followed by a
        // notify call.
        adapter = new AddAutomationAdapter(this, datas, this, deviceBeans);
        recyclerView.setAdapter(adapter);
        if (sceneBean != null) {
            datas.add(new AutomationInfo(sceneBean.getName(), sceneBean.getBackground(), sceneBean.getMatchType()));
            if (sceneBean.getConditions() != null) {
                conditions = sceneBean.getConditions();
                datas.addAll(conditions);
            } else {
                datas.add("CONDITIONS_EMPTY");
            }
            datas.add("TASK_HEAD");
            if (sceneBean.getActions() != null) {
                tasks = sceneBean.getActions();
                for (int i = 0; i < tasks.size(); i++) {
                    // A dpIssue task gets a row only when a home device has the task's entity id;
                    // a task with no matching device stays in tasks and is still saved, but has no
                    // row until onActivityResult rebuilds the list.
                    if (tasks.get(i).getActionExecutor().equals("dpIssue")) {
                        for (int j = 0; j < deviceBeans.size(); j++) {
                            if (deviceBeans.get(j).getDevId().equals(tasks.get(i).getEntityId())) {
                                tasks.get(i).setDevIcon(deviceBeans.get(j).getIconUrl());
                                tasks.get(i).setDevOnline(deviceBeans.get(j).getIsOnline());
                                datas.add(tasks.get(i));
                            }
                        }
                    } else if (tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                        datas.add(tasks.get(i));
                    } else {
                        // Every other executor is matched by id against the passed scene list,
                        // which supplies the row's image and name.
                        for (int j = 0; j < sceneBeans.size(); j++) {
                            if (sceneBeans.get(j).getId().equals(tasks.get(i).getEntityId())) {
                                tasks.get(i).setDevIcon(sceneBeans.get(j).getBackground());
                                tasks.get(i).setEntityName(sceneBeans.get(j).getName());
                                datas.add(tasks.get(i));
                            }
                        }
                    }

                }
            } else {
                datas.add("TASK_EMPTY");
            }
            // Trailing true marks an existing scene.
            datas.add(true);
            adapter.notifyDataSetChanged();
        } else {
            // New automation: the header waits for the cover list, so datas stays empty until this
            // request returns.
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null, new IRequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONArray jsonArray = (JSONArray) result;
                    // pick a random cover image for the new automation
                    String imgUrl = jsonArray.get((int) (Math.random() * (jsonArray.size() - 1 + 1))).toString();
                    // New header has no name and starts with match type 1.
                    datas.add(new AutomationInfo(null, imgUrl, 1));
                    datas.add("CONDITIONS_EMPTY");
                    datas.add("TASK_HEAD");
                    datas.add("TASK_EMPTY");
                    // Trailing false marks a new automation.
                    datas.add(false);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorCode, String errorMessage) {
                    // On failure datas stays empty, so a later save just closes the screen.
                    Toast.makeText(AddAutomationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Checks run in order, and each check that fails stops the save: no rows, no name, then no
     * task or no condition; only after all pass is the scene written.
     */
    public void save(View view) {
        // Rows are empty when the cover request has not returned or has failed, so there is
        // nothing to save.
        if (datas.size() == 0) {
            finish();
        } else if (TextUtils.isEmpty(((AutomationInfo) datas.get(0)).getName())) {
            showSceneEditNameDialog("");
        } else if (tasks.size() == 0 || conditions.size() == 0) {
            Toast.makeText(this, getString(R.string.scenepage_no_task), Toast.LENGTH_SHORT).show();
        } else if (sceneBean != null) {
            // The header values and current lists are copied into the passed bean, which is then
            // written back under its own id.
            sceneBean.setName(((AutomationInfo) datas.get(0)).getName());
            sceneBean.setActions(tasks);
            sceneBean.setConditions(conditions);
            sceneBean.setBackground(((AutomationInfo) datas.get(0)).getUrl());
            sceneBean.setMatchType(((AutomationInfo) datas.get(0)).getMatchType());
            sceneBean.setStickyOnTop(false);
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
                @Override
                public void onSuccess(SceneBean result) {
                    finish();
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    Toast.makeText(AddAutomationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // A new scene is built from the header values and the current lists; as with modify,
            // the screen closes only on success and errors appear as a toast.
            TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, ((AutomationInfo) datas.get(0)).getName(),
                    false, ((AutomationInfo) datas.get(0)).getUrl(), conditions, tasks,
                    ((AutomationInfo) datas.get(0)).getMatchType(), new ITuyaResultCallback<SceneBean>() {
                        @Override
                        public void onSuccess(SceneBean result) {
                            finish();
                        }

                        @Override
                        public void onError(String errorCode, String errorMsg) {
                            Toast.makeText(AddAutomationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    /**
     * Routes by entity type: types 1 and 3 use request 11, so their result is merged like a newly
     * added condition; type 6 uses request 13 and sends the adapter position out so the result can
     * replace that row; any other type does nothing.
     */
    @Override
    public void conditionItemClick(SceneCondition item, int position) {
        if (item.getEntityType() == 1) {
            Intent intent = new Intent(this, FunctionSetActivity.class);
            intent.putExtra("condition", item);
            intent.putExtra("isCondition", true);
            startActivityForResult(intent, 11);
        } else if (item.getEntityType() == 3) {
            Intent intent = new Intent(this, SelectWeatherConditionActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("condition", item);
            startActivityForResult(intent, 11);
        } else if (item.getEntityType() == 6) {
            Intent intent = new Intent(this, ScheduleConditionActivity.class);
            intent.putExtra("condition", item);
            intent.putExtra("position", position);
            startActivityForResult(intent, 13);
        }
    }

    /**
     * The swipe menu is closed before the list changes. Removing the last condition swaps its row
     * for the empty marker, so the row count and the positions of the task rows stay the same;
     * otherwise the row at position, which must be this item's adapter position, is removed.
     */
    @Override
    public void deleteCondition(SceneCondition item, int position) {
        recyclerView.closeMenu();
        conditions.remove(item);
        if (conditions.size() == 0) {
            datas.set(position, "CONDITIONS_EMPTY");
        } else {
            datas.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same rule as deleteCondition, applied to tasks and the "TASK_EMPTY" marker.
     */
    @Override
    public void deleteTask(SceneTask task, int position) {
        recyclerView.closeMenu();
        tasks.remove(task);
        if (tasks.size() == 0) {
            datas.set(position, "TASK_EMPTY");
        } else {
            datas.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Routes by executor name; every branch uses request 6, and onActivityResult tells the results
     * apart by which extra comes back.
     */
    @Override
    public void taskItemClick(SceneTask task) {
        if (task.getActionExecutor().equals("dpIssue")) {
            Intent intent = new Intent(this, FunctionSetActivity.class);
            intent.putExtra("sceneTask", task);
            startActivityForResult(intent, 6);
        } else if (task.getActionExecutor().equals("ruleEnable") || task.getActionExecutor().equals("ruleDisable")) {
            // Gathers every ruleEnable and ruleDisable task so the chooser gets the whole current
            // selection; its "autoTasks" result later replaces that whole group.
            List<SceneTask> sceneTasks = new ArrayList<>();
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getActionExecutor().equals("ruleEnable") || tasks.get(i).getActionExecutor().equals("ruleDisable")) {
                        sceneTasks.add(tasks.get(i));
                    }
                }
            }

            Intent intent = new Intent(this, ChooseAutoActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("autoTasks", (Serializable) sceneTasks);
            startActivityForResult(intent, 6);
        } else if (task.getActionExecutor().equals("ruleTrigger")) {
            // Gathers every ruleTrigger task in the same way; the returned "sceneTasks" list
            // replaces that group.
            List<SceneTask> sceneTasks = new ArrayList<>();
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (tasks.get(i).getActionExecutor().equals("ruleTrigger")) {
                        sceneTasks.add(tasks.get(i));
                    }
                }
            }

            Intent intent = new Intent(this, SelectScenesActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("sceneTasks", (Serializable) sceneTasks);
            startActivityForResult(intent, 6);
        } else if (task.getActionExecutor().equals("appPushTrigger")) {
            // The notification page returns none of the task extras, which is how request 6
            // recognises its result.
            Intent intent = new Intent(this, TaskNotificationActivity.class);
            intent.putExtra("isReceive", true);
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void addCondition() {
        // New conditions come back on request 11 and are merged there.
        Intent intent = new Intent(this, SelectConditionActivity.class);
        intent.putExtra("homeId", homeId);
        startActivityForResult(intent, 11);
    }

    @Override
    public void addTask() {
        // The current tasks go with the request, and the picker's result returns on request 6.
        Intent intent = new Intent(this, SelectActionActivity.class);
        intent.putExtra("tasks", (Serializable) tasks);
        intent.putExtra("homeId", homeId);
        intent.putExtra("isAutomation", true);
        startActivityForResult(intent, 6);
    }

    @Override
    public void selectType() {
        showSceneSelectTypeDialog();
    }

    @Override
    public void editSceneName(String name) {
        showSceneEditNameDialog(name);
    }

    @Override
    public void editBgIcon(int pos) {
        // The position is kept so only that row is refreshed when the chosen image returns.
        position = pos;
        Intent intent = new Intent(this, SelectBackgroundActivity.class);
        startActivityForResult(intent, 5);
    }

    @Override
    public void deleteScene() {
        showSceneDeleteDialog();
    }

    /**
     * Only RESULT_OK results are handled; cancelled screens leave rows and lists unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // Request 5: the chosen image goes into the header, and the stored position is
                    // refreshed and reset.
                    String imgUrl = data.getStringExtra("imgUrl");
                    ((AutomationInfo) datas.get(0)).setUrl(imgUrl);
                    adapter.notifyItemChanged(position, "");
                    position = -1;
                    break;
                case 6:
                    // Request 6 can come from four screens: "autoTasks", "sceneTasks" or
                    // "sceneTask" says which picker answered, and none of them means the
                    // notification page.
                    boolean isReceive = data.getBooleanExtra("isReceive", false);
                    List<SceneTask> taskList = (List<SceneTask>) data.getSerializableExtra("sceneTasks");
                    List<SceneTask> autoTasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");

                    // result from the notification page: add or remove the push task
                    if (taskList == null && autoTasks == null && sceneTask == null) {
                        // Turning push off removes only the first push task found.
                        if (!isReceive) {
                            for (int i = 0; i < tasks.size(); i++) {
                                if (tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                                    tasks.remove(i);
                                    break;
                                }
                            }
                        } else {
                            if (tasks.size() == 0) {
                                SceneTask sceneTaskReceive = new SceneTask();
                                sceneTaskReceive.setActionExecutor("appPushTrigger");
                                tasks.add(sceneTaskReceive);
                            } else {
                                // The loop stops at an existing push task and appends one only
                                // when it reaches the last index without finding any. Example:
                                // with [dpIssue, ruleTrigger], i=0 is not last, and at i=1 the end
                                // is reached, so a push task is added.
                                for (int i = 0; i < tasks.size(); i++) {
                                    if (!tasks.get(i).getActionExecutor().equals("appPushTrigger")) {
                                        if (i == tasks.size() - 1) {
                                            SceneTask sceneTaskReceive = new SceneTask();
                                            sceneTaskReceive.setActionExecutor("appPushTrigger");
                                            tasks.add(sceneTaskReceive);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Removes the whole ruleEnable/ruleDisable group before appending the new one;
                    // i-- is needed because remove shifts the next entry into slot i. With
                    // [ruleEnable, ruleDisable], the first removal moves ruleDisable to 0, and i--
                    // makes the loop check 0 again.
                    if (autoTasks != null) {
                        for (int i = 0; i < tasks.size(); i++) {
                            if (tasks.get(i).getActionExecutor().equals("ruleEnable") || tasks.get(i).getActionExecutor().equals("ruleDisable")) {
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(autoTasks);
                    } else if (taskList != null) {
                        // Same group replacement for ruleTrigger tasks.
                        for (int i = 0; i < tasks.size(); i++) {
                            if (tasks.get(i).getActionExecutor().equals("ruleTrigger")) {
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(taskList);
                    } else if (sceneTask != null) {
                        if (tasks.size() > 0) {
                            for (int i = 0; i < tasks.size(); i++) {
                                if (tasks.get(i).getActionExecutor().equals("dpIssue")) {
                                    String dp1 = Utils.getFirstKey(tasks.get(i).getExecutorProperty());
                                    String dp2 = Utils.getFirstKey(sceneTask.getExecutorProperty());
                                    if (tasks.get(i).getEntityId().equals(sceneTask.getEntityId()) && dp1.equals(dp2)) {
                                        tasks.set(i, sceneTask);
                                        break;
                                    }
                                }

                                if (i == tasks.size() - 1) {
                                    tasks.add(sceneTask);
                                }
                            }
                        } else {
                            tasks.add(sceneTask);
                        }

                    }
                    // The rows are rebuilt from scratch. The header is copied into a new
                    // AutomationInfo and the trailing Boolean is kept. Because tasks are added
                    // directly, every task gets a row, including dpIssue tasks that initData
                    // skipped.
                    AutomationInfo ai = ((AutomationInfo) datas.get(0));
                    boolean isAddTask = (boolean) datas.get(datas.size() - 1);
                    datas.clear();
                    datas.add(new AutomationInfo(ai.getName(), ai.getUrl(), ai.getMatchType()));
                    if (conditions.size() != 0) {
                        datas.addAll(conditions);
                    } else {
                        datas.add("CONDITIONS_EMPTY");
                    }
                    datas.add("TASK_HEAD");
                    if (tasks.size() != 0) {
                        datas.addAll(tasks);
                    } else {
                        datas.add("TASK_EMPTY");
                    }
                    datas.add(isAddTask);
                    adapter.notifyDataSetChanged();
                    break;
                case 11:
                    // Request 11: a new or edited condition is merged into conditions.
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
                    if (conditions.size() != 0) {
                        // A condition that is not type 6 replaces the one with equal entity id and
                        // sub-ids, or else is appended at the last index; after the append the
                        // loop reaches the new entry, which matches itself and ends the loop.
                        if (condition.getEntityType() != 6) {
                            for (int i = 0; i < conditions.size(); i++) {
                                if (condition.getEntityId().equals(conditions.get(i).getEntityId())
                                        && condition.getEntitySubIds().equals(conditions.get(i).getEntitySubIds())) {
                                    conditions.set(i, condition);
                                    break;
                                }
                                if (i == conditions.size() - 1) {
                                    conditions.add(condition);
                                }
                            }
                        } else {
                            // A type 6 condition is compared only by its first expression element:
                            // if one matches, the returned condition is dropped; otherwise it is
                            // appended.
                            for (int i = 0; i < conditions.size(); i++) {
                                if (condition.getExpr().get(0).equals(conditions.get(i).getExpr().get(0))) {
                                    break;
                                }
                                if (i == conditions.size() - 1) {
                                    conditions.add(condition);
                                }
                            }
                        }
                    } else {
                        conditions.add(condition);
                    }
                    // Same rebuild as for request 6, keeping the header values and the trailing
                    // Boolean.
                    AutomationInfo ac = ((AutomationInfo) datas.get(0));
                    boolean isAddTaskC = (boolean) datas.get(datas.size() - 1);
                    datas.clear();
                    datas.add(new AutomationInfo(ac.getName(), ac.getUrl(), ac.getMatchType()));
                    if (conditions.size() != 0) {
                        datas.addAll(conditions);
                    } else {
                        datas.add("CONDITIONS_EMPTY");
                    }
                    datas.add("TASK_HEAD");
                    if (tasks.size() != 0) {
                        datas.addAll(tasks);
                    } else {
                        datas.add("TASK_EMPTY");
                    }
                    datas.add(isAddTaskC);
                    adapter.notifyDataSetChanged();
                    break;
                case 13:
                    // Request 13: pos is the position sent out by conditionItemClick. Comparing
                    // with == finds the exact condition object shown in that row, so the returned
                    // condition replaces it in both lists and only that row is redrawn.
                    SceneCondition s = (SceneCondition) data.getSerializableExtra("condition");
                    int pos = data.getIntExtra("position", 0);
                    for (int i = 0; i < conditions.size(); i++) {
                        if (conditions.get(i) == datas.get(pos)) {
                            conditions.set(i, s);
                        }
                    }
                    datas.set(pos, s);
                    adapter.notifyItemChanged(pos, "");
                    break;
            }
        }
    }


    // select scene type
    private void showSceneSelectTypeDialog() {
        // Bottom sheet: the scene_select_type_or view sets match type 1 and the
        // scene_select_type_and view sets 2; only the header row is redrawn.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_scene_select_type, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.scene_select_type_or).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((AutomationInfo) datas.get(0)).setMatchType(1);
                adapter.notifyItemChanged(0, "");
            }
        });
        dialog.findViewById(R.id.scene_select_type_and).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((AutomationInfo) datas.get(0)).setMatchType(2);
                adapter.notifyItemChanged(0, "");
            }
        });
        dialog.findViewById(R.id.scene_select_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // edit scene name
    private void showSceneEditNameDialog(String name) {
        // Prefills the current name with the cursor at the end. Confirm stores the text even when
        // it is empty, and save then opens this dialog again.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_scene_edit_name, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText = dialog.findViewById(R.id.et_scene_edit_name);
        if (!TextUtils.isEmpty(name)) {
            editText.setText(name);
            editText.setSelection(editText.getText().length());
        }
        dialog.findViewById(R.id.tv_scene_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_scene_edit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ((AutomationInfo) datas.get(0)).setName(editText.getText().toString());
                adapter.notifyItemChanged(0, "");
            }
        });
    }

    /**
     * The confirm button deletes only an existing scene and closes the screen when that succeeds;
     * for a new automation it just dismisses the dialog.
     */
    private void showSceneDeleteDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_delete_scene, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.delete_scene_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sceneBean != null) {
                    TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onError(String code, String error) {
                            Toast.makeText(AddAutomationActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        dialog.findViewById(R.id.delete_scene_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
