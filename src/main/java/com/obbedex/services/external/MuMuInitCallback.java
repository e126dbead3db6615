/*
 * Receives the result of MuMuApi.init: onFailed when no app id is configured, onSuccess otherwise.
 */
package com.obbedex.services.external;

public interface MuMuInitCallback {
    void onSuccess();
    void onFailed();
}
