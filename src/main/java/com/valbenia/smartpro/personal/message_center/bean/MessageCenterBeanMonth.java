/*
 * Date section entry holding the time that starts a day; it leaves messageBean null, which is why
 * ToolsMessageCenter skips it.
 */
package com.valbenia.smartpro.personal.message_center.bean;

import java.util.Date;

/**
 * 数据传递过程 记得下面2个文件
 * com.valbenia.smartpro.personal.message_center.lib.ToolsMessageCenter
 * com.valbenia.smartpro.personal.message_center.adapter.AdapterMessageCenterSingleDeviceAlarm
 */

public class MessageCenterBeanMonth extends MessageCenterBean {
    public Date date;

    public MessageCenterBeanMonth(Date date) {
        this.date = date;
    }
}
