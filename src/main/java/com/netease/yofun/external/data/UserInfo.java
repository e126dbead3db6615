/*
 * Holds a channel login's uid, token and nickname. AuthGate.verifyLogin sends the uid and token to
 * the hub server; the nickname has a setter but no getter.
 */
package com.netease.yofun.external.data;

public class UserInfo {
    private String uid;
    private String token;
    private String nickName;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
