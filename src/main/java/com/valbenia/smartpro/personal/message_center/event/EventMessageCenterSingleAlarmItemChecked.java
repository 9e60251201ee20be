/*
 * Same content as EventMessageCenterItemChecked, but as a separate event type, so subscribers can
 * handle the two kinds of check apart.
 */
package com.valbenia.smartpro.personal.message_center.event;

import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;

public class EventMessageCenterSingleAlarmItemChecked {

    public MessageCenterBean messageCenterBean;
    public boolean checked;

    public EventMessageCenterSingleAlarmItemChecked(MessageCenterBean messageCenterBean, boolean checked) {
        this.messageCenterBean = messageCenterBean;
        this.checked = checked;
    }

}
