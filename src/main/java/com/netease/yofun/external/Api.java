/*
 * Builds the HubFacade once when the class loads; every getInstance call returns that same object
 * and its state.
 */
package com.netease.yofun.external;

import com.netease.yofun.hub.HubFacade;

/**
 * Entry point of the hub: the one HubFacade of the process.
 */
public final class Api {

    private static final HubApi INSTANCE = new HubFacade();

    private Api() {
    }

    public static HubApi getInstance() {
        return INSTANCE;
    }
}
