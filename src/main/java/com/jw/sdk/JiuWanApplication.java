/*
 * Application subclass that hands both lifecycle hooks to the external Api singleton, attach first
 * and then create, each after the superclass call.
 */
package com.jw.sdk;

import android.app.Application;
import android.content.Context;

import com.netease.yofun.external.Api;

public class JiuWanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Api.getInstance().applicationCreate(this);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Api.getInstance().applicationAttach(this);
    }
}
