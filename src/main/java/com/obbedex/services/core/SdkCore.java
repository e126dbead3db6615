/*
 * Process-wide holder. MuMuApi.init sets the Application, and the preference stores read it, so
 * they can be used only after init. The single CoreHandler lives as long as the process.
 */
package com.obbedex.services.core;

import android.app.Application;

/**
 * Holds the application the SDK was started in and the core handler.
 */
public class SdkCore {

    private static final SdkCore INSTANCE = new SdkCore();
    /**
     * Stays null until setApplication is called.
     */
    private static Application application;

    private final CoreHandler handler = new CoreHandler();

    public static SdkCore getInstance() {
        return INSTANCE;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public CoreHandler getHandler() {
        return handler;
    }
}
