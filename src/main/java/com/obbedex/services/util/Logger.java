/*
 * Short form of LogUtil.debug, so d writes only in debug mode.
 */
package com.obbedex.services.util;

public class Logger {

    public static void d(String msg) {
        LogUtil.debug(msg);
    }
}
