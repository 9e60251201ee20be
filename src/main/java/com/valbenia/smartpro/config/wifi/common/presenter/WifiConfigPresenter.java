/*
 * Runs device pairing with the SSID, password, token, mode and device type given by the entry
 * screen's launch intent. `wifiConfig` builds an activator in AP or EZ mode with this presenter as
 * its listener, then starts it. `onStep` and `onActiveSuccess` pass progress on to the view, and
 * `onActiveSuccess` stores the device. `configSuccess` reads that stored device, so it needs
 * `onActiveSuccess` to have run first. `onDestroy` stops and releases the activator when one
 * exists.
 */
package com.valbenia.smartpro.config.wifi.common.presenter;

import android.app.Activity;
import android.content.Intent;

import com.valbenia.smartpro.base.presenter.BasePresenter;
import com.valbenia.smartpro.config.wifi.common.activity.AddFailureActivity;
import com.valbenia.smartpro.config.wifi.common.activity.AddSucceedActivity;
import com.valbenia.smartpro.config.wifi.common.utils.WifiConfigUtils;
import com.valbenia.smartpro.config.wifi.common.view.IWifiConfigView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.builder.ActivatorBuilder;
import com.tuya.smart.sdk.api.ITuyaActivator;
import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

public class WifiConfigPresenter extends BasePresenter implements IWifConfigPresenter, ITuyaSmartActivatorListener {

    private Activity mContext;
    private IWifiConfigView mView;
    private long homeId;
    private String wifiId,pwd,token;
    private int mode,deviceType;
    private ITuyaActivator mTuyaActivator;
    /**
     * Set only in `onActiveSuccess`, and null until then.
     */
    private DeviceBean device;

    public WifiConfigPresenter(Activity mContext, IWifiConfigView mView) {
        super(mContext);
        this.mContext = mContext;
        this.mView = mView;
        initData();
    }

    private void initData() {
        homeId = mContext.getIntent().getLongExtra("homeId", 0);
        wifiId =mContext.getIntent().getStringExtra("wifiId");
        pwd =mContext.getIntent().getStringExtra("pwd");
        token =mContext.getIntent().getStringExtra("token");
        mode =mContext.getIntent().getIntExtra("mode",WifiConfigUtils.CONFIG_EZ);
        deviceType=mContext.getIntent().getIntExtra("device_type",WifiConfigUtils.DEVICE_NORMAL);
        initColor();
    }

    private void initColor(){
        if(deviceType==WifiConfigUtils.DEVICE_BBQ){
            // Each branch passes two ARGB colors for the progress bar. Other device types leave
            // the view's default colors.
            mView.setProgressBarColor(0xFFFF4F2C,0xFFFF722B);
        }else if(deviceType==WifiConfigUtils.DEVICE_C929){
            mView.setProgressBarColor(0xFF248BFF,0xFF30C2FF);
        }else if(deviceType==WifiConfigUtils.DEVICE_SOVIDER){
            mView.setProgressBarColor(0xFFFFA54C,0xFFFF911D);
        }
    }

    @Override
    public void wifiConfig() {
        // Any mode other than `CONFIG_AP`, including a missing extra, pairs in EZ mode.
        ActivatorModelEnum activatorModel = mode == WifiConfigUtils.CONFIG_AP ? ActivatorModelEnum.TY_AP : ActivatorModelEnum.TY_EZ;
        // The timeout is set to 100, and the token comes from the entry screen. Progress and
        // results come back through this object's listener methods.
        mTuyaActivator = TuyaHomeSdk.getActivatorInstance().newActivator(new ActivatorBuilder().setSsid(wifiId).setContext(mContext).setPassword(pwd).setActivatorModel(activatorModel).setTimeOut(100).setToken(token).setListener(this));
        mTuyaActivator.start();
    }

    @Override
    public void configFailed() {
        Intent intent = new Intent(mContext, AddFailureActivity.class);
        // Passes the mode on so the failure screen knows which pairing mode was used.
        intent.putExtra("mode",mode);
        mContext.startActivity(intent);
    }

    @Override
    public void configSuccess() {
        Intent intent = new Intent(mContext, AddSucceedActivity.class);
        intent.putExtra("homeId", homeId);
        // Fails if `device` is still null, that is, if `onActiveSuccess` has not run yet.
        intent.putExtra("devId", device.getDevId());
        intent.putExtra("devImage", device.getIconUrl());
        intent.putExtra("devName", device.getName());
        mContext.startActivity(intent);
    }


    @Override
    public void onError(String errorCode, String errorMsg) {

    }

    @Override
    public void onActiveSuccess(DeviceBean devResp) {
        mView.configSuccess();
        device = devResp;
    }

    @Override
    public void onStep(String step, Object data) {
        // Only `"device_find"` and `"device_bind_success"` move the view's progress forward. Other
        // step names are ignored.
        if(step.equals("device_find")){
            mView.configSuccessStep1();
        }else if(step.equals("device_bind_success")){
            mView.configSuccessStep2();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activator exists only if `wifiConfig` was called.
        if (mTuyaActivator != null) {
            mTuyaActivator.stop();
            mTuyaActivator.onDestroy();
        }
    }
}
