/*
 * Always returns null, whatever Application is passed, so every caller gets no separate plug-in
 * class loader.
 */
package com.netease.yofun.common;

import android.app.Application;

/**
 * Finds the class loader of a channel wrapper shipped as a separate plug-in. This build packs the
 * wrapper in, so there is no such plug-in and the answer is null, which HubFacade reports.
 */
public final class PluginLoader {

    private PluginLoader() {
    }

    public static ClassLoader getClassLoader(Application application) {
        return null;
    }
}
