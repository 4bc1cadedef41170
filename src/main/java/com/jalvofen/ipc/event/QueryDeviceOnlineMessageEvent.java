/*
 * Carries the result of a device query for mQuerySN; a new instance reports QUERY_DEVICE_BEAN_FAIL
 * with a null serial until both are set.
 */
package com.jalvofen.ipc.event;

public class QueryDeviceOnlineMessageEvent {

    public enum EVENT_TYPE {
        QUERY_DEVICE_BEAN_FAIL,
        QUERY_DEVICE_BEAN

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.QUERY_DEVICE_BEAN_FAIL;
    private String mQuerySN;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }

    public String getQuerySN() {
        return mQuerySN;
    }

    public void setQuerySN(String querySN) {
        mQuerySN = querySN;
    }
}
