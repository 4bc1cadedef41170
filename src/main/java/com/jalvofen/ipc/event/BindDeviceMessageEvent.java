/*
 * Carries the outcome of a device bind; a new instance reports BIND_DEVICE_FAIL until setEventType
 * marks success.
 */
package com.jalvofen.ipc.event;

public class BindDeviceMessageEvent {

    public enum EVENT_TYPE {
        BIND_DEVICE_FAIL,
        BIND_DEVICE_SUCCESS,

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.BIND_DEVICE_FAIL;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }
}
