/*
 * Reads the hub's settings from string resources that are looked up by name at run time, and keeps
 * one device id per install. The id is made on first use: memory first, then the yofun_hub
 * preferences, otherwise a new random UUID that is then saved. getDefaultHeaders bundles the app
 * id and device id for requests. Every method needs Api's Application to be available.
 */
package com.netease.yofun.common;

import android.app.Application;
import android.content.SharedPreferences;

import com.netease.yofun.external.Api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The hub's settings (string resources yofun_app_id, yofun_app_key and yofun_base_url) and the
 * device id, made once and kept in preferences.
 */
public final class CommonParams {

    private static String deviceId;

    private CommonParams() {
    }

    public static String getAppId() {
        return setting("yofun_app_id");
    }

    public static String getAppKey() {
        return setting("yofun_app_key");
    }

    public static String getBaseUrl() {
        return setting("yofun_base_url");
    }

    /**
     * Synchronized so that two first calls cannot each make and save a different UUID.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences sp = Api.getInstance().getApplication()
                    .getSharedPreferences("yofun_hub", Application.MODE_PRIVATE);
            deviceId = sp.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // apply writes asynchronously; the in-memory copy already answers later calls.
                sp.edit().putString("device_id", deviceId).apply();
            }
        }
        return deviceId;
    }

    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Param-appid", getAppId());
        headers.put("X-Param-deviceid", getDeviceId());
        return headers;
    }

    private static String setting(String name) {
        Application app = Api.getInstance().getApplication();
        // A missing resource gives identifier 0, and getString(0) then throws
        // Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }
}
