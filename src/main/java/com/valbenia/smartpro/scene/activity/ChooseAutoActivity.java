/*
 * Lists the home's automations, marks those already among the caller's actions, and returns the
 * checked ones as new scene tasks. The scene list is loaded once in onCreate. Only scenes with
 * conditions are kept, and each is appended to scenes and, as a ChooseAutoBean, to datas at the
 * same index. The adapter hands its edited list back through listChange. next() then turns each
 * checked row into a task with the executor "ruleEnable" or "ruleDisable", returned under
 * "autoTasks".
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.scene.adapter.ChooseAutoAdapter;
import com.valbenia.smartpro.scene.bean.ChooseAutoBean;
import com.valbenia.smartpro.scene.view.AutoEmptyView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseAutoActivity extends BaseActivity implements ChooseAutoAdapter.ChooseAutoCallback {
    private ListView listView;
    private ChooseAutoAdapter adapter;
    private long homeId;
    /**
     * Automation actions the caller already has, used only to pre-check and pre-set rows. It may
     * be null.
     */
    private List<SceneTask> autoTasks = new ArrayList<>();
    private ArrayList<ChooseAutoBean> datas = new ArrayList<>();
    /**
     * Kept in step with datas: index i in both names the same scene, which next() relies on.
     */
    private List<SceneBean> scenes = new ArrayList<>();
    /**
     * Set only after the scene list has been turned into rows.
     */
    private boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_auto);
        homeId = getIntent().getLongExtra("homeId", 0);
        autoTasks = (List<SceneTask>) getIntent().getSerializableExtra("autoTasks");
        listView = findViewById(R.id.list_choose_auto);
        adapter = new ChooseAutoAdapter(this, datas, this);
        listView.setAdapter(adapter);
        AutoEmptyView emptyView = new AutoEmptyView(this);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> sceneBeans) {
                for (int i = 0; i < sceneBeans.size(); i++) {
                    // Scenes with conditions are treated as automations; the rest are skipped and
                    // appear in neither list.
                    if (sceneBeans.get(i).getConditions() != null) {
                        SceneBean bean = sceneBeans.get(i);
                        scenes.add(bean);
                        // 是否已在任务中
                        boolean matched = false;
                        if (autoTasks != null) {
                            for (int j = 0; j < autoTasks.size(); j++) {
                                if (bean.getId().equals(autoTasks.get(j).getEntityId())) {
                                    // A scene already among the actions starts checked, with its
                                    // enable switch taken from the executor: "ruleEnable" gives
                                    // on, anything else gives off.
                                    if (autoTasks.get(j).getActionExecutor().equals("ruleEnable")) {
                                        datas.add(new ChooseAutoBean(bean.getId(), true, bean.getBackground(), bean.getName(), true));
                                    } else {
                                        datas.add(new ChooseAutoBean(bean.getId(), true, bean.getBackground(), bean.getName(), false));
                                    }
                                    matched = true;
                                    break;
                                }
                            }
                        }
                        // Scenes not yet used start unchecked with the switch on.
                        if (!matched) {
                            datas.add(new ChooseAutoBean(bean.getId(), false, bean.getBackground(), bean.getName(), true));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                loaded = true;
            }

            // On error the list stays empty, the empty view and the message are shown; next()
            // then closes without a result, so the caller keeps its tasks.
            @Override
            public void onError(String errorCode, String errorMessage) {
                Toast.makeText(ChooseAutoActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        // Before loading finishes there are no rows to read, so the screen closes with no result
        // and the caller keeps its tasks.
        if (!loaded) {
            finish();
            return;
        }
        List<SceneTask> autoTasks = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isCheck()) {
                // 根据scene创建sceneTask
                SceneTask task = TuyaHomeSdk.getSceneManagerInstance().createSceneTask(scenes.get(i));
                if (datas.get(i).isEnable()) {
                    task.setActionExecutor("ruleEnable");
                } else {
                    task.setActionExecutor("ruleDisable");
                }
                task.setEntityName(datas.get(i).getName());
                task.setDevIcon(datas.get(i).getBackground());
                autoTasks.add(task);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("autoTasks", (Serializable) autoTasks);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void listChange(ArrayList<ChooseAutoBean> datas) {
        // The adapter's list replaces the local reference, so next() reads its check and enable
        // states.
        this.datas = datas;
    }
}
