/*
 * Carries a stream start or stop signal; a new instance reports MEDIA_STREAM_START until
 * setEventType changes it.
 */
package com.jalvofen.ipc.event;

public class MediaStreamPauseMessageEvent {

    public enum EVENT_TYPE {
        MEDIA_STREAM_START,
        MEDIA_STREAM_STOP
    }

    private EVENT_TYPE mEventType = EVENT_TYPE.MEDIA_STREAM_START;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
