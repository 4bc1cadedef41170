/*
 * Mutable holder for thirteen string values, one per named service operation such as device
 * binding, sharing, event upload and file upload. Each value has one getter and one setter, none
 * of which validates anything. toString prints all thirteen.
 */
package com.galvarix.galvarix_api.bean;

public class IndexData {
    /**
     * Every field starts null and stays null until its setter is called.
     */
    private String queryCustomerInfoUrl;
    private String uploadFileUrl;
    private String updDeviceNameUrl;
    private String bindingDeviceUrl;
    private String unbindDeviceUrl;
    /**
     * Because this field name itself begins with get, its accessors become getGetBindingDevicesUrl
     * and setGetBindingDevicesUrl, and the bean property name is getBindingDevicesUrl.
     */
    private String getBindingDevicesUrl;
    /**
     * Only some names carry a Url suffix; accessor names follow the field names exactly, so the
     * getter here is getShareDevice.
     */
    private String shareDevice;
    private String getBluetoothEvents;
    private String unShareDevice;
    private String uploadDeviceEvent;
    private String getDeviceEvents;
    private String checkBindingToken;

    public String getBindingDeviceUrl() {
        return bindingDeviceUrl;
    }

    public String getCheckBindingToken() {
        return checkBindingToken;
    }
    /**
     * Reads a field that is declared just below; Java lets methods use fields declared later in
     * the class, so this order has no effect.
     */
    public String getDeleteDeviceEventsUrl() {
        return deleteDeviceEventsUrl;
    }

    /**
     * Though declared after some getters, it is still a plain field that starts null like the
     * others.
     */
    private String deleteDeviceEventsUrl;

    public String getGetBindingDevicesUrl() {
        return getBindingDevicesUrl;
    }

    public String getGetBluetoothEvents() {
        return getBluetoothEvents;
    }

    public String getGetDeviceEvents() {
        return getDeviceEvents;
    }

    public String getQueryCustomerInfoUrl() {
        return queryCustomerInfoUrl;
    }

    public String getShareDevice() {
        return shareDevice;
    }

    public String getUnShareDevice() {
        return unShareDevice;
    }

    public String getUnbindDeviceUrl() {
        return unbindDeviceUrl;
    }

    public String getUpdDeviceNameUrl() {
        return updDeviceNameUrl;
    }

    public String getUploadDeviceEvent() {
        return uploadDeviceEvent;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setBindingDeviceUrl(String bindingDeviceUrl) {
        this.bindingDeviceUrl = bindingDeviceUrl;
    }

    public void setCheckBindingToken(String checkBindingToken) {
        this.checkBindingToken = checkBindingToken;
    }

    public void setDeleteDeviceEventsUrl(String deleteDeviceEventsUrl) {
        this.deleteDeviceEventsUrl = deleteDeviceEventsUrl;
    }

    public void setGetBindingDevicesUrl(String getBindingDevicesUrl) {
        this.getBindingDevicesUrl = getBindingDevicesUrl;
    }

    public void setGetBluetoothEvents(String getBluetoothEvents) {
        this.getBluetoothEvents = getBluetoothEvents;
    }

    public void setGetDeviceEvents(String getDeviceEvents) {
        this.getDeviceEvents = getDeviceEvents;
    }

    public void setQueryCustomerInfoUrl(String queryCustomerInfoUrl) {
        this.queryCustomerInfoUrl = queryCustomerInfoUrl;
    }

    public void setShareDevice(String shareDevice) {
        this.shareDevice = shareDevice;
    }

    public void setUnShareDevice(String unShareDevice) {
        this.unShareDevice = unShareDevice;
    }

    public void setUnbindDeviceUrl(String unbindDeviceUrl) {
        this.unbindDeviceUrl = unbindDeviceUrl;
    }

    public void setUpdDeviceNameUrl(String updDeviceNameUrl) {
        this.updDeviceNameUrl = updDeviceNameUrl;
    }

    public void setUploadDeviceEvent(String uploadDeviceEvent) {
        this.uploadDeviceEvent = uploadDeviceEvent;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    /**
     * Lists each field as name='value' in declaration order, with deleteDeviceEventsUrl last
     * because it is declared last.
     */
    @Override
    public String toString() {
        // An unset field prints as 'null' inside the quotes, so it cannot be told apart from the
        // literal string "null".
        return "IndexData{" +
                "queryCustomerInfoUrl='" + queryCustomerInfoUrl + '\'' +
                ", uploadFileUrl='" + uploadFileUrl + '\'' +
                ", updDeviceNameUrl='" + updDeviceNameUrl + '\'' +
                ", bindingDeviceUrl='" + bindingDeviceUrl + '\'' +
                ", unbindDeviceUrl='" + unbindDeviceUrl + '\'' +
                ", getBindingDevicesUrl='" + getBindingDevicesUrl + '\'' +
                ", shareDevice='" + shareDevice + '\'' +
                ", getBluetoothEvents='" + getBluetoothEvents + '\'' +
                ", unShareDevice='" + unShareDevice + '\'' +
                ", uploadDeviceEvent='" + uploadDeviceEvent + '\'' +
                ", getDeviceEvents='" + getDeviceEvents + '\'' +
                ", checkBindingToken='" + checkBindingToken + '\'' +
                ", deleteDeviceEventsUrl='" + deleteDeviceEventsUrl + '\'' +
                '}';
    }
}
