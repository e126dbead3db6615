/*
 * Shows short toasts. The id and text forms use the application from SdkCore, so callers need no
 * context, and an id is turned into its string first.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.widget.Toast;

import com.obbedex.services.core.SdkCore;

public class Toaster {

    public static void show(int resId) {
        show(SdkCore.getApplication().getString(resId));
    }

    public static void show(String message) {
        show(SdkCore.getApplication(), message);
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
