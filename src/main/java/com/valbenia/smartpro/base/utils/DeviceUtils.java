/*
 * Provides static helpers used by device screens. sendCommand serialises one or more data-point
 * code/value pairs to a JSON object with fastjson and publishes it through the Tuya device handle.
 * It does nothing when the handle is null and only logs the result of the publish.
 * startDeviceActivity picks a screen class from a fixed table of product ids, falling back to
 * CommonDeviceActivity, attaches the device id, home id and online flag as extras, and starts it
 * from the application context.
 */
package com.valbenia.smartpro.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.device.wifi.bbq.activity.BBQActivity;
import com.valbenia.smartpro.device.wifi.c929.activity.C929Activity;
import com.valbenia.smartpro.device.wifi.common.activity.CommonDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.activity.ITH20RActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.IbsM1sActivity;
import com.valbenia.smartpro.device.wifi.ihc200.activity.IHC200Activity;
import com.valbenia.smartpro.device.wifi.ipb16s.activity.Ipb16sActivity;
import com.valbenia.smartpro.device.wifi.ipt2ch.activity.Ipt2chActivity;
import com.valbenia.smartpro.device.wifi.itc306a.activity.ITC306Activity;
import com.valbenia.smartpro.device.wifi.itc306t.activity.ITC306tActivity;
import com.valbenia.smartpro.device.wifi.itc308.activity.ITC308Activity;
import com.valbenia.smartpro.device.wifi.smoker.activity.SmokerActivity;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideActivity;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.HashMap;
import java.util.Map;

public class DeviceUtils {

    /**
     * Wraps a single code/value pair in a one-entry map, so the published JSON has the form
     * {"code": value}. The value is serialised by fastjson according to its runtime type.
     */
    public static void sendCommand(String code, Object value, ITuyaDevice mTuyaDevice) {
        if (mTuyaDevice!=null){
            HashMap<String, Object> updateDps = new HashMap<String, Object>();
            updateDps.put(code, value);
            mTuyaDevice.publishDps(JSON.toJSONString(updateDps), new IResultCallback() {

                @Override
                public void onError(String code, String error) {
                    // Errors are only logged, so callers get no signal that the command failed.
                    Log.i("DeviceUtils",code+error);
                }

                @Override
                public void onSuccess() {
                    Log.i("DeviceUtils","onSuccess");
                }
            });
        }
    }

    /**
     * Publishes the whole map as one JSON object, so several data points go out in a single
     * publish call. The map is not copied or checked first.
     */
    public static void sendCommand(Map<String, Object> sendData, ITuyaDevice mTuyaDevice) {
        if (mTuyaDevice!=null){
            mTuyaDevice.publishDps(JSON.toJSONString(sendData), new IResultCallback() {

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

    /**
     * Unknown product ids keep the CommonDeviceActivity intent. A product id that is listed more
     * than once goes to whichever branch comes first, and productId must be non-null since equals
     * is called on it.
     */
    public  static void startDeviceActivity(Activity activity, String productId, String devId, long homeId, boolean isOnline){
        try {
            Intent intent = new Intent(activity, CommonDeviceActivity.class);
            if(productId.equals("B0eP8qYAdpUo4yR9")){
                intent = new Intent(activity, ITC308Activity.class);
            }else if(productId.equals("x6oarivkdgru1upf")){
                intent = new Intent(activity, BBQActivity.class);
            }else if(productId.equals("4z76Qk33lP8y83Cc")){
                intent = new Intent(activity, C929Activity.class);
            }else if(productId.equals("uhfbevmti9jwoymb")||productId.equals("rr7zfyzr9o0escuq")){
                intent = new Intent(activity, ITH20RActivity.class);
            }else if( productId.equals("s6xz314im2e1glep")){
                intent = new Intent(activity, SmokerActivity.class);
            }else if(productId.equals("8nywkxzmyzs68k4t")||productId.equals("btap0qdv9pr0ndcd")||productId.equals("fsx7n1iydrbb0awa")||productId.equals("ngkd4qkexdvvebjp")||productId.equals("wynvjn0ztufzrd0p")||productId.equals("ghbew6xfr8tt3dfh")){
                intent = new Intent(activity, ITC306Activity.class);
            }else if( productId.equals("iPiqkMPG2lOUtpqB")){
                intent = new Intent(activity, SousVideActivity.class);
            }else if( productId.equals("bgh5e3njvsvllkz8")||productId.equals("aaoptx9aarqxn0xp")){
                intent = new Intent(activity, IHC200Activity.class);
            }else if( productId.equals("jchd9jabjcivi1nj")){
                intent = new Intent(activity, Ipb16sActivity.class);
            }else if( productId.equals("l1q9zocs0maduga2")||productId.equals("wraxjt9tyclarrhu")){
                intent = new Intent(activity, ITC306tActivity.class);
            }else if(productId.equals("o1u2i06kq4tdu4ld")){
                intent = new Intent(activity, IbsM1sActivity.class);
            }else if(productId.equals("0gyicdxymuf1syts")) {
                intent = new Intent(activity, Ipt2chActivity.class);
            }
            // The target screen reads these three extras under the keys "isOnline", "homeId" and
            // "devId".
            intent.putExtra("isOnline",isOnline);
            intent.putExtra("homeId",homeId);
            intent.putExtra("devId",devId);
            // The activity is started from the application context, not from the Activity passed
            // in. Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            SmartApplication.getAppContext().startActivity(intent);
        }catch (Exception e){
            // Any exception, including one from a null productId, is caught and logged, so a
            // failed launch does nothing visible.
            Log.i("startDeviceActivity",e.getMessage());
        }
    }

    /**
     * Shorthand for a launch with homeId 0 and the device treated as online.
     */
    public  static void startDeviceActivity(Activity activity, String productId, String devId){
        startDeviceActivity(activity,productId,devId,0,true);
    }

}
