/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk.api;

/** Told of changes of every device of one home. */
public interface ITuyaHomeDeviceStatusListener {
    void onDeviceDpUpdate(String devId, String dps);

    void onDeviceStatusChanged(String devId, boolean online);

    void onDeviceInfoUpdate(String devId);
}
