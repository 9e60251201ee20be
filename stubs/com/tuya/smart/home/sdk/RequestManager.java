/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud calls the app makes by name:
 * "tuya.m.linkage.res.cover.list" - the scene cover URLs (TuyaStandIn.addSceneCover), a JSONArray;
 * "tuya.m.device.get" {devId} - the device with its ip and mac, a JSONObject;
 * "tuya.m.smart.operate.all.log" {devId, dpIds "1,2", startTime, endTime (ms), offset, limit} - the
 * device's reports in that window, oldest first: {"total": n, "dps": [{"dpId", "value", "timeStamp" (s)}]}.
 */
public class RequestManager {
    public void requestWithApiName(String apiName, String version, Map<String, Object> params, IRequestCallback callback) {
        Object result;
        try {
            result = answer(apiName, params);
        } catch (RuntimeException e) {
            result = null;
        }
        Object out = result;
        if (out == null) {
            Cloud.post(() -> callback.onFailure(Cloud.NOT_FOUND[0], Cloud.NOT_FOUND[1] + ": " + apiName));
        } else {
            Cloud.post(() -> callback.onSuccess(out));
        }
    }

    /** The answer turned into clazz (fastjson). */
    public <T> void requestWithApiName(String apiName, String version, Map<String, Object> params, Class<T> clazz,
                                       ITuyaDataCallback<T> callback) {
        requestWithApiName(apiName, version, params, new IRequestCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(clazz.isInstance(result) ? clazz.cast(result) : JSON.parseObject(JSON.toJSONString(result), clazz));
            }

            @Override
            public void onFailure(String code, String error) {
                callback.onError(code, error);
            }
        });
    }

    /** The answer, or null for an unknown call, a device the signed-in user can't reach, or no covers. */
    private static Object answer(String apiName, Map<String, Object> params) {
        if ("tuya.m.linkage.res.cover.list".equals(apiName)) {
            return Cloud.covers.isEmpty() ? null : new JSONArray(new ArrayList<Object>(Cloud.covers));
        }
        Device d = Cloud.visible(params == null ? null : String.valueOf(params.get("devId")));
        if (d == null) {
            return null;
        }
        String devId = d.bean.getDevId();
        if ("tuya.m.device.get".equals(apiName)) {
            int h = devId.hashCode();
            JSONObject json = new JSONObject();
            json.put("devId", devId);
            json.put("name", d.bean.getName());
            json.put("productId", d.bean.getProductId());
            json.put("ip", "192.168." + ((h >>> 8) & 0xff) + "." + (2 + Math.floorMod(h, 250)));
            json.put("mac", String.format("%02x:%02x:%02x:%02x:%02x:%02x", 0x02, h >>> 24 & 0xff, h >>> 16 & 0xff,
                    h >>> 8 & 0xff, h & 0xff, devId.length() & 0xff));
            return json;
        }
        if ("tuya.m.smart.operate.all.log".equals(apiName)) {
            List<String> dpIds = new ArrayList<>();
            for (String id : String.valueOf(params.get("dpIds")).split(",")) {
                dpIds.add(id.trim());
            }
            long start = number(params.get("startTime"), 0);
            long end = number(params.get("endTime"), Long.MAX_VALUE);
            long offset = number(params.get("offset"), 0);
            long limit = number(params.get("limit"), Long.MAX_VALUE);
            JSONArray page = new JSONArray();
            int total = 0;
            for (Object[] entry : d.log) {
                long time = (Long) entry[0];
                if (time >= start && time <= end && dpIds.contains(entry[1])) {
                    if (total >= offset && page.size() < limit) {
                        JSONObject one = new JSONObject();
                        one.put("dpId", Integer.parseInt((String) entry[1]));
                        one.put("value", String.valueOf(entry[2]));
                        one.put("timeStamp", time / 1000);
                        page.add(one);
                    }
                    total++;
                }
            }
            JSONObject json = new JSONObject();
            json.put("total", total);
            json.put("dps", page);
            return json;
        }
        return null;
    }

    private static long number(Object value, long otherwise) {
        return value == null || String.valueOf(value).trim().isEmpty() ? otherwise : Long.parseLong(String.valueOf(value).trim());
    }
}
