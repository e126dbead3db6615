/*
 * Writes every line under one tag; info and error always go out, while debug writes only after
 * setDebug(true).
 */
package com.obbedex.services.util;

import android.util.Log;

/**
 * The SDK's log; debug lines are written only in debug mode.
 */
public class LogUtil {

    private static final String TAG = "MuMuSDK";
    /**
     * Static, so one flag holds for every caller; it stays off until setDebug(true).
     */
    private static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
