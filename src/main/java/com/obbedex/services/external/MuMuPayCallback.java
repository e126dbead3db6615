/*
 * The pay result code. In MuMuApi.pay, 0 and 1 come from the server's paid flag, and 3 covers a
 * refused limit or a request error.
 */
package com.obbedex.services.external;

public interface MuMuPayCallback {
    /** 0 paid, 1 not paid, 2 cancelled, 3 failed. */
    void onFinished(int code);
}
