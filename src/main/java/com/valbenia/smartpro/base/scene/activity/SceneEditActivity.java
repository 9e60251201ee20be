/*
 * Shows either a home's manual scenes or its automatic scenes in a vertical drag list and saves
 * the order the user chooses. initData wraps each scene's name and id in a SortScene, paired with
 * its starting index as the item id, and stores the pairs in mItemArray, which the adapter
 * displays. done sends the ids in mItemArray's current order to sortSceneList and closes on
 * success.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.SceneEditAdapter;
import com.valbenia.smartpro.base.scene.bean.AutoScene;
import com.valbenia.smartpro.base.scene.bean.HandScene;
import com.valbenia.smartpro.base.scene.bean.SortScene;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class SceneEditActivity extends BaseActivity {

    private DragListView listView;
    /**
     * The Long in each pair is the item's starting index, so ids run from 0 to n-1 and are unique.
     */
    private ArrayList<Pair<Long, SortScene>> mItemArray = new ArrayList<>();
    private SceneEditAdapter adapter;
    private ArrayList<HandScene> handScenes;
    private ArrayList<AutoScene> autoScenes;
    private long homeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_edit);

        initViews();
        initData();
    }

    private void initViews() {
        listView = findViewById(R.id.scene_edit_drag_list);
        listView.getRecyclerView().setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SceneEditAdapter(this, mItemArray, R.layout.item_scene_edit_list, R.id.scene_edit_drag);
        listView.setAdapter(adapter, true);
        listView.setCanDragHorizontally(false);
    }

    private void initData() {
        // Falls back to 0 when the extra is absent.
        homeId = getIntent().getLongExtra("homeId", 0);

        // The presence of handScenes picks which list is shown; when it is missing, autoScenes
        // must be present. This local shadows the field, which is filled by reading the extra
        // again below.
        ArrayList<HandScene> handScenes = getIntent().getParcelableArrayListExtra("handScenes");
        if (handScenes == null) {
            autoScenes = getIntent().getParcelableArrayListExtra("autoScenes");

            mItemArray.clear();
            for (int i = 0; i < autoScenes.size(); i++) {
                mItemArray.add(new Pair<Long, SortScene>((long) i, new SortScene(autoScenes.get(i).getName(), autoScenes.get(i).getId())));
            }
            adapter.notifyDataSetChanged();
        } else {
            this.handScenes = getIntent().getParcelableArrayListExtra("handScenes");
            mItemArray.clear();
            for (int i = 0; i < handScenes.size(); i++) {
                mItemArray.add(new Pair<Long, SortScene>((long) i, new SortScene(handScenes.get(i).getName(), handScenes.get(i).getId())));
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The list order at the moment of tapping becomes the saved order. On error the message is
     * shown as a toast and the screen stays open so the user can try again.
     */
    public void done(View view) {
        List<String> newList = new ArrayList<>();
        for (int i = 0; i < mItemArray.size(); i++) {
            newList.add(mItemArray.get(i).second.getId());
        }
        TuyaHomeSdk.getSceneManagerInstance().sortSceneList(homeId, newList, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Toast.makeText(SceneEditActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }
}
