/*
 * Stand-in for the JiuWan SDK, the host program that loads this channel plug-in; only the
 * members the plug-in calls.
 */
package com.jiuwan.sdk.manager;

import android.util.Log;

/**
 * Receives the plug-in's login and pay results; this stand-in logs each one.
 */
public class ChannelSdkManager {

    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void onChannelLogined(int code, String msg, Object data) {
        Log.i("ChannelSdkManager", "onChannelLogined " + code + " " + msg);
    }

    public void onChannelPay(int code, String msg, Object data) {
        Log.i("ChannelSdkManager", "onChannelPay " + code + " " + msg);
    }
}
