/*
 * Stores online time that has not been uploaded, in milliseconds, as a long under a key built from
 * the app id and uid. A pair never written reads as 0. Like DataManager, it needs SdkCore's
 * application to be set first.
 */
package com.obbedex.services.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.SdkCore;
import com.obbedex.services.util.ParamUtil;

/**
 * Online time not uploaded yet, in ms, kept per app and user.
 */
public enum OnlineTimeStore {
    INSTANCE;

    private SharedPreferences prefs() {
        return SdkCore.getApplication().getSharedPreferences("mumu_online_time", Context.MODE_PRIVATE);
    }

    public long getOnlineTime(String appId, String uid) {
        return prefs().getLong(ParamUtil.combine(appId, uid), 0L);
    }

    public void setOnlineTime(String appId, String uid, long time) {
        prefs().edit().putLong(ParamUtil.combine(appId, uid), time).apply();
    }
}
