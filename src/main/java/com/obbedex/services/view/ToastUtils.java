/*
 * Passes each overload to the matching Toaster.show: a resource id, a text, or a context with a
 * text.
 */
package com.obbedex.services.view;

import android.content.Context;

/**
 * Another name for Toaster.
 */
public class ToastUtils {

    public static void show(int resId) {
        Toaster.show(resId);
    }

    public static void show(String message) {
        Toaster.show(message);
    }

    public static void show(Context context, String message) {
        Toaster.show(context, message);
    }
}
