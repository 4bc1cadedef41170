/*
 * Carries the outcome of a file delete; a new instance reports DELETE_FILE_FAIL until setEventType
 * marks success.
 */
package com.jalvofen.ipc.event;

public class DeleteFileMessageEvent {

    public enum EVENT_TYPE {
        DELETE_FILE_FAIL,
        DELETE_FILE_SUCCESS
    }

    private EVENT_TYPE mEventType = EVENT_TYPE.DELETE_FILE_FAIL;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
