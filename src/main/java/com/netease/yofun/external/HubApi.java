/*
 * Everything the game asks of the hub goes through this interface, mostly passing the calling
 * activity. Results do not come back as return values; they arrive through HubAction listeners
 * added with register. Api.getInstance returns the HubFacade implementation.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

/**
 * What the game calls on the hub; HubFacade and the channel wrapper implement it.
 */
public interface HubApi {
    void applicationAttach(Application app);

    void applicationCreate(Application app);

    Application getApplication();

    ApiInfo getInfo();

    void splashCreate(Activity activity);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, PayInfo payInfo);

    void quit(Activity activity);

    void register(HubAction callback);

    void unregister(HubAction callback);

    void setDebugMode(boolean open);
}
