package com.valbenia.smartpro.base.base.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.BlueToothActivity;
import com.valbenia.smartpro.base.base.activity.CommonDeviceActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.base.adapter.HomeAdapter;
import com.valbenia.smartpro.base.base.bean.DialogListBean;
import com.valbenia.smartpro.base.base.bean.HomeSceneBean;
import com.valbenia.smartpro.base.base.bean.HomeWeatherBean;
import com.valbenia.smartpro.base.base.bean.WifiDeviceBean;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.base.widget.pulltorefresh.BaseRefreshListener;
import com.valbenia.smartpro.base.base.widget.pulltorefresh.PullToRefreshLayout;
import com.valbenia.smartpro.base.home.activity.GuideAddHomeActivity;
import com.valbenia.smartpro.base.home.activity.WifiDeviceTypeActivity;
import com.valbenia.smartpro.base.login.utils.CommonUtil;
import com.valbenia.smartpro.base.personal.activity.HomeManagementActivity;
import com.valbenia.smartpro.base.personal.activity.RoomManageActivity;
import com.valbenia.smartpro.base.scene.adapter.ExecuteListAdapter;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.wifi.c929.activity.C929Activity;
import com.valbenia.smartpro.wifi.itc306.activity.ITC306Activity;
import com.valbenia.smartpro.wifi.itc308.activity.ITC308Activity;
import com.valbenia.smartpro.wifi.ith20rw.activity.ITH20RActivity;
import com.valbenia.smartpro.wifi.smoker.activity.SmokerActivity;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.api.ITuyaHomeChangeListener;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.bean.GroupBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen for Wi-Fi devices. It loads homes, scenes and devices from the Tuya SDK, shows them
 * with weather in a 3-column grid, and keeps device rows updated from SDK device events.
 */
public class WifiHomeFragment extends Fragment implements ITuyaHomeChangeListener, IDevListener , HomeAdapter.HomeClickListener {
    private SharedPreferences sp;
    private TextView homeNameText;
    private ImageView addImage;
    private LinearLayout blueToothLayout;
    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private List<HomeBean> homeBeans;
    private List<DialogListBean> dialogListBeans = new ArrayList<>();
    private int homePos = 0;
    private HomeWeatherBean weatherBean;
    private static final int GET_ROOM_SCENE = 1;
    private static final int GET_TUYA_DATA_DONE = 2;
    private static final int WEATHER_PARSE_SUCCESS = 3;
    private static final int HOME_EMPTY = 4;
    private static final int REFRESH_DEVICE =5;
    private List<SceneBean> sceneBeans;
    private LoadingDialog loadingDialog;
    private HomeBean curHomeBean;
    /**
     * Fixed layout that every index below relies on: 0 is the weather bean (null until the first
     * fetch parses), 1 the scene bean, 2 the current HomeBean, and from 3 on either WifiDeviceBean
     * items or the single string "device_empty".
     */
    private List<Object> dataList = new ArrayList<>();
    private List<ITuyaDevice> mDevices = new ArrayList<>();
    private boolean isAdmin =true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(v);
        loadingDialog = new LoadingDialog(getActivity());
        // Stays visible until the first load finishes, a load fails, no home exists, or onStop
        // runs.
        loadingDialog.show();
        initData();
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        if (homeBeans!=null&&homeBeans.size()!=0) {
            getWeatherData(homeBeans.get(homePos).getLon(), homeBeans.get(homePos).getLat());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops the REFRESH_DEVICE loop and any other queued message while the fragment is hidden.
        // onResume restarts the loop through a new weather fetch.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

    }

    /**
     * Releases the home listener and every per-device listener registered in getRoomScene.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(this);
        for (int i = 0; i <mDevices.size() ; i++) {
            if (mDevices.get(i)!=null){
                mDevices.get(i).unRegisterDevListener();
                mDevices.get(i).onDestroy();
            }
        }
    }

    private void initViews(View v) {
        homeNameText = v.findViewById(R.id.homepage_home_name);
        addImage = v.findViewById(R.id.homepage_add_device);
        blueToothLayout = v.findViewById(R.id.homepage_bluetooth_mode);
        refreshLayout = v.findViewById(R.id.homepage_pulltorefresh);
        recyclerView = v.findViewById(R.id.home_recycleview);
       //解决Item局部刷新闪烁问题
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        //第一次刷新天气
        dataList.add(weatherBean);
        adapter = new HomeAdapter(this, dataList  ,this);
        adapter.setHasStableIds(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        // Only device rows take one of the three columns. Weather, scenes, room tabs, the empty
        // placeholder and the null weather slot all span the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (dataList.get(position) instanceof HomeWeatherBean) {
                    return manager.getSpanCount();
                } else if (dataList.get(position) instanceof WifiDeviceBean) {
                    return 1;
                } else if (dataList.get(position) instanceof HomeSceneBean) {
                    return manager.getSpanCount();
                } else if (dataList.get(position) instanceof HomeBean) {
                    return manager.getSpanCount();
                }
                return manager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                initData();
            }

            @Override
            public void loadMore() {

            }
        });
        homeNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastDoubleClick()){
                    return;
                }
                if (homeBeans!=null){
                    if (isAdmin) {
                        Intent intent = new Intent(getActivity(), WifiDeviceTypeActivity.class);
                        intent.putExtra("homeId", homeBeans.get(homePos).getHomeId());
                        startActivity(intent);
                    }else {
                        showNotAdaminDialog();
                    }
                }
            }
        });
        blueToothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastDoubleClick()){
                    return;
                }
                String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermission(permission);
            }
        });
    }

    private void requestPermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission in the array decides whether to ask. When asking, both
            // permissions are requested with request code 0.
            int select_v = getActivity().checkSelfPermission(permission[0]);
            if (select_v != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                requestPermissions(permission, 0);
            } else {
                goBlueTooth();
            }
        } else {
            // Below API 23, permissions are granted at install, so no runtime check is needed.
            goBlueTooth();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled, and only the first grant result is checked.
        if (requestCode==0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goBlueTooth();
                }
            }
        }
    }

    private void goBlueTooth() {
        // sp is assigned in initData, which runs from onCreateView. Before that, this method does
        // nothing.
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            e.putString("device_type", "bluetooth");
            // commit writes synchronously, so the mode is stored before the activity finishes.
            e.commit();
            Intent intent = new Intent(getActivity(), BlueToothActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            // Replaces the hosting activity without a transition. This fragment goes away with it.
            getActivity().finish();
        }
    }

    private void initData() {
        // Reloads everything from the home list. Pull-to-refresh and home add, remove and change
        // events all come back through here.
        sp = getActivity().getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                WifiHomeFragment.this.homeBeans = homeBeans;
                initHomeView();
            }

            @Override
            public void onError(String errorCode, String error) {
                // The fragment may already be detached when this callback arrives, so any failure
                // while showing the error is ignored.
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    private void initHomeView() {
        if (homeBeans != null&&homeBeans.size()!=0) {
            // The saved position can point past the end when a home has been removed since it was
            // stored. For example, a saved 3 with only 2 homes falls back to 0.
            homePos = sp.getInt("HomePos", 0);
            if (homePos > homeBeans.size() - 1) {
                homePos = 0;
            }
            SharedPreferences.Editor e = sp.edit();
            // Persists the chosen home's id for other screens that read "homeId" from the same
            // preferences.
            e.putLong("homeId", homeBeans.get(homePos).getHomeId());
            e.commit();
            dialogListBeans.clear();
            if (homeBeans != null) {
                for (int i = 0; i < homeBeans.size(); i++) {
                    if (i == homePos) {
                        dialogListBeans.add(new DialogListBean(true, homeBeans.get(i).getName()));
                    } else {
                        dialogListBeans.add(new DialogListBean(false, homeBeans.get(i).getName()));
                    }
                }
            }
            if (homeBeans != null) {
                if (homePos > homeBeans.size() - 1) {
                    homePos = 0;
                }
                homeNameText.setText(homeBeans.get(homePos).getName());
                TuyaHomeSdk.newHomeInstance(homeBeans.get(homePos).getHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        isAdmin = bean.isAdmin();
                        curHomeBean = bean;
                        handler.sendEmptyMessage(GET_ROOM_SCENE);
                    }

                    @Override
                    public void onError(String errorCode, String error) {
                        refreshLayout.finishRefresh();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else {
            // With no homes at all, the guide screen opens after 500 ms. The loading dialog is
            // closed in HOME_EMPTY.
            handler.sendMessageDelayed(Message.obtain(handler,HOME_EMPTY),500);
        }
    }

    private void getRoomScene() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeBeans.get(homePos).getHomeId(), new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                sceneBeans = result;
                HomeSceneBean sceneBean = new HomeSceneBean();
                sceneBean.setSceneBeans(result);
                // Keeps whatever weather is already shown. The cast also passes while it is still
                // null, so the first load works before any weather arrives.
                HomeWeatherBean homeWeatherBean = (HomeWeatherBean) dataList.get(0);
                dataList.clear();
                dataList.add(homeWeatherBean);
                dataList.add(sceneBean);
                dataList.add(curHomeBean);
                List<WifiDeviceBean> devices = new ArrayList<>();
                for (int i = 0; i < curHomeBean.getDeviceList().size(); i++) {
                    devices.add(new WifiDeviceBean(curHomeBean.getDeviceList().get(i)));
                }
                if (devices.size() == 0) {
                    dataList.add("device_empty");
                } else {
                    dataList.addAll(devices);
                }
                //删除之前全部设备 避免doDestroy重复调用
                for ( int i = 0; i < mDevices.size(); i++) {
                    if (mDevices.get(i)!=null) {
                        mDevices.get(i).unRegisterDevListener();
                        mDevices.get(i).onDestroy();
                    }
                }
                mDevices.clear();
                // Starts at 3 so only device rows get a listener, and in the same order they
                // appear in dataList. onRemoved relies on this order to map row i to
                // mDevices.get(i - 3).
                for (int i = 3; i < dataList.size() ; i++) {
                    if (dataList.get(i) instanceof WifiDeviceBean){
                        ITuyaDevice mDevice = TuyaHomeSdk.newDeviceInstance(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId());
                        mDevice.registerDevListener(WifiHomeFragment.this);
                        mDevices.add(mDevice);
                    }
                }
                handler.sendEmptyMessage(GET_TUYA_DATA_DONE);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    private void getWeatherData(final double lon, final double lat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //创建连接
                    URL url = new URL("http://api.openweathermap.org/data/2.5/weather?lon=" + lon
                            + "&lat=" + lat + "&APPID=YOUR_OPENWEATHERMAP_APP_ID");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Only the read timeout is set, at 8 s. Any IOException is printed and the
                    // weather row stays unchanged.
                    connection.setReadTimeout(8000);
                    connection.setRequestMethod("GET");
                    //读取输入流
                    InputStream in = connection.getInputStream();
                    //获取返回结果
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTf-8"));
                    // Each line is joined with "\r\n". JSON parsing ignores this whitespace.
                    StringBuffer response = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append("\r\n");
                    }
                    parseJsonData(response.toString());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void parseJsonData(String jsonData) {
        Gson gson = new Gson();
        try {
            // Runs on the weather thread. If parsing fails, the exception is swallowed, row 0
            // keeps its old value and the refresh loop is not restarted.
            weatherBean = gson.fromJson(jsonData, new TypeToken<HomeWeatherBean>() {
            }.getType());
            // The new value is copied into dataList only on the handler, never from this
            // background thread.
            handler.sendEmptyMessage(WEATHER_PARSE_SUCCESS);
        } catch (Exception e) {

        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Background threads and SDK
     * callbacks post here so that dataList and the adapter are only touched on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_ROOM_SCENE:
                    getRoomScene();
                    break;
                case GET_TUYA_DATA_DONE:
                    // A full refresh is needed here because getRoomScene replaced the whole list,
                    // not single rows.
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    sendDevice();
                    checkNoticationParam();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Registered only after the first full load, so home add, remove and change
                    // events cannot start a reload while one is still being built.
                    TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(WifiHomeFragment.this);
                    // Chains the first weather fetch after the device list exists. Its success
                    // message then starts the device refresh loop.
                    getWeatherData(homeBeans.get(homePos).getLon(), homeBeans.get(homePos).getLat());
                    break;
                case WEATHER_PARSE_SUCCESS:
                    // Clears every queued message, including a pending REFRESH_DEVICE, so repeated
                    // weather fetches never run two 2-second loops at once.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
                    dataList.set(0, weatherBean);
                    adapter.notifyItemChanged(0, "Weather_Refresh");
                    break;
                case HOME_EMPTY:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    startActivity(new Intent(getActivity(), GuideAddHomeActivity.class));
                    break;
                case REFRESH_DEVICE:
                    //每2秒推进BBQ和烟熏炉设备的探针位置并刷新设备项
                    if (dataList.size() > 3&&dataList.get(3) instanceof WifiDeviceBean){
                        for ( int i = 3; i < dataList.size(); i++) {
                            // These are the same product IDs that open BBQActivity and
                            // SmokerActivity in onItemClickDevice. Only their probe position
                            // advances, but all device rows are still rebound below.
                            if ("x6oarivkdgru1upf".equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getProductId())||
                                    "s6xz314im2e1glep".equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getProductId())){
                                ((WifiDeviceBean) dataList.get(i)).setProbePos(((WifiDeviceBean) dataList.get(i)).getProbePos()+1);
                            }
                        }
                        // Rebinds every row from 3 to the end with a payload, so the adapter can
                        // update in place instead of rebinding the whole item. This call is also
                        // what makes the bean swaps from onDpUpdate, onStatusChanged and
                        // onDevInfoUpdate visible, because those methods do not notify the
                        // adapter.
                        adapter.notifyItemRangeChanged(3, dataList.size()-3, "Device_Refresh");
                    }
                    // Reschedules itself every 2000 ms. The loop stops only when the handler is
                    // cleared in onPause or restarted by the next WEATHER_PARSE_SUCCESS.
                    handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    private void sendDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. It sends one JSON object shaped {"tuya_uid": uid,
                // "devices": [{"dev_id": id}, ...]}, so two devices give two maps in "devices".
                List<DeviceBean> list = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeBeans.get(homePos).getHomeId());
                User user = TuyaHomeSdk.getUserInstance().getUser();
                JSONObject json = new JSONObject();
                json.put("tuya_uid", user.getUid());
                List<Map<String, String>> list2 = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Map<String, String> m = new HashMap<>();
                    m.put("dev_id", list.get(i).getDevId());
                    list2.add(m);
                }
                json.put("devices", list2);
                CommonUtil.httpRequest("https://api.iot-cloud.example/v1/update_my_devices_prepare_for_push", json);
            }
        }).start();
    }

    private void checkNoticationParam() {
        try {
            String productId = getActivity().getIntent().getStringExtra("productId");
            String devId = getActivity().getIntent().getStringExtra("devId");
            // Both extras must be present, and WifiActivity.isResume must be set. Clearing the
            // flag and blanking the extras below makes the device page open only once per
            // launching intent.
            if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(devId)) {
                if (WifiActivity.isResume) {
                    WifiActivity.setResume(false);
                    Intent intent;
                    // This product ID to activity mapping repeats the one in onItemClickDevice,
                    // and the two must be changed together.
                    if (productId.equals("B0eP8qYAdpUo4yR9")) {
                        intent = new Intent(getActivity(), ITC308Activity.class);
                    } else if (productId.equals("x6oarivkdgru1upf")) {
                        intent = new Intent(getActivity(), BBQActivity.class);
                    } else if (productId.equals("4z76Qk33lP8y83Cc")) {
                        intent = new Intent(getActivity(), C929Activity.class);
                    } else if (productId.equals("uhfbevmti9jwoymb")) {
                        intent = new Intent(getActivity(), ITH20RActivity.class);
                    } else if (productId.equals("s6xz314im2e1glep")) {
                        intent = new Intent(getActivity(), SmokerActivity.class);
                    } else if (productId.equals("8nywkxzmyzs68k4t") || productId.equals("fsx7n1iydrbb0awa")) {
                        intent = new Intent(getActivity(), ITC306Activity.class);
                    } else {
                        intent = new Intent(getActivity(), CommonDeviceActivity.class);
                    }
                    intent.putExtra("isOnline", true);
                    intent.putExtra("homeId", curHomeBean.getHomeId());
                    intent.putExtra("devId", devId);
                    getActivity().getIntent().putExtra("productId", "");
                    getActivity().getIntent().putExtra("devId", "");
                    startActivity(intent);
                }
            }
        } catch (Exception e) {

        }
    }

    private void showMoreDialog() {
        Dialog dialog = new Dialog(getActivity(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_homepage_more, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.TopDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout scrollContainerLayout = dialog.findViewById(R.id.homepage_more_scroll_container);
        scrollContainerLayout.removeAllViews();
        for (int i = 0; i < dialogListBeans.size(); i++) {
            final int pos = i;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_homepage_home_list, null);
            LinearLayout layout = view.findViewById(R.id.homepage_home_list_layout);
            ImageView selectedImg = view.findViewById(R.id.homepage_home_list_selected);
            TextView nameText = view.findViewById(R.id.homepage_home_list_name);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the saved position changes here. initHomeView reuses the cached
                    // homeBeans and does not query the home list again.
                    SharedPreferences.Editor e = sp.edit();
                    e.putInt("HomePos", pos);
                    e.commit();
                    initHomeView();
                    dialog.dismiss();
                    loadingDialog.show();
                }
            });
            if (dialogListBeans.get(i).isSelected()) {
                selectedImg.setVisibility(View.VISIBLE);
            } else {
                selectedImg.setVisibility(View.INVISIBLE);
            }
            nameText.setText(dialogListBeans.get(i).getName());
            scrollContainerLayout.addView(view);
        }
        dialog.show();
        dialog.findViewById(R.id.go_home_manage_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseActivity.isFastDoubleClick()){
                    return;
                }
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), HomeManagementActivity.class);
                User user = TuyaHomeSdk.getUserInstance().getUser();
                if (user != null) {
                    String mobile = user.getMobile();
                    if (TextUtils.isEmpty(mobile)) {
                        mobile = user.getEmail();
                    }
                    intent.putExtra("phoneNum", mobile);
                }
                startActivity(intent);
            }
        });
        dialog.findViewById(R.id.rl_home_page_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showExecuteDialog(String sceneId) {
        Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getContext(), R.layout.dialog_execute_scene, null));
        if (sceneBeans==null){
            return;
        }
        SceneBean sceneBean = null;
        for (int i = 0; i < sceneBeans.size(); i++) {
            if (sceneId.equals(sceneBeans.get(i).getId())){
                sceneBean = sceneBeans.get(i);
            }
        }
        List<SceneTask> tasks = sceneBean.getActions();
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager)getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height= outMetrics.heightPixels;
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        //动态设置dialog的宽高（实际就是空间的宽高）。原理就是获取手机屏幕的宽高后乘系数。
        layoutParams.width = (int) (0.8 * width);
        // The width is 80% of the screen. The height is half the screen when there are no tasks or
        // 5 or more. For 1 to 4 tasks it is (n + 3) rows of 50dp, so 2 tasks give 250dp.
        if (tasks==null||tasks.size()==0){
            layoutParams.height =  (int) (0.5 * height);
        }else if (tasks.size()<5){
            layoutParams.height = (tasks.size()+3)* Utils.dip2px(getActivity(),50);
        }else {
            layoutParams.height = (int) (0.5 * height);
        }
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        // Back is consumed and outside touches are disabled, so tv_ok is the only way to close
        // this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        window.setGravity(Gravity.CENTER);
        dialog.show();
        TextView mSceneName = dialog.findViewById(R.id.scene_name);
        ListView mActionList = dialog.findViewById(R.id.action_list);
        mSceneName.setText(sceneBean.getName());
        List<SceneBean> deviceBeans = new ArrayList<>();
        for (int i = 0; i < sceneBeans.size(); i++) {
            // Only scenes that have conditions are used to fill in the icon and name of tasks
            // whose entity id matches a scene id.
            if (sceneBeans.get(i).getConditions()!=null)
            deviceBeans.add(sceneBeans.get(i));
        }
        if (tasks == null || tasks.size() == 0) {
            dialog.dismiss();
        } else {
            for (int i = 0; i < tasks.size(); i++) {
                for (int j = 0; j < deviceBeans.size(); j++) {
                    if (deviceBeans.get(j).getId().equals(tasks.get(i).getEntityId())) {
                        tasks.get(i).setDevIcon(deviceBeans.get(j).getBackground());
                        tasks.get(i).setEntityName(deviceBeans.get(j).getName());
                    }
                }
            }
            ExecuteListAdapter executeListAdapter = new ExecuteListAdapter(getActivity(), tasks);
            // The action list is filled only after the scene has run successfully. On error the
            // dialog stays open with an empty list.
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).executeScene(new IResultCallback() {
                @Override
                public void onSuccess() {
                    mActionList.setAdapter(executeListAdapter);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });

        }
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showNotAdaminDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(View.inflate(getActivity(), R.layout.dialog_not_admin_notice, null));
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
    public void onHomeAdded(long homeId) {
        initData();
    }

    @Override
    public void onHomeRemoved(long homeId) {
        initData();
    }

    @Override
    public void onHomeInfoChanged(long homeId) {
        initData();
    }
    //Wifi设备状态变化
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Rows 0 to 2 are never devices, so a list of length 3 or less has nothing to update.
        if (dataList.size() > 3) {
            try {
                for (int i = 3; i < dataList.size(); i++) {
                    if (dataList.get(i) instanceof WifiDeviceBean) {
                        if (((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId().equals(devId)) {
                            ((WifiDeviceBean) dataList.get(i)).setDeviceBean(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
                            // Only the first row with this devId is updated. Its bean is replaced
                            // from the SDK cache, not patched from dpStr.
                            return;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    //设备删除  取消监听
    @Override
    public void onRemoved(String devId) {
        if (dataList.size() > 3) {
            for ( int i = 3; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof WifiDeviceBean){
                    if (devId.equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId())){
                        //mDevices从dataList第3项开始依次对应
                        int devicePos = i - 3;
                        if (devicePos < mDevices.size()) {
                            if (mDevices.get(devicePos) != null) {
                                mDevices.get(devicePos).unRegisterDevListener();
                                mDevices.get(devicePos).onDestroy();
                            }
                            mDevices.remove(devicePos);
                        }
                        dataList.remove(i);
                        adapter.notifyItemRemoved(i);
                        // Once only the three header rows remain, the placeholder is inserted so
                        // the empty state shows instead of a blank grid.
                        if (dataList.size()==3){
                            dataList.add("device_empty");
                            adapter.notifyItemRangeInserted(3,1);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        if (dataList.size() > 3) {
            for (int i = 3; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof WifiDeviceBean) {
                    if (((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId().equals(devId)) {
                        ((WifiDeviceBean) dataList.get(i)).getDeviceBean().setIsOnline(online);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        if (dataList.size() > 3) {
            for (int i = 3; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof WifiDeviceBean) {
                    if (((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId().equals(devId)) {
                        ((WifiDeviceBean) dataList.get(i)).setDeviceBean(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onSharedDeviceList(List<DeviceBean> sharedDeviceList) {

    }

    @Override
    public void onSharedGroupList(List<GroupBean> sharedDeviceList) {

    }
    @Override
    public void onServerConnectSuccess() {

    }
    //监听场景
    @Override
    public void onItemClickScene(String sceneId) {
        if (isAdmin) {
            showExecuteDialog(sceneId);
        }else {
            showNotAdaminDialog();
        }
    }
    //切换房间时更新设备列表
    @Override
    public void onItemClickTab(int position) {
        // The count is taken before removing, because notifyItemRangeRemoved needs the old length.
        // For example, 5 items give 2 removed rows.
        int size = dataList.size()-3;
        while (3<dataList.size()){
            dataList.remove(3);
        }
        adapter.notifyItemRangeRemoved(3,size);
        List<WifiDeviceBean> list = new ArrayList<>();
        // Tab 0 means all devices of the home. Tab n maps to rooms.get(n - 1).
        if (position==0){
            for (int i = 0; i < curHomeBean.getDeviceList().size(); i++) {
                list.add(new WifiDeviceBean(curHomeBean.getDeviceList().get(i)));
            }
        }else {
            List<DeviceBean> devices = TuyaHomeSdk.getDataInstance().getRoomDeviceList(curHomeBean.getRooms().get(position - 1).getRoomId());
            for (int j = 0; j < devices.size(); j++) {
                list.add(new WifiDeviceBean(devices.get(j)));
            }
        }
        // An empty room still gets one row at index 3, so the empty placeholder can be clicked.
        if (list.size()==0){
            dataList.add("device_empty");
            adapter.notifyItemRangeInserted(3,1);
        }else {
            dataList.addAll(list);
            adapter.notifyItemRangeInserted(3,list.size());
        }
    }

    @Override
    public void onItemClickTabSet() {
        if (BaseActivity.isFastDoubleClick()){
            return;
        }
        if (homeBeans != null) {
            Intent intent = new Intent(getActivity(), RoomManageActivity.class);
            intent.putExtra("homeId", homeBeans.get(homePos).getHomeId());
            startActivity(intent);
        }
    }

    //刷新家庭信息后打开对应设备页面
    @Override
    public void onItemClickDevice(final int position) {
        if (BaseActivity.isFastDoubleClick()){
            return;
        }
        loadingDialog.show();
        // Reloads the home detail before opening the device page. The returned bean itself is not
        // used here.
        TuyaHomeSdk.newHomeInstance(curHomeBean.getHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The list can change while the request is pending, so the position is checked
                // again against the current size.
                if (position < dataList.size()) {
                    Intent intent;
                    if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "B0eP8qYAdpUo4yR9")) {
                        intent = new Intent(getActivity(), ITC308Activity.class);
                    } else if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "x6oarivkdgru1upf")) {
                        intent = new Intent(getActivity(), BBQActivity.class);
                    } else if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "4z76Qk33lP8y83Cc")) {
                        intent = new Intent(getActivity(), C929Activity.class);
                    } else if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "uhfbevmti9jwoymb")) {
                        intent = new Intent(getActivity(), ITH20RActivity.class);
                    } else if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "s6xz314im2e1glep")) {
                        intent = new Intent(getActivity(), SmokerActivity.class);
                    } else if (((WifiDeviceBean) dataList.get(position)).getDeviceBean().getProductId().equals(
                            "8nywkxzmyzs68k4t") || ((WifiDeviceBean) dataList.get(position)).
                            getDeviceBean().getProductId().equals("fsx7n1iydrbb0awa")) {
                        intent = new Intent(getActivity(), ITC306Activity.class);
                    }else {
                        intent = new Intent(getActivity(), CommonDeviceActivity.class);
                    }
                    intent.putExtra("isOnline", ((WifiDeviceBean) dataList.get(position)).getDeviceBean().getIsOnline());
                    intent.putExtra("homeId", curHomeBean.getHomeId());
                    intent.putExtra("devId", ((WifiDeviceBean) dataList.get(position)).getDeviceBean().getDevId());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String errorCode, String error) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    //如果当前房间没有设备点击空设备
    @Override
    public void onItemClickEmpty() {
        Intent intent = new Intent(getActivity(), WifiDeviceTypeActivity.class);
        intent.putExtra("homeId", curHomeBean.getHomeId());
        startActivity(intent);
    }

}
