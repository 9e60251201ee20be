/*
 * Wraps an SDK message as a bulletin entry; it adds no fields, so only its class sets it apart
 * from the other entry types.
 */
package com.valbenia.smartpro.personal.message_center.bean;

import com.tuya.smart.sdk.bean.message.MessageBean;

/**
 * 数据传递过程 记得下面2个文件
 * com.valbenia.smartpro.personal.message_center.lib.ToolsMessageCenter
 * com.valbenia.smartpro.personal.message_center.adapter.AdapterMessageCenterSingleDeviceAlarm
 */

public class MessageCenterBeanBulletin extends MessageCenterBean {

    public MessageCenterBeanBulletin(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

}
