/*
 * Holds a share-list response: a return code, a description, an integer status and a list of
 * ShareBean entries.
 */
package com.galvarix.galvarix_api.bean;

import java.util.List;

public class ShareDevice{
    /**
     * returnCode starts as an empty string rather than null, so getReturnCode returns null only
     * after null is set explicitly.
     */
    private String returnCode="";
    private String description;
    private int status;
    private List<ShareBean> shareDevicesList;

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * getShares and setShares name the property shares while the field is shareDevicesList, and
     * the list reference is returned and stored without a copy.
     */
    public List<ShareBean> getShares() {
        return shareDevicesList;
    }

    public void setShares(List<ShareBean> shareDevicesList) {
        this.shareDevicesList = shareDevicesList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
