/*
 * One card of the device list: the server's DevicesBean with the list's item type (1 small card,
 * 2 large card) and the grid span it takes.
 */
package com.jalvofen.ipc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galvarix.galvarix_api.bean.DevicesBean;

public class DeviceItemBean implements MultiItemEntity {

    private DevicesBean devicesBean;
    private int itemType;
    private int spanSize;

    public DevicesBean getDevicesBean() {
        return devicesBean;
    }

    public void setDevicesBean(DevicesBean devicesBean) {
        this.devicesBean = devicesBean;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
    }
}
