/*
 * Carries the outcome of closing media; a new instance reports CLOSE_MEDIA_FAIL until setEventType
 * marks success.
 */
package com.jalvofen.ipc.event;

public class CloseMediaMessageEvent {

    public enum EVENT_TYPE {
        CLOSE_MEDIA_FAIL,
        CLOSE_MEDIA_SUCCESS
    }

    private EVENT_TYPE mEventType = EVENT_TYPE.CLOSE_MEDIA_FAIL;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
