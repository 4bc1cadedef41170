/*
 * Generic envelope that pairs an int result, a description and a record id with a typed payload T;
 * each value is set and read through plain accessors with no checks.
 */
package com.galvarix.galvarix_api.bean;

public class BaseData<T> {

    private String description;
    private String recordId;
    /**
     * This is a primitive int, so an envelope whose result was never set reads 0, not null.
     */
    private int result;
    private T resultObj;

    public String getDescription() {
        return description;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getResult() {
        return result;
    }

    public T getResultObj() {
        return resultObj;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setResultObj(T resultObj) {
        this.resultObj = resultObj;
    }
}
