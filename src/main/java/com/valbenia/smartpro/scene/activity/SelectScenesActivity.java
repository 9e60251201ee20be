/*
 * Lets the user pick manual scenes, those whose conditions are null, to be triggered as actions.
 * It loads the home's scene list and keeps the matching scenes in scenes, with a parallel list of
 * ChooseAutoBean rows in datas. A row is pre-checked when its id equals the entityId of any passed
 * sceneTask. next() turns the checked rows into SceneTasks with executor "ruleTrigger" and returns
 * them under "sceneTasks". The adapter reports selection changes through listChange.
 */
package com.valbenia.smartpro.scene.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.scene.adapter.SelectSceneAdapter;
import com.valbenia.smartpro.scene.bean.ChooseAutoBean;
import com.valbenia.smartpro.scene.view.AutoEmptyView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectScenesActivity extends BaseActivity implements SelectSceneAdapter.SelectSceneCallback{

    private GridView gridView;
    private SelectSceneAdapter adapter;
    private long homeId;
    private List<SceneTask> sceneTasks = new ArrayList<>();
    private ArrayList<ChooseAutoBean> datas = new ArrayList<>();
    private List<SceneBean> scenes = new ArrayList<>();
    /**
     * Stays false until the scene list loads, so next() can tell whether scenes and datas are
     * populated.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_scenes);
        homeId = getIntent().getLongExtra("homeId", 0);
        // May be null when no tasks were passed; the matching loop checks for that.
        sceneTasks = (List<SceneTask>) getIntent().getSerializableExtra("sceneTasks");

        gridView = findViewById(R.id.grid_select_scene);
        adapter = new SelectSceneAdapter(this, datas, this);
        gridView.setAdapter(adapter);
        // The placeholder is added to the grid's parent so the GridView can swap it in while it
        // has no rows.
        AutoEmptyView emptyView = new AutoEmptyView(this);
        ((ViewGroup)gridView.getParent()).addView(emptyView);
        gridView.setEmptyView(emptyView);//如果是空的
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> sceneBeans) {
                // The label lets an inner match jump straight to the next scene. A scene matching
                // any task is added once as checked, and the unchecked add below is skipped.
                sceneLoop:
                for(int i = 0; i < sceneBeans.size(); i++){
                    if(sceneBeans.get(i).getConditions() == null){//把一键执行加进去
                        // scenes and datas get one entry each per manual scene, in the same order,
                        // so index i refers to the same scene in both.
                        SceneBean bean = sceneBeans.get(i);
                        scenes.add(bean);
                        if(sceneTasks != null){
                            for(int j = 0; j < sceneTasks.size(); j++){
                                if(bean.getId().equals(sceneTasks.get(j).getEntityId())){
                                    datas.add(new ChooseAutoBean(bean.getId(), true, bean.getBackground(), bean.getName()));
                                    continue sceneLoop;
                                }
                            }
                        }
                        datas.add(new ChooseAutoBean(bean.getId(), false, bean.getBackground(), bean.getName()));
                    }
                }
                adapter.notifyDataSetChanged();
                loaded = true;
            }

            @Override
            public void onError(String s, String s1) {
                // loaded stays false, so next() only closes the screen.
                Toast.makeText(SelectScenesActivity.this, s1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view){
        finish();
    }

    public void next(View view){
        // Before loading, the screen closes without setResult, and the caller gets
        // RESULT_CANCELED.
        if(!loaded){
            finish();
            return;
        }
        List<SceneTask> tasks = new ArrayList<>();
        // Relies on datas and scenes sharing indices; the row at i becomes a task built from
        // scenes.get(i).
        for(int i = 0; i < datas.size(); i++){
            if(datas.get(i).isCheck()){
                SceneTask task = TuyaHomeSdk.getSceneManagerInstance().createSceneTask(scenes.get(i));
                // Name and icon are copied from the row so the caller can display the task without
                // a new lookup.
                task.setActionExecutor("ruleTrigger");
                task.setEntityName(datas.get(i).getName());
                task.setDevIcon(datas.get(i).getBackground());
                tasks.add(task);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("sceneTasks", (Serializable) tasks);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void listChange(ArrayList<ChooseAutoBean> autoBeans) {
        // Replaces the list reference with the adapter's list instead of copying entries, and
        // next() reads this list afterwards.
        this.datas = autoBeans;
    }
}
