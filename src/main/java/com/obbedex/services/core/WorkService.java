/*
 * Hands onlineTime straight to DefendManager.uploadOnlineTime; neither the activity nor the flag
 * is read.
 */
package com.obbedex.services.core;

import android.app.Activity;

import com.obbedex.services.defend.DefendManager;

/**
 * Uploads the online time that the defend manager has kept.
 */
public class WorkService {

    public static void start(Activity activity, long onlineTime, boolean logoutAfterNotice) {
        DefendManager.INSTANCE.uploadOnlineTime(onlineTime);
    }
}
