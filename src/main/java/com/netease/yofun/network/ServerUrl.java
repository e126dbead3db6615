/*
 * Appends fixed paths to NetworkClient's base URL, read anew on each call. A base "X" gives
 * "X/hub/init", so a trailing slash in the base would produce a double slash.
 */
package com.netease.yofun.network;

/**
 * Hub server endpoints under NetworkClient's base URL.
 */
public final class ServerUrl {

    private ServerUrl() {
    }

    public static String getInitUrl() {
        return NetworkClient.getInstance().getBaseUrl() + "/hub/init";
    }

    public static String getLoginVerifyUrl() {
        return NetworkClient.getInstance().getBaseUrl() + "/hub/login/verify";
    }

    public static String getCreateOrderUrl() {
        return NetworkClient.getInstance().getBaseUrl() + "/hub/order/create";
    }
}
