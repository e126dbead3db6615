/*
 * A splash screen for subclasses: onCreate shows the splash layout, registers a listener with the
 * hub and asks the hub to run its splash. The listener acts only on onSplash, which calls the
 * subclass's onSplashEnd and then finishes. onDestroy unregisters the same listener.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.R;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * Splash of the hub: starts the hub's splash and, when it ends, hands over to onSplashEnd and
 * closes.
 */
public abstract class BaseSplashActivity extends Activity {

    /**
     * Kept so that onDestroy unregisters the exact object that was registered.
     */
    private HubAction mAction;

    public abstract void onSplashEnd();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netease_yofun_splash_activity_layout);
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String msg) {
            }

            @Override
            public void onSplash() {
                onSplashEnd();
                finish();
            }

            @Override
            public void onLogin(int code, String msg, UserInfo userInfo) {
            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onPay(int code, String msg, PayInfo payInfo) {
            }

            @Override
            public void onQuit(boolean quit) {
            }
        };
        // Registered before splashCreate so that an onSplash sent during that call still reaches
        // this activity.
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Api.getInstance().unregister(mAction);
    }
}
