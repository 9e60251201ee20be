/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.home.sdk.Cloud.Device;
import com.tuya.smart.home.sdk.Cloud.FeedbackThread;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.feedback.FeedbackBean;
import com.tuya.smart.sdk.bean.feedback.FeedbackMsgBean;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeBean;
import com.tuya.smart.sdk.bean.feedback.FeedbackTypeRespBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's feedback: one thread per subject (hdId, hdType); hdType 2 is one of the
 * user's devices (hdId its devId), 0 the app (hdId "app").
 */
public class Feedback {
    public Manager getFeedbackManager() {
        return new Manager();
    }

    public Messages getFeedbackMsg(String hdId, int hdType) {
        return new Messages(hdId, hdType);
    }

    private static Map<String, FeedbackThread> threads() {
        Map<String, FeedbackThread> map = Cloud.feedback.get(Cloud.currentUid);
        if (map == null && Cloud.currentUid != null) {
            Cloud.feedback.put(Cloud.currentUid, map = new LinkedHashMap<>());
        }
        return map;
    }

    private static <T> boolean loggedOut(ITuyaDataCallback<T> callback) {
        if (Cloud.me() == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_LOGGED_IN[0], Cloud.NOT_LOGGED_IN[1]));
        }
        return Cloud.me() == null;
    }

    public static class Manager {
        /** The threads, each with its last message. */
        public void getFeedbackList(ITuyaDataCallback<List<FeedbackBean>> callback) {
            if (loggedOut(callback)) {
                return;
            }
            List<FeedbackBean> list = new ArrayList<>();
            for (FeedbackThread t : threads().values()) {
                FeedbackMsgBean last = t.msgs.get(t.msgs.size() - 1);
                FeedbackBean bean = new FeedbackBean();
                bean.setHdId(t.hdId);
                bean.setHdType(t.hdType);
                bean.setTitle(t.title);
                bean.setContent(last.getContent());
                bean.setCtime(last.getCtime());
                list.add(bean);
            }
            Cloud.post(() -> callback.onSuccess(list));
        }

        /** What feedback can be about: group "device" (the user's devices) and group "other" (the app). */
        public void getFeedbackType(ITuyaDataCallback<List<FeedbackTypeRespBean>> callback) {
            if (loggedOut(callback)) {
                return;
            }
            List<FeedbackTypeBean> devices = new ArrayList<>();
            for (Device d : Cloud.devices.values()) {
                if (Cloud.visible(d.bean.getDevId()) != null) {
                    devices.add(subject(d.bean.getDevId(), 2, d.bean.getName()));
                }
            }
            List<FeedbackTypeBean> other = new ArrayList<>();
            other.add(subject("app", 0, "App"));
            List<FeedbackTypeRespBean> list = new ArrayList<>();
            if (!devices.isEmpty()) {
                list.add(group("device", devices));
            }
            list.add(group("other", other));
            Cloud.post(() -> callback.onSuccess(list));
        }

        /** Adds a message to the thread of (hdId, hdType), opening it if new. */
        public void addFeedback(String message, String contact, String hdId, int hdType, ITuyaDataCallback<FeedbackMsgBean> callback) {
            if (loggedOut(callback)) {
                return;
            }
            // Threads are held in memory for each signed-in uid under the key "hdType/hdId", such
            // as "2/abc" for device abc. Unlike the Tuya SDK, they are not kept on Tuya's feedback
            // service.
            String key = hdType + "/" + hdId;
            FeedbackThread t = threads().get(key);
            if (t == null) {
                t = new FeedbackThread();
                t.hdId = hdId;
                t.hdType = hdType;
                Device d = hdId == null ? null : Cloud.devices.get(hdId);
                t.title = hdType == 2 && d != null ? d.bean.getName() : "App";
                threads().put(key, t);
            }
            FeedbackMsgBean msg = new FeedbackMsgBean();
            msg.setHdId(hdId);
            msg.setHdType(hdType);
            msg.setContent(message);
            msg.setContact(contact);
            msg.setCtime(System.currentTimeMillis() / 1000);
            t.msgs.add(msg);
            FeedbackMsgBean result = Cloud.copy(msg);
            Cloud.post(() -> callback.onSuccess(result));
        }

        private static FeedbackTypeBean subject(String hdId, int hdType, String title) {
            FeedbackTypeBean bean = new FeedbackTypeBean();
            bean.setHdId(hdId);
            bean.setHdType(hdType);
            bean.setTitle(title);
            return bean;
        }

        private static FeedbackTypeRespBean group(String type, List<FeedbackTypeBean> list) {
            FeedbackTypeRespBean bean = new FeedbackTypeRespBean();
            bean.setType(type);
            bean.setList(list);
            return bean;
        }
    }

    public static class Messages {
        private final String hdId;
        private final int hdType;

        Messages(String hdId, int hdType) {
            this.hdId = hdId;
            this.hdType = hdType;
        }

        /** The thread's messages, oldest first (empty for a thread not opened yet). */
        public void getMsgList(ITuyaDataCallback<List<FeedbackMsgBean>> callback) {
            if (loggedOut(callback)) {
                return;
            }
            List<FeedbackMsgBean> list = new ArrayList<>();
            FeedbackThread t = threads().get(hdType + "/" + hdId);
            if (t != null) {
                for (FeedbackMsgBean msg : t.msgs) {
                    list.add(Cloud.copy(msg));
                }
            }
            Cloud.post(() -> callback.onSuccess(list));
        }
    }
}
