/*
 * A saved account as DataManager stores it. uid, token and username are fixed. mobile and the
 * login flag can change, and a change is stored only through DataManager.updateLoginInfo.
 */
package com.obbedex.services.data.bean;

/**
 * A saved account: its session token and whether it is still logged in.
 */
public class LoginInfo {
    private final String uid;
    private final String token;
    private final String username;
    private String mobile;
    /**
     * MuMuApi.logout sets this to false, which makes the next MuMuApi.login open the login screen
     * instead of signing in by token.
     */
    private boolean login;

    public LoginInfo(String uid, String token, String username, String mobile, boolean login) {
        this.uid = uid;
        this.token = token;
        this.username = username;
        this.mobile = mobile;
        this.login = login;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
