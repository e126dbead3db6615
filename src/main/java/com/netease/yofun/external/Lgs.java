/*
 * Writes hub log lines under the tag yofun, joining all of a call's arguments with single spaces.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * Hub log: d and v are written only in debug mode, e always.
 */
public final class Lgs {

    private static final String TAG = "yofun";
    /**
     * Off by default and shared across the process; setDebug switches d and v on or off for every
     * caller.
     */
    private static boolean debug = false;

    private Lgs() {
    }

    public static void setDebug(boolean open) {
        debug = open;
    }

    public static void d(Object... args) {
        if (debug) {
            Log.d(TAG, join(args));
        }
    }

    public static void v(Object... args) {
        if (debug) {
            Log.v(TAG, join(args));
        }
    }

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    /**
     * Each argument goes through StringBuilder.append, so null prints as "null"; d("pay", 0) logs
     * "pay 0".
     */
    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
