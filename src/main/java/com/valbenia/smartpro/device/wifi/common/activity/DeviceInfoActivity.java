/*
 * Shows technical details of one device: its id, time zone, Wi-Fi signal strength, IP and MAC
 * address, with a button that copies the id. The id and time zone come from the cached device
 * bean. The signal and the addresses come from two asynchronous requests that fill their text
 * views when they answer. When the cache has no bean for the id, nothing is filled in and no
 * request is sent. The device handle opened here is released in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.common.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoActivity extends BaseActivity {
    private String devId;
    private ITuyaDevice mDevice;

    private TextView devIdText;
    private TextView ipText;
    private TextView macText;
    private TextView timezoneText;
    private TextView signalText;
    private TextView copyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        devIdText = (TextView) findViewById(R.id.tv_dev_info_devid);
        ipText = (TextView) findViewById(R.id.tv_dev_info_devip);
        macText = (TextView) findViewById(R.id.tv_dev_info_devmac);
        timezoneText = (TextView) findViewById(R.id.tv_dev_info_dev_timezone);
        signalText = (TextView) findViewById(R.id.tv_dev_info_dev_signal);
        copyText = (TextView) findViewById(R.id.tv_copy_devid);

        devId = getIntent().getStringExtra("devId");
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Created before the bean check, so it exists, and is released in onDestroy, even when no
        // details are shown.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (deviceBean != null) {
            devIdText.setText(devId);
            timezoneText.setText("" + deviceBean.getTimezoneId());
            mDevice.requestWifiSignal(new WifiSignalListener() {
                @Override
                public void onSignalValueFind(String value) {
                    // The value gets "dBm" appended, so "-45" shows as "-45dBm". Errors are
                    // ignored and the view keeps its layout text.
                    signalText.setText(value+"dBm");
                }

                @Override
                public void onError(String errorCode, String errorMessage) {

                }
            });

            Map<String, Object> postData = new HashMap<>();
            postData.put("devId", devId);
            // Calls the cloud API by name and version, passing only devId. The result is read as a
            // Map whose "ip" and "mac" entries must be present, because toString is called on
            // them. On failure both fields stay unchanged.
            TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.device.get", "1.0", postData, new IRequestCallback() {
                @Override
                public void onSuccess(Object result) {
                    ipText.setText(((Map) result).get("ip").toString());
                    macText.setText(((Map) result).get("mac").toString());
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {

                }
            });

            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the plain device id on the clipboard with the label "DevId".
                    ClipData clipData = ClipData.newPlainText("DevId", devId);
                    clipboardManager.setPrimaryClip(clipData);
                }
            });
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }
}
