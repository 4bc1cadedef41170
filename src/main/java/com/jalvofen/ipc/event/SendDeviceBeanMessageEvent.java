/*
 * Carries a DevicesBean and a result type. The type defaults to SEND_DEVICE_BEAN_FAIL, and the
 * bean is null unless it is passed in or set later.
 */
package com.jalvofen.ipc.event;

import com.galvarix.galvarix_api.bean.DevicesBean;

public class SendDeviceBeanMessageEvent {

    public enum EVENT_TYPE {
        SEND_DEVICE_BEAN_FAIL,
        SEND_DEVICE_BEAN_SUCCESS

    }

    private EVENT_TYPE mEventType = EVENT_TYPE.SEND_DEVICE_BEAN_FAIL;
    private DevicesBean mDevicesBean;

    public SendDeviceBeanMessageEvent() {

    }

    /**
     * Passing a bean does not change the type, so the sender must still call setEventType with
     * SEND_DEVICE_BEAN_SUCCESS.
     */
    public SendDeviceBeanMessageEvent(DevicesBean devicesBean) {
        mDevicesBean = devicesBean;
    }

    public EVENT_TYPE getEventType() {
        return mEventType;
    }

    public void setEventType(EVENT_TYPE eventType) {
        mEventType = eventType;
    }

    public DevicesBean getDevicesBean() {
        return mDevicesBean;
    }

    public void setDevicesBean(DevicesBean devicesBean) {
        mDevicesBean = devicesBean;
    }
}
