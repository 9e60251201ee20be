/*
 * Edits the settings of the SmokerBean passed in the "somkerBean" extra through a RecyclerView
 * adapter. On confirm, it sends the work-mode block (dp "107"), fan speed, target temperature,
 * high temperature and grill size to the device in one command. Dp "107" is an 18-character hex
 * string. Its first 8 characters are rebuilt from the bean, characters 8 to 13 are kept from the
 * device's current value, and the last 4 hold a CRC16 of the first 7 bytes, low byte first.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.adapter.SmokerSetAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;

/**
 * 设置界面
 */

public class SmokerSetActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmokerSetAdapter adapter;

    private SmokerBean smokerBean;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;

    private String devId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_set);
        smokerBean = (SmokerBean) getIntent().getSerializableExtra("somkerBean");
        devId = getIntent().getStringExtra("devId");

        // Snapshot read once; getDp107String keeps the middle bytes of dp "107" from this value,
        // not from any later update.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter gets the same bean, and sendSetUp reads that bean at confirm time, so its
        // state then is what is sent.
        adapter = new SmokerSetAdapter(this, smokerBean);
        recyclerView.setAdapter(adapter);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Closes right after sending, without waiting for the device to answer.
     */
    public void setup(View view) {
        sendSetUp();
        finish();
    }

    /**
     * 确认设置，下发指令
     */
    private void sendSetUp() {
        // With no bean nothing is sent, but setup still closes the window.
        if (smokerBean != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("107", getDp107String());
            map.put("111", smokerBean.getSetFanSpeed());  //固定风速指令
            map.put("112", smokerBean.getTargetTemp());   //目标温度
            map.put("113", smokerBean.getHighTemp());
            map.put("121", smokerBean.getGrillSize());
            // All five dps go in one map, so they are sent as a single command.
            DeviceUtils.sendCommand(map, mDevice);
        }
    }

    private String getDp107String() {
        String dp107 = String.valueOf(deviceBean.getDps().get("107"));
        // String.valueOf turns a missing dp into the four-character "null", so any value not
        // exactly 18 characters is replaced by 18 zeros.
        if (dp107 == null || dp107.length() != 18) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 18; i++) {
                sb.append("0");
            }
            dp107 = sb.toString();
        }
        StringBuilder builder = new StringBuilder(dp107);

        StringBuilder dpBuilder = new StringBuilder();
        // Work mode, timer flag ("01" or "00"), hours and minutes are written as hex and sized to
        // two characters each, e.g. 30 minutes gives toHexString "1e".
        dpBuilder.append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkMode()), 2));
        if (smokerBean.isTimerTrigger()) {
            dpBuilder.append("01");
        } else {
            dpBuilder.append("00");
        }
        dpBuilder.append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkHour()), 2))
                .append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkMin()), 2));

        // Overwrites characters 0 to 7 (four bytes) and leaves characters 8 to 13 as they were.
        builder.replace(0, 8, dpBuilder.toString());

        // CRC over the first 14 hex characters, i.e. seven bytes, formatted as four hex digits.
        String hex = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.
                hexStringToBytes(builder.toString().substring(0, 14))), 4);
        // Stores the CRC low byte first, e.g. "a1b2" ends the string as "b2a1".
        builder.replace(14, 16, hex.substring(2, 4));
        builder.replace(16, 18, hex.substring(0, 2));
        return builder.toString();
    }

}
