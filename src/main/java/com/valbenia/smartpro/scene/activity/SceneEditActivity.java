/*
 * Lets the user reorder a home's manual or automatic scenes by dragging, then sends the new order
 * to the cloud. The caller passes homeId plus either handScenes or autoScenes. initData turns that
 * list into indexed pairs shown by the drag list, and done sends the scene ids in the current list
 * order.
 */
package com.valbenia.smartpro.scene.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.scene.adapter.SceneEditAdapter;
import com.valbenia.smartpro.scene.bean.AutoScene;
import com.valbenia.smartpro.scene.bean.HandScene;
import com.valbenia.smartpro.scene.bean.SortScene;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SceneEditActivity extends BaseActivity
{
    private DragListView listView;
    private SceneEditAdapter adapter;
    /**
     * Rows as (item id, scene). The adapter and drag list reorder this same list, which done
     * reads.
     */
    private ArrayList<Pair<Long, SortScene>> mItemArray = new ArrayList<>();
    private ArrayList<AutoScene> autoScenes;
    private ArrayList<HandScene> handScenes;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);
        initViews();
        initData();
    }

    private void initViews()
    {
        listView = findViewById(R.id.scene_edit_drag_list);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SceneEditAdapter(this, mItemArray, R.layout.item_scene_edit_list, R.id.scene_edit_drag);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
    }

    private void initData()
    {
        homeId = getIntent().getLongExtra("homeId", 0);
        // Manual scenes are used when present; otherwise the auto list is read and must be
        // present.
        if (getIntent().getSerializableExtra("handScenes") == null)
        {
            autoScenes = (ArrayList<AutoScene>) getIntent().getSerializableExtra("autoScenes");
            mItemArray.clear();
            for (int i = 0; i < autoScenes.size(); i++)
            {
                // The original position serves as the item's long id, so each id is unique and
                // stays with its scene after dragging.
                mItemArray.add(new Pair<>((long) i, new SortScene(autoScenes.get(i).getName(), autoScenes.get(i).getId())));
            }
            adapter.notifyDataSetChanged();
        } else
        {
            handScenes = (ArrayList<HandScene>) getIntent().getSerializableExtra("handScenes");
            mItemArray.clear();
            for (int i = 0; i < handScenes.size(); i++)
            {
                mItemArray.add(new Pair<>((long) i, new SortScene(handScenes.get(i).getName(), handScenes.get(i).getId())));
            }
            adapter.notifyDataSetChanged();
        }

    }

    public void goBack(View view)
    {
        finish();
    }

    public void done(View view)
    {
        List<String> sceneIds = new ArrayList<>();
        for (int i = 0; i < mItemArray.size(); i++)
        {
            sceneIds.add(mItemArray.get(i).second.getId());
        }
        // The screen closes only once the order is saved. On error it stays open and shows the
        // message, so the user can try again.
        TuyaHomeSdk.getSceneManagerInstance().sortSceneList(homeId, sceneIds, new IResultCallback()
        {
            @Override
            public void onSuccess()
            {
                finish();
            }

            @Override
            public void onError(String code, String error)
            {
                Toast.makeText(SceneEditActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
