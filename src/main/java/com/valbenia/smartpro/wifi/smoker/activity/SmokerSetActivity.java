/*
 * Edits one probe's settings through a list adapter and, on setup, sends them to the device in one
 * batch of data points before closing. The probe bean, device bean and device handle are all
 * loaded in onCreate. Data point 107 is rebuilt from its current device value with a new CRC16
 * appended.
 */
package com.valbenia.smartpro.wifi.smoker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.smoker.adapter.SmokerSetAdapter;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.wifi.smoker.util.CRC16;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;

/**
 * 探针设置界面
 */
public class SmokerSetActivity extends BaseActivity {

    private ITuyaDevice mDevice;
    private SmokerSetAdapter adapter;

    private RecyclerView recyclerView;
    private SmokerBean smokerBean;
    private String devId;

    private DeviceBean deviceBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_set);

        Intent intent = getIntent();
        // The extra key must match, character for character, the key the launching screen uses.
        smokerBean = (SmokerBean) intent.getSerializableExtra("somkerBean");
        devId = intent.getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SmokerSetAdapter(this, smokerBean);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Takes a View so it can serve as a click handler; it closes without sending.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Sends first, then closes; with a null bean nothing is sent, but the screen still closes.
     */
    public void setup(View view) {
        sendSetUp();
        finish();
    }

    private void sendSetUp() {
        if (smokerBean != null) {
            HashMap<String, Object> map = new HashMap<>();
            //下发模式及定时、风扇百分比、温度设定、告警温度设定和烤架尺寸
            map.put("107", getDp107String());
            map.put("111", smokerBean.getFanSpeed());
            map.put("112", smokerBean.getTargetTemp());
            map.put("113", smokerBean.getHighTemp());
            map.put("121", smokerBean.getGrillSize());
            DeviceUtils.sendCommand(map, mDevice);
        }
    }

    /**
     * 获取107组合指令，来进行crc16计算
     */
    private String getDp107String() {
        // Starts from the device's current data point 107 and replaces its first 8 hex characters
        // with mode, timer flag (01 or 00), hour and minute, each 2 hex characters, for example
        // mode 3, timer on, 2 h 30 min gives "0301021e". Characters 8 to 13 are kept, and the CRC
        // covers characters 0 to 13 (7 bytes). The 4-character CRC is written low byte first: for
        // "abcd", "cd" goes to positions 14 and 15 and "ab" to positions 16 and 17.
        String dp107 = String.valueOf(deviceBean.getDps().get("107"));
        StringBuilder sb = new StringBuilder(dp107);
        StringBuilder sb107 = new StringBuilder();
        sb107.append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkMode()), 2));
        if (smokerBean.isTimerTrigger()) {
            sb107.append("01");
        } else {
            sb107.append("00");
        }
        sb107.append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkHour()), 2));
        sb107.append(StringUtils.hexToSize(Integer.toHexString(smokerBean.getWorkMin()), 2));
        sb.replace(0, 8, sb107.toString());
        int crc = CRC16.calcCrc16(StringUtils.hexStringToBytes(sb.toString().substring(0, 14)));
        String finalCRC = StringUtils.intToHex(crc, 4);
        sb.replace(14, 16, finalCRC.substring(2, 4));
        sb.replace(16, 18, finalCRC.substring(0, 2));
        return sb.toString();
    }
}
