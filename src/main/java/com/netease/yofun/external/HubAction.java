/*
 * Results of the hub's operations, delivered to listeners added with HubApi.register; a listener
 * leaves empty the methods it does not need, as BaseSplashActivity does.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * Results the hub hands back to its listeners.
 */
public interface HubAction {
    void onInit(int code, String msg);

    void onSplash();

    void onLogin(int code, String msg, UserInfo userInfo);

    void onLogout();

    void onPay(int code, String msg, PayInfo payInfo);

    void onQuit(boolean quit);
}
