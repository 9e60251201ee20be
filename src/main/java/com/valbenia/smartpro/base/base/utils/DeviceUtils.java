/*
 * Publishes data-point commands to a Tuya device: a key-value map is serialised by fastjson into a
 * JSON object string and passed to publishDps, whose callbacks only log the outcome.
 */
package com.valbenia.smartpro.base.base.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;

public class DeviceUtils {
    /**
     * 发送wifi设备命令
     */
    public static void sendCommand(String mKey, Object value, ITuyaDevice mITuyaDevice){
        // Wraps one key and value in a single-entry map, so the payload is a one-field JSON
        // object.
        HashMap<String, Object> mTempMap = new HashMap<>();
        mTempMap.put(mKey, value);
        // The call returns before the device answers; callers get no success or error signal, only
        // log lines under the DeviceUtils tag.
        mITuyaDevice.publishDps(JSON.toJSONString(mTempMap), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("DeviceUtils",code+error);
            }

            @Override
            public void onSuccess() {
                Log.i("DeviceUtils","onSuccess");
            }
        });
    }

    /**
     * Sends several data points in one publish, with each map entry becoming one JSON field.
     */
    public static void sendCommand(HashMap<String,Object> mTempMap, ITuyaDevice mITuyaDevice){
        mITuyaDevice.publishDps(JSON.toJSONString(mTempMap), new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("DeviceUtils",code+error);
            }

            @Override
            public void onSuccess() {
                Log.i("DeviceUtils","onSuccess");
            }
        });
    }
}
