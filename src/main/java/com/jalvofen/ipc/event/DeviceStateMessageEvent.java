/*
 * Carries a state change for the device named by sn: offline, unbind, upgrade, reboot or rename. A
 * new instance reports DEVICE_OFFLINE_ACTION with sn null.
 */
package com.jalvofen.ipc.event;

public class DeviceStateMessageEvent {

    public enum EVENT_TYPE {
        DEVICE_OFFLINE_ACTION,
        DEVICE_UNBIND_ACTION,
        DEVICE_UPGRADE_ACTION,
        DEVICE_REBOOT_ACTION,
        DEVICE_NAME_MODIFIED,
    }

    private EVENT_TYPE mEventType = EVENT_TYPE.DEVICE_OFFLINE_ACTION;
    private String sn = null;
    /**
     * Stays null unless setNewName is called; nothing here ties it to the event type.
     */
    private String newName;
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

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }
}
