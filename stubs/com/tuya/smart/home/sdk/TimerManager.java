/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.sdk.api.IGetTimerWithTaskCallback;
import com.tuya.smart.sdk.api.IResultStatusCallback;
import com.tuya.smart.sdk.bean.Timer;
import com.tuya.smart.sdk.bean.TimerTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Timers of a device, kept per task name in the order they were added. The stand-in keeps them
 * and their on/off state; it does not fire them.
 */
public class TimerManager {
    /**
     * Unlike the Tuya SDK, which keeps timers in its cloud, this stub keeps them in the in-process
     * Cloud.timers map under the key devId + "/" + taskName, for example "abc/alarm".
     */
    private static List<Timer> timers(String taskName, String devId, boolean create) {
        String key = devId + "/" + taskName;
        List<Timer> list = Cloud.timers.get(key);
        if (list == null && create) {
            Cloud.timers.put(key, list = new ArrayList<>());
        }
        return list;
    }

    private static boolean failed(String devId, IResultStatusCallback callback) {
        Device d = Cloud.visible(devId);
        if (d == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_DEVICE[0], Cloud.NO_DEVICE[1]));
        }
        return d == null;
    }

    private static Timer find(String taskName, String devId, String timerId) {
        List<Timer> list = timers(taskName, devId, false);
        if (list != null) {
            for (Timer t : list) {
                if (t.getTimerId().equals(timerId)) {
                    return t;
                }
            }
        }
        return null;
    }

    public void getTimerWithTask(String taskName, String devId, IGetTimerWithTaskCallback callback) {
        if (Cloud.visible(devId) == null) {
            Cloud.post(() -> callback.onError(Cloud.NO_DEVICE[0], Cloud.NO_DEVICE[1]));
            return;
        }
        TimerTask task = new TimerTask();
        task.setTaskName(taskName);
        List<Timer> list = new ArrayList<>();
        List<Timer> kept = timers(taskName, devId, false);
        if (kept != null) {
            for (Timer t : kept) {
                list.add(Cloud.copy(t));
            }
        }
        task.setTimerList(list);
        Cloud.post(() -> callback.onSuccess(task));
    }

    /** A timer that is on, without a remark. */
    public void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time,
                                 IResultStatusCallback callback) {
        addTimerWithTask(taskName, devId, loops, dps, time, true, "", callback);
    }

    /** time "HH:mm", loops a 7-digit week mask ("0000000" once), dps what it sets. */
    public void addTimerWithTask(String taskName, String devId, String loops, Map<String, Object> dps, String time,
                                 boolean isOpen, String remark, IResultStatusCallback callback) {
        if (failed(devId, callback)) {
            return;
        }
        Timer t = new Timer();
        t.setTimerId(String.valueOf(Cloud.newId()));
        t.setLoops(loops);
        t.setValue(JSON.toJSONString(dps));
        t.setTime(time);
        t.setStatus(isOpen ? 1 : 0);
        t.setRemark(remark);
        timers(taskName, devId, true).add(t);
        Cloud.post(() -> callback.onSuccess());
    }

    public void removeTimerWithTask(String taskName, String devId, String timerId, IResultStatusCallback callback) {
        if (failed(devId, callback)) {
            return;
        }
        Timer t = find(taskName, devId, timerId);
        if (t == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_FOUND[0], Cloud.NOT_FOUND[1]));
            return;
        }
        timers(taskName, devId, false).remove(t);
        Cloud.post(() -> callback.onSuccess());
    }

    public void updateTimerStatusWithTask(String taskName, String devId, String timerId, boolean isOpen,
                                          IResultStatusCallback callback) {
        if (failed(devId, callback)) {
            return;
        }
        Timer t = find(taskName, devId, timerId);
        if (t == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_FOUND[0], Cloud.NOT_FOUND[1]));
            return;
        }
        t.setStatus(isOpen ? 1 : 0);
        Cloud.post(() -> callback.onSuccess());
    }
}
