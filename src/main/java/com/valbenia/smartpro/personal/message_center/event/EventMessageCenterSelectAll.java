/*
 * Event carrying the requested select-all state for message-center lists.
 */
package com.valbenia.smartpro.personal.message_center.event;

public class EventMessageCenterSelectAll {

    public boolean checked;

    public EventMessageCenterSelectAll(boolean checked) {
        this.checked = checked;
    }

}
