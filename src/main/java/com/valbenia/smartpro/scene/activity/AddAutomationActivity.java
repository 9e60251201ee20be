/*
 * Edits one scene automation, either an existing scene passed in as a serialized bean or a new
 * one, and saves it through the home SDK. The screen is driven by one flat list, datas, which the
 * adapter renders in order: a header info object, the conditions or a CONDITIONS_EMPTY marker, a
 * TASK_HEAD marker, the tasks or a TASK_EMPTY marker, and a trailing Boolean. Clicks in the
 * adapter call back into this activity, which opens picker activities. Their results return
 * through onActivityResult, which merges them into the conditions and tasks lists and rebuilds
 * datas. save then sends the header fields and both lists to modify or create the scene.
 */
package com.valbenia.smartpro.scene.activity;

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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.scene.adapter.AddAutomationAdapter;
import com.valbenia.smartpro.scene.bean.AutomationInfo;
import com.valbenia.smartpro.scene.utils.Utils;
import com.valbenia.smartpro.scene.view.SlideRecyclerView;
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

public class AddAutomationActivity extends BaseActivity implements AddAutomationAdapter.AddAutomationViewListener {

    /**
     * Row model for the adapter in the order described above. Index 0 must stay an AutomationInfo
     * and the last element a Boolean, because save, the dialogs and onActivityResult cast those
     * positions directly. It is empty until initData fills it, and for a new automation that
     * happens only after the cover request succeeds.
     */
    private List<Object> datas = new ArrayList<>();
    /**
     * Conditions that save sends. Condition rows in datas hold these same object references, and
     * the CHANGE_SCHEDULE branch relies on that when it matches rows by identity.
     */
    private List<SceneCondition> conditions = new ArrayList<>();
    /**
     * Tasks that save sends. When an existing scene is opened, this can hold tasks that have no
     * row, because initData lists device and scene tasks only when their device or scene is found.
     */
    private List<SceneTask> tasks=new ArrayList<>();//已创建任务列表
    private AddAutomationAdapter adapter;
    private SlideRecyclerView recyclerView;
    private long homeId;
    /**
     * Row index of the header whose cover is being picked, kept from editBgIcon until the
     * SELECT_BACKGROUND result arrives. It is -1 when no pick is pending.
     */
    private int position = -1;
    /**
     * Non-null only when an existing scene is being edited. It decides between modifyScene and
     * createScene in save, and it enables the delete dialog's action.
     */
    private SceneBean sceneBean;
    private List<DeviceBean> deviceBeans;
    private ArrayList<SceneBean> sceneBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_automation);
        initViews();
        initData();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.rv_add_automation);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }
    /**
     * Reads the home id, the optional scene to edit and the home's scene list from the intent. It
     * then builds datas either from that scene or, for a new automation, around a cover fetched
     * from the server.
     */
    private void initData() {
        homeId = getIntent().getLongExtra("homeId",0);
        sceneBean = (SceneBean) getIntent().getSerializableExtra("sceneBean");
        // Device list of the home, searched by device id to attach an icon and online state to
        // each device task.
        deviceBeans = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeId);
        sceneBeans = (ArrayList<SceneBean>) getIntent().getSerializableExtra("sceneBeans");
        adapter = new AddAutomationAdapter(this,datas,this);
        recyclerView.setAdapter(adapter);
        if (sceneBean != null){
            // The header row copies name, cover and match type so the dialogs can change them
            // before save writes them back into the bean.
            datas.add(new AutomationInfo(sceneBean.getName(),sceneBean.getBackground(),sceneBean.getMatchType()));
            if (sceneBean.getConditions() != null){
                conditions = sceneBean.getConditions();
                // The bean's condition list becomes the working list and its items become the
                // condition rows, so both hold the same objects.
                datas.addAll(conditions);
            }else {
                datas.add("CONDITIONS_EMPTY");
            }
            datas.add("TASK_HEAD");
            if (sceneBean.getActions() != null){
                tasks = sceneBean.getActions();
                for (int i = 0;i<tasks.size();i++){
                    // A device task gets a row only when its entity id matches a home device. A
                    // task whose device is not in the list stays in tasks and is still saved, but
                    // it is not shown.
                    if ( tasks.get(i).getActionExecutor() .equals("dpIssue")){
                        for (int j = 0;j< deviceBeans.size();j++){
                            if (deviceBeans.get(j).getDevId().equals(tasks.get(i).getEntityId())){
                                tasks.get(i).setDevIcon(deviceBeans.get(j).getIconUrl());
                                tasks.get(i).setDevOnline(deviceBeans.get(j).getIsOnline());
                                datas.add(tasks.get(i));
                            }
                        }
                    }else if (tasks.get(i).getActionExecutor().equals("appPushTrigger")){
                        datas.add(tasks.get(i));
                    }else {
                        // Any other executor is treated as scene-linked. Its entity id is looked
                        // up in the scene list from the intent, and that scene's background and
                        // name become the task's icon and label.
                        for (int j = 0;j<sceneBeans.size();j++){
                            if (sceneBeans.get(j).getId().equals(tasks.get(i).getEntityId())){
                                tasks.get(i).setDevIcon(sceneBeans.get(j).getBackground());
                                tasks.get(i).setEntityName(sceneBeans.get(j).getName());
                                datas.add(tasks.get(i));
                            }
                        }

                    }

                }
            }else {
                datas.add("TASK_EMPTY");
            }
            // true marks the list as belonging to an existing scene. Every rebuild in
            // onActivityResult keeps this value.
            datas.add(true);
            adapter.notifyDataSetChanged();
        }else {
            // New automation: the cover list API result is cast to a JSON array, and one entry
            // becomes the default background.
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null,
                    new IRequestCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            JSONArray urls = (JSONArray) result;
                            // Math.random() times the array size, truncated, gives an index from 0
                            // to size-1. For 5 covers and a random value of 0.73, 3.65 truncates
                            // to index 3. The name starts empty and the match type starts at 1.
                            datas.add(new AutomationInfo(null,urls.get((int) (Math.random() * (urls.size() - 1 + 1))).toString(),1));
                            datas.add("CONDITIONS_EMPTY");
                            datas.add("TASK_HEAD");
                            datas.add("TASK_EMPTY");
                            // false marks a new automation.
                            datas.add(false);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            // On failure datas stays empty, so save only closes the screen and
                            // onActivityResult ignores any results.
                            Toast.makeText(AddAutomationActivity.this, s1, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Checks the input, then saves. A blank name opens the name dialog without saving, so the user
     * must press save again. If there are no tasks or no conditions, it only shows a message.
     */
    public void save(View view) {
        // An empty datas means the first load never finished, so there is nothing to save.
        if (datas.size() == 0){
            finish();
            return;
        }
        if (TextUtils.isEmpty(((AutomationInfo)datas.get(0)).getName())){
            showSceneEditNameDialog("");
        }else if(tasks.size() == 0 || conditions.size() == 0){
            Toast.makeText(this,getString(R.string.scenepage_no_task),Toast.LENGTH_SHORT).show();
        }else {
            // Existing scene: the bean is updated in place from the header row and the working
            // lists, unpinned, and sent with modifyScene. The screen closes only on success, and
            // errors show the server message.
            if (sceneBean != null){
                sceneBean.setName(((AutomationInfo)datas.get(0)).getName());
                sceneBean.setActions(tasks);
                sceneBean.setConditions(conditions);
                sceneBean.setBackground(((AutomationInfo)datas.get(0)).getUrl());
                sceneBean.setMatchType(((AutomationInfo)datas.get(0)).getMatchType());
                sceneBean.setStickyOnTop(false);
                TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        finish();
                    }
                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(AddAutomationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                // New scene: it is created in the home from the header row and the working lists.
                // The screen closes on success, and an error shows the returned message.
                TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, ((AutomationInfo)datas.get(0)).getName(), false,
                        ((AutomationInfo)datas.get(0)).getUrl(), conditions, tasks, ((AutomationInfo)datas.get(0)).getMatchType(), new ITuyaResultCallback<SceneBean>() {
                            @Override
                            public void onSuccess(SceneBean result) {
                                finish();
                            }
                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                Toast.makeText(AddAutomationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }

    }

    @Override
    public void conditionItemClick(SceneCondition condition, int pos) {
        // Opens the editor that matches the condition's entity type. Types other than 1, 3 and 6
        // do nothing on click.
        if (condition.getEntityType() == 1){ // 设备类型
            Intent intent = new Intent(this, FunctionSetActivity.class);// 功能集合
            intent.putExtra("condition",condition);
            intent.putExtra("isCondition",true);
            // Request code SELECT_CONDITION sends the edited condition through the same merge as a
            // newly added one. Time conditions use CHANGE_SCHEDULE instead, with their row position
            // for in-place replacement.
            startActivityForResult(intent,RequestCode.SELECT_CONDITION);
        }else if (condition.getEntityType() == 3){ //天气
            Intent intent = new Intent(this, SelectWeatherConditionActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("condition",condition);
            startActivityForResult(intent,RequestCode.SELECT_CONDITION);
        }else if (condition.getEntityType() == 6){  //时间

            Intent intent1 = new Intent(this, ScheduleConditionActivity.class);
            intent1.putExtra("condition",condition);
            intent1.putExtra("position",pos);
            startActivityForResult(intent1,RequestCode.CHANGE_SCHEDULE);

        }
    }

    @Override
    public void deleteCondition(SceneCondition condition,int pos) {
        // Closes the open swipe menu first, then removes the first condition equal to the tapped
        // one.
        recyclerView.closeMenu();
        conditions.remove(condition);
        // If the last condition was removed, the row at pos becomes the CONDITIONS_EMPTY
        // placeholder instead of being removed, so the section still shows a row.
        if (conditions.size() == 0){
            datas.set(pos, "CONDITIONS_EMPTY");
        }else {
            datas.remove(pos);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteTask(SceneTask task,int pos) {
        // Same pattern as deleteCondition: when the last task goes, its row turns into the
        // TASK_EMPTY placeholder.
        recyclerView.closeMenu();
        tasks.remove(task);
        if (tasks.size() == 0){
            datas.set(pos, "TASK_EMPTY");
        }else {
            datas.remove(pos);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void taskItemClick(SceneTask task) {
        // Device tasks are edited one at a time. For the automation and scene-trigger families,
        // every task of that family is gathered to preselect in the chooser, and onActivityResult
        // later replaces the whole family with the returned list.
        if (task.getActionExecutor().equals("dpIssue")){
            Intent intent = new Intent(this,FunctionSetActivity.class);
            intent.putExtra("sceneTask",task);
            startActivityForResult(intent,RequestCode.SELECT_ACTION);
        }else if (task.getActionExecutor().equals("ruleEnable") || task.getActionExecutor().equals("ruleDisable")){
            // ruleEnable and ruleDisable count as one family here, just as in the SELECT_ACTION
            // merge.
            List <SceneTask> autoTasks = new ArrayList<>();
            if (tasks != null){
                for (int i = 0;i<tasks.size();i++){
                    if ( tasks.get(i).getActionExecutor().equals("ruleEnable") || tasks.get(i).getActionExecutor().equals("ruleDisable")){
                        autoTasks.add(tasks.get(i));
                    }
                }
            }
            Intent intent = new Intent(this,ChooseAutoActivity.class);
            intent.putExtra("homeId",homeId);
            intent.putExtra("autoTasks", (Serializable) autoTasks);
            startActivityForResult(intent,RequestCode.SELECT_ACTION);
        }else if (task.getActionExecutor().equals("ruleTrigger")){
            List <SceneTask> sceneTasks = new ArrayList<>();
            if (tasks != null){
                for (int i = 0;i<tasks.size();i++){
                    if ( tasks.get(i).getActionExecutor().equals("ruleTrigger")){
                        sceneTasks.add(tasks.get(i));
                    }
                }
            }
            Intent intent = new Intent(this, SelectScenesActivity.class);
            intent.putExtra("homeId",homeId);
            intent.putExtra("sceneTasks", (Serializable) sceneTasks);
            startActivityForResult(intent,RequestCode.SELECT_ACTION);
        }else if (task.getActionExecutor().equals("appPushTrigger")){
            // The push task opens the notification screen with the toggle already on. The toggle
            // result returns without task extras and is handled as add-or-remove in
            // onActivityResult.
            Intent intent = new Intent(this, TaskNotificationActivity.class);
            intent.putExtra("isReceive",true);
            startActivityForResult(intent,RequestCode.SELECT_ACTION);

        }
    }

    @Override
    public void addCondition() {
        // The chosen condition returns under SELECT_CONDITION and is merged by entity id and sub
        // ids.
        Intent intent = new Intent(this, SelectConditionActivity.class);
        intent.putExtra("homeId",homeId);
        startActivityForResult(intent,RequestCode.SELECT_CONDITION);
    }

    @Override
    public void addTask() {
        // Passes the current task list, the home id and the automation flag. Whatever the picker
        // returns is merged under SELECT_ACTION.
        Intent intent = new Intent(this, SelectActionActivity.class);
        intent.putExtra("tasks", (Serializable) tasks);
        intent.putExtra("homeId",homeId);
        intent.putExtra("isAutomation",true);
        startActivityForResult(intent,RequestCode.SELECT_ACTION);
    }

    @Override
    public void selectType() {
        showSceneSelectTypeDialog();
    }

    @Override
    public void editSceneName(String oldName) {
        showSceneEditNameDialog(oldName);
    }

    @Override
    public void editBgIcon(int pos) {
        // Remembers which row to redraw once the cover is picked.
        position = pos;
        Intent intent = new Intent(this, SelectBackgroundActivity.class);
        startActivityForResult(intent,RequestCode.SELECT_BACKGROUND);
    }

    @Override
    public void deleteScene() {
        showSceneDeleteDialog();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored while datas is empty, because every branch reads or rewrites its
        // rows. Results other than RESULT_OK are also ignored.
        if (datas.size() == 0){

            return;
        }
        if (resultCode == RESULT_OK){

            switch (requestCode){
                case RequestCode.SELECT_BACKGROUND: // 图标
                    // The chosen cover goes into the header row, and only the row saved in
                    // position is redrawn.
                    String imgUrl = data.getStringExtra("imgUrl");
                    ((AutomationInfo)datas.get(0)).setUrl(imgUrl);
                    adapter.notifyItemChanged(position,"");
                    position = -1;
                    break;
                case RequestCode.SELECT_ACTION: //  添加任务
                    // Which extra is present tells what kind of picker returned: a list of scene
                    // triggers, a list of automation toggles, one device task, or none of these.
                    boolean isReceive = data.getBooleanExtra("isReceive",false);
                    List<SceneTask> sceneTasks = (List<SceneTask>) data.getSerializableExtra("sceneTasks");
                    List <SceneTask> autoTasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");
                    SceneTask task = (SceneTask) data.getSerializableExtra("sceneTask");
                    // With none of the three task extras, the result is read as the notification
                    // toggle. isReceive false removes the first push task; true adds one unless
                    // one already exists.
                    if (sceneTasks == null && autoTasks == null && task == null){
                        if (isReceive == false){
                            for (int i = 0;i<tasks.size();i++){
                                if (tasks.get(i).getActionExecutor().equals("appPushTrigger")){
                                    tasks.remove(i);
                                    break;
                                }
                            }
                        }else {
                            if (tasks.size()== 0){
                                SceneTask appPushTask =  new SceneTask();
                                appPushTask.setActionExecutor("appPushTrigger");
                                tasks.add(appPushTask);
                            }else {
                                // A push task is appended only when the loop reaches the last
                                // index without meeting one. For tasks [dpIssue, ruleTrigger]: i=0
                                // is not a match; i=1 is not a match and equals size-1, so one
                                // push task is appended and the loop stops.
                                for (int i = 0;i<tasks.size();i++){
                                    if (tasks.get(i).getActionExecutor().equals("appPushTrigger")){
                                        break;
                                    }
                                    if (i == tasks.size() - 1){
                                        SceneTask appPushTask =  new SceneTask();
                                        appPushTask.setActionExecutor("appPushTrigger");
                                        tasks.add(appPushTask);
                                        break;
                                    }

                                }
                            }
                        }
                    }

                    // Replaces the whole enable/disable family. Each matching task is removed, and
                    // i-- rechecks the element that shifted into slot i. The returned list is then
                    // appended, so these tasks move to the end.
                    if (autoTasks != null){
                        for (int i = 0;i<tasks.size();i++){
                            if ( tasks.get(i).getActionExecutor().equals("ruleEnable") || tasks.get(i).getActionExecutor().equals("ruleDisable")){
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(autoTasks);
                    }else  if (sceneTasks != null){
                        for (int i = 0;i<tasks.size();i++){
                            if ( tasks.get(i).getActionExecutor().equals("ruleTrigger")){
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(sceneTasks);
                    }else if (task != null){
                        // A single device task replaces the device task that has the same entity
                        // id and the same first executor-property key. Otherwise it is appended.
                        if (tasks.size()>0){
                            for (int i = 0;i<tasks.size();i++){
                                if (tasks.get(i).getActionExecutor().equals("dpIssue")){
                                    String taskKey = Utils.getFirstKey(tasks.get(i).getExecutorProperty());
                                    String  key = Utils.getFirstKey(task.getExecutorProperty());
                                    if (tasks.get(i).getEntityId().equals(task.getEntityId()) && taskKey.equals(key)){
                                        tasks.set(i,task);
                                        break;
                                    }
                                } if (i == tasks.size() - 1){
                                    tasks.add(task);
                                }
                            }
                        }else {
                            tasks.add(task);
                        }
                    }
                    // Rebuilds datas from scratch in the layout initData uses, keeping the header
                    // fields and the trailing Boolean. After this every current task gets a row,
                    // including ones initData left out.
                    AutomationInfo automationInfo = (AutomationInfo) datas.get(0);
                    boolean addedState = (Boolean) datas.get(datas.size()-1);
                    datas.clear();
                    datas.add(new AutomationInfo(automationInfo.getName(),automationInfo.getUrl(),automationInfo.getMatchType()));
                    if (conditions.size() != 0){
                        datas.addAll(conditions);
                    }else {
                        datas.add("CONDITIONS_EMPTY");
                    }
                    datas.add("TASK_HEAD"); // 任务头
                    if (tasks.size() != 0){
                        datas.addAll(tasks);
                    }else {
                        datas.add("TASK_EMPTY");
                    }
                    datas.add(addedState);

                    adapter.notifyDataSetChanged();


                    break;
                case RequestCode.SELECT_CONDITION: // 添加条件
                    SceneCondition condition = (SceneCondition) data.getSerializableExtra("condition");
                    // The first condition is simply added.
                    if (conditions.size() == 0){
                        conditions.add(condition);
                    }else {
                        // A non-time condition replaces the one with the same entity id and sub
                        // ids. Otherwise it is appended once the loop reaches the last index,
                        // using the same pattern as the task merge.
                        if (condition.getEntityType() != 6){
                            for (int i = 0;i<conditions.size();i++){
                                if (condition.getEntityId().equals(conditions.get(i).getEntityId()) && condition.getEntitySubIds().equals(conditions.get(i).getEntitySubIds())){
                                    conditions.set(i,condition);
                                    break;
                                }if (i == conditions.size() - 1){
                                    conditions.add(condition);
                                }
                            }
                        }else {
                            // A time condition is added only if no existing condition has an equal
                            // first expr element. A match leaves the list unchanged.
                            for (int i = 0;i<conditions.size();i++){
                                  if (condition.getExpr().get(0).equals((conditions.get(i).getExpr().get(0)))){
                                    break;
                                }if (i == conditions.size() - 1){
                                    conditions.add(condition);
                                }
                            }
                        }
                    }
                    // Same full rebuild as in the task branch, so the condition rows reflect the
                    // merged list.
                    AutomationInfo automationInfo1 = (AutomationInfo) datas.get(0);
                    boolean addedState1 = (Boolean) datas.get(datas.size()-1);
                    datas.clear();
                    datas.add(new AutomationInfo(automationInfo1.getName(),automationInfo1.getUrl(),automationInfo1.getMatchType()));
                    if (conditions.size() != 0){
                        datas.addAll(conditions);
                    }else {
                        datas.add("CONDITIONS_EMPTY");
                    }
                    datas.add("TASK_HEAD"); // 任务头
                    if (tasks.size() != 0){
                        datas.addAll(tasks);
                    }else {
                        datas.add("TASK_EMPTY");
                    }
                    datas.add(addedState1);
                    adapter.notifyDataSetChanged();
                    break;
                case RequestCode.CHANGE_SCHEDULE:
                    SceneCondition condition1 = (SceneCondition) data.getSerializableExtra("condition");
                    // Row index in datas that conditionItemClick sent out with the time condition;
                    // it falls back to 0 if the extra is missing.
                    int pos = data.getIntExtra("position",0);
                    for (int i = 0;i<conditions.size();i++){
                        // The identity check finds the list entry that is the object shown at pos.
                        // This works only because rows and list entries are the same references.
                        if (conditions.get(i) == datas.get(pos)){
                            conditions.set(i,condition1);
                        }
                    }
                    // The new object replaces both the row and the list entry, so they stay
                    // shared, and only that row is redrawn.
                    datas.set(pos,condition1);
                    adapter.notifyItemChanged(pos,"");
                    break;
            }


        }

    }

    /**
     * Bottom sheet for the match type. The scene_select_type_or button stores 1,
     * scene_select_type_and stores 2, and cancel changes nothing. The choice goes into the header
     * row, row 0 is redrawn, and save later reads it from there.
     */
    private void showSceneSelectTypeDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_scene_select_type, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.scene_select_type_or).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((AutomationInfo)datas.get(0)).setMatchType(1);
                adapter.notifyItemChanged(0,"");
            }
        });
        dialog.findViewById(R.id.scene_select_type_and).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((AutomationInfo)datas.get(0)).setMatchType(2);
                adapter.notifyItemChanged(0,"");
            }
        });
        dialog.findViewById(R.id.scene_select_type_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Plain dialog for the name. When oldName is not empty it is prefilled with the cursor at the
     * end.
     */
    private void showSceneEditNameDialog(String oldName) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this,R.layout.dialog_scene_edit_name,null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText = dialog.findViewById(R.id.et_scene_edit_name);
        if (!TextUtils.isEmpty(oldName)){
            editText.setText(oldName);
            editText.setSelection(editText.getText().length());
        }
        dialog.findViewById(R.id.tv_scene_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_scene_edit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ((AutomationInfo) datas.get(0)).setName(editText.getText().toString());
                adapter.notifyItemChanged(0, "");

            }
        });
    }

    /**
     * Bottom sheet that asks before deleting. The delete call runs only for an existing scene and
     * closes the screen on success. For a new automation, confirm only dismisses the dialog.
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
            public void onClick(View view) {
                dialog.dismiss();
                if (sceneBean != null){
                    TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(AddAutomationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
        dialog.findViewById(R.id.delete_scene_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


}
