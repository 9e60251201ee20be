/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.sdk.api;

/** Told of one device's changes; registered through ITuyaDevice.registerDevListener. */
public interface IDevListener {
    /** dpStr is a JSON object of dp id to new value. */
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}
