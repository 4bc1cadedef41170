/*
 * Carries a snapshot result for the device named by sn, together with a file path; a new instance
 * reports SHOW_SNAP_FAIL with both strings null.
 */
package com.jalvofen.ipc.event;

public class DeviceShowSnapMessageEvent {

    public enum EVENT_TYPE {
        SHOW_SNAP_FAIL,
        SHOW_SNAP_SUCCESS

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.SHOW_SNAP_FAIL;
    private String sn;
    /**
     * This field is read and written only through getCoverPath and setCoverPath.
     */
    private String path;

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCoverPath() {
        return path;
    }

    public void setCoverPath(String path) {
        this.path = path;
    }
}
