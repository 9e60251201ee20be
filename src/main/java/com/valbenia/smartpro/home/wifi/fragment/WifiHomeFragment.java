/*
 * Drives the Wi-Fi home screen. On creation it queries the account's homes from the Tuya SDK and
 * restores the chosen home from SharedPreferences. It then loads that home's detail and scene
 * list, and fills a device grid, a strip of pinned scenes and the room tabs. Loading is a chain in
 * which each step starts the next: queryHomeList, then getHomeDetail, then the handler's
 * GET_ROOM_SCENE and GET_TUYA_DATA_DONE messages, so homeBeans and curHomeBean are set before
 * later steps read them. The shared dataList backs the grid; tab switches rebuild it, device
 * listener callbacks update it, and a self-rescheduling REFRESH_DEVICE message rebinds every row
 * every 2 seconds while the fragment is resumed. Weather is fetched on a worker thread and handed
 * to the handler, and any home change reloads everything through initData.
 */
package com.valbenia.smartpro.home.wifi.fragment;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.widget.pulltorefresh.BaseRefreshListener;
import com.valbenia.smartpro.base.widget.pulltorefresh.PullToRefreshLayout;
import com.valbenia.smartpro.config.wifi.common.activity.WifiDeviceTypeActivity;
import com.valbenia.smartpro.device.wifi.common.activity.HomeReceivedShareActivity;
import com.valbenia.smartpro.home.ble.activity.BlueToothActivity;
import com.valbenia.smartpro.home.wifi.activity.GuideAddHomeActivity;
import com.valbenia.smartpro.home.wifi.activity.WeatherActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.adapter.DeviceAdapter;
import com.valbenia.smartpro.home.wifi.adapter.SceneAdapter;
import com.valbenia.smartpro.home.wifi.bean.DialogListBean;
import com.valbenia.smartpro.home.wifi.bean.HomeWeatherBean;
import com.valbenia.smartpro.home.wifi.bean.TuyaDevices;
import com.valbenia.smartpro.home.wifi.bean.WifiDeviceBean;
import com.valbenia.smartpro.home.wifi.view.TabView;
import com.valbenia.smartpro.personal.home_management.activity.HomeManagementActivity;
import com.valbenia.smartpro.personal.home_management.activity.RoomManageActivity;
import com.valbenia.smartpro.retrofit.ApiClient;
import com.valbenia.smartpro.scene.adapter.ExecuteListAdapter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Home screen for Wi-Fi devices. It loads homes, scenes and devices from the Tuya SDK, shows the
 * weather, the pinned scenes, the room tabs and the devices in a 3-column grid, and keeps device
 * rows updated from SDK device events.
 */
public class WifiHomeFragment extends Fragment implements ITuyaHomeChangeListener, IDevListener , DeviceAdapter.HomeClickListener {
    /**
     * Opened in initData on the app's private preference file; holds "HomePos", "homeId" and
     * "device_type".
     */
    private SharedPreferences sp;
    private TextView homeNameText;
    private ImageView addImage;
    private LinearLayout blueToothLayout;
    private PullToRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private LinearLayout weatherLayout;
    private ImageView weatherIconImage;
    private TextView weatherText, weatherTempText, weatherUnitText, sunriseText, sunsetText;
    private RecyclerView sceneRecyclerView;
    private SceneAdapter sceneAdapter;
    /**
     * The scenes pinned to the home page (sticky on top), the ones the scene strip shows.
     */
    private List<SceneBean> stickyScenes = new ArrayList<>();
    private TabView tabView;
    private ImageView roomSetImage;
    /**
     * Homes of the account from the last queryHomeList reply. It is null until the first reply
     * arrives, and homePos indexes into it.
     */
    private List<HomeBean> homeBeans;
    /**
     * One entry per home for the home switch dialog, with the selected flag set only on index
     * homePos.
     */
    private List<DialogListBean> dialogListBeans = new ArrayList<>();
    /**
     * Index of the selected home, persisted as "HomePos". initHomeView resets it to 0 when it
     * points past the end of the list, for instance after a home was removed.
     */
    private int homePos = 0;
    /**
     * Last parsed weather reply. It is written on the weather thread, then read by showWeather and
     * the weather row click.
     */
    private HomeWeatherBean weatherBean;
    /**
     * Message codes of handler. GET_ROOM_SCENE and GET_TUYA_DATA_DONE are steps of the load chain,
     * and REFRESH_DEVICE is the 2 second repaint loop.
     */
    private static final int GET_ROOM_SCENE = 1;
    private static final int GET_TUYA_DATA_DONE = 2;
    private static final int WEATHER_PARSE_SUCCESS = 3;
    private static final int HOME_EMPTY = 4;
    private static final int REFRESH_DEVICE =5;
    /**
     * Full scene list of the home, kept so showExecuteDialog can find a tapped scene and the
     * scenes that have conditions.
     */
    private List<SceneBean> sceneBeans;
    private LoadingDialog loadingDialog;
    /**
     * Detail of the selected home from getHomeDetail. Its device, shared device and room lists
     * feed the grid and the tabs, so it must be set before getRoomScene, addAllDevices or
     * initRoomTabs run.
     */
    private HomeBean curHomeBean;
    /**
     * The rows of the device grid: WifiDeviceBean items of the selected room (all devices of the
     * home on the first tab), then on the first tab the string "share_title" followed by the
     * devices shared with this user. Empty, the adapter shows its placeholder row.
     */
    private List<Object> dataList = new ArrayList<>();
    /**
     * One listener registration per device of the home, by device id.
     */
    private Map<String, ITuyaDevice> mDevices = new LinkedHashMap<>();
    /**
     * Stays true until the first home detail arrives, then follows bean.isAdmin(). It decides
     * whether adding devices and running scenes are allowed.
     */
    private boolean isAdmin =true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The loading dialog shown here is closed by GET_TUYA_DATA_DONE, HOME_EMPTY, a detail or
        // scene error, a home query error, or onStop.
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(v);
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        initData();
        return v;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Acts only once homes are known; on the first resume the load chain starts the loop and
        // the weather itself. removeMessages first keeps a single REFRESH_DEVICE pending.
        if (homeBeans!=null&&homeBeans.size()!=0) {
            handler.removeMessages(REFRESH_DEVICE);
            handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
            getWeatherData(homeBeans.get(homePos).getLon(), homeBeans.get(homePos).getLat());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Drops the REFRESH_DEVICE loop and any other queued message while the fragment is hidden.
        // onResume restarts the loop and fetches the weather again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog so it is not left showing while the screen is stopped.
        if (loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the home change listener and every per-device listener that getRoomScene
        // registered.
        TuyaHomeSdk.getHomeManagerInstance().unRegisterTuyaHomeChangeListener(this);
        for (ITuyaDevice mDevice : mDevices.values()) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    private void initViews(View v) {
        homeNameText = v.findViewById(R.id.homepage_home_name);
        addImage = v.findViewById(R.id.homepage_add_device);
        blueToothLayout = v.findViewById(R.id.homepage_bluetooth_mode);
        refreshLayout = v.findViewById(R.id.homepage_pulltorefresh);
        recyclerView = v.findViewById(R.id.home_recycleview);
        weatherLayout = v.findViewById(R.id.ll_weather);
        weatherIconImage = v.findViewById(R.id.homepage_weather_icon);
        weatherText = v.findViewById(R.id.homepage_weather);
        weatherTempText = v.findViewById(R.id.homepage_temp);
        weatherUnitText = v.findViewById(R.id.homepage_temp_unit);
        sunriseText = v.findViewById(R.id.tv_sunrise_time);
        sunsetText = v.findViewById(R.id.tv_sunset_time);
        sceneRecyclerView = v.findViewById(R.id.homepage_scene_list);
        tabView = v.findViewById(R.id.homepage_slide_tab);
        roomSetImage = v.findViewById(R.id.homepage_room_set);
       //解决Item局部刷新闪烁问题
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        // The fragment is passed both as host and as the DeviceAdapter.HomeClickListener that
        // receives the device, empty-row and share-header clicks implemented below.
        adapter = new DeviceAdapter(this, dataList  ,this);
        adapter.setHasStableIds(false);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        // Only device rows take one of the three columns. The share header and the empty
        // placeholder (the one row of an empty list) span the full width.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With an empty list, position 0 is the placeholder row and fails the bounds
                // check, so it gets all 3 spans.
                if (position < dataList.size() && dataList.get(position) instanceof WifiDeviceBean) {
                    return 1;
                }
                return manager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        sceneRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // getRoomScene refills stickyScenes in place rather than replacing it, so the list given
        // here is the one the strip keeps showing after notifyDataSetChanged.
        sceneAdapter = new SceneAdapter(this, stickyScenes, new SceneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String sceneId) {
                onItemClickScene(sceneId);
            }
        });
        sceneRecyclerView.setAdapter(sceneAdapter);
        // Tab 0 is all devices of the home, tab n room n - 1.
        tabView.setOnItemClickListener(new TabView.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                onItemClickTab(pos);
            }
        });
        roomSetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickTabSet();
            }
        });
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a weather reply has been parsed.
                if (weatherBean != null) {
                    Intent intent = new Intent(getActivity(), WeatherActivity.class);
                    intent.putExtra("weatherBean", weatherBean);
                    startActivity(intent);
                }
            }
        });
        // A pull reloads from the home list down. The spinner ends at GET_TUYA_DATA_DONE or on a
        // detail or scene error.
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
                // Ignored until homes are loaded. A non-admin gets the notice dialog instead of
                // the add-device flow.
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
                // Location permission is asked for before the Bluetooth screen opens.
                String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                requestPermission(permission);
            }
        });
    }

    /**
     * Only permission[0], coarse location, is checked. If it is granted, or the platform is below
     * Android M where runtime checks do not apply, the Bluetooth screen opens at once; otherwise
     * the system dialog is shown with request code 0.
     */
    private void requestPermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int select_v = getActivity().checkSelfPermission(permission[0]);
            if (select_v != PackageManager.PERMISSION_GRANTED) {
                // 如果没有授予该权限，就去提示用户请求
                requestPermissions(permission, 0);
            } else {
                goBlueTooth();
            }
        } else {
            goBlueTooth();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one requestPermission uses. Only the first result decides, and a
        // denial leaves the user on this screen.
        if (requestCode==0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goBlueTooth();
                }
            }
        }
    }

    /**
     * Saves "bluetooth" as the device mode, opens BlueToothActivity without a transition and
     * finishes the host activity, so this screen is replaced rather than stacked. Nothing happens
     * while sp is still null, that is, before initData has run.
     */
    private void goBlueTooth() {
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            e.putString("device_type", "bluetooth");
            e.commit();
            Intent intent = new Intent(getActivity(), BlueToothActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
            getActivity().finish();
        }
    }

    /**
     * Start of the load chain. Pull to refresh and every home change callback also call it; each
     * run re-reads the home list and continues in initHomeView.
     */
    private void initData() {
        sp = getActivity().getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        TuyaHomeSdk.getHomeManagerInstance().queryHomeList(new ITuyaGetHomeListCallback() {
            @Override
            public void onSuccess(List<HomeBean> homeBeans) {
                WifiHomeFragment.this.homeBeans = homeBeans;
                initHomeView();
            }

            @Override
            public void onError(String errorCode, String error) {
                // Any exception from closing the dialog or showing the toast is swallowed, so a
                // failed home query only leaves the screen as it was.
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

    /**
     * Runs after the home list reply and after a home is picked in the switch dialog. Example:
     * with 3 homes and a stored "HomePos" of 5, homePos falls back to 0, and home 0's id is saved
     * under "homeId" before its detail is requested.
     */
    private void initHomeView() {
        if (homeBeans != null&&homeBeans.size()!=0) {
            homePos = sp.getInt("HomePos", 0);
            if (homePos > homeBeans.size() - 1) {
                homePos = 0;
            }
            SharedPreferences.Editor e = sp.edit();
            e.putLong("homeId", homeBeans.get(homePos).getHomeId());
            // commit writes synchronously, so the new "homeId" is stored before the detail request
            // starts.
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
                // The detail reply sets isAdmin and curHomeBean before posting GET_ROOM_SCENE,
                // whose step reads curHomeBean's device lists.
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
            // With no home at all, HOME_EMPTY fires after 500 ms, closes the loading dialog and
            // opens the guide to create a home.
            handler.sendMessageDelayed(Message.obtain(handler,HOME_EMPTY),500);
        }
    }

    /**
     * Runs from GET_ROOM_SCENE. On the scene reply it rebuilds stickyScenes and the first-tab rows
     * from curHomeBean, re-registers device listeners, and posts GET_TUYA_DATA_DONE to repaint.
     */
    private void getRoomScene() {
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeBeans.get(homePos).getHomeId(), new ITuyaResultCallback<List<SceneBean>>() {
            @Override
            public void onSuccess(List<SceneBean> result) {
                sceneBeans = result;
                // The scene strip shows only the scenes pinned to the home page.
                stickyScenes.clear();
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        if (result.get(i).isStickyOnTop()) {
                            stickyScenes.add(result.get(i));
                        }
                    }
                }
                // The rows are always rebuilt for the first tab, whatever tab was selected before
                // the reload.
                dataList.clear();
                addAllDevices();
                //删除之前全部设备 避免doDestroy重复调用
                for (ITuyaDevice mDevice : mDevices.values()) {
                    mDevice.unRegisterDevListener();
                    mDevice.onDestroy();
                }
                mDevices.clear();
                // Every device row gets one listener, kept by device id so onRemoved can release
                // the right one.
                for (int i = 0; i < dataList.size() ; i++) {
                    if (dataList.get(i) instanceof WifiDeviceBean){
                        String devId = ((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId();
                        ITuyaDevice mDevice = TuyaHomeSdk.newDeviceInstance(devId);
                        mDevice.registerDevListener(WifiHomeFragment.this);
                        mDevices.put(devId, mDevice);
                    }
                }
                handler.sendEmptyMessage(GET_TUYA_DATA_DONE);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // On error the chain stops here: the refresh spinner and loading dialog end, the
                // message is shown, and dataList and the listeners keep their previous state.
                refreshLayout.finishRefresh();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The rows of the first tab: the home's devices, then, if any device is shared with this user,
     * the share header and those devices.
     */
    private void addAllDevices() {
        // Only appends, so callers clear dataList first. Example: 2 home devices and 1 shared
        // device give rows [device, device, "share_title", device], and the header spans all 3
        // columns.
        for (int i = 0; i < curHomeBean.getDeviceList().size(); i++) {
            dataList.add(new WifiDeviceBean(curHomeBean.getDeviceList().get(i)));
        }
        List<DeviceBean> shared = curHomeBean.getSharedDeviceList();
        if (shared != null && shared.size() != 0) {
            dataList.add("share_title");
            for (int i = 0; i < shared.size(); i++) {
                dataList.add(new WifiDeviceBean(shared.get(i)));
            }
        }
    }

    /**
     * Each call starts a new thread, so the network read stays off the main thread. Each resume
     * and each completed load starts one.
     */
    private void getWeatherData(final double lon, final double lat) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    //创建连接
                    URL url = new URL(ApiClient.url("http://api.openweathermap.org/data/2.5/weather?lon=" + lon
                            + "&lat=" + lat + "&APPID=YOUR_OPENWEATHERMAP_APP_ID"));
                    connection = (HttpURLConnection) url.openConnection();
                    // A read timeout of 8000 ms is set; no connect timeout is set, so the
                    // connection's default applies.
                    connection.setReadTimeout(8000);
                    connection.setRequestMethod("GET");
                    //读取输入流
                    InputStream in = connection.getInputStream();
                    //获取返回结果
                    reader = new BufferedReader(new InputStreamReader(in, "UTf-8"));
                    StringBuffer response = new StringBuffer();
                    String line;
                    // Lines are joined with CRLF; the JSON parser ignores whitespace between
                    // tokens.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                        response.append("\r\n");
                    }
                    parseJsonData(response.toString());
                } catch (MalformedURLException e) {
                    // On any failure nothing is posted, so the last weather stays on screen and
                    // the refresh loop keeps its schedule.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Reader and connection are closed in finally on both the success and the
                    // failure path.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the weather thread. Only the field write and the message post happen here; the views
     * are touched later by showWeather when the handler delivers WEATHER_PARSE_SUCCESS.
     */
    private void parseJsonData(String jsonData) {
        Gson gson = new Gson();
        try {
            weatherBean = gson.fromJson(jsonData, new TypeToken<HomeWeatherBean>() {
            }.getType());
            handler.sendEmptyMessage(WEATHER_PARSE_SUCCESS);
        } catch (Exception e) {

        }
    }

    /**
     * Created with a Callback and no explicit Looper, so it is bound to the looper of the thread
     * that builds the fragment. Worker threads and SDK callbacks reach the views through it.
     * Returning false lets Handler.handleMessage run as well, which does nothing here.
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
                    // Full notifies, because both the grid list and the scene strip were rebuilt.
                    adapter.notifyDataSetChanged();
                    sceneAdapter.notifyDataSetChanged();
                    sceneRecyclerView.setVisibility(stickyScenes.size() == 0 ? View.GONE : View.VISIBLE);
                    initRoomTabs();
                    refreshLayout.finishRefresh();
                    // After the repaint: report the home's devices to the cloud, open a device
                    // page asked for by a notification, and close the loading dialog.
                    sendDevice();
                    checkNoticationParam();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Home change events are listened to only once a load has completed; this runs
                    // on every completed load.
                    TuyaHomeSdk.getHomeManagerInstance().registerTuyaHomeChangeListener(WifiHomeFragment.this);
                    handler.removeMessages(REFRESH_DEVICE);
                    handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
                    // Chains the first weather fetch after the device list exists. Its success
                    // message restarts the device refresh loop.
                    getWeatherData(homeBeans.get(homePos).getLon(), homeBeans.get(homePos).getLat());
                    break;
                case WEATHER_PARSE_SUCCESS:
                    // Clears every pending message, including the REFRESH_DEVICE queued by
                    // GET_TUYA_DATA_DONE and any other queued code, then schedules one tick again,
                    // so only one loop tick stays queued.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
                    showWeather();
                    break;
                case HOME_EMPTY:
                    // Reached only when the account has no home.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    startActivity(new Intent(getActivity(), GuideAddHomeActivity.class));
                    break;
                case REFRESH_DEVICE:
                    //每2秒推进BBQ和烟熏炉设备的探针位置并刷新设备项
                    if (dataList.size() > 0){
                        for ( int i = 0; i < dataList.size(); i++) {
                            // These are the product IDs of the BBQ and smoker pages. Only their
                            // probe position advances, but all rows are still rebound below.
                            if (dataList.get(i) instanceof WifiDeviceBean &&
                                    ("x6oarivkdgru1upf".equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getProductId())||
                                    "s6xz314im2e1glep".equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getProductId()))){
                                ((WifiDeviceBean) dataList.get(i)).setProbePos(((WifiDeviceBean) dataList.get(i)).getProbePos()+1);
                            }
                        }
                        // Rebinds every row. This call is also what makes the bean swaps from
                        // onDpUpdate, onStatusChanged and onDevInfoUpdate visible, because those
                        // methods do not notify the adapter.
                        adapter.notifyItemRangeChanged(0, dataList.size(), "Device_Refresh");
                    }
                    // Reschedules itself, so the loop runs until onPause clears the queue;
                    // WEATHER_PARSE_SUCCESS clears it too but starts it again.
                    handler.sendEmptyMessageDelayed(REFRESH_DEVICE,2000);
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    /**
     * On a worker thread, reads the selected home's device ids from the SDK's cached data and the
     * user's uid, and sends them synchronously through WifiApi.sendDevices. Any failure is
     * swallowed and nothing is shown.
     */
    private void sendDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DeviceBean> list = TuyaHomeSdk.getDataInstance().getHomeDeviceList(homeBeans.get(homePos).getHomeId());
                User user = TuyaHomeSdk.getUserInstance().getUser();
                List<TuyaDevices.DevicesBean> list2 = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    list2.add(new TuyaDevices.DevicesBean(list.get(i).getDevId()));
                }
                try {
                    new Retrofit.Builder().baseUrl(ApiClient.url("https://api.iot-cloud.example/v1/"))
                            .addConverterFactory(GsonConverterFactory.create()).build()
                            .create(WifiApi.class).sendDevices(new TuyaDevices(user.getUid(), list2)).execute();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Opens a device page once when the host activity was launched with productId and devId extras
     * and WifiActivity.isResume is set. Clearing the flag and blanking both extras keeps later
     * loads, which run this at every GET_TUYA_DATA_DONE, from opening it again. Any exception here
     * is swallowed.
     */
    private void checkNoticationParam() {
        try {
            String productId = getActivity().getIntent().getStringExtra("productId");
            String devId = getActivity().getIntent().getStringExtra("devId");
            if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(devId)) {
                if (WifiActivity.isResume) {
                    WifiActivity.setResume(false);
                    getActivity().getIntent().putExtra("productId", "");
                    getActivity().getIntent().putExtra("devId", "");
                    // The device page is picked by product id, as for a tap on its row.
                    DeviceUtils.startDeviceActivity(getActivity(), productId, devId, curHomeBean.getHomeId(), true);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Top-anchored dialog listing the homes from dialogListBeans, with a check mark on the
     * selected one and an entry to home management.
     */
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
                    // Picking a home saves its index and reruns initHomeView; the loading dialog
                    // stays until GET_TUYA_DATA_DONE or an error closes it. Picking the already
                    // selected home reloads it too.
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
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), HomeManagementActivity.class);
                // Home management gets the account's phone number, or its e-mail when the phone is
                // empty; without a user no extra is set.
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

    /**
     * Runs the tapped scene and lists its actions in a modal dialog that only the OK button or an
     * execution error closes.
     */
    private void showExecuteDialog(String sceneId) {
        Dialog dialog = new Dialog(getContext(), R.style.NormalDialog);
        dialog.setContentView(View.inflate(getContext(), R.layout.dialog_execute_scene, null));
        if (sceneBeans==null){
            return;
        }
        SceneBean sceneBean = null;
        // The loop has no break, so if two scenes share the id the last one is used.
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
        if (tasks==null||tasks.size()==0){
            layoutParams.height =  (int) (0.5 * height);
        }else if (tasks.size()<5){
            layoutParams.height = (tasks.size()+3)* CommonUtils.dip2px(getActivity(),50);
        }else {
            layoutParams.height = (int) (0.5 * height);
        }
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setCanceledOnTouchOutside(false);
        // Consuming the back key, together with setCanceledOnTouchOutside(false), means neither
        // back nor an outside touch closes the dialog.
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
        // A task whose entity id equals one of these scenes' ids is shown with that scene's
        // background as icon and its name.
        List<SceneBean> scenesWithConditions = new ArrayList<>();
        for (int i = 0; i < sceneBeans.size(); i++) {
            if (sceneBeans.get(i).getConditions()!=null)
            scenesWithConditions.add(sceneBeans.get(i));
        }
        // A scene without actions is not executed; its dialog closes right after being shown.
        if (tasks == null || tasks.size() == 0) {
            dialog.dismiss();
        } else {
            for (int i = 0; i < tasks.size(); i++) {
                for (int j = 0; j < scenesWithConditions.size(); j++) {
                    if (scenesWithConditions.get(j).getId().equals(tasks.get(i).getEntityId())) {
                        tasks.get(i).setDevIcon(scenesWithConditions.get(j).getBackground());
                        tasks.get(i).setEntityName(scenesWithConditions.get(j).getName());
                    }
                }
            }
            ExecuteListAdapter executeListAdapter = new ExecuteListAdapter(getActivity(), tasks);
            // The action list is filled only after the scene has run successfully. On error the
            // dialog closes and the error is shown.
            TuyaHomeSdk.newSceneInstance(sceneBean.getId()).executeScene(new IResultCallback() {
                @Override
                public void onSuccess() {
                    mActionList.setAdapter(executeListAdapter);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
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

    /**
     * Notice for non-admins, closed by its confirm button.
     */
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
        if (dataList.size() > 0) {
            try {
                for (int i = 0; i < dataList.size(); i++) {
                    if (dataList.get(i) instanceof WifiDeviceBean) {
                        if (((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId().equals(devId)) {
                            ((WifiDeviceBean) dataList.get(i)).setDeviceBean(TuyaHomeSdk.getDataInstance().getDeviceBean(devId));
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
        if (dataList.size() > 0) {
            for ( int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i) instanceof WifiDeviceBean){
                    if (devId.equals(((WifiDeviceBean) dataList.get(i)).getDeviceBean().getDevId())){
                        ITuyaDevice mDevice = mDevices.remove(devId);
                        if (mDevice != null) {
                            mDevice.unRegisterDevListener();
                            mDevice.onDestroy();
                        }
                        dataList.remove(i);
                        // Once no row remains, the adapter shows its empty placeholder row
                        // instead of a blank grid.
                        if (dataList.size()==0){
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyItemRemoved(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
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
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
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
    public void onItemClickScene(String sceneId) {
        if (isAdmin) {
            showExecuteDialog(sceneId);
        }else {
            showNotAdaminDialog();
        }
    }
    //切换房间时更新设备列表
    public void onItemClickTab(int position) {
        dataList.clear();
        if (position==0){
            addAllDevices();
        }else {
            List<DeviceBean> devices = TuyaHomeSdk.getDataInstance().getRoomDeviceList(curHomeBean.getRooms().get(position - 1).getRoomId());
            for (int j = 0; j < devices.size(); j++) {
                dataList.add(new WifiDeviceBean(devices.get(j)));
            }
        }
        // An empty room shows the adapter's placeholder row, so it can be clicked to add a device.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens room management for the selected home; ignored until homes are loaded.
     */
    public void onItemClickTabSet() {
        if (homeBeans != null) {
            Intent intent = new Intent(getActivity(), RoomManageActivity.class);
            intent.putExtra("homeId", homeBeans.get(homePos).getHomeId());
            startActivity(intent);
        }
    }

    //刷新家庭信息后打开对应设备页面
    @Override
    public void onItemClickDevice(final int position) {
        loadingDialog.show();
        TuyaHomeSdk.newHomeInstance(curHomeBean.getHomeId()).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (position < dataList.size() && dataList.get(position) instanceof WifiDeviceBean) {
                    // The device page is picked by product id; unknown products open the common
                    // device page.
                    DeviceBean deviceBean = ((WifiDeviceBean) dataList.get(position)).getDeviceBean();
                    DeviceUtils.startDeviceActivity(getActivity(), deviceBean.getProductId(), deviceBean.getDevId(),
                            curHomeBean.getHomeId(), deviceBean.getIsOnline());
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

    //共享设备标题的设置: 查看谁共享了设备给我
    @Override
    public void onItemClickShareSet() {
        startActivity(new Intent(getActivity(), HomeReceivedShareActivity.class));
    }

    /**
     * Room tabs of the current home: "all devices" first, then one tab per room.
     */
    private void initRoomTabs() {
        List<String> list = new ArrayList<>();
        // Fragment.getString needs an attached fragment, so a fixed label is used while detached.
        list.add(isAdded() ? getString(R.string.normal_all_device) : "All Devices");
        for (int i = 0; i < curHomeBean.getRooms().size(); i++) {
            list.add(curHomeBean.getRooms().get(i).getName());
        }
        tabView.initTab(list, R.color.transport);
    }

    /**
     * Shows weatherBean in the weather row, in the user's unit (getTempUnit() 1 is Celsius).
     */
    private void showWeather() {
        // An incomplete reply leaves the weather row with its previous values.
        if (weatherBean == null || weatherBean.getMain() == null || weatherBean.getWeather() == null
                || weatherBean.getWeather().size() == 0) {
            return;
        }
        String temp;
        // Kelvin is converted with 273.15. Example: 293.25 gives 20.1 in Celsius and 68.18 in
        // Fahrenheit.
        if (TuyaHomeSdk.getUserInstance().getUser().getTempUnit() == 1) {
            temp = "" + (weatherBean.getMain().getTemp() - 273.15);
            weatherUnitText.setText("\u2103");
        } else {
            temp = "" + ((weatherBean.getMain().getTemp() - 273.15) * 9.0 / 5.0 + 32.0);
            weatherUnitText.setText("\u2109");
        }
        // Keeps one decimal by truncation, not rounding: 68.18 shows as 68.1, and 20.1 stays 20.1.
        String[] values = temp.split("\\.");
        weatherTempText.setText(values[0] + "." + values[1].substring(0, 1));
        weatherText.setText(weatherBean.getWeather().get(0).getDescription());
        // Sunrise and sunset come in seconds, shown as HH:mm in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sunriseText.setText(sdf.format(new Date(weatherBean.getSys().getSunrise() * 1000L)));
        sunsetText.setText(sdf.format(new Date(weatherBean.getSys().getSunset() * 1000L)));
        // The icon is looked up by the reply's icon code in WifiActivity's map; an unknown code
        // keeps the current image.
        Integer icon = WifiActivity.getWeatherIcons().get(weatherBean.getWeather().get(0).getIcon());
        if (icon != null) {
            weatherIconImage.setImageResource(icon);
        }
    }

}
