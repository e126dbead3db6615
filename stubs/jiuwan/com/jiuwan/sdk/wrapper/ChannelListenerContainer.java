/*
 * Stand-in for the JiuWan SDK, the host program that loads this channel plug-in; only the
 * members the plug-in calls.
 */
package com.jiuwan.sdk.wrapper;

import android.util.Log;

/**
 * Receives the plug-in's other results, such as 7 for a logout; this stand-in logs each one.
 */
public class ChannelListenerContainer {

    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, Object data, Object extra) {
        Log.i("ChannelListenerContainer", "onResult " + code);
    }
}
