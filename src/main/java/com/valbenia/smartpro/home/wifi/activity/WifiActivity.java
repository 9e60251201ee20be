/*
 * Runs the Wi-Fi home screen: a three-page pager of home, scene and person fragments, with a tab
 * bar repainted on each tab click. It also holds process-wide static state that other classes read
 * through getters: the chosen API base URL, the resume flag, the weather icon map, the alarm map
 * and the per-device data-point table built by initSceneMap. On each create and each connectivity
 * broadcast, sendPing probes three hosts on background threads. The first probe to succeed wins
 * claimApiFlag, stores its base URL and starts the push-token fetch, whose result goes through
 * sendToken when push is on. onCreate stops WifiDataService and registers the network receiver;
 * onDestroy undoes both, restarting the service only if CommonUtils.isAppForeground reports true.
 */
package com.valbenia.smartpro.home.wifi.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.TokenBean;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.services.WifiDataService;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.InitParamsUtils;
import com.valbenia.smartpro.base.widget.ControlScrollViewPager;
import com.valbenia.smartpro.home.wifi.fragment.WifiHomeFragment;
import com.valbenia.smartpro.home.wifi.fragment.WifiPersonFragment;
import com.valbenia.smartpro.home.wifi.fragment.WifiSceneFragment;
import com.valbenia.smartpro.retrofit.ApiClient;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity is the click listener for all three tab layouts, so onClick tells them apart by
 * view id alone.
 */
public class WifiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public and static, so the last write wins whether it came from onResume, onPause or
     * setResume; another instance's lifecycle can overwrite it.
     */
    public static boolean isResume = false;

    private static final String TAG = "WifiActivity";
    /**
     * The icons and labels are always repainted as a set of three, one highlighted and two normal,
     * so every path that changes the tab must set all six.
     */
    private ImageView image_home;
    private ImageView image_scene;
    private ImageView image_person;
    private TextView text_home;
    private TextView text_scene;
    private TextView text_person;

    /**
     * Tab index 0, 1 and 2 here must stay in the same order the fragments are added in
     * initViewpager, because onClick selects pages by these numbers.
     */
    private ControlScrollViewPager main_view_pager;


    private LinearLayout page_home_layout;
    private LinearLayout page_scene_layout;
    private LinearLayout page_person_layout;

    /**
     * This same list object becomes the adapter's list, so adding or removing entries later
     * changes getCount without the adapter knowing.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private FragmentAdapter fragmentAdapter;
    private WifiHomeFragment homeFragment;
    private WifiSceneFragment sceneFragment;
    private WifiPersonFragment personFragment;
    /**
     * It starts at 0, and the current time in milliseconds is far above 2000, so the first back
     * press always takes the notice branch in exit.
     */
    private long mExitTime; //记录第一次点击时间
    /**
     * Read from preferences in onCreate, defaulting to true when the key has never been written;
     * only getToken's callback consults it.
     */
    private boolean isPush;

    /**
     * Static, so a URL chosen by one probe race outlives this activity and is read by every later
     * getApiUrl call in the process; it stays null until some probe wins.
     */
    private static String apiUrl;

    /**
     * Re-armed to true at the start of each sendPing and cleared by the first probe that reaches
     * claimApiFlag, so each ping round chooses at most one host.
     */
    private boolean getApiFlag;

    /**
     * Three levels: the outer key is a device key string, the middle key is a data-point id string
     * such as "104", and the inner map holds "type", "name", "only_report" and, for value points,
     * "zoom", "min", "max" and sometimes "unit".
     */
    private static Map<String, Map<String, Map<String, Object>>> sceneMap;

    /**
     * Returns the live static map, not a copy, and returns null until the first onCreate has run
     * initSceneMap; each new onCreate replaces it with a fresh map.
     */
    public static Map<String, Map<String, Map<String, Object>>> getSceneMap() {
        return sceneMap;
    }

    /**
     * Home id to device id to whether that device is in alarm, as the Bluetooth home last heard
     * from WifiDataService.
     */
    public static Map<Long, Map<String, Boolean>> alarmMap = new HashMap<>();

    /**
     * Weather icon code ("01d", "10n", ...) to mipmap id, filled by InitParamsUtils.
     */
    private static Map<String, Integer> weatherIcons = new HashMap<>();

    /**
     * Hands out the shared static map itself, so any caller that writes to it changes what every
     * other caller sees.
     */
    public static Map<String, Integer> getWeatherIcons() {
        return weatherIcons;
    }

    /**
     * Same field onResume and onPause write, offered for callers outside the activity lifecycle.
     */
    public static void setResume(boolean state) {
        isResume = state;
    }

    /**
     * With no probe win yet it falls back to the same host as the third probe, so callers always
     * get a URL. Both branches pass through ApiClient.url, and sendToken then passes the result to
     * wifiApi, which applies ApiClient.url once more.
     */
    public static String getApiUrl() {
        if (apiUrl == null) {
            return ApiClient.url("https://api.alpha-host.example/v1/");
        } else {
            return ApiClient.url(apiUrl);
        }
    }

    /**
     * Each step relies on the one before it: views, then pager, then tables, then network work,
     * and the receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // initViewpager sets images and colors on the views found by initViews, so it must run
        // second or those fields are still null.
        initViewpager();
        // Rebuilds the static table from string resources, so names follow the locale in effect at
        // this create.
        initSceneMap();
        InitParamsUtils.initMap(this);
        // While this screen is alive it shows the Wi-Fi devices itself; the service watches them
        // for the Bluetooth home once this screen is gone, as BlueToothActivity does with
        // BleDataService.
        stopService(new Intent(this, WifiDataService.class));
        // Creating a channel with an id that already exists keeps its existing sound and
        // importance, so this call is harmless on every start.
        createNotificationChannel();
        // 每次启动，获取可用接口
        sendPing();
        // 获取推送开关
        SharedPreferences spf = this.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        // sendPing has already started, but the token callback in getToken runs on the main
        // thread, which is busy with this method, so isPush is set before any callback can read
        // it.
        isPush = spf.getBoolean("push_switch", true);
        // Every connectivity broadcast re-runs sendPing, so the chosen host is reconsidered
        // whenever the network changes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // This registration must be paired with the unregisterReceiver in onDestroy; unregistering
        // a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(netWorkChangeReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared again in onPause, so the flag is true only between those two callbacks.
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops network changes from triggering sendPing after the activity is gone and releases
        // the activity the receiver refers to.
        unregisterReceiver(netWorkChangeReceiver);
        // The service restarts only when CommonUtils.isAppForeground returns true for this
        // context; otherwise nothing is started here.
        if (CommonUtils.isAppForeground(WifiActivity.this)) {
            startService(new Intent(this, WifiDataService.class));
        }
    }

    /**
     * 初始化控件
     */

    private void initViews() {


        // findViewById returns null for an id missing from activity_main, and the
        // setOnClickListener calls below would then throw NullPointerException.
        page_home_layout = (LinearLayout) findViewById(R.id.page_home);
        page_scene_layout = (LinearLayout) findViewById(R.id.page_scene);
        page_person_layout = (LinearLayout) findViewById(R.id.page_person);
        image_home = (ImageView) findViewById(R.id.image_home);
        image_scene = (ImageView) findViewById(R.id.image_scene);
        image_person = (ImageView) findViewById(R.id.image_person);
        text_home = (TextView) findViewById(R.id.text_home);
        text_scene = (TextView) findViewById(R.id.text_scene);
        text_person = (TextView) findViewById(R.id.text_person);
        main_view_pager = (ControlScrollViewPager) findViewById(R.id.main_viewpager);
        //控件注册点击事件
        page_home_layout.setOnClickListener(this);
        page_scene_layout.setOnClickListener(this);
        page_person_layout.setOnClickListener(this);

    }

    //为viewpager填充数据

    private void initViewpager() {
        // The three fragment instances are created once per onCreate and kept in the list in tab
        // order: home, scene, person.
        homeFragment = new WifiHomeFragment();
        sceneFragment = new WifiSceneFragment();
        personFragment = new WifiPersonFragment();

        fragments.add(homeFragment);
        fragments.add(sceneFragment);
        fragments.add(personFragment);
        //创建适配器
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        //设置适配器
        main_view_pager.setOffscreenPageLimit(3);
        main_view_pager.setAdapter(fragmentAdapter);

        //刚开始默认设置第一个页面
        image_home.setImageResource(R.mipmap.homepage_home_check);
        image_scene.setImageResource(R.mipmap.homepage_scene_normal);
        image_person.setImageResource(R.mipmap.homepage_person_normal);
        text_home.setTextColor(Color.rgb(37, 124, 225));
        text_scene.setTextColor(Color.rgb(140, 141, 143));
        text_person.setTextColor(Color.rgb(140, 141, 143));
        main_view_pager.setCurrentItem(0);
    }

    //实现点击事件
    @Override
    public void onClick(View v) {

        // Each branch highlights one tab with rgb(37, 124, 225), greys the other two with rgb(140,
        // 141, 143) and moves the pager to index 0, 1 or 2. A view id not listed falls through and
        // changes nothing.
        switch (v.getId()) {
            case R.id.page_home:
                image_home.setImageResource(R.mipmap.homepage_home_check);
                image_scene.setImageResource(R.mipmap.homepage_scene_normal);
                image_person.setImageResource(R.mipmap.homepage_person_normal);
                text_home.setTextColor(Color.rgb(37, 124, 225));
                text_scene.setTextColor(Color.rgb(140, 141, 143));
                text_person.setTextColor(Color.rgb(140, 141, 143));
                main_view_pager.setCurrentItem(0);
                break;
            case R.id.page_scene:
                image_home.setImageResource(R.mipmap.homepage_home_normal);
                image_scene.setImageResource(R.mipmap.homepage_scene_check);
                image_person.setImageResource(R.mipmap.homepage_person_normal);
                text_home.setTextColor(Color.rgb(140, 141, 143));
                text_scene.setTextColor(Color.rgb(37, 124, 225));
                text_person.setTextColor(Color.rgb(140, 141, 143));
                main_view_pager.setCurrentItem(1);
                break;
            case R.id.page_person:
                image_home.setImageResource(R.mipmap.homepage_home_normal);
                image_scene.setImageResource(R.mipmap.homepage_scene_normal);
                image_person.setImageResource(R.mipmap.homepage_person_check);
                text_home.setTextColor(Color.rgb(140, 141, 143));
                text_scene.setTextColor(Color.rgb(140, 141, 143));
                text_person.setTextColor(Color.rgb(37, 124, 225));
                main_view_pager.setCurrentItem(2);
                break;
        }
    }

    /**
     * A non-static inner class, so it holds a reference to the activity as well as the list it was
     * given.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        /**
         * The empty list is replaced in the constructor, so getCount and getItem work on the
         * caller's list, here the activity's fragments.
         */
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // An index at or above the list size throws IndexOutOfBoundsException; with three
            // fragments, valid positions are 0 to 2.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {

            // Returns 3 with the list built in initViewpager.
            return fragmentList.size();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is consumed; repeats from a held key have a count
        // above 0 and go to the superclass instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: a press at 10,000 ms shows the notice and records 10,000. A press at 11,500 ms
        // differs by 1,500, which is not over 2,000, so the process ends. A press at 12,500 ms
        // instead differs by 2,500, so it shows the notice again and records the new time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, getString(R.string.press_back_notice), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            // System.exit ends the process without running onPause or onDestroy, so on this path
            // the receiver is never unregistered and WifiDataService is not restarted here.
            System.exit(0);
        }

    }

    private void getToken() {
        // Called from a probe thread after that probe wins. The fetch is asynchronous, and a Play
        // Services task listener added without an executor runs on the main thread.
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed fetch ends silently; nothing retries until another probe round
                        // wins and calls getToken again.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        String token = task.getResult().getToken();
                        Log.i(TAG, "push token received");
                        // With push switched off the token is fetched but never sent.
                        if (isPush) {
                            sendToken(token);
                        }
                    }
                });
    }

    //发送token，注册设备
    private void sendToken(final String token) {
        // Retrofit's execute blocks and Android rejects network calls on the main thread, so the
        // send runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no signed-in user nothing is sent; the token is paired with that user's uid
                // in a TokenBean.
                User user = TuyaHomeSdk.getUserInstance().getUser();
                if (user != null) {
                    try {
                        // getApiUrl is read when this thread runs, so a later probe win that has
                        // already stored apiUrl changes the target. The response and any exception
                        // are both discarded.
                        wifiApi(getApiUrl()).sendToken(new TokenBean(token, user.getUid())).execute();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    // 发送ping测试接口可用性，第一个可用的接口被采用
    private void sendPing() {
        // Re-arms the claim flag so this round can pick a new winner even if an earlier round
        // already set apiUrl.
        getApiFlag = true;
        // The three probes run in parallel, each with an 8000 ms connect timeout. A probe counts
        // as reachable once the ping call returns without an exception. Any exception, such as a timeout
        // or a lookup failure, just drops that host. If all three fail, apiUrl keeps its previous
        // value, or stays null so getApiUrl returns the fallback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The probe pings the host root, but the winner stores the root plus "v1/",
                    // which getApiUrl and sendToken then use.
                    String url = "https://api-global.alpha-host.example/";
                    wifiApi(url).pingAddress().execute();
                    // 可用接口
                    if (claimApiFlag()) {
                        // apiUrl is assigned before getToken runs, so a token sent after this win
                        // already uses the new base URL.
                        apiUrl = "https://api-global.alpha-host.example/v1/";
                        getToken();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same pattern as the first probe, against a different host; whichever probe
                    // returns first wins, whatever the order the threads were started in.
                    String url = "https://api-global.beta-host.example/";
                    wifiApi(url).pingAddress().execute();
                    // 可用接口
                    if (claimApiFlag()) {
                        apiUrl = "https://api-global.beta-host.example/v1/";
                        getToken();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This host is also the fallback in getApiUrl, so if it wins, the stored URL
                    // matches what callers would have seen anyway.
                    String url = "https://api.alpha-host.example/";
                    wifiApi(url).pingAddress().execute();
                    // 可用接口
                    if (claimApiFlag()) {
                        apiUrl = "https://api.alpha-host.example/v1/";
                        getToken();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Synchronized on the activity, so the test and the clear happen as one step. Example: probe B
     * returns at 300 ms and gets true, setting apiUrl and calling getToken; probe A returns at 500
     * ms, sees false and does nothing.
     */
    private synchronized boolean claimApiFlag() {
        if (getApiFlag) {
            getApiFlag = false;
            return true;
        }
        return false;
    }

    /**
     * The vendor API at baseUrl (read through the base-URL setting), with the 8000 ms connect
     * timeout the probes use.
     */
    private static WifiApi wifiApi(String baseUrl) {
        // A new client and Retrofit instance are built on every call, with only the connect
        // timeout changed; read and write timeouts keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(8000, TimeUnit.MILLISECONDS).build();
        // Retrofit's baseUrl requires a trailing "/", which every literal URL passed in this class
        // has.
        return new Retrofit.Builder().baseUrl(ApiClient.url(baseUrl)).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WifiApi.class);
    }

    // 监听网络接口的变化，切换接口
    private BroadcastReceiver netWorkChangeReceiver = new BroadcastReceiver() {
        // Each broadcast starts three new probe threads and re-arms the claim, so a burst of
        // network changes can replace apiUrl several times in a row.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 网络变化，再次发送ping--重新测试接口可用性
            sendPing();
        }
    };

    /**
     * Notification channels exist only from API 26, so older versions skip this and use no
     * channel.
     */
    private void createNotificationChannel() {
        // Create channel to show notifications.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The id comes from a string resource, so it must match whatever id the push
            // notifications are posted with for them to use this channel's sound.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Firebase Cloud Message appear in this channel");
            Uri sound_uri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/raw/alarm_sound");
            notificationChannel.setSound(sound_uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Once a channel exists its sound and importance can't be changed in code; a new sound
            // reaches existing installs only if the app data is cleared or the id changes.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * Builds one map per device key. Enum and bool entries carry type, name and only_report; value
     * entries add zoom, min and max, and some add unit.
     */
    private void initSceneMap(){
        // 处理设备状态，显示在场景
        sceneMap = new HashMap<>();
        // 4z76Qk33lP8y83Cc
        Map<String, Map<String, Object>> dpModeMap = new HashMap<>();
        // The first block has eleven data points: 4, 101, 102, 103, 104, 106, 108, 109, 110, 114
        // and 116. Only 104 and 116 are marked only_report true.
        Map<String, Object> modeMap1 = new HashMap<>();
        modeMap1.put("type", "enum");
        modeMap1.put("name", getString(R.string.c929_mode));
        modeMap1.put("only_report", false);
        dpModeMap.put("4", modeMap1);
        Map<String, Object> modeMap2 = new HashMap<>();
        modeMap2.put("type", "enum");
        modeMap2.put("name", getString(R.string.c929_unit));
        modeMap2.put("only_report", false);
        dpModeMap.put("101", modeMap2);
        Map<String, Object> modeMap3 = new HashMap<>();
        modeMap3.put("type", "value");
        modeMap3.put("name", getString(R.string.c929_calibration));
        // Calibration entry: zoom 10, range -15 to 15.
        modeMap3.put("zoom", 10);
        modeMap3.put("only_report", false);
        modeMap3.put("min", -15);
        modeMap3.put("max", 15);
        dpModeMap.put("102", modeMap3);
        Map<String, Object> modeMap4 = new HashMap<>();
        modeMap4.put("type", "enum");
        modeMap4.put("name", getString(R.string.c929_power));
        modeMap4.put("only_report", false);
        dpModeMap.put("103", modeMap4);
        Map<String, Object> modeMap5 = new HashMap<>();
        modeMap5.put("type", "value");
        modeMap5.put("name", getString(R.string.c929_current_c));
        modeMap5.put("zoom", 10);
        modeMap5.put("only_report", true);
        modeMap5.put("min", -50);
        modeMap5.put("max", 120);
        dpModeMap.put("104", modeMap5);
        Map<String, Object> modeMap6 = new HashMap<>();
        modeMap6.put("type", "value");
        modeMap6.put("name", getString(R.string.c929_temp1));
        modeMap6.put("zoom", 10);
        modeMap6.put("only_report", false);
        modeMap6.put("min", -40);
        modeMap6.put("max", 212);
        dpModeMap.put("106", modeMap6);
        Map<String, Object> modeMap7 = new HashMap<>();
        modeMap7.put("type", "value");
        modeMap7.put("name", getString(R.string.c929_delay));
        modeMap7.put("zoom", 1);
        modeMap7.put("only_report", false);
        modeMap7.put("min", 0);
        modeMap7.put("max", 10);
        dpModeMap.put("108", modeMap7);
        Map<String, Object> modeMap9 = new HashMap<>();
        modeMap9.put("type", "value");
        modeMap9.put("name", getString(R.string.c929_high_value));
        modeMap9.put("zoom", 10);
        modeMap9.put("only_report", false);
        modeMap9.put("min", -40);
        modeMap9.put("max", 212);
        dpModeMap.put("109", modeMap9);
        Map<String, Object> modeMap10 = new HashMap<>();
        modeMap10.put("type", "value");
        modeMap10.put("name", getString(R.string.c929_low_value));
        modeMap10.put("zoom", 10);
        modeMap10.put("only_report", false);
        modeMap10.put("min", -40);
        modeMap10.put("max", 212);
        dpModeMap.put("110", modeMap10);
        Map<String, Object> modeMap14 = new HashMap<>();
        modeMap14.put("type", "value");
        modeMap14.put("name", getString(R.string.c929_temp2));
        modeMap14.put("zoom", 10);
        modeMap14.put("only_report", false);
        modeMap14.put("min", -40);
        modeMap14.put("max", 212);
        dpModeMap.put("114", modeMap14);
        Map<String, Object> modeMap11 = new HashMap<>();
        modeMap11.put("type", "value");
        modeMap11.put("name", getString(R.string.c929_current_f));
        modeMap11.put("zoom", 10);
        modeMap11.put("only_report", true);
        modeMap11.put("min", -50);
        modeMap11.put("max", 248);
        dpModeMap.put("116", modeMap11);
        // Data points are keyed by id strings; inserting a second entry under an id already in the
        // same map replaces the first.
        sceneMap.put("4z76Qk33lP8y83Cc", dpModeMap);

        // fsx7n1iydrbb0awa
        Map<String, Map<String, Object>> dpModeMap1 = new HashMap<>();
        // This block has the first block's points except 4; it narrows 106 and 114 to 20 to 95,
        // uses a heating-time name with range 1 to 72 for 108, and raises the minimum of 109 and
        // 110 to 0.
        Map<String, Object> modeMap10102 = new HashMap<>();
        modeMap10102.put("type", "enum");
        modeMap10102.put("name", getString(R.string.c929_unit));
        modeMap10102.put("only_report", false);
        dpModeMap1.put("101", modeMap10102);
        Map<String, Object> modeMap10202 = new HashMap<>();
        modeMap10202.put("type", "value");
        modeMap10202.put("name", getString(R.string.c929_calibration));
        modeMap10202.put("zoom", 10);
        modeMap10202.put("only_report", false);
        modeMap10202.put("min", -15);
        modeMap10202.put("max", 15);
        dpModeMap1.put("102", modeMap10202);
        Map<String, Object> modeMap10302 = new HashMap<>();
        modeMap10302.put("type", "enum");
        modeMap10302.put("name", getString(R.string.c929_power));
        modeMap10302.put("only_report", false);
        dpModeMap1.put("103", modeMap10302);
        Map<String, Object> modeMap10402 = new HashMap<>();
        modeMap10402.put("type", "value");
        modeMap10402.put("name", getString(R.string.c929_current_c));
        modeMap10402.put("zoom", 10);
        modeMap10402.put("only_report", true);
        modeMap10402.put("min", -50);
        modeMap10402.put("max", 120);
        dpModeMap1.put("104", modeMap10402);
        Map<String, Object> modeMap10602 = new HashMap<>();
        modeMap10602.put("type", "value");
        modeMap10602.put("name", getString(R.string.c929_temp1));
        modeMap10602.put("zoom", 10);
        modeMap10602.put("only_report", false);
        modeMap10602.put("min", 20);
        modeMap10602.put("max", 95);
        dpModeMap1.put("106", modeMap10602);
        Map<String, Object> modeMap10802 = new HashMap<>();
        modeMap10802.put("type", "value");
        // A zoom of 1 is stored here, unlike the 10 on most temperature points.
        modeMap10802.put("name", getString(R.string.device_306_heating_time));
        modeMap10802.put("zoom", 1);
        modeMap10802.put("only_report", false);
        modeMap10802.put("min", 1);
        modeMap10802.put("max", 72);
        dpModeMap1.put("108", modeMap10802);
        Map<String, Object> modeMap10902 = new HashMap<>();
        modeMap10902.put("type", "value");
        modeMap10902.put("name", getString(R.string.c929_high_value));
        modeMap10902.put("zoom", 10);
        modeMap10902.put("only_report", false);
        modeMap10902.put("min", 0);
        modeMap10902.put("max", 212);
        dpModeMap1.put("109", modeMap10902);
        Map<String, Object> modeMap11002 = new HashMap<>();
        modeMap11002.put("type", "value");
        modeMap11002.put("name", getString(R.string.c929_low_value));
        modeMap11002.put("zoom", 10);
        modeMap11002.put("only_report", false);
        modeMap11002.put("min", 0);
        modeMap11002.put("max", 212);
        dpModeMap1.put("110", modeMap11002);
        Map<String, Object> modeMap11402 = new HashMap<>();
        modeMap11402.put("type", "value");
        modeMap11402.put("name", getString(R.string.c929_temp2));
        modeMap11402.put("zoom", 10);
        modeMap11402.put("only_report", false);
        modeMap11402.put("min", 20);
        modeMap11402.put("max", 95);
        dpModeMap1.put("114", modeMap11402);
        Map<String, Object> modeMap11602 = new HashMap<>();
        modeMap11602.put("type", "value");
        modeMap11602.put("name", getString(R.string.c929_current_f));
        modeMap11602.put("zoom", 10);
        modeMap11602.put("only_report", true);
        modeMap11602.put("min", -50);
        modeMap11602.put("max", 248);
        dpModeMap1.put("116", modeMap11602);
        sceneMap.put("fsx7n1iydrbb0awa", dpModeMap1);

        // B0eP8qYAdpUo4yR9
        Map<String, Map<String, Object>> dpModeMap4 = new HashMap<>();
        // This block keeps 101, 102, 104, 106, 108, 109, 110 and 116 and adds 117 and 118, each
        // ranging 0 to 30; it has no 103 entry.
        Map<String, Object> modeMap1010 = new HashMap<>();
        modeMap1010.put("type", "enum");
        modeMap1010.put("name", getString(R.string.c929_unit));
        modeMap1010.put("only_report", false);
        dpModeMap4.put("101", modeMap1010);
        Map<String, Object> modeMap1020 = new HashMap<>();
        modeMap1020.put("type", "value");
        modeMap1020.put("name", getString(R.string.c929_calibration));
        modeMap1020.put("zoom", 10);
        modeMap1020.put("only_report", false);
        modeMap1020.put("min", -15);
        modeMap1020.put("max", 15);
        dpModeMap4.put("102", modeMap1020);
        Map<String, Object> modeMap1040 = new HashMap<>();
        modeMap1040.put("type", "value");
        modeMap1040.put("name", getString(R.string.c929_current_c));
        modeMap1040.put("zoom", 10);
        modeMap1040.put("only_report", true);
        modeMap1040.put("min", -50);
        modeMap1040.put("max", 120);
        dpModeMap4.put("104", modeMap5);
        Map<String, Object> modeMap1060 = new HashMap<>();
        modeMap1060.put("type", "value");
        // Unlike the earlier blocks, 106, 109 and 110 here use setting and alarm string names
        // rather than the temp1, high and low names.
        modeMap1060.put("name", getString(R.string.device_temp_setting));
        modeMap1060.put("zoom", 10);
        modeMap1060.put("only_report", false);
        modeMap1060.put("min", -40);
        modeMap1060.put("max", 212);
        dpModeMap4.put("106", modeMap1060);
        Map<String, Object> modeMap1080 = new HashMap<>();
        modeMap1080.put("type", "value");
        modeMap1080.put("name", getString(R.string.c929_delay));
        modeMap1080.put("zoom", 1);
        modeMap1080.put("only_report", false);
        modeMap1080.put("min", 0);
        modeMap1080.put("max", 10);
        dpModeMap4.put("108", modeMap1080);
        Map<String, Object> modeMap1090 = new HashMap<>();
        modeMap1090.put("type", "value");
        modeMap1090.put("name", getString(R.string.device_high_alarm));
        modeMap1090.put("zoom", 10);
        modeMap1090.put("only_report", false);
        modeMap1090.put("min", -40);
        modeMap1090.put("max", 212);
        dpModeMap4.put("109", modeMap1090);

        Map<String, Object> modeMap1100 = new HashMap<>();
        modeMap1100.put("type", "value");
        modeMap1100.put("name", getString(R.string.device_low_alarm));
        modeMap1100.put("zoom", 10);
        modeMap1100.put("only_report", false);
        modeMap1100.put("min", -40);
        modeMap1100.put("max", 212);
        dpModeMap4.put("110", modeMap1100);

        Map<String, Object> modeMap1160 = new HashMap<>();
        modeMap1160.put("type", "value");
        modeMap1160.put("name", getString(R.string.c929_current_f));
        modeMap1160.put("zoom", 10);
        modeMap1160.put("only_report", true);
        modeMap1160.put("min", -50);
        modeMap1160.put("max", 248);
        dpModeMap4.put("116", modeMap1160);

        // The two added points take zoom 10 and range 0 to 30.
        Map<String, Object>modeMap11702 = new HashMap<>();
        modeMap11702.put("type", "value");
        modeMap11702.put("name", getString(R.string.device_heat_value));
        modeMap11702.put("zoom", 10);
        modeMap11702.put("only_report", false);
        modeMap11702.put("min", 0);
        modeMap11702.put("max", 30);
        dpModeMap4.put("117", modeMap11702);

        Map<String, Object>modeMap11802 = new HashMap<>();
        modeMap11802.put("type", "value");
        modeMap11802.put("name", getString(R.string.device_cooling_value));
        modeMap11802.put("zoom", 10);
        modeMap11802.put("only_report", false);
        modeMap11802.put("min", 0);
        modeMap11802.put("max", 30);
        dpModeMap4.put("118", modeMap11802);

        // Keys in sceneMap are the literal strings written in each block's comment; a lookup with
        // any other key returns null.
        sceneMap.put("B0eP8qYAdpUo4yR9", dpModeMap4);

        // 8nywkxzmyzs68k4t
        Map<String, Map<String, Object>> dpModeMap2 = new HashMap<>();
        // Same ids, names and ranges as the second block, built as separate inner maps.
        Map<String, Object> modeMap20101 = new HashMap<>();
        modeMap20101.put("type", "enum");
        modeMap20101.put("name", getString(R.string.c929_unit));
        modeMap20101.put("only_report", false);
        dpModeMap2.put("101", modeMap20101);
        Map<String, Object> modeMap20201 = new HashMap<>();
        modeMap20201.put("type", "value");
        modeMap20201.put("name", getString(R.string.c929_calibration));
        modeMap20201.put("zoom", 10);
        modeMap20201.put("only_report", false);
        modeMap20201.put("min", -15);
        modeMap20201.put("max", 15);
        dpModeMap2.put("102", modeMap20201);
        Map<String, Object> modeMap20301 = new HashMap<>();
        modeMap20301.put("type", "enum");
        modeMap20301.put("name", getString(R.string.c929_power));
        modeMap20301.put("only_report", false);
        dpModeMap2.put("103", modeMap20301);
        Map<String, Object> modeMap20401 = new HashMap<>();
        modeMap20401.put("type", "value");
        modeMap20401.put("name", getString(R.string.c929_current_c));
        modeMap20401.put("zoom", 10);
        modeMap20401.put("only_report", true);
        modeMap20401.put("min", -50);
        modeMap20401.put("max", 120);
        dpModeMap2.put("104", modeMap20401);
        Map<String, Object> modeMap20601 = new HashMap<>();
        modeMap20601.put("type", "value");
        modeMap20601.put("name", getString(R.string.c929_temp1));
        modeMap20601.put("zoom", 10);
        modeMap20601.put("only_report", false);
        modeMap20601.put("min", 20);
        modeMap20601.put("max", 95);
        dpModeMap2.put("106", modeMap20601);
        Map<String, Object> modeMap20801 = new HashMap<>();
        modeMap20801.put("type", "value");
        modeMap20801.put("name", getString(R.string.device_306_heating_time));
        modeMap20801.put("zoom", 1);
        modeMap20801.put("only_report", false);
        modeMap20801.put("min", 1);
        modeMap20801.put("max", 72);
        dpModeMap2.put("108", modeMap20801);
        Map<String, Object> modeMap20901 = new HashMap<>();
        modeMap20901.put("type", "value");
        modeMap20901.put("name", getString(R.string.c929_high_value));
        modeMap20901.put("zoom", 10);
        modeMap20901.put("only_report", false);
        modeMap20901.put("min", 0);
        modeMap20901.put("max", 212);
        dpModeMap2.put("109", modeMap20901);
        Map<String, Object> modeMap21001 = new HashMap<>();
        modeMap21001.put("type", "value");
        modeMap21001.put("name", getString(R.string.c929_low_value));
        modeMap21001.put("zoom", 10);
        modeMap21001.put("only_report", false);
        modeMap21001.put("min", 0);
        modeMap21001.put("max", 212);
        dpModeMap2.put("110", modeMap21001);
        Map<String, Object> modeMap21401 = new HashMap<>();
        modeMap21401.put("type", "value");
        modeMap21401.put("name", getString(R.string.c929_temp2));
        modeMap21401.put("zoom", 10);
        modeMap21401.put("only_report", false);
        modeMap21401.put("min", 20);
        modeMap21401.put("max", 95);
        dpModeMap2.put("114", modeMap21401);
        Map<String, Object> modeMap21601 = new HashMap<>();
        modeMap21601.put("type", "value");
        modeMap21601.put("name", getString(R.string.c929_current_f));
        modeMap21601.put("zoom", 10);
        modeMap21601.put("only_report", true);
        modeMap21601.put("min", -50);
        modeMap21601.put("max", 248);
        dpModeMap2.put("116", modeMap21601);
        sceneMap.put("8nywkxzmyzs68k4t", dpModeMap2);

        // x6oarivkdgru1upf
        Map<String, Map<String, Object>> dpModeMap5 = new HashMap<>();
        // This block mixes types: battery 101 is a value from 0 to 100, silent 104 is a bool, and
        // unit is an enum stored under id "19".
        Map<String, Object> modeMap2010 = new HashMap<>();
        modeMap2010.put("type", "value");
        modeMap2010.put("name", getString(R.string.device_battery_value));
        modeMap2010.put("zoom", 1);
        modeMap2010.put("only_report", true);
        modeMap2010.put("min", 0);
        modeMap2010.put("max", 100);
        dpModeMap5.put("101", modeMap2010);
        Map<String, Object> modeMap2040 = new HashMap<>();
        modeMap2040.put("type", "bool");
        modeMap2040.put("name", getString(R.string.device_silent));
        modeMap2040.put("only_report", false);
        dpModeMap5.put("104", modeMap2040);
        Map<String, Object> modeMap2019 = new HashMap<>();
        modeMap2019.put("type", "enum");
        modeMap2019.put("name", getString(R.string.c929_unit));
        modeMap2019.put("only_report", false);
        dpModeMap5.put("19", modeMap2019);

        // Four probe readings, ids 107 to 110, each with zoom 100, range 0 to 1000, unit ℉ and
        // only_report true.
        Map<String, Object> modeMap2107 = new HashMap<>();
        modeMap2107.put("type", "value");
        modeMap2107.put("name", getString(R.string.device_bbq_current_temp1));
        modeMap2107.put("zoom", 100);
        modeMap2107.put("only_report", true);
        modeMap2107.put("min", 0);
        modeMap2107.put("max", 1000);
        modeMap2107.put("unit", "℉");
        dpModeMap5.put("107", modeMap2107);
        Map<String, Object> modeMap2108 = new HashMap<>();
        modeMap2108.put("type", "value");
        modeMap2108.put("name", getString(R.string.device_bbq_current_temp2));
        modeMap2108.put("zoom", 100);
        modeMap2108.put("only_report", true);
        modeMap2108.put("min", 0);
        modeMap2108.put("max", 1000);
        modeMap2108.put("unit", "℉");
        dpModeMap5.put("108", modeMap2108);
        Map<String, Object> modeMap2109 = new HashMap<>();
        modeMap2109.put("type", "value");
        modeMap2109.put("name", getString(R.string.device_bbq_current_temp3));
        modeMap2109.put("zoom", 100);
        modeMap2109.put("only_report", true);
        modeMap2109.put("min", 0);
        modeMap2109.put("max", 1000);
        modeMap2109.put("unit", "℉");
        dpModeMap5.put("109", modeMap2109);
        Map<String, Object> modeMap2110 = new HashMap<>();
        modeMap2110.put("type", "value");
        modeMap2110.put("name", getString(R.string.device_bbq_current_temp4));
        modeMap2110.put("zoom", 100);
        modeMap2110.put("only_report", true);
        modeMap2110.put("min", 0);
        modeMap2110.put("max", 1000);
        modeMap2110.put("unit", "℉");
        dpModeMap5.put("110", modeMap2110);
        // Five points in all; only the four probe entries carry a unit.
        sceneMap.put("x6oarivkdgru1upf", dpModeMap5);

        // uhfbevmti9jwoymb
        Map<String, Map<String, Object>> dpModeMap6 = new HashMap<>();
        // Here the unit point 101 is a bool, not an enum as in the first four blocks.
        Map<String, Object> modeMap3010 = new HashMap<>();
        modeMap3010.put("type", "bool");
        modeMap3010.put("name", getString(R.string.c929_unit));
        modeMap3010.put("only_report", false);
        dpModeMap6.put("101", modeMap3010);
        Map<String, Object> modeMap3030 = new HashMap<>();
        modeMap3030.put("type", "value");
        modeMap3030.put("name", getString(R.string.device_ith_battery_remaining1));
        modeMap3030.put("zoom", 1);
        modeMap3030.put("only_report", true);
        modeMap3030.put("min", 0);
        modeMap3030.put("max", 100);
        dpModeMap6.put("103", modeMap3030);
        Map<String, Object> modeMap3040 = new HashMap<>();
        modeMap3040.put("type", "value");
        modeMap3040.put("name", getString(R.string.device_ith_temperature1));
        modeMap3040.put("zoom", 100);
        modeMap3040.put("only_report", true);
        modeMap3040.put("min", -40);
        modeMap3040.put("max", 212);
        modeMap3040.put("unit", "℃");
        dpModeMap6.put("104", modeMap3040);
        // The first group uses 103, 104, 128 and 105 for battery, temperature, external
        // temperature and humidity; the other three groups use consecutive ids 107 to 110, 112 to
        // 115 and 117 to 120.
        Map<String, Object> modeMap12801 = new HashMap<>();
        modeMap12801.put("type", "value");
        modeMap12801.put("name", getString(R.string.device_ith_external_temperature1));
        modeMap12801.put("zoom", 100);
        modeMap12801.put("only_report", true);
        modeMap12801.put("min", -40);
        modeMap12801.put("max", 212);
        modeMap12801.put("unit", "℃");
        dpModeMap6.put("128", modeMap12801);
        Map<String, Object> modeMap3050 = new HashMap<>();
        modeMap3050.put("type", "value");
        modeMap3050.put("name", getString(R.string.device_ith_humidity1));
        modeMap3050.put("zoom", 100);
        modeMap3050.put("only_report", true);
        modeMap3050.put("min", 0);
        modeMap3050.put("max", 100);
        dpModeMap6.put("105", modeMap3050);
        // Humidity entries have zoom 100 and range 0 to 100 but no unit; only the temperature
        // entries carry ℃.
        Map<String, Object> modeMap3070 = new HashMap<>();
        modeMap3070.put("type", "value");
        modeMap3070.put("name", getString(R.string.device_ith_battery_remaining2));
        modeMap3070.put("zoom", 1);
        modeMap3070.put("only_report", true);
        modeMap3070.put("min", 0);
        modeMap3070.put("max", 100);
        dpModeMap6.put("107", modeMap3070);
        Map<String, Object> modeMap3080 = new HashMap<>();
        modeMap3080.put("type", "value");
        modeMap3080.put("name", getString(R.string.device_ith_temperature2));
        modeMap3080.put("zoom", 100);
        modeMap3080.put("only_report", true);
        modeMap3080.put("min", -40);
        modeMap3080.put("max", 212);
        modeMap3080.put("unit", "℃");
        dpModeMap6.put("108", modeMap3080);
        Map<String, Object> modeMap12901 = new HashMap<>();
        modeMap12901.put("type", "value");
        modeMap12901.put("name", getString(R.string.device_ith_external_temperature2));
        modeMap12901.put("zoom", 100);
        modeMap12901.put("only_report", true);
        modeMap12901.put("min", -40);
        modeMap12901.put("max", 212);
        modeMap12901.put("unit", "℃");
        dpModeMap6.put("109", modeMap12901);
        Map<String, Object> modeMap3090 = new HashMap<>();
        modeMap3090.put("type", "value");
        modeMap3090.put("name", getString(R.string.device_ith_humidity2));
        modeMap3090.put("zoom", 100);
        modeMap3090.put("only_report", true);
        modeMap3090.put("min", 0);
        modeMap3090.put("max", 100);
        dpModeMap6.put("110", modeMap3090);
        Map<String, Object> modeMap3110 = new HashMap<>();
        modeMap3110.put("type", "value");
        modeMap3110.put("name", getString(R.string.device_ith_battery_remaining3));
        modeMap3110.put("zoom", 1);
        modeMap3110.put("only_report", true);
        modeMap3110.put("min", 0);
        modeMap3110.put("max", 100);
        dpModeMap6.put("112", modeMap3110);
        Map<String, Object> modeMap3120 = new HashMap<>();
        modeMap3120.put("type", "value");
        modeMap3120.put("name", getString(R.string.device_ith_temperature3));
        modeMap3120.put("zoom", 100);
        modeMap3120.put("only_report", true);
        modeMap3120.put("min", -40);
        modeMap3120.put("max", 212);
        modeMap3120.put("unit", "℃");
        dpModeMap6.put("113", modeMap3120);
        Map<String, Object> modeMap13001 = new HashMap<>();
        modeMap13001.put("type", "value");
        modeMap13001.put("name", getString(R.string.device_ith_external_temperature3));
        modeMap13001.put("zoom", 100);
        modeMap13001.put("only_report", true);
        modeMap13001.put("min", -40);
        modeMap13001.put("max", 212);
        modeMap13001.put("unit", "℃");
        dpModeMap6.put("114", modeMap13001);
        Map<String, Object> modeMap3130 = new HashMap<>();
        modeMap3130.put("type", "value");
        modeMap3130.put("name", getString(R.string.device_ith_humidity3));
        modeMap3130.put("zoom", 100);
        modeMap3130.put("only_report", true);
        modeMap3130.put("min", 0);
        modeMap3130.put("max", 100);
        dpModeMap6.put("115", modeMap3130);
        Map<String, Object> modeMap3150 = new HashMap<>();
        modeMap3150.put("type", "value");
        modeMap3150.put("name", getString(R.string.device_ith_battery_remaining4));
        modeMap3150.put("zoom", 1);
        modeMap3150.put("only_report", true);
        modeMap3150.put("min", 0);
        modeMap3150.put("max", 100);
        dpModeMap6.put("117", modeMap3150);
        Map<String, Object> modeMap3160 = new HashMap<>();
        modeMap3160.put("type", "value");
        modeMap3160.put("name", getString(R.string.device_ith_temperature4));
        modeMap3160.put("zoom", 100);
        modeMap3160.put("only_report", true);
        modeMap3160.put("min", -40);
        modeMap3160.put("max", 212);
        modeMap3160.put("unit", "℃");
        dpModeMap6.put("118", modeMap3160);
        Map<String, Object> modeMap13101 = new HashMap<>();
        modeMap13101.put("type", "value");
        modeMap13101.put("name", getString(R.string.device_ith_external_temperature4));
        modeMap13101.put("zoom", 100);
        modeMap13101.put("only_report", true);
        modeMap13101.put("min", -40);
        modeMap13101.put("max", 212);
        modeMap13101.put("unit", "℃");
        dpModeMap6.put("119", modeMap13101);
        Map<String, Object> modeMap3170 = new HashMap<>();
        modeMap3170.put("type", "value");
        modeMap3170.put("name", getString(R.string.device_ith_humidity4));
        modeMap3170.put("zoom", 100);
        modeMap3170.put("only_report", true);
        modeMap3170.put("min", 0);
        modeMap3170.put("max", 100);
        dpModeMap6.put("120", modeMap3170);
        // Seventeen points, and all but the unit point 101 are only_report true.
        sceneMap.put("uhfbevmti9jwoymb", dpModeMap6);

        // s6xz314im2e1glep
        Map<String, Map<String, Object>> dpModeMap7 = new HashMap<>();
        // The unit point here sits at id 110, while the probe readings take 101 to 103.
        Map<String, Object> modeMap3410 = new HashMap<>();
        modeMap3410.put("type", "bool");
        modeMap3410.put("name", getString(R.string.c929_unit));
        modeMap3410.put("only_report", false);
        dpModeMap7.put("110", modeMap3410);
        Map<String, Object> modeMap3440 = new HashMap<>();
        modeMap3440.put("type", "value");
        // Current probe readings use zoom 1 with range 0 to 30000, much wider than the 0 to 1000
        // alarm entries below.
        modeMap3440.put("name", getString(R.string.smoker_current_temp_probe1));
        modeMap3440.put("zoom", 1);
        modeMap3440.put("only_report", true);
        modeMap3440.put("min", 0);
        modeMap3440.put("max", 30000);
        modeMap3440.put("unit", "℃");
        dpModeMap7.put("101", modeMap3440);
        Map<String, Object> modeMap3450 = new HashMap<>();
        modeMap3450.put("type", "value");
        modeMap3450.put("name", getString(R.string.smoker_current_temp_probe2));
        modeMap3450.put("zoom", 1);
        modeMap3450.put("only_report", true);
        modeMap3450.put("min", 0);
        modeMap3450.put("max", 30000);
        modeMap3450.put("unit", "℃");
        dpModeMap7.put("102", modeMap3450);
        Map<String, Object> modeMap3460 = new HashMap<>();
        modeMap3460.put("type", "value");
        modeMap3460.put("name", getString(R.string.smoker_current_temp_probe3));
        modeMap3460.put("zoom", 1);
        modeMap3460.put("only_report", true);
        modeMap3460.put("min", 0);
        modeMap3460.put("max", 30000);
        modeMap3460.put("unit", "℃");
        dpModeMap7.put("103", modeMap3460);

        // The three alarm temperatures, ids 113 to 115, are also marked only_report true, with
        // range 0 to 1000 and unit ℃.
        Map<String, Object> modeMap3470 = new HashMap<>();
        modeMap3470.put("type", "value");
        modeMap3470.put("name", getString(R.string.smoker_alarm_temp_probe1));
        modeMap3470.put("zoom", 1);
        modeMap3470.put("only_report", true);
        modeMap3470.put("min", 0);
        modeMap3470.put("max", 1000);
        modeMap3470.put("unit", "℃");
        dpModeMap7.put("113", modeMap3470);
        Map<String, Object> modeMap3480 = new HashMap<>();
        modeMap3480.put("type", "value");
        modeMap3480.put("name", getString(R.string.smoker_alarm_temp_probe2));
        modeMap3480.put("zoom", 1);
        modeMap3480.put("only_report", true);
        modeMap3480.put("min", 0);
        modeMap3480.put("max", 1000);
        modeMap3480.put("unit", "℃");
        dpModeMap7.put("114", modeMap3480);
        Map<String, Object> modeMap3490 = new HashMap<>();
        modeMap3490.put("type", "value");
        modeMap3490.put("name", getString(R.string.smoker_alarm_temp_probe3));
        modeMap3490.put("zoom", 1);
        modeMap3490.put("only_report", true);
        modeMap3490.put("min", 0);
        modeMap3490.put("max", 1000);
        modeMap3490.put("unit", "℃");
        dpModeMap7.put("115", modeMap3490);

        // Seven points: one bool unit, three current readings and three alarm values.
        sceneMap.put("s6xz314im2e1glep", dpModeMap7);

    }
}
