/*
 * Wraps an SDK message as an alarm entry; the adapter chooses the alarm row layout purely from
 * this subclass.
 */
package com.valbenia.smartpro.personal.message_center.bean;

import com.tuya.smart.sdk.bean.message.MessageBean;

/**
 * 数据传递过程 记得下面2个文件
 * com.valbenia.smartpro.personal.message_center.lib.ToolsMessageCenter
 * com.valbenia.smartpro.personal.message_center.adapter.AdapterMessageCenterSingleDeviceAlarm
 */

public class MessageCenterBeanAlarm extends MessageCenterBean {

    public MessageCenterBeanAlarm(MessageBean messageBean) {
        this.messageBean = messageBean;
    }

}
