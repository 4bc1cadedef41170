/*
 * Carries a record start or stop signal, RECORD_STOP_ING by default, plus an isLand flag that
 * defaults to false and is set separately.
 */
package com.jalvofen.ipc.event;

public class MediaRecordControlMessageEvent {

    public enum EVENT_TYPE {
        RECORD_START_ING,
        RECORD_STOP_ING,

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.RECORD_STOP_ING;
    private boolean isLand = false;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }

    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean land) {
        isLand = land;
    }
}
