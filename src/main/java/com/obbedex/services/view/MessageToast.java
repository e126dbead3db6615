/*
 * Shows a short toast with the given text through Toaster, which uses the application context.
 */
package com.obbedex.services.view;

/**
 * Another name for Toaster.
 */
public class MessageToast {

    public static void show(String message) {
        Toaster.show(message);
    }
}
