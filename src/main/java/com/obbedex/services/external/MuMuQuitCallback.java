/*
 * The two outcomes of the quit dialog; exactly one is called per dialog.
 */
package com.obbedex.services.external;

public interface MuMuQuitCallback {
    void onCancel();
    void onConfirm();
}
