/*
 * Prepares the Wi-Fi entry screen and hands off to device configuration. The constructor reads
 * `homeId`, `mode` and `device_type` from the launch intent. It also registers a receiver that
 * runs `checkPermissions` again whenever location providers or connectivity change.
 * `checkPermissions` needs Wi-Fi enabled, then location service on, then fine location permission,
 * before `getWifiInfo` fills in the current SSID and the remembered password. `goToConfig` saves
 * the password, asks for an activator token, and on success opens the AP notice screen or the EZ
 * configuration screen. `onDestroy` must run to undo the receiver registration done in the
 * constructor.
 */
package com.valbenia.smartpro.config.wifi.common.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Toast;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.presenter.BasePresenter;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.config.wifi.common.activity.ApConfigNoticeActivity;
import com.valbenia.smartpro.config.wifi.common.activity.WifiConfigActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;
import com.valbenia.smartpro.config.wifi.common.view.IEnterWifiView;
import com.tuya.smart.android.common.utils.WiFiUtil;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;

public class EnterWifiPresenter extends BasePresenter implements IEnterWifiPresenter {

    /**
     * This must be an `Activity`, because the presenter reads its launch intent, starts activities
     * and requests permissions through it.
     */
    private Activity mContext;
    private IEnterWifiView mView;
    private long homeId;
    private String wifiId, pwd;
    private int mode, deviceType;
    private SharedPreferences sharedPreferences;
    /**
     * Lets the checks run again on their own when the user turns on location or Wi-Fi while the
     * screen is open.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION) || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                checkPermissions();
            }
        }
    };

    public EnterWifiPresenter(Activity mContext, IEnterWifiView mView) {
        super(mContext);
        this.mContext = mContext;
        this.mView = mView;
        // `initData` registers the receiver, so every instance built must later reach `onDestroy`.
        initData();
    }

    private void initData() {
        homeId = mContext.getIntent().getLongExtra("homeId", 0);
        // With no extras, the mode is `CONFIG_EZ` and the device type is `DEVICE_NORMAL`.
        mode = mContext.getIntent().getIntExtra("mode", WifiConfigUtils.CONFIG_EZ);
        deviceType = mContext.getIntent().getIntExtra("device_type", WifiConfigUtils.DEVICE_NORMAL);
        // Passwords are kept in a private preferences file named after the app package.
        sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        IntentFilter intent = new IntentFilter();
        intent.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(configReceiver, intent);
        initColor();
    }

    /**
     * Only BBQ, C929 and SOVIDER devices get their own confirm-button background. Other types keep
     * the view's default.
     */
    private void initColor() {
        if (deviceType == WifiConfigUtils.DEVICE_BBQ) {
            mView.setConfirmBackground(R.drawable.bg_bbq_config_btn);
        } else if (deviceType == WifiConfigUtils.DEVICE_C929) {
            mView.setConfirmBackground(R.drawable.bg_c929_config_btn);
        } else if (deviceType == WifiConfigUtils.DEVICE_SOVIDER) {
            mView.setConfirmBackground(R.drawable.bg_sovider_config_btn);
        }
    }

    @Override
    public void checkPermissions() {
        // The order matters: Wi-Fi must be on before location service is checked, and both come
        // before the permission request.
        if (WifiConfigUtils.isWifiEnabled(mContext)) {
            // Closes any tip dialog still showing from an earlier run, because this method runs
            // again on every broadcast.
            mView.dismissTipDialog();
            // 判断定位服务是否开启
            if (!CommonUtils.isLocServiceEnable(mContext)) {
                mView.showNameNotice();
                mView.showLocationTipDialog();
            } else {
                // `requestPermission` checks only the first permission in the array.
                requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            }
        } else {
            mView.showConnectWifiDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(configReceiver);
    }

    @Override
    public void getWifiInfo() {
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiId = WiFiUtil.getCurrentSSID(wm);
        // The key is the SSID followed by the BSSID, so the same network name on another access
        // point starts with no password. An empty string is returned when nothing has been saved.
        pwd = sharedPreferences.getString(wifiId+ WiFiUtil.getBssid(mContext),"");
        mView.setWifiInfo(wifiId, pwd);
    }

    @Override
    public void goToConfig(String wifi, String pwd) {
        this.wifiId = wifi;
        this.pwd = pwd;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // `commit` writes synchronously, so the password is on disk before the token request
        // starts.
        editor.putString(this.wifiId+WiFiUtil.getBssid(mContext), pwd);
        editor.commit();
        mView.showLoadingDialog();
        // The call is asynchronous, and the result arrives in `getTokenCallback`. The loading
        // dialog stays up until one of its methods closes it.
        TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId, getTokenCallback);
    }

    ITuyaActivatorGetToken getTokenCallback = new ITuyaActivatorGetToken() {
        @Override
        public void onSuccess(String token) {
            mView.dismissLoadingDialog();
            Intent intent;
            // In AP mode, the notice screen opens without a `mode` extra. Any other mode opens
            // `WifiConfigActivity` with `mode` set to `CONFIG_EZ`.
            if (mode == WifiConfigUtils.CONFIG_AP) {
                intent = new Intent(mContext, ApConfigNoticeActivity.class);
            } else {
                intent = new Intent(mContext, WifiConfigActivity.class);
                intent.putExtra("mode", WifiConfigUtils.CONFIG_EZ);
            }
            // These extras are the values `WifiConfigPresenter.initData` reads back on the next
            // screen.
            intent.putExtra("homeId", homeId);
            intent.putExtra("wifiId", wifiId);
            intent.putExtra("pwd", pwd);
            intent.putExtra("token", token);
            intent.putExtra("device_type", deviceType);
            mContext.startActivity(intent);
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            mView.dismissLoadingDialog();
            // The user sees only the message text; the error code is not shown.
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Below Android M, permissions are granted at install time, so it goes straight to
     * `getWifiInfo`.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查定位权限
            int result = mContext.checkSelfPermission(permissions[0]);
            // When the permission is already granted, the Wi-Fi info is loaded at once and no
            // dialog is shown.
            if (result != PackageManager.PERMISSION_GRANTED) {
                mView.showNameNotice();
                // The result arrives in the Activity's onRequestPermissionsResult under request
                // code RQEUEST_LOCATION_PERMISSION.
                mContext.requestPermissions(permissions, RequestCode.RQEUEST_LOCATION_PERMISSION);
            } else {
                getWifiInfo();
            }
        } else {
            getWifiInfo();
        }
    }
}
