/*
 * Receives every login result that CoreHandler delivers, at most once per arming.
 */
package com.obbedex.services.external;

public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo info);
}
