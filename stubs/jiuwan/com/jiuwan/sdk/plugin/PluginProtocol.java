/*
 * Stand-in for the JiuWan SDK, the host program that loads this channel plug-in; only the
 * members the plug-in calls.
 */
package com.jiuwan.sdk.plugin;

import android.content.Context;

import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.callback.OnSplashFinishListener;
import com.jiuwan.sdk.callback.RealNameCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the host calls on a channel plug-in.
 */
public interface PluginProtocol {
    void initApplication(Context context);

    void splashAction(Context context);

    void splashAction(Context context, OnSplashFinishListener onSplashFinishListener);

    void initActivity(Context context);

    void login(Context context);

    void login(Context context, int type);

    void logout();

    void pay(JSONObject payData) throws JSONException;

    void uploadRole(Map role);

    void onDestory(Context context);

    void startCustomService();

    void onExit(ExitListener listener);

    void jumpLeisureSubject();

    boolean isLogined();

    Map<String, Object> getIdentityInfo();

    void loginDataCallback(JSONObject loginData);

    void ownLogined(JSONObject jsonObject);

    JSONObject getPayData();

    boolean isNeedJump();

    boolean isSupportLogoutCallback();

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    JSONObject getLoginData();

    HashMap<String, Object> getLoginResult();

    void passPayInfo(Map params);

    void accountSwitch(Context context);

    boolean isSupportLogout();

    void verifyRealName(RealNameCallBack realNameCallBack);
}
