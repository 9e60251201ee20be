/*
 * Carries an entry and its new check state from ViewMessageCenterItem's check button to EventBus
 * subscribers.
 */
package com.valbenia.smartpro.personal.message_center.event;

import com.valbenia.smartpro.personal.message_center.bean.MessageCenterBean;

public class EventMessageCenterItemChecked {

    public MessageCenterBean messageCenterBean;
    public boolean checked;

    public EventMessageCenterItemChecked(MessageCenterBean messageCenterBean, boolean checked) {
        this.messageCenterBean = messageCenterBean;
        this.checked = checked;
    }

}
