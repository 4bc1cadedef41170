/*
 * Wraps one int code in a getter and a setter; the code reads 0 until it is set.
 */
package com.galvarix.galvarix_api.bean;

public class LoginCode {
    private int loginCode ;

    public int getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(int loginCode) {
        this.loginCode = loginCode;
    }
}
