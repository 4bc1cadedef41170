/*
 * Carries a record start or stop signal; a new instance reports RECORD_STOP until setEventType
 * changes it.
 */
package com.jalvofen.ipc.event;

public class RecordMessageEvent {

    public enum EVENT_TYPE {
        RECORD_START,
        RECORD_STOP,

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.RECORD_STOP;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
