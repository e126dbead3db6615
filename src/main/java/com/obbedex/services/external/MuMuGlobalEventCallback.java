/*
 * Tells the game when the SDK logs out, whether through MuMuApi.logout or an expired heartbeat.
 */
package com.obbedex.services.external;

public interface MuMuGlobalEventCallback {
    void onLogout();
}
