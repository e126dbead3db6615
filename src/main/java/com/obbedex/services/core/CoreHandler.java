/*
 * Connects a login to the rest of the SDK. prepareLogin keeps the activity and game callback,
 * onLoginSuccess starts protection, the heartbeat and the floating view, and answer delivers a
 * result at most once per arming. reset and onLogout close the session, and the global callback is
 * told only about logout.
 */
package com.obbedex.services.core;

import android.app.Activity;

import com.obbedex.services.defend.DefendManager;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.Heartbeat;
import com.obbedex.services.view.MuMuFloatingManager;

/**
 * Session events of the SDK. The login callback is armed by a login call and answered once.
 */
public class CoreHandler {

    private Activity activity;
    private MuMuLoginCallback loginCallback;
    private boolean armed;
    private MuMuGlobalEventCallback globalEventCallback;

    public void prepareLogin(Activity activity, MuMuLoginCallback callback) {
        this.activity = activity;
        loginCallback = callback;
        // Arms the callback straight away, so the first result after a login call, whether success
        // or failure, reaches the game.
        armed = true;
    }

    public void arm() {
        // Re-arms only when some login call has stored a callback; with none stored, answer stays
        // a no-op.
        armed = loginCallback != null;
    }

    public void setGlobalEventCallback(MuMuGlobalEventCallback callback) {
        globalEventCallback = callback;
    }

    public void onLoginSuccess(MuMuLoginInfo info) {
        DefendManager.INSTANCE.setLoginInfo(info);
        DefendManager.INSTANCE.setChildDefendEnabled(info.isMinor());
        Heartbeat.INSTANCE.start();
        // Uses the activity stored by the last prepareLogin call.
        MuMuFloatingManager.getInstance().show(activity);
        answer(info);
    }

    /**
     * Gives the armed login callback its one answer.
     */
    public void answer(MuMuLoginInfo info) {
        if (armed) {
            // Disarms before calling out, so a second answer made while the game's callback runs
            // is ignored.
            armed = false;
            loginCallback.onEvent(info);
        }
    }

    public void onLogout() {
        if (globalEventCallback != null) {
            globalEventCallback.onLogout();
        }
    }

    /**
     * Ends the current session's anti-addiction timers and session check.
     */
    public void reset() {
        DefendManager.INSTANCE.reset();
        Heartbeat.INSTANCE.stop(false);
    }
}
