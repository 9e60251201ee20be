package com.valbenia.smartpro.base.bean;

/**
 * An EventBus event: eventType says what happened, message carries its data (a WifiAlarmEvent
 * or a BleAlarmEvent).
 */
public class MessageEvent {
    private int eventType;
    private Object message;

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
