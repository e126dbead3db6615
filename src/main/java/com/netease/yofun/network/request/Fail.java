/*
 * Receives a Post's nonzero reply code and message, or -1 with the exception text on a network
 * error.
 */
package com.netease.yofun.network.request;

public interface Fail {
    void onFail(int code, String msg);
}
