/*
 * Returns the same SdkCore singleton under another name.
 */
package com.obbedex.services.core;

/**
 * Another name for SdkCore.
 */
public class CoreManager {

    public static SdkCore getInstance() {
        return SdkCore.getInstance();
    }
}
