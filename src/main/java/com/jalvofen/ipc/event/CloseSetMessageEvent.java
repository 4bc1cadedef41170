/*
 * Carries whether settings are open or closed; a new instance reports SETTING_OPEN until
 * setEventType changes it.
 */
package com.jalvofen.ipc.event;

public class CloseSetMessageEvent {

    public enum EVENT_TYPE {
        SETTING_CLOSE,
        SETTING_OPEN,

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.SETTING_OPEN;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
