/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.api.WifiSignalListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A handle on one device; it hears the device through at most one IDevListener. */
class TuyaDevice implements ITuyaDevice {
    private final String devId;
    volatile IDevListener listener;

    TuyaDevice(String devId) {
        this.devId = devId;
    }

    /** The device if the signed-in user may use it, else null after failing callback. */
    private Device reachable(IResultCallback callback) {
        Device d = Cloud.visible(devId);
        if (d == null) {
            Cloud.fail(callback, Cloud.NO_DEVICE);
        }
        return d;
    }

    /**
     * Sets data points: the device takes them and reports them back to every listener. Fails for an
     * offline device, a dp its schema lacks or one it only reports.
     */
    @Override
    public void publishDps(String dps, IResultCallback callback) {
        Device d = reachable(callback);
        if (d == null) {
            return;
        }
        if (!d.bean.getIsOnline()) {
            Cloud.fail(callback, Cloud.OFFLINE);
            return;
        }
        JSONObject json = JSON.parseObject(dps);
        Map<String, SchemaBean> schema = d.bean.getSchemaMap();
        for (String id : json.keySet()) {
            if (!schema.isEmpty() && (!schema.containsKey(id) || "ro".equals(schema.get(id).getMode()))) {
                Cloud.fail(callback, new String[]{"DP_NOT_WRITABLE", "The device has no writable data point " + id});
                return;
            }
        }
        Cloud.ok(callback);
        Cloud.report(d, new LinkedHashMap<>(json));
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        this.listener = listener;
        List<TuyaDevice> list = Cloud.handles.get(devId);
        if (list == null) {
            Cloud.handles.put(devId, list = new ArrayList<>());
        }
        if (!list.contains(this)) {
            list.add(this);
        }
    }

    @Override
    public void unRegisterDevListener() {
        listener = null;
        List<TuyaDevice> list = Cloud.handles.get(devId);
        if (list != null) {
            list.remove(this);
        }
    }

    @Override
    public void onDestroy() {
        unRegisterDevListener();
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
        Device d = reachable(callback);
        if (d == null) {
            return;
        }
        if (!Cloud.admin(d)) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return;
        }
        d.bean.setName(name);
        Cloud.ok(callback);
        Cloud.infoChanged(d);
    }

    /** Takes the device out of its home; it waits near the phone to be paired again. */
    @Override
    public void removeDevice(IResultCallback callback) {
        unbind(false, callback);
    }

    /** As removeDevice, and the device goes back to the data points it was first switched on with. */
    @Override
    public void resetFactory(IResultCallback callback) {
        unbind(true, callback);
    }

    private void unbind(boolean factory, IResultCallback callback) {
        Device d = reachable(callback);
        if (d == null) {
            return;
        }
        if (!Cloud.admin(d)) {
            Cloud.fail(callback, Cloud.NO_PERMISSION);
            return;
        }
        Cloud.unbind(d, factory);
        Cloud.ok(callback);
    }

    /** The signal strength in dBm, from the device's id (-40 to -79). */
    @Override
    public void requestWifiSignal(WifiSignalListener listener) {
        Device d = Cloud.visible(devId);
        String[] error = d == null ? Cloud.NO_DEVICE : !d.bean.getIsOnline() ? Cloud.OFFLINE : null;
        if (error != null) {
            Cloud.post(() -> listener.onError(error[0], error[1]));
            return;
        }
        String value = String.valueOf(-40 - Math.floorMod(devId.hashCode(), 40));
        Cloud.post(() -> listener.onSignalValueFind(value));
    }
}
