/*
 * deliver routes an answer by its code: 0 goes to onSuccess and any other code to onFailure.
 * onFailure passes on to onError, whose default only logs. So a subclass overriding onFailure
 * replaces that logging.
 */
package com.obbedex.services.util;

import android.app.Activity;

/**
 * Answer of an ApiClient request, given on the UI thread; nothing is answered once the activity
 * is finishing. onFailure and onError are the same answer under two names.
 */
public abstract class ApiCallback<T> {

    /**
     * May be null, as MuMuCaptchaButton passes it; then answers are always delivered, with no
     * finishing check.
     */
    private final Activity activity;

    public ApiCallback(Activity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(T data);

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
        LogUtil.error("request failed: " + code + " " + message);
    }

    public void deliver(int code, String message, T data) {
        // Drops the answer entirely while the activity is finishing, so neither onSuccess nor
        // onFailure touches a closing screen.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        if (code == 0) {
            onSuccess(data);
        } else {
            onFailure(code, message);
        }
    }
}
