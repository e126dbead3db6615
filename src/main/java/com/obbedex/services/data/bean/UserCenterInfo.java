/*
 * Holds the mobile that DataManager copies from a saved account; the value may be null.
 */
package com.obbedex.services.data.bean;

public class UserCenterInfo {
    private final String mobile;

    public UserCenterInfo(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }
}
