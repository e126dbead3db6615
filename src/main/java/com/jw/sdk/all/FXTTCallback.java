package com.jw.sdk.all;

/**
 * Receives the button choice from FXTTAlertDialog; true comes from its ok button.
 */
public interface FXTTCallback {
    void onResult(boolean agree);
}
