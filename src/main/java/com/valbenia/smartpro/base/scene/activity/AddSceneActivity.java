/*
 * Edits an existing scene or builds a new one, keeping the screen's rows in datas in a fixed
 * shape: a SceneInfo header at index 0, then the scene's action tasks or a single "empty"
 * placeholder string, then a SceneFootBean footer last. The adapter reports clicks through the
 * AddSceneViewListener callbacks, which either change datas in place or start child screens. Their
 * results come back through onActivityResult, with request code 5 for a background image and 6 for
 * tasks. save() reads the header and footer back out of datas by position, so every code path must
 * keep the header first and the footer last.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.AddSceneAdapter;
import com.valbenia.smartpro.base.scene.bean.SceneFootBean;
import com.valbenia.smartpro.base.scene.bean.SceneInfo;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.base.scene.view.SlideRecyclerView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddSceneActivity extends BaseActivity implements AddSceneAdapter.AddSceneViewListener{
    private long homeId;
    private SlideRecyclerView recyclerView;
    /**
     * Rows handed to the adapter mix SceneInfo, SceneTask, the "empty" String and SceneFootBean,
     * so the code casts by position rather than checking types.
     */
    private List<Object> datas = new ArrayList<>();
    private AddSceneAdapter adapter;
    /**
     * Non-null only when the screen edits an existing scene; it decides between modifyScene and
     * createScene on save, and whether delete does anything.
     */
    private SceneBean sceneBean;
    /**
     * Adapter row of the background item being edited, kept from editBgIcon until the
     * request-code-5 result, then reset to -1.
     */
    private int position = -1;
    /**
     * Working list of actions saved with the scene; it can hold tasks that datas does not show
     * until the rebuild in onActivityResult.
     */
    private List<SceneTask> tasks = new ArrayList<>();
    private List<DeviceBean> deviceBeans;
    /**
     * Scenes passed in by the caller; a task whose executor is not "dpIssue" is matched to one of
     * these by entity id to get its background.
     */
    private ArrayList<SceneBean> sceneBeans;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        homeId = getIntent().getLongExtra("homeId", 0);
        sceneBean = (SceneBean) getIntent().getSerializableExtra("sceneBean");
        // Read before initData, which matches each "dpIssue" task against this list by device id.
        deviceBeans = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeId);
        sceneBeans = (ArrayList<SceneBean>) getIntent().getSerializableExtra("sceneBeans");
        initViews();
        initData();
    }

    private void initViews(){
        recyclerView = findViewById(R.id.rv_add_scene);
        adapter = new AddSceneAdapter(this, datas, sceneBeans,this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initData(){
        if (sceneBean != null){
            datas.add(new SceneInfo(sceneBean.getName(), sceneBean.getBackground()));
            if (sceneBean.getActions() != null){
                tasks = sceneBean.getActions();
                for (int i = 0; i < tasks.size(); i++) {
                    // Device actions take the device icon and online state; a task whose device is
                    // not in the home list stays in tasks but gets no row here.
                    if (tasks.get(i).getActionExecutor().equals("dpIssue")){
                        for (int j = 0; j < deviceBeans.size(); j++) {
                            if (deviceBeans.get(j).getDevId().equals(tasks.get(i).getEntityId())){
                                tasks.get(i).setDevIcon(deviceBeans.get(j).getIconUrl());
                                tasks.get(i).setDevOnline(deviceBeans.get(j).getIsOnline());
                                datas.add(tasks.get(i));
                            }
                        }
                    }else {
                        // Other actions refer to another scene by id and borrow that scene's
                        // background as their icon.
                        for (int j = 0; j < sceneBeans.size(); j++) {
                            if (sceneBeans.get(j).getId().equals(tasks.get(i).getEntityId())){
                                tasks.get(i).setDevIcon(sceneBeans.get(j).getBackground());
                                datas.add(tasks.get(i));
                            }
                        }
                    }
                }
            }
            // Only the header was added, so the placeholder row stands in for the empty action
            // list.
            if (datas.size() == 1){
                datas.add("empty");
            }
            // Editing footer keeps the scene's sticky flag and passes true as the second flag,
            // whereas a new scene gets (true, false).
            datas.add(new SceneFootBean(sceneBean.isStickyOnTop(), true));
            adapter.notifyDataSetChanged();
        }else {
            // New scene: the header needs a default cover, so rows are only built once the cover
            // list request returns, and until then datas stays empty.
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null, new IRequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONArray jsonArray = (JSONArray) result;
                    // Math.random()*(size-1+1) is Math.random()*size and the int cast truncates,
                    // giving an index from 0 to size-1; with 5 covers, 0.93*5 = 4.65 becomes index
                    // 4. The name stays null, so save() will ask for one.
                    datas.add(new SceneInfo(null, jsonArray.get((int) (Math.random()*(jsonArray.size()-1+1))).toString()));
                    datas.add("empty");
                    datas.add(new SceneFootBean(true, false));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    // On failure no rows are added, so save() just closes the screen.
                    Toast.makeText(AddSceneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void goBack(View view){
        finish();
    }

    public void save(View view){
        // Empty datas means the new-scene rows were never built, so there is nothing to save.
        if (datas.size() == 0){
            finish();
        }else {
            // A missing name opens the name dialog instead of saving; confirming it fills the
            // header, and save must then be tapped again.
            if (TextUtils.isEmpty(((SceneInfo)datas.get(0)).getName())){
                showSceneEditNameDialog("");
                return;
            }
            // This checks tasks, not datas, so a task that has no row still counts as an action.
            if (tasks.size() == 0){
                Toast.makeText(this, getString(R.string.scenepage_no_task), Toast.LENGTH_SHORT).show();
                return;
            }
            // The edit path writes header and footer values back into the SceneBean before
            // modifyScene; the screen closes only on success, and on error the SDK message is
            // shown and the edits stay on screen.
            if (sceneBean != null){
                sceneBean.setName(((SceneInfo)datas.get(0)).getName());
                sceneBean.setActions(tasks);
                sceneBean.setStickyOnTop(((SceneFootBean)datas.get(datas.size()-1)).isStickyOnTop());
                sceneBean.setBackground(((SceneInfo)datas.get(0)).getUrl());
                TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
                    @Override
                    public void onSuccess(SceneBean result) {
                        finish();
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        Toast.makeText(AddSceneActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                // Creates the scene with null conditions and the current tasks; as with editing,
                // finish happens only in the success callback.
                TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, ((SceneInfo)datas.get(0)).getName(),
                        ((SceneFootBean)datas.get(datas.size()-1)).isStickyOnTop(),
                        ((SceneInfo)datas.get(0)).getUrl(),
                        null ,tasks,
                        2,new ITuyaResultCallback<SceneBean>() {
                            @Override
                            public void onSuccess(SceneBean result) {
                                finish();
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                Toast.makeText(AddSceneActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    @Override
    public void editSceneName(String sceneName) {
        showSceneEditNameDialog(sceneName);
    }

    @Override
    public void editBgIcon(int position) {
        // Remembered so the request-code-5 result can refresh the same row.
        this.position = position;
        Intent intent = new Intent(this, SelectBackgroundActivity.class);
        startActivityForResult(intent, 5);
    }

    @Override
    public void addAction() {
        Intent intent = new Intent(this, SelectActionActivity.class);
        // The picker and the other child screens all reply on request code 6, so one branch of
        // onActivityResult handles their results.
        intent.putExtra("tasks", (Serializable) tasks);
        intent.putExtra("homeId", homeId);
        startActivityForResult(intent, 6);
    }

    @Override
    public void checkDashboard(int position, boolean isCheck) {
        ((SceneFootBean)datas.get(position)).setStickyOnTop(isCheck);
        adapter.notifyItemChanged(position, "");
    }

    @Override
    public void deleteScene() {
        showSceneDeleteDialog();
    }

    @Override
    public void actionItemClick(SceneTask sceneTask) {
        // Device actions open FunctionSetActivity with the task; its result carries a single
        // "sceneTask".
        if (sceneTask.getActionExecutor().equals("dpIssue")){
            Intent intent = new Intent(this, FunctionSetActivity.class);
            intent.putExtra("sceneTask", sceneTask);
            startActivityForResult(intent, 6);
        }else {
            // Only the non-"dpIssue" tasks go to ChooseAutoActivity, which returns the full new
            // set of them as "autoTasks" with no "sceneTask", so the result handler replaces them
            // all.
            List<SceneTask> autoTasks = new ArrayList<>();
            if (tasks != null){
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).getActionExecutor().equals("dpIssue")){
                        autoTasks.add(tasks.get(i));
                    }
                }
            }
            Intent intent = new Intent(this, ChooseAutoActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("autoTasks", (Serializable) autoTasks);
            startActivityForResult(intent,6);
        }
    }

    @Override
    public void actionDelete(SceneTask sceneTask, int position) {
        // Closes the slide menu before the rows change under it.
        recyclerView.closeMenu();
        tasks.remove(sceneTask);
        // When the last action is removed, its row becomes the placeholder so the header and
        // footer still frame a middle row; otherwise the row at position is dropped, which assumes
        // position indexes datas directly.
        if (tasks.size() == 0){
            datas.set(position, "empty");
        }else {
            datas.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    private void showSceneEditNameDialog(String sceneName) {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_scene_edit_name, null);
        dialog.setContentView(view);
        //设置弹出框的大小
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_scene_edit_name);
        // Prefills the current name and puts the cursor at its end.
        if (!TextUtils.isEmpty(sceneName)){
            editText.setText(sceneName);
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
                // The text is stored in the header even when empty; save() reopens this dialog in
                // that case.
                dialog.dismiss();
                ((SceneInfo)datas.get(0)).setName(editText.getText().toString());
                adapter.notifyItemChanged(0, "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves datas and tasks unchanged.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case 5:
                    // The new background goes into the header, and the row saved by editBgIcon is
                    // refreshed.
                    String imgUrl = data.getStringExtra("imgUrl");
                    ((SceneInfo)datas.get(0)).setUrl(imgUrl);
                    adapter.notifyItemChanged(position, "");
                    position = -1;
                    break;
                case 6:
                    List<SceneTask> autoTasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");
                    // No single task means the result came from the automation chooser: every
                    // non-"dpIssue" task is removed (i-- rechecks the slot that shifted down), and
                    // the returned list is appended in their place.
                    if (sceneTask == null){
                        for (int i = 0; i < tasks.size(); i++) {
                            if (!tasks.get(i).getActionExecutor().equals("dpIssue")){
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(autoTasks);
                    }else {
                        // A single task replaces the "dpIssue" task with the same device id and
                        // the same first executor-property key, otherwise it is appended; with
                        // tasks [dev1 key "1", automation] and a new dev2 key "2", index 0 does
                        // not match and index 1 is last, so it is appended.
                        if (tasks.size()>0){
                            for (int i = 0; i < tasks.size(); i++) {
                                if (tasks.get(i).getActionExecutor().equals("dpIssue")){
                                    String code1 = Utils.getFirstKey(tasks.get(i).getExecutorProperty());
                                    String code2 = Utils.getFirstKey(sceneTask.getExecutorProperty());
                                    if (tasks.get(i).getEntityId().equals(sceneTask.getEntityId()) && code1.equals(code2)){
                                        tasks.set(i, sceneTask);
                                        break;
                                    }
                                }
                                if (i == tasks.size()-1){
                                    tasks.add(sceneTask);
                                }
                            }
                        }else {
                            tasks.add(sceneTask);
                        }
                    }
                    // Header and footer are copied out before clearing, then the rows are rebuilt
                    // from tasks, so every task now gets a row, including any skipped in initData.
                    SceneInfo sceneInfo = (SceneInfo) datas.get(0);
                    SceneFootBean sceneFootBean = (SceneFootBean) datas.get(datas.size() - 1);
                    datas.clear();
                    datas.add(new SceneInfo(sceneInfo.getName(), sceneInfo.getUrl()));
                    if (tasks.size()!=0){
                        datas.addAll(tasks);
                    }else {
                        datas.add("empty");
                    }
                    datas.add(new SceneFootBean(sceneFootBean.isStickyOnTop(), sceneFootBean.isEdit()));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    private void showSceneDeleteDialog() {
        // Bottom-anchored confirmation sheet, full width and wrapped height.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_delete_scene, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.delete_scene_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Only an existing scene can be deleted; for a new one, confirm just closes the
                // dialog.
                if (sceneBean != null){
                    TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Deleting closes the editor, since there is no scene left to edit.
                            finish();
                        }
                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(AddSceneActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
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
