/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.Member;
import com.tuya.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scenes and automations of a home, and what they can use: the weather kinds and cities the
 * stand-in was given (TuyaStandIn.addWeatherCondition, addCity) and each device's data points
 * from its schema.
 */
public class SceneManager {
    public void getSceneList(long homeId, ITuyaResultCallback<List<SceneBean>> callback) {
        if (Cloud.mine(homeId) == null) {
            fail(callback, Cloud.NO_HOME);
            return;
        }
        List<SceneBean> list = new ArrayList<>();
        for (SceneBean scene : Cloud.scenes.values()) {
            if (Cloud.sceneHome.get(scene.getId()) == homeId) {
                list.add(Cloud.copy(scene));
            }
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** conditions null makes a scene run by hand; otherwise an automation, switched on. */
    public void createScene(long homeId, String name, boolean stickyOnTop, String background, List<SceneCondition> conditions,
                            List<SceneTask> tasks, int matchType, ITuyaResultCallback<SceneBean> callback) {
        Member m = Cloud.mine(homeId);
        if (m == null || m.role < 1) {
            fail(callback, m == null ? Cloud.NO_HOME : Cloud.NO_PERMISSION);
            return;
        }
        SceneBean scene = new SceneBean();
        scene.setId(String.valueOf(Cloud.newId()));
        scene.setName(name);
        scene.setStickyOnTop(stickyOnTop);
        scene.setBackground(background);
        scene.setConditions(conditions == null ? null : new ArrayList<>(conditions));
        scene.setActions(tasks == null ? new ArrayList<>() : new ArrayList<>(tasks));
        scene.setMatchType(matchType);
        scene.setEnabled(true);
        SceneBean saved = Cloud.copy(scene);
        Cloud.scenes.put(saved.getId(), saved);
        Cloud.sceneHome.put(saved.getId(), homeId);
        SceneBean result = Cloud.copy(saved);
        Cloud.post(() -> callback.onSuccess(result));
    }

    /** A task that runs the scene (manual) or switches the automation on. */
    public SceneTask createSceneTask(SceneBean scene) {
        SceneTask task = new SceneTask();
        task.setEntityId(scene.getId());
        task.setEntityName(scene.getName());
        task.setDevIcon(scene.getBackground());
        task.setActionExecutor(scene.getConditions() == null ? "ruleTrigger" : "ruleEnable");
        return task;
    }

    /** Puts the home's scenes in the given order; scenes left out keep their place after them. */
    public void sortSceneList(long homeId, List<String> sceneIds, IResultCallback callback) {
        Member m = Cloud.mine(homeId);
        if (m == null || m.role < 1) {
            Cloud.fail(callback, m == null ? Cloud.NO_HOME : Cloud.NO_PERMISSION);
            return;
        }
        Map<String, SceneBean> all = new LinkedHashMap<>(Cloud.scenes);
        Cloud.scenes.clear();
        for (String id : sceneIds) {
            if (all.containsKey(id) && Cloud.sceneHome.get(id) == homeId) {
                Cloud.scenes.put(id, all.remove(id));
            }
        }
        Cloud.scenes.putAll(all);
        Cloud.ok(callback);
    }

    /** The weather kinds the stand-in was given (flag: the app passes false; no effect here). */
    public void getConditionList(boolean flag, ITuyaResultCallback<List<ConditionListBean>> callback) {
        List<ConditionListBean> list = new ArrayList<>();
        for (ConditionListBean bean : Cloud.weather) {
            list.add(Cloud.copy(bean));
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** The city nearest to the place. */
    public void getCityByLatLng(String lon, String lat, ITuyaResultCallback<PlaceFacadeBean> callback) {
        PlaceFacadeBean best = null;
        try {
            double x = Double.parseDouble(lon), y = Double.parseDouble(lat);
            for (PlaceFacadeBean city : Cloud.cities) {
                if (best == null || Math.hypot(city.getLon() - x, city.getLat() - y) < Math.hypot(best.getLon() - x, best.getLat() - y)) {
                    best = city;
                }
            }
        } catch (RuntimeException e) {
            best = null;
        }
        answerCity(best, callback);
    }

    public void getCityByCityIndex(long cityId, ITuyaResultCallback<PlaceFacadeBean> callback) {
        PlaceFacadeBean found = null;
        for (PlaceFacadeBean city : Cloud.cities) {
            if (city.getCityId() == cityId) {
                found = city;
            }
        }
        answerCity(found, callback);
    }

    private static void answerCity(PlaceFacadeBean city, ITuyaResultCallback<PlaceFacadeBean> callback) {
        if (city == null) {
            fail(callback, Cloud.NOT_FOUND);
            return;
        }
        PlaceFacadeBean result = Cloud.copy(city);
        Cloud.post(() -> callback.onSuccess(result));
    }

    public void getCityListByCountryCode(String countryCode, ITuyaResultCallback<List<PlaceFacadeBean>> callback) {
        List<PlaceFacadeBean> list = new ArrayList<>();
        for (PlaceFacadeBean city : Cloud.cities) {
            if (city.getCountryCode().equalsIgnoreCase(String.valueOf(countryCode))) {
                list.add(Cloud.copy(city));
            }
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    /** Data points of the device an automation can watch: those it reports (ro, rw). */
    public void getDeviceConditionOperationList(String devId, ITuyaResultCallback<List<TaskListBean>> callback) {
        operations(devId, "ro", callback);
    }

    /** Data points of the device a scene can set (rw, wr). */
    public void getDeviceTaskOperationList(String devId, ITuyaResultCallback<List<TaskListBean>> callback) {
        operations(devId, "wr", callback);
    }

    private static void operations(String devId, String mode, ITuyaResultCallback<List<TaskListBean>> callback) {
        Device d = Cloud.visible(devId);
        if (d == null) {
            fail(callback, Cloud.NO_DEVICE);
            return;
        }
        List<TaskListBean> list = new ArrayList<>();
        // The list is built from the device's schema here, keeping only bool, enum and value
        // points; the Tuya SDK fetches the operation list from its cloud.
        for (SchemaBean s : d.bean.getSchemaMap().values()) {
            String type = s.getSchemaType();
            if (!(mode.equals(s.getMode()) || "rw".equals(s.getMode()))
                    || !("bool".equals(type) || "enum".equals(type) || "value".equals(type))) {
                continue;
            }
            TaskListBean bean = new TaskListBean();
            bean.setDpId(Long.parseLong(s.getId()));
            bean.setName(s.getName());
            bean.setType(type);
            LinkedHashMap<Object, String> tasks = new LinkedHashMap<>();
            if (type.equals("bool")) {
                tasks.put(true, "On");
                tasks.put(false, "Off");
            } else if (type.equals("enum")) {
                for (String value : SchemaMapper.toEnumSchema(s.getProperty()).getRange()) {
                    tasks.put(value, value);
                }
            } else {
                bean.setValueSchemaBean(SchemaMapper.toValueSchema(s.getProperty()));
            }
            bean.setTasks(tasks);
            list.add(bean);
        }
        Cloud.post(() -> callback.onSuccess(list));
    }

    static <T> void fail(ITuyaResultCallback<T> callback, String[] error) {
        Cloud.post(() -> callback.onError(error[0], error[1]));
    }
}
