/*
 * Edits an existing scene or builds a new one, holding a header row, action rows and a footer row
 * in one list that the adapter draws. With a "sceneBean" extra, the rows come from that scene's
 * actions, and each action is matched to a home device or a scene to get its icon. Without one, a
 * random cover image is fetched from the cloud first. Picker screens for the background, device
 * functions and automations report back through onActivityResult, which updates tasks and rebuilds
 * the rows. save() reads the name and background from the first row and the sticky flag from the
 * last row, then modifies or creates the scene through the Tuya SDK.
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
import com.valbenia.smartpro.scene.adapter.AddSceneAdapter;
import com.valbenia.smartpro.scene.bean.SceneFootBean;
import com.valbenia.smartpro.scene.bean.SceneInfo;
import com.valbenia.smartpro.scene.utils.Utils;
import com.valbenia.smartpro.scene.view.SlideRecyclerView;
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

public class AddSceneActivity extends BaseActivity implements AddSceneAdapter.AddSceneViewListener {
    private SlideRecyclerView recyclerView;
    private AddSceneAdapter adapter;
    /**
     * Rows for the adapter. Once loaded, index 0 holds a SceneInfo header and the last index holds
     * a SceneFootBean footer. Between them sit SceneTask rows or the single string "empty".
     * save(), onActivityResult and the name dialog cast rows by these positions, so the order must
     * be kept whenever rows change.
     */
    private List<Object> datas = new ArrayList<>();
    /**
     * Actions that save() sends. In edit mode this is the very list returned by
     * sceneBean.getActions(), so removing or adding tasks changes that list directly.
     */
    private List<SceneTask> tasks = new ArrayList<>();
    private List<DeviceBean> deviceBeans;   // 家庭下所有设备集合
    private ArrayList<SceneBean> sceneBeans;// 家庭下所有场景集合
    private SceneBean sceneBean;
    private long homeId;
    /**
     * Adapter row whose background is being picked, kept across the SelectBackgroundActivity round
     * trip; -1 when nothing is pending.
     */
    private int position = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_scene);
        homeId = getIntent().getLongExtra("homeId", 0);
        sceneBean = (SceneBean) getIntent().getSerializableExtra("sceneBean");
        // Home devices are looked up here so device actions can get their icon and online state in
        // initData.
        deviceBeans = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeId);
        // The home's scenes, used both by the adapter and to find the icon of actions that run
        // another scene.
        sceneBeans = (ArrayList<SceneBean>) getIntent().getSerializableExtra("sceneBeans");
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv_add_scene);
        adapter = new AddSceneAdapter(this, datas, sceneBeans, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        // A passed sceneBean means editing; null means creating a new scene.
        if (sceneBean != null) {
            // 编辑场景
            // 添加badge数据
            datas.add(new SceneInfo(sceneBean.getName(), sceneBean.getBackground()));
            // 添加执行任务
            if (sceneBean.getActions() != null) {
                tasks = sceneBean.getActions();
                for (int i = 0; i < tasks.size(); i++) {
                    // 标记设备图标
                    if (tasks.get(i).getActionExecutor().equals("dpIssue")) {
                        for (int j = 0; j < deviceBeans.size(); j++) {
                            if (deviceBeans.get(j).getDevId().equals(tasks.get(i).getEntityId())) {
                                tasks.get(i).setDevIcon(deviceBeans.get(j).getIconUrl());
                                tasks.get(i).setDevOnline(deviceBeans.get(j).getIsOnline());
                                datas.add(tasks.get(i));
                            }
                        }
                    } else {
                        for (int k = 0; k < sceneBeans.size(); k++) {
                            if (sceneBeans.get(k).getId().equals(tasks.get(i).getEntityId())) {
                                tasks.get(i).setDevIcon(sceneBeans.get(k).getBackground());
                                datas.add(tasks.get(i));
                            }
                        }
                    }
                }
            }
            // The placeholder keeps the footer at the last index when no action is shown.
            if (datas.size() == 1) {
                datas.add("empty");
            }
            // 添加footer数据
            datas.add(new SceneFootBean(sceneBean.isStickyOnTop(), true));
            adapter.notifyDataSetChanged();
        } else {
            // 创建场景
            // 添加badge数据
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.linkage.res.cover.list", "1.0", null, new IRequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    JSONArray jsonArray = (JSONArray) result;
                    // The index is floor(random × size), which falls in 0..size-1. For example,
                    // with 5 covers and a random value of 0.93, 4.65 truncates to index 4.
                    String imgUrl = jsonArray.get((int) (Math.random() * (jsonArray.size() - 1 + 1))).toString();
                    datas.add(new SceneInfo(null, imgUrl));
                    // 添加初始空view
                    datas.add("empty");
                    // 添加footer数据
                    datas.add(new SceneFootBean(true, false));
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error, String message) {
                    Toast.makeText(AddSceneActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void save(View view) {
        // datas is empty only when the cover request has not succeeded, so there is no header to
        // read.
        if (datas.size() == 0) {
            finish();
        } else {
            // The checks run in order: a missing name opens the name dialog first, and the no-task
            // toast appears only once a name is set.
            if (TextUtils.isEmpty(((SceneInfo) datas.get(0)).getName())) {
                showSceneEditNameDialog("");
            } else if (tasks.size() == 0) {
                Toast.makeText(this, getString(R.string.scenepage_no_task), Toast.LENGTH_SHORT).show();
            } else {
                if (sceneBean != null) {
                    // 编辑
                    sceneBean.setName(((SceneInfo) datas.get(0)).getName());
                    sceneBean.setActions(tasks);
                    // The sticky flag is read from the footer, which is always the last row.
                    sceneBean.setStickyOnTop(((SceneFootBean) datas.get(datas.size() - 1)).isStickyOnTop());
                    sceneBean.setBackground(((SceneInfo) datas.get(0)).getUrl());
                    // Name, actions, sticky flag and background are copied onto the loaded bean
                    // before it is sent, so the scene keeps its id and any fields this screen does
                    // not edit.
                    TuyaHomeSdk.newSceneInstance(sceneBean.getId()).modifyScene(sceneBean, new ITuyaResultCallback<SceneBean>() {
                        @Override
                        public void onSuccess(SceneBean result) {
                            finish();
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(AddSceneActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // 创建
                    TuyaHomeSdk.getSceneManagerInstance().createScene(
                            homeId,
                            ((SceneInfo) datas.get(0)).getName(),
                            ((SceneFootBean) datas.get(datas.size() - 1)).isStickyOnTop(),
                            ((SceneInfo) datas.get(0)).getUrl(),
                            null,
                            tasks,
                            2,
                            new ITuyaResultCallback<SceneBean>() {
                                @Override
                                public void onSuccess(SceneBean sceneBean) {
                                    finish();
                                }

                                @Override
                                public void onError(String errorCode, String errorMessage) {
                                    Toast.makeText(AddSceneActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                }
            }
        }
    }

    @Override
    public void editSceneName(String name) {
        showSceneEditNameDialog(name);
    }

    @Override
    public void editBgIcon(int position) {
        // The tapped row is remembered so onActivityResult can refresh that row once the picked
        // image returns.
        this.position = position;
        // Request code SELECT_BACKGROUND returns "imgUrl". Code SELECT_ACTION is shared by every
        // action picker.
        startActivityForResult(new Intent(this, SelectBackgroundActivity.class), RequestCode.SELECT_BACKGROUND);
    }

    @Override
    public void addAction() {
        Intent intent = new Intent(this, SelectActionActivity.class);
        // The whole current task list is handed to the action picker.
        intent.putExtra("tasks", (Serializable) tasks);
        intent.putExtra("homeId", homeId);
        startActivityForResult(intent, RequestCode.SELECT_ACTION);
    }

    @Override
    public void checkDashboard(int position, boolean isChecked) {
        // 设为看板
        ((SceneFootBean) datas.get(position)).setStickyOnTop(isChecked);
        adapter.notifyItemChanged(position, "");
    }

    @Override
    public void deleteScene() {
        showSceneDeleteDialog();
    }

    @Override
    public void actionItemClick(SceneTask task) {
        // Device actions reopen their function setup with the task itself. Any other action opens
        // the automation chooser instead. Both return under SELECT_ACTION.
        if (task.getActionExecutor().equals("dpIssue")) {
            // 点击设备任务item
            Intent intent = new Intent(this, FunctionSetActivity.class);
            intent.putExtra("sceneTask", task);
            startActivityForResult(intent, RequestCode.SELECT_ACTION);
        } else {
            // 点击场景和自动化任务item
            List<SceneTask> autoTasks = new ArrayList<>();
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    if (!tasks.get(i).getActionExecutor().equals("dpIssue")) {
                        autoTasks.add(tasks.get(i));
                    }
                }
            }
            Intent intent = new Intent(this, ChooseAutoActivity.class);
            intent.putExtra("homeId", homeId);
            intent.putExtra("autoTasks", (Serializable) autoTasks);
            startActivityForResult(intent, RequestCode.SELECT_ACTION);
        }
    }

    @Override
    public void actionDelete(SceneTask task, int position) {
        // The swiped row's menu is closed before the row under it is removed or replaced.
        recyclerView.closeMenu();
        tasks.remove(task);
        // Removing the last action turns its row into the "empty" placeholder, which keeps the
        // footer at the last index. Otherwise the row is simply dropped.
        if (tasks.size() == 0) {
            datas.set(position, "empty");
        } else {
            datas.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode.SELECT_BACKGROUND:
                    // 编辑scene的icon
                    String imgUrl = data.getStringExtra("imgUrl");
                    ((SceneInfo) datas.get(0)).setUrl(imgUrl);
                    // Only the remembered row is redrawn, and the marker is then cleared.
                    adapter.notifyItemChanged(position, "");
                    position = -1;
                    break;
                case RequestCode.SELECT_ACTION:
                    // 自动化任务处理
                    List<SceneTask> autoTasks = (List<SceneTask>) data.getSerializableExtra("autoTasks");
                    // 设备功能任务
                    SceneTask sceneTask = (SceneTask) data.getSerializableExtra("sceneTask");
                    if (sceneTask == null) {
                        // 自动化任务
                        for (int i = 0; i < tasks.size(); i++) {
                            if (!tasks.get(i).getActionExecutor().equals("dpIssue")) {
                                tasks.remove(i);
                                i--;
                            }
                        }
                        tasks.addAll(autoTasks);
                    } else {
                        // 设备功能任务
                        if (tasks.size() > 0) {
                            for (int j = 0; j < tasks.size(); j++) {
                                // 判断tasks中是否包含要修改的设备task
                                if (tasks.get(j).getActionExecutor().equals("dpIssue")) {
                                    // A device action is identified by its device id together with
                                    // the first key of its executor properties (its dp id). A
                                    // returned task matching both replaces the old one in place.
                                    String oldDpId = Utils.getFirstKey(tasks.get(j).getExecutorProperty());
                                    String newDpId = Utils.getFirstKey(sceneTask.getExecutorProperty());
                                    if (tasks.get(j).getEntityId().equals(sceneTask.getEntityId()) && oldDpId.equals(newDpId)) {
                                        // 若设备id相同且dpId相同，说明是同一设备的同一功能不同item的操作
                                        tasks.set(j, sceneTask);
                                        break;
                                    }
                                }
                                // On reaching the last element without a match, the returned task
                                // is appended instead.
                                if (j == tasks.size() - 1) {
                                    // tasks里没有相同的设备task，直接添加到tasks中
                                    tasks.add(sceneTask);
                                }
                            }
                        } else {
                            // tasks为空，即初始场景创建时添加设备task
                            tasks.add(sceneTask);
                        }
                    }
                    // Header and footer are saved before clearing so they survive the rebuild. New
                    // header and footer objects are created from their values, and the tasks are
                    // put between them, or "empty" when there are none.
                    SceneInfo sceneInfo = (SceneInfo) datas.get(0);
                    SceneFootBean footBean = (SceneFootBean) datas.get(datas.size() - 1);
                    datas.clear();
                    datas.add(new SceneInfo(sceneInfo.getName(), sceneInfo.getUrl()));
                    if (tasks.size() != 0) {
                        datas.addAll(tasks);
                    } else {
                        datas.add("empty");
                    }
                    datas.add(new SceneFootBean(footBean.isStickyOnTop(), footBean.isEdit()));
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * 编辑scene的name弹框
     *
     * @param name
     */
    private void showSceneEditNameDialog(String name) {
        // Shows a full-width dialog prefilled with the given name, with the cursor at the end of
        // the text.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_scene_edit_name, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_scene_edit_name);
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
                ((SceneInfo) datas.get(0)).setName(editText.getText().toString());
                adapter.notifyItemChanged(0, "");
            }
        });
    }

    /**
     * 删除scene弹框
     */
    private void showSceneDeleteDialog() {
        // Bottom-anchored confirmation dialog for deleting the scene.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_delete_scene, null));
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.BottomDialogStyle);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.delete_scene_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only an existing scene is deleted. When creating a new scene, confirming just
                // closes the dialog.
                if (sceneBean != null) {
                    TuyaHomeSdk.newSceneInstance(sceneBean.getId()).deleteScene(new IResultCallback() {
                        @Override
                        public void onSuccess() {
                            finish();
                        }

                        @Override
                        public void onError(String s, String s1) {
                            Toast.makeText(AddSceneActivity.this, s1, Toast.LENGTH_SHORT).show();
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
