/*
 * Shows the Api splash screen and closes when the splash ends. onCreate looks up a layout by name,
 * registers a HubAction, then starts the splash. Only two callbacks act: onInit marks
 * AllPlugin.isInit and onSplash finishes the activity. onDestroy unregisters the listener so the
 * Api keeps no reference to a dead activity.
 */
package com.jw.sdk.all;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * 开屏页：注册回调并启动SDK开屏，开屏结束后关闭
 */
public class SplashActivity extends Activity {

    private HubAction mAction;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime, so it only has to exist in the final app's
        // resources, not in this module's R class.
        setContentView(getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName()));
        mAction = new HubAction() {
            @Override
            public void onInit(int result, String reason) {
                // Set whatever result and reason say, so isInit is true even after a failed init.
                AllPlugin.isInit = true;
            }
            @Override
            public void onLogin(int result, String reason, UserInfo info) {

            }
            @Override
            public void onLogout() {

            }
            @Override
            public void onQuit(boolean force) {

            }
            @Override
            public void onSplash() {
                finish();
            }
            @Override
            public void onPay(int result, String reason, PayInfo info) {

            }
        };
        // Registering before splashCreate ensures that onInit and onSplash fired during the splash
        // reach this listener.
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAction != null) Api.getInstance().unregister(mAction);
        finish();
    }


}
