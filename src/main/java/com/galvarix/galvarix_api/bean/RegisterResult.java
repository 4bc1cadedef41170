/*
 * Holds the two URL strings of a registration response, setPasswordForMKCURL and
 * updateCustomerAccountURL, and each is null until its setter runs.
 */
package com.galvarix.galvarix_api.bean;

/**
 * 注册结果
 */
public class RegisterResult {

    private String setPasswordForMKCURL;
    private String updateCustomerAccountURL;

    public String getSetPasswordForMKCURL() {
        return setPasswordForMKCURL;
    }

    public String getUpdateCustomerAccountURL() {
        return updateCustomerAccountURL;
    }

    /**
     * The doubled "setSet" comes from the property name setPasswordForMKCURL, which itself starts
     * with "set".
     */
    public void setSetPasswordForMKCURL(String setPasswordForMKCURL) {
        this.setPasswordForMKCURL = setPasswordForMKCURL;
    }

    public void setUpdateCustomerAccountURL(String updateCustomerAccountURL) {
        this.updateCustomerAccountURL = updateCustomerAccountURL;
    }
}
