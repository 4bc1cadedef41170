/*
 * Serializable record of one share entry: apptype, customername, mobile, nickname and userid. All
 * are strings that stay null until set and are stored exactly as given.
 */
package com.galvarix.galvarix_api.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {

    private String apptype;
    private String customername;
    private String mobile;
    private String nickname;
    private String userid;

    public String getApptype() {
        return apptype;
    }

    /**
     * The accessors spell it CustomerName while the field is customername, so accessor-based
     * mapping sees customerName and field-based mapping sees customername.
     */
    public String getCustomerName() {
        return customername;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserid() {
        return userid;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public void setCustomerName(String customername) {
        this.customername = customername;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
