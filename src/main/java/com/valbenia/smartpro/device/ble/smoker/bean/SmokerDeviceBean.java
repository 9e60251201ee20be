/*
 * Extends the BLE device record with an alarm value and one probe record per probe, built in the
 * constructor from the probe count.
 */
package com.valbenia.smartpro.device.ble.smoker.bean;

import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.ArrayList;
import java.util.List;

public class SmokerDeviceBean extends BleDeviceBean {
    private int alarm;
    private List<SmokerProbeBean> probeBeans = new ArrayList<>();

    public SmokerDeviceBean(String name, int probeCount, String bleDeviceAddress, String advertiseData) {
        super(name, probeCount,bleDeviceAddress, advertiseData);
        // Probe numbers are 1-based: a count of 3 gives probes 1, 2 and 3, and a zero or negative
        // count leaves the list empty.
        for (int i = 0; i < probeCount; i++) {
            probeBeans.add(new SmokerProbeBean(i + 1));
        }
    }

    public List<SmokerProbeBean> getProbeBeans() {
        // Returns the live list, so callers' changes are seen by this device.
        return probeBeans;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }
}
