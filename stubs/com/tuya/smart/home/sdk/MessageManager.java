/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.home.sdk;

import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.home.sdk.Cloud.Message;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.message.MessageBean;
import com.tuya.smart.sdk.bean.message.MessageListBean;
import com.tuya.smart.sdk.bean.message.MessageType;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's messages, newest first; a message listed once is read from then on. */
public class MessageManager {
    public void getMessageListByMsgType(int offset, int limit, MessageType type, ITuyaDataCallback<MessageListBean> callback) {
        list(offset, limit, type, null, callback);
    }

    /** Only the messages about device srcId. */
    public void getMessageListByMsgSrcId(int offset, int limit, MessageType type, String srcId,
                                         ITuyaDataCallback<MessageListBean> callback) {
        list(offset, limit, type, srcId, callback);
    }

    /**
     * Unlike the Tuya SDK, which fetches messages from its cloud, this stub filters and pages the
     * in-process Cloud.messages list and marks every message on the returned page read.
     */
    private static void list(int offset, int limit, MessageType type, String srcId, ITuyaDataCallback<MessageListBean> callback) {
        if (Cloud.me() == null) {
            Cloud.post(() -> callback.onError(Cloud.NOT_LOGGED_IN[0], Cloud.NOT_LOGGED_IN[1]));
            return;
        }
        List<Message> matching = new ArrayList<>();
        List<Message> box = Cloud.messages.get(Cloud.currentUid);
        if (box != null) {
            for (Message m : box) {
                if (m.type == type && (srcId == null || srcId.equals(m.bean.getMsgSrcId()))) {
                    matching.add(m);
                }
            }
        }
        List<MessageBean> page = new ArrayList<>();
        for (int i = Math.max(0, offset); i < matching.size() && page.size() < limit; i++) {
            page.add(Cloud.copy(matching.get(i).bean));
            matching.get(i).bean.setHasNotRead(false);
        }
        MessageListBean result = new MessageListBean();
        result.setTotalCount(matching.size());
        result.setDatas(page);
        Cloud.post(() -> callback.onSuccess(result));
    }

    public void deleteMessages(List<String> ids, IBooleanCallback callback) {
        List<Message> box = Cloud.messages.get(Cloud.currentUid);
        if (box != null) {
            box.removeIf(m -> ids.contains(m.bean.getId()));
        }
        Cloud.post(() -> callback.onSuccess());
    }
}
