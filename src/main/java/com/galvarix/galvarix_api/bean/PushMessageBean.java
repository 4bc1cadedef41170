/*
 * Holds one page of device events from a message query: a page number, a page size, an integer
 * result, a description and the deviceEvents list. Each setter stores its argument as given.
 */
package com.galvarix.galvarix_api.bean;

import java.util.List;

public class PushMessageBean {

    private String description;
    private int page;
    private int pageSize;
    private int result;
    /**
     * deviceEvents is null until set, and setDeviceEvents keeps the caller's list reference, so
     * later changes to that list show through getDeviceEvents.
     */
    private List<PushMessageEvents> deviceEvents;

    public String getDescription() {
        return description;
    }

    public List<PushMessageEvents> getDeviceEvents() {
        return deviceEvents;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getResult() {
        return result;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceEvents(List<PushMessageEvents> deviceEvents) {
        this.deviceEvents = deviceEvents;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResult(int result) {
        this.result = result;
    }

}
