/*
 * Loads the scenes of the current home through the Tuya SDK and shows them in a two-column grid
 * with two sections: manual scenes (no conditions) and automations. Every reload goes through
 * initData, which is triggered by onResume, by becoming visible and by pull-to-refresh. It reads
 * homeId from shared preferences, refreshes isAdmin, fetches the scene list and rebuilds dataList
 * in place for the adapter. The adapter calls back through EditSceneListener; the handlers check
 * isAdmin, then open the add, edit or execute screens using scenes, handScenes and autoScenes.
 * Those handlers depend on a load having already succeeded.
 */
package com.valbenia.smartpro.home.wifi.fragment;

import android.app.Activity;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.widget.pulltorefresh.BaseRefreshListener;
import com.valbenia.smartpro.base.widget.pulltorefresh.PullToRefreshLayout;
import com.valbenia.smartpro.scene.activity.AddAutomationActivity;
import com.valbenia.smartpro.scene.activity.AddSceneActivity;
import com.valbenia.smartpro.scene.activity.SceneEditActivity;
import com.valbenia.smartpro.scene.adapter.ExecuteListAdapter;
import com.valbenia.smartpro.scene.adapter.SceneListAdapter;
import com.valbenia.smartpro.scene.bean.AutoScene;
import com.valbenia.smartpro.scene.bean.HandScene;
import com.valbenia.smartpro.scene.bean.Head;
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
 * The adapter gets this fragment as its listener, so taps on list items arrive in the
 * EditSceneListener methods at the bottom.
 */
public class WifiSceneFragment extends Fragment implements SceneListAdapter.EditSceneListener {
    private RecyclerView recyclerView;
    private PullToRefreshLayout refreshLayout;
    private TextView tvEdit;
    private ImageView ivAdd;
    private SceneListAdapter adapter;
    /**
     * Raw scene list from the last successful fetch, replaced on each load; the edit and execute
     * handlers look scenes up in it by id.
     */
    private List<SceneBean> scenes = new ArrayList();
    /**
     * The same list instance is handed to the adapter, so loads clear and refill it rather than
     * reassigning it. It holds Head, HandScene and AutoScene items plus String markers for empty
     * sections.
     */
    private ArrayList<Object> dataList = new ArrayList<>();
    private long homeId;
    /**
     * Set while a pull-to-refresh fetch is pending so a second pull does not start another; both
     * fetch callbacks clear it.
     */
    private boolean isRefresh;
    private Activity mActivity;
    /**
     * Starts as true and changes only when the SDK returns a HomeBean for homeId; otherwise the
     * earlier value stays.
     */
    private boolean isAdmin = true;
    /**
     * Stays null until the first successful load; it is sent as an intent extra and scanned in
     * showExecuteDialog.
     */
    private ArrayList<AutoScene> autoScenes;
    private ArrayList<HandScene> handScenes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; mActivity is then used for intents, dialogs and
        // system services.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in the add or edit activities appear when the
        // user returns.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check skips loading when the hint arrives before onCreateView, because the
        // adapter and refresh layout do not exist yet.
        if (isVisibleToUser && getView() != null) {
            initData();
        }
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        tvEdit = view.findViewById(R.id.scenepage_edit);
        ivAdd = view.findViewById(R.id.scenepage_add_scene);
        recyclerView = view.findViewById(R.id.intelligent_list);
        refreshLayout = view.findViewById(R.id.scenepage_refreshLayout);
        // Only pull-to-refresh is used; load-more is turned off and its callback is empty.
        refreshLayout.setCanLoadMore(false);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    initData();
                }

            }

            @Override
            public void loadMore() {

            }
        });
        // The adapter reads dataList by reference, so initData only needs to call
        // notifyDataSetChanged after rebuilding it.
        adapter = new SceneListAdapter(getContext(), dataList, this);
        final GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

        // Headers and automations take the full row; manual scenes share a row two by two
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // The final else catches the String empty-section markers and gives them a full
                // row too. Example: [Head, hand A, hand B, hand C, Head, auto X] gets spans
                // 2,1,1,1,2,2, so the rows are: header; A and B; C alone; header; X.
                if (dataList.get(position) instanceof Head) {

                    return manager.getSpanCount();

                } else if (dataList.get(position) instanceof HandScene) {

                    return 1;

                } else if (dataList.get(position) instanceof AutoScene) {

                    return manager.getSpanCount();

                } else {

                    return manager.getSpanCount();
                }

            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-admins see a notice instead of the edit menu.
                if (isAdmin) {
                    showEditDialog();
                } else {
                    showNotAdaminDialog();
                }

            }
        });

    }

    /**
     * 获取数据
     */
    private void initData() {
        // The preferences file is named after the app package; a missing "homeId" reads as 0.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        homeId = sharedPreferences.getLong("homeId", 0);
        HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);
        // isAdmin is updated only when the SDK has a cached HomeBean for this id.
        if (homeBean != null) {
            isAdmin = homeBean.isAdmin();
        }
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> sceneBeans) {
                // The callback can arrive after the fragment is detached; getString needs an
                // attached fragment, so the whole update is skipped then.
                if (isAdded()) {
                    scenes = sceneBeans;
                    ArrayList<HandScene> handSceneList = new ArrayList<>();
                    ArrayList<AutoScene> autoSceneList = new ArrayList<>();
                    for (int i = 0; i < sceneBeans.size(); i++) {
                        // A null conditions list makes a manual scene; any non-null list, even an
                        // empty one, makes an automation.
                        if (sceneBeans.get(i).getConditions() == null) {
                            handSceneList.add(new HandScene(sceneBeans.get(i).getId(), sceneBeans.get(i).getName(), sceneBeans.get(i).getBackground()));
                        } else {
                            autoSceneList.add(new AutoScene(sceneBeans.get(i).getId(), sceneBeans.get(i).getName(), sceneBeans.get(i).getBackground(), sceneBeans.get(i).isEnabled()));
                        }
                    }
                    handScenes = handSceneList;
                    autoScenes = autoSceneList;
                    // The four branches cover every combination, so both headers are always
                    // present, each followed by its items or a String marker. Example: 0 manual
                    // and 2 automations gives [Head1, "Scene_Empty", Head2, auto1, auto2].
                    dataList.clear();
                    if (handSceneList.size() != 0 && autoSceneList.size() != 0) {
                        dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                        dataList.addAll(handSceneList);
                        dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                        dataList.addAll(autoSceneList);

                    } else if (handSceneList.size() == 0 && autoSceneList.size() != 0) {
                        dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                        dataList.add("Scene_Empty");
                        dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                        dataList.addAll(autoSceneList);

                    } else if (handSceneList.size() != 0 && autoSceneList.size() == 0) {
                        dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                        dataList.addAll(handSceneList);
                        dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                        dataList.add("Automation_Empty");

                    } else if (handSceneList.size() == 0 && autoSceneList.size() == 0) {
                        dataList.add(new Head(getString(R.string.scenepage_list_title1)));
                        dataList.add("Scene_Empty");
                        dataList.add(new Head(getString(R.string.scenepage_list_title2)));
                        dataList.add("Automation_Empty");

                    }
                    // The list was fully rebuilt, so the whole adapter is refreshed rather than
                    // single items.
                    adapter.notifyDataSetChanged();
                    isRefresh = false;
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On error, dataList, scenes and the sub-lists keep their previous contents; only
                // the refresh state is reset.
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 编辑手动智能或自动化
     */
    private void showEditDialog() {
        // Bottom sheet pinned to the screen bottom at full width, offering scene edit, automation
        // edit or cancel.
        final Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        View dialogView = View.inflate(getContext(), R.layout.dialog_scenepage_edit, null);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Both edit options open SceneEditActivity with homeId; they differ only in the extra key
        // and list sent, "handScenes" here and "autoScenes" below.
        dialog.findViewById(R.id.tv_update_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, SceneEditActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("handScenes", handScenes);
                startActivity(intent);

            }
        });
        dialog.findViewById(R.id.tv_edit_scene).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(mActivity, SceneEditActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("autoScenes", autoScenes);
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.tv_cancel_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示执行动作
     */
    private void showExecuteDialog(final String sceneId) {
        // Runs the scene and shows its actions in a centered dialog that can only be closed
        // through its OK button or the error path.
        final Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        View dialogView = View.inflate(getContext(), R.layout.dialog_execute_scene, null);
        dialog.setContentView(dialogView);
        SceneBean sceneBean = null;
        // Linear search by id; if several scenes share an id, the last one wins.
        for (int i = 0; i < scenes.size(); i++) {
            if (sceneId.equals(scenes.get(i).getId())) {
                sceneBean = scenes.get(i);
            }
        }

        List<SceneTask> sceneAction = sceneBean.getActions();

        Window window = dialog.getWindow();
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenWidth = outMetrics.widthPixels;
        int mScreenHeight = outMetrics.heightPixels;
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // Width is 80% of the screen. With 1 to 4 actions the height is (actions + 3) × 50dp, so 3
        // actions give 300dp; with 5 or more, or no actions, it is half the screen height.
        params.width = (int) (mScreenWidth * 0.8);
        if (sceneAction != null && sceneAction.size() != 0) {
            if (sceneAction.size() < 5) {
                int height = CommonUtils.dip2px(mActivity, 50.0F);
                params.height = (sceneAction.size() + 3) * height;
            } else {
                params.height = (int) (mScreenHeight * 0.5);
            }
        } else {
            params.height = (int) (mScreenHeight * 0.5);
        }

        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        // The back key is consumed and outside touches are disabled, so only tv_ok or an execution
        // error closes the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;

                } else {
                    return false;
                }
            }
        });
        window.setGravity(Gravity.CENTER);
        dialog.show();
        TextView sceneName = dialog.findViewById(R.id.scene_name);
        final ListView list = dialog.findViewById(R.id.action_list);
        sceneName.setText(sceneBean.getName());
        if (sceneAction != null && sceneAction.size() != 0) {
            for (int i = 0; i < sceneAction.size(); i++) {
                // Any action whose entity id matches an automation's id gets that automation's
                // icon URL and name set on the task object before the list is shown.
                for (int j = 0; j < autoScenes.size(); j++) {
                    if (autoScenes.get(j).getId().equals(sceneAction.get(i).getEntityId())) {
                        sceneAction.get(i).setDevIcon(autoScenes.get(j).getIconUrl());
                        sceneAction.get(i).setEntityName(autoScenes.get(j).getName());
                    }
                }
            }
            final ExecuteListAdapter adapter = new ExecuteListAdapter(mActivity, sceneAction);

            // The action list gets its adapter only after the scene executes successfully. On
            // error the dialog is closed and the error message is shown.
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).executeScene(new IResultCallback() {
                @Override
                public void onSuccess() {
                    list.setAdapter(adapter);
                }

                @Override
                public void onError(String s, String s1) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(mActivity, s1, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no actions, the scene is not executed and the dialog closes at once.
            dialog.dismiss();
        }

        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 权限提示
     */
    private void showNotAdaminDialog() {
        // Uses the default dialog theme with mActivity as context; the only button just dismisses
        // it.
        final Dialog dialog = new Dialog(mActivity);
        View dialogView = View.inflate(mActivity, R.layout.dialog_not_admin_notice, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.tv_not_admin_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
    }

    @Override
    public void editHandScene(String id) {
        // Each of the four add/edit handlers checks isAdmin first and shows the notice instead of
        // navigating.
        if (!isAdmin) {
            showNotAdaminDialog();
            return;
        }
        Intent intent = new Intent(mActivity, AddSceneActivity.class);
        SceneBean sceneBean = null;
        // If no scene matches id, the "sceneBean" extra is null.
        for (int i = 0; i < scenes.size(); i++) {
            if (id.equals(scenes.get(i).getId())) {
                sceneBean = scenes.get(i);
            }
        }
        intent.putExtra("sceneBean", sceneBean);
        // The cast lets the list use putExtra's Serializable overload; it is checked at run time
        // against the list object the SDK returned.
        intent.putExtra("sceneBeans", (Serializable) scenes);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
    }

    @Override
    public void editAutoScene(String id) {
        if (!isAdmin) {
            showNotAdaminDialog();
            return;
        }
        // Same lookup and extras as editHandScene, but it opens AddAutomationActivity.
        Intent intent = new Intent(mActivity, AddAutomationActivity.class);
        SceneBean sceneBean = null;
        for (int i = 0; i < scenes.size(); i++) {
            if (id.equals(scenes.get(i).getId())) {
                sceneBean = scenes.get(i);
            }
        }
        intent.putExtra("sceneBean", sceneBean);
        intent.putExtra("sceneBeans", (Serializable) scenes);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
    }

    @Override
    public void addScene() {
        if (!isAdmin) {
            showNotAdaminDialog();
            return;
        }
        // Unlike editHandScene, no "sceneBean" extra is set; only the full list and homeId are
        // sent.
        Intent intent = new Intent(mActivity, AddSceneActivity.class);
        intent.putExtra("sceneBeans", (Serializable) scenes);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
    }

    @Override
    public void addAutomation() {
        if (!isAdmin) {
            showNotAdaminDialog();
            return;
        }
        // Only homeId is sent, without the scene list.
        Intent intent = new Intent(mActivity, AddAutomationActivity.class);
        intent.putExtra("homeId", homeId);
        startActivity(intent);
    }

    @Override
    public void executeScene(String id) {
        // Scene execution runs inside showExecuteDialog, so tapping a scene runs it and shows its
        // actions together.
        showExecuteDialog(id);
    }
}
