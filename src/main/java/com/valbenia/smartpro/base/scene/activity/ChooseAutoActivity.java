/*
 * Lets the user pick which automations (home scenes that have conditions) a scene should enable or
 * disable, and returns the picks as tasks. The scene list loads asynchronously: each kept
 * automation goes into scenes, and its ChooseAutoBean row goes into datas at the same index.
 * next() relies on that pairing to build one task per checked row. Results go back under
 * "autoTasks" only after a successful load.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.ChooseAutoAdapter;
import com.valbenia.smartpro.base.scene.bean.ChooseAutoBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseAutoActivity extends BaseActivity implements ChooseAutoAdapter.ChooseAutoCallback{
    private long homeId;
    private ListView listView;
    private ArrayList<ChooseAutoBean> datas = new ArrayList<>();
    private ChooseAutoAdapter adapter;
    /**
     * Parallel to datas: index i in both lists describes the same automation.
     */
    private List<SceneBean> scenes = new ArrayList<>();
    private List<SceneTask> autoTasks = new ArrayList<>();
    /**
     * Set only after the rows exist; an error leaves it false.
     */
    private boolean loaded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_auto);
        homeId = getIntent().getLongExtra("homeId", 0);
        // Tasks the scene already has for automations; may be null, which the loading code checks.
        autoTasks = (List<SceneTask>) getIntent().getSerializableExtra("autoTasks");
        listView = findViewById(R.id.list_choose_auto);
        adapter = new ChooseAutoAdapter(this, datas, this);
        listView.setAdapter(adapter);
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                for (int i = 0; i < result.size(); i++) {
                    // Scenes without conditions are skipped in both lists, so the indexes stay
                    // aligned.
                    if (result.get(i).getConditions() != null){
                        SceneBean sceneBean = result.get(i);
                        scenes.add(sceneBean);
                        // Scenes without a matching task are added unchecked
                        boolean isFound = false;
                        if (autoTasks !=null){
                            for (int j = 0; j < autoTasks.size(); j++) {
                                if (sceneBean.getId().equals(autoTasks.get(j).getEntityId())){
                                    isFound = true;
                                    // A matched task marks its row checked; "ruleEnable" sets the
                                    // enable flag true, and any other executor sets it false.
                                    if (autoTasks.get(j).getActionExecutor().equals("ruleEnable")){
                                        datas.add(new ChooseAutoBean(sceneBean.getId(),true,sceneBean.getBackground(), sceneBean.getName(), true));
                                        break;
                                    }else {
                                        datas.add(new ChooseAutoBean(sceneBean.getId(),true,sceneBean.getBackground(), sceneBean.getName(), false));
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isFound){
                            // Unmatched rows default to enabling the automation if the user later
                            // checks them.
                            datas.add(new ChooseAutoBean(sceneBean.getId(),false,sceneBean.getBackground(), sceneBean.getName(), true));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                loaded = true;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    public void goBack(View view){
        finish();
    }

    public void next(View view){
        // Before the list loads there is nothing to return; finishing without RESULT_OK leaves the
        // caller's tasks unchanged.
        if (!loaded){
            finish();
            return;
        }
        List<SceneTask> tasks = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isCheck()){
                // scenes.get(i) must be the automation shown in row i; listChange can swap in the
                // adapter's list, so that list has to keep the same order and size.
                SceneTask sceneTask = TuyaHomeSdk.getSceneManagerInstance().createSceneTask(scenes.get(i));
                if (datas.get(i).isEnable()){
                    sceneTask.setActionExecutor("ruleEnable");
                }else {
                    sceneTask.setActionExecutor("ruleDisable");
                }
                sceneTask.setEntityName(datas.get(i).getName());
                sceneTask.setDevIcon(datas.get(i).getBackground());
                tasks.add(sceneTask);
            }
        }
        Intent intent = new Intent();
        // The whole checked set is returned, not just the changes, because the caller replaces all
        // its automation tasks with this list.
        intent.putExtra("autoTasks", (Serializable) tasks);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void listChange(ArrayList<ChooseAutoBean> datas) {
        // Adopts the adapter's list as is; next() reads the check and enable flags from it.
        this.datas = datas;
    }
}
