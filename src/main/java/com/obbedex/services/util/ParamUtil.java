/*
 * Builds one key out of two strings.
 */
package com.obbedex.services.util;

public class ParamUtil {

    /**
     * Joins two values into one key, e.g. a uid and an app id.
     */
    public static String combine(String first, String second) {
        // Example: combine("12", "7") gives "12_7"; a null part shows up as the text null.
        return first + "_" + second;
    }
}
