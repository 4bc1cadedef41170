/*
 * Mutable holder for a binding reply: a return code, a description, a status and a list of
 * DevicesBean, each filled by a setter and read back unchanged.
 */
package com.galvarix.galvarix_api.bean;

import java.util.List;

public class BindDevice {
    /**
     * Starts as an empty string rather than null, so getReturnCode returns "" until a value is
     * set, while the other fields start null.
     */
    private String returnCode = "";

    private String description;
    private String status;
    private List<DevicesBean> devices;

    public String getDescription() {
        return description;
    }

    public List<DevicesBean> getDevices() {
        return devices;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public String getStatus() {
        return status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevices(List<DevicesBean> devices) {
        this.devices = devices;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
