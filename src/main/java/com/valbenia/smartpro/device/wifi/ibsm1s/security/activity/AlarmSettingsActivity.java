/*
 * Lets the user turn a device channel's alarm linkage on or off and, for beans whose type is 0x20,
 * pick one of two gate options, sending each change as data point "101". onCreate builds the views
 * first and then loads state from the intent: the device id, a serialized IbsM1sDeviceBean and a
 * Tuya device handle. The booleans alarmSwitch and isOpen hold the current state that all three
 * click handlers share. Every payload encodes both values, so each handler sends the full pair
 * rather than only the part that changed. The device handle is released in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;

public class AlarmSettingsActivity  extends BaseActivity {
    private String devId;
    private ITuyaDevice mDevice;
    private ImageView backImage;
    private ImageView switchImage;
    private RelativeLayout gateLayout;
    private IbsM1sDeviceBean ibsM1sDeviceBean;
    /**
     * Holds the switch state last loaded or sent; the switch handler flips it only after sending,
     * so its branches test the old value.
     */
    private boolean alarmSwitch;
    /**
     * Only initData sets this from the bean, and only for type 0x20; for other types it keeps its
     * false default.
     */
    private boolean isOpen = false;
    private CheckBox cbOpen;
    private CheckBox cbClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        // initViews must run first, because initData writes to switchImage and the check boxes
        // that it looks up.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device handle that initData created.
        if (null != mDevice) {
            mDevice.onDestroy();
        }
    }

    private void initViews() {
        backImage = findViewById(R.id.water_back);
        switchImage = findViewById(R.id.iv_alarm_switch);
        gateLayout = findViewById(R.id.rl_gate_alarm);
        cbOpen = findViewById(R.id.cb_gate_open);
        cbClose = findViewById(R.id.cb_gate_close);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Payload is the channel from StringUtils.intToHex with width 2, then two
                // characters for the switch ("01" on, "00" off), two for the gate choice, then
                // zero padding. E.g. with alarmSwitch false and isOpen true, the else branch sends
                // the channel followed by "0101…", and alarmSwitch then becomes true.
                if (alarmSwitch) {
                    switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_off);
                    if (isOpen) {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "00010000000000000000000000000000000000000000000000", mDevice);
                    } else {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "00000000000000000000000000000000000000000000000000", mDevice);
                    }
                } else {
                    switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_on);
                    if (isOpen) {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "01010000000000000000000000000000000000000000000000", mDevice);
                    } else {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "01000000000000000000000000000000000000000000000000", mDevice);
                    }
                }
                alarmSwitch = !alarmSwitch;
            }
        });

        cbOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both boxes are set on every tap, so the pair acts like a radio group: tapping
                // the checked box cannot clear it.
                cbClose.setChecked(false);
                cbOpen.setChecked(true);
                // Tapping the option that is already selected sends nothing; otherwise the command
                // keeps the current switch digits and sets the gate digits to "01".
                if (isOpen) {
                    return;
                } else {
                    isOpen = true;
                    if (alarmSwitch) {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "01010000000000000000000000000000000000000000000000", mDevice);
                    } else {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "00010000000000000000000000000000000000000000000000", mDevice);
                    }
                }
            }
        });
        cbClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                cbOpen.setChecked(false);
                cbClose.setChecked(true);
                // Mirrors the open handler: only a real change sends a command, which keeps the
                // switch digits and sets the gate digits to "00".
                if (isOpen) {
                    isOpen = false;
                    if (alarmSwitch) {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "01000000000000000000000000000000000000000000000000", mDevice);
                    } else {
                        DeviceUtils.sendCommand("101", StringUtils.intToHex(ibsM1sDeviceBean.getChNum(), 2) + "00000000000000000000000000000000000000000000000000", mDevice);
                    }
                } else {
                    return;
                }
            }
        });

    }

    private void initData() {
        // The intent must carry "ibsM1sDeviceBean"; if it is missing, the isAlarmSwitch call below
        // throws.
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("ibsM1sDeviceBean");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        alarmSwitch = ibsM1sDeviceBean.isAlarmSwitch();
        if (alarmSwitch) {
            switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_on);
        } else {
            switchImage.setImageResource(R.mipmap.icon_ibs_m1s_linkage_off);
        }
        // The gate options are shown only for type 0x20; for every other type the payloads carry
        // "00" in the gate position.
        if (ibsM1sDeviceBean.getType() == 0x20) {
            gateLayout.setVisibility(View.VISIBLE);
            isOpen = ibsM1sDeviceBean.isGateAlarmSwitch();
            if (isOpen) {
                cbOpen.setChecked(true);
                cbClose.setChecked(false);
            } else {
                cbOpen.setChecked(false);
                cbClose.setChecked(true);
            }
        } else {
            gateLayout.setVisibility(View.GONE);
        }
    }
}
