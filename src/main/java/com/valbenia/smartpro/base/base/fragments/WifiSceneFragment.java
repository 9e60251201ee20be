/*
 * Lists a home's manual scenes and automations in a two-column grid and lets admins create, edit
 * or run them. initData reads the selected home id from shared preferences and checks admin rights
 * on that home. It then fetches the scene list from the Tuya scene manager and rebuilds dataList
 * as two headed sections, which the adapter and the span lookup read by position. The adapter
 * calls back through the EditSceneListener methods, which look up the tapped id in the cached
 * scenes list. They either start the matching editor or open a dialog that runs the scene and
 * lists its actions. Non-admins get a notice dialog instead of any editor.
 */
package com.valbenia.smartpro.base.base.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.adapter.SceneListAdapter;
import com.valbenia.smartpro.base.base.widget.pulltorefresh.BaseRefreshListener;
import com.valbenia.smartpro.base.base.widget.pulltorefresh.PullToRefreshLayout;
import com.valbenia.smartpro.base.scene.activity.AddAutomationActivity;
import com.valbenia.smartpro.base.scene.activity.AddSceneActivity;
import com.valbenia.smartpro.base.scene.activity.SceneEditActivity;
import com.valbenia.smartpro.base.scene.adapter.ExecuteListAdapter;
import com.valbenia.smartpro.base.scene.bean.AutoScene;
import com.valbenia.smartpro.base.scene.bean.HandScene;
import com.valbenia.smartpro.base.scene.bean.Head;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SceneListAdapter reports taps on scene cards and add buttons through the listener methods at the
 * bottom of this class.
 */
public class WifiSceneFragment extends Fragment implements SceneListAdapter.EditSceneListener {
    private TextView tvEdit;
    private ImageView ivAdd;
    private RecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;

    private long homeId;
    /**
     * This holds the full list from the last successful load. It is used for id lookups and passed
     * whole to the editors.
     */
    private List<SceneBean> scenes = new ArrayList<>(); //全部场景和自动化
    /**
     * Both split lists are replaced on each successful load and handed to SceneEditActivity by the
     * edit dialog.
     */
    private ArrayList<HandScene> handScenes; //手动场景
    private ArrayList<AutoScene> autoScenes; //自动化
    /**
     * Mixed rows (Head, HandScene, AutoScene or a marker string) are shared with the adapter by
     * reference, so it is cleared and refilled in place rather than reassigned.
     */
    private ArrayList<Object> dataList = new ArrayList<>();
    private SceneListAdapter adapter;
    /**
     * This is true while a pull-to-refresh load is outstanding; both result callbacks reset it.
     */
    private boolean isRefresh;
    /**
     * Starts as true and only changes when initData finds the home bean, so it keeps its last
     * value if the bean is missing.
     */
    private boolean isAdmin = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContent = inflater.inflate(R.layout.fragment_scene, container, false);
        initViews(fragmentContent);
        return fragmentContent;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pager-driven tabs call this when the tab becomes visible. The isAdded check skips calls
        // made before attachment, when initData would have no context for preferences.
        if(isVisibleToUser && isAdded()) {
            initData();
        }
    }

    private void initViews(View view) {
        tvEdit = view.findViewById(R.id.scenepage_edit);
        ivAdd = view.findViewById(R.id.scenepage_add_scene);
        recyclerView = view.findViewById(R.id.intelligent_list);
        refreshLayout = view.findViewById(R.id.scenepage_refreshLayout);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Repeated pull gestures are ignored while a load is in flight.
                if(!isRefresh) {
                    isRefresh = true;
                    initData();
                }
            }

            @Override
            public void loadMore() {
            }
        });

        adapter = new SceneListAdapter(getContext(), dataList, this);
        // Stable ids let the RecyclerView keep item identity across notifyDataSetChanged.
        adapter.setHasStableIds(true);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // In the two-column grid, only manual scenes take one column, so they sit two per
                // row. Headers, automations and empty markers fill the whole row. For example,
                // three manual scenes lay out as rows of two and one.
                if(dataList.get(position) instanceof Head) {
                    return manager.getSpanCount();
                }else if(dataList.get(position) instanceof HandScene) {
                    return 1;
                }else if(dataList.get(position) instanceof AutoScene) {
                    return manager.getSpanCount();
                }else {
                    return manager.getSpanCount();
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin rights gate the edit menu; others see only the notice.
                if(isAdmin) {
                    showEditDialog();
                }else {
                    showNotAdaminDialog();
                }
            }
        });
    }

    private void initData() {
        // Mode 0 is private; homeId stays 0 if no home was ever stored.
        SharedPreferences preferences = getContext().getSharedPreferences("com.valbenia.smartpro", 0);
        homeId = preferences.getLong("homeId", 0);
        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);
        if(homeBean != null) {
            isAdmin = homeBean.isAdmin();
        }

        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> sceneBeans) {
                // The result can arrive after the fragment has detached, and getString below would
                // then throw, so the update is skipped.
                if(!isAdded()) return;
                scenes = sceneBeans;

                ArrayList<HandScene> handScenes = new ArrayList<>();
                ArrayList<AutoScene> autoScenes = new ArrayList<>();
                for(int i=0; i<sceneBeans.size(); i++) {
                    // A scene without conditions is a manual, tap-to-run scene; anything with
                    // conditions is treated as an automation and keeps its enabled flag.
                    if(sceneBeans.get(i).getConditions() == null) {
                        handScenes.add(new HandScene(sceneBeans.get(i).getId(), sceneBeans.get(i).getName(), sceneBeans.get(i).getBackground()));
                    }else {
                        autoScenes.add(new AutoScene(sceneBeans.get(i).getId(), sceneBeans.get(i).getName(), sceneBeans.get(i).getBackground(), sceneBeans.get(i).isEnabled()));
                    }
                }
                WifiSceneFragment.this.handScenes = handScenes;
                WifiSceneFragment.this.autoScenes = autoScenes;

                dataList.clear();
                // Every branch produces the same four-slot shape: header, manual scenes or
                // "Scene_Empty", header, then automations or "Automation_Empty". For example, 3
                // manual scenes and no automations give 6 rows: Head, H, H, H, Head,
                // "Automation_Empty".
                if(handScenes.size()!=0 && autoScenes.size()!=0) {
                    dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                    dataList.addAll(handScenes);
                    dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                    dataList.addAll(autoScenes);
                }else if(handScenes.size()==0 && autoScenes.size()!=0) {
                    dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                    dataList.add("Scene_Empty");
                    dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                    dataList.addAll(autoScenes);
                }else if(handScenes.size()!=0 && autoScenes.size()==0) {
                    dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                    dataList.addAll(handScenes);
                    dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                    dataList.add("Automation_Empty");
                }else if(handScenes.size()==0 && autoScenes.size()==0) {
                    dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                    dataList.add("Scene_Empty");
                    dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                    dataList.add("Automation_Empty");
                }
                // A full refresh is used because the list is rebuilt from scratch each time.
                adapter.notifyDataSetChanged();
                isRefresh = false;
                // This runs for loads started by onResume as well as by a pull, so the refresh
                // indicator is always stopped.
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
        });
    }

    private void showEditDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getContext(), R.layout.dialog_scenepage_edit, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width panel
        // anchored to the bottom.
        window.setLayout(-1, -2);
        dialog.show();

        dialog.findViewById(R.id.tv_update_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BaseActivity.isFastDoubleClick()) return;
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SceneEditActivity.class);
                intent.putExtra("homeId", homeId);
                // The same editor screen is opened for both lists; the extra key ("handScenes" or
                // "autoScenes") tells it which set it received.
                intent.putExtra("handScenes", handScenes);
                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.tv_edit_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(BaseActivity.isFastDoubleClick()) return;
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), SceneEditActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("autoScenes", autoScenes);
                startActivity(intent);
            }
        });

        dialog.findViewById(R.id.tv_cancel_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showExecuteDialog(String id) {
        final Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getContext(), R.layout.dialog_execute_scene, null));

        // The loop does not stop at the first hit, so if ids repeat, the last matching scene is
        // used.
        SceneBean sceneBean = null;
        for(int i=0; i< scenes.size(); i++) {
            if(id.equals(scenes.get(i).getId())) {
                sceneBean = scenes.get(i);
            }
        }
        List<SceneTask> actions = sceneBean.getActions();

        Window dialogWindow = dialog.getWindow();
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen.
        lp.width = (int)(width * 0.8);  //宽度
        if(actions != null && actions.size() != 0) {
            if(actions.size() < 5) {
                // Fewer than five actions give (count + 3) rows of 50 dp. For example, 2 actions
                // give 5 × 50 dp = 250 dp, converted to pixels. Five or more, or none, use half
                // the screen height.
                lp.height = (actions.size()+3) * Utils.dip2px(getActivity(), 50); //高度
            }else {
                lp.height = (int)(height * 0.5);
            }
        }else {
            lp.height = (int)(height * 0.5);
        }
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and outside touches are disabled, so only the OK button closes
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) { // 在触发对话框的返回事件时处理自己的事件
                    return true;
                }
                return false;
            }
        });
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();

        final TextView name = dialog.findViewById(R.id.scene_name);
        final ListView listView = dialog.findViewById(R.id.action_list);
        name.setText(sceneBean.getName());

        // For any action whose entity id matches an automation's id, the action's icon and display
        // name are overwritten with that automation's values before listing.
        if(actions != null && actions.size() != 0) {
            //重新赋值entityName和devIcon
            for(int i=0; i<actions.size(); i++) {
                for(int j=0; j<autoScenes.size(); j++) {
                    if(autoScenes.get(j).getId().equals(actions.get(i).getEntityId())) {
                        actions.get(i).setDevIcon(autoScenes.get(j).getIconUrl());
                        actions.get(i).setEntityName(autoScenes.get(j).getName());
                    }
                }
            }
            final ExecuteListAdapter adapter = new ExecuteListAdapter(getActivity(), actions);
            // The scene runs first, and its action list is attached only on success. On error the
            // list stays empty and the user can only press OK.
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).executeScene(new IResultCallback() {
                @Override
                public void onSuccess() {
                    listView.setAdapter(adapter);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                }
            });
        }else {
            // With no actions, the dialog closes right after showing and the scene is not
            // executed.
            dialog.dismiss();
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showNotAdaminDialog() {
        // This dialog uses the activity's default dialog theme, unlike the styled edit and execute
        // dialogs.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_not_admin_notice, null));
        dialog.getWindow().setLayout(-1, -2);
        dialog.show();

        dialog.findViewById(R.id.tv_not_admin_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void editHandScene(String id) {
        // The admin check comes before the double-tap guard, so a non-admin sees the notice on
        // every tap.
        if(isAdmin) {
            if(BaseActivity.isFastDoubleClick()) return;
            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
            SceneBean sceneBean = null;
            for(int i=0; i<scenes.size(); i++) {
                if(id.equals(scenes.get(i).getId())) {
                    sceneBean = scenes.get(i);
                }
            }
            // The looked-up scene, or null when no id matched, is passed along with the whole list
            // and the home id.
            intent.putExtra("sceneBean", sceneBean);
            // The cast selects the Serializable overload of putExtra for the list.
            intent.putExtra("sceneBeans", (Serializable) scenes);
            intent.putExtra("homeId", homeId);
            startActivity(intent);
        }else {
            showNotAdaminDialog();
        }
    }

    @Override
    public void editAutoScene(String id) {
        if(isAdmin) {
            if(BaseActivity.isFastDoubleClick()) return;
            Intent intent = new Intent(getActivity(), AddAutomationActivity.class);
            SceneBean sceneBean = null;
            for(int i=0; i<scenes.size(); i++) {
                if(id.equals(scenes.get(i).getId())) {
                    sceneBean = scenes.get(i);
                }
            }
            intent.putExtra("sceneBean", sceneBean);
            intent.putExtra("sceneBeans", (Serializable) scenes);
            intent.putExtra("homeId", homeId);
            startActivity(intent);
        }else {
            showNotAdaminDialog();
        }
    }

    @Override
    public void addScene() {
        if(isAdmin) {
            if(BaseActivity.isFastDoubleClick()) return;
            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
            // Only the home id is sent, with no sceneBean extra, so the editor opens for a new
            // scene rather than an existing one.
            intent.putExtra("homeId", homeId);
            startActivity(intent);
        }else {
            showNotAdaminDialog();
        }
    }

    @Override
    public void addAutomation() {
        if(isAdmin) {
            if(BaseActivity.isFastDoubleClick()) return;
            Intent intent = new Intent(getActivity(), AddAutomationActivity.class);
            intent.putExtra("homeId", homeId);
            startActivity(intent);
        }else {
            showNotAdaminDialog();
        }
    }

    @Override
    public void executeScene(String id) {
        // Running a scene has no admin check here; any user can trigger it through the execute
        // dialog.
        showExecuteDialog(id);
    }
}
