/*
 * Routes host-app calls to a HubApi implementation loaded by reflection, and passes that
 * implementation's results on to the listeners registered here. applicationAttach must run first.
 * It picks a class loader, creates PackInApiImpl through it, attaches the instance, registers this
 * facade on it, and merges its ApiInfo and channel headers. login and pay forward to the delegate
 * only after an AuthGate check returns code 0; any other code is reported to listeners as a
 * failure. splashCreate instead retries every second until its check passes. Login results also
 * pass through AuthGate.verifyLogin before listeners see them, and loginActivity keeps the login
 * screen across these async steps so a rejected login can be logged out.
 */
package com.netease.yofun.hub;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.common.CommonParams;
import com.netease.yofun.common.PluginLoader;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkClient;

import java.util.HashSet;

public final class HubFacade implements HubAction, HubApi {

    /**
     * Null until applicationAttach loads the implementation; every forwarding method checks it and
     * does nothing while it is null.
     */
    private HubApi delegate = null;
    /**
     * Starts as an empty ApiInfo so getInfo has an object before attachment; applyInfo later
     * replaces it with the delegate's object.
     */
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * A HashSet, so registering the same callback twice keeps one entry; notification order is
     * unspecified.
     */
    private HashSet<HubAction> listeners = new HashSet<>();
    /**
     * Becomes true only in resolveClassLoader; splashCreate then proceeds whatever code the init
     * check returns, and login passes the flag to AuthGate.checkLogin.
     */
    private boolean packIn = false;
    private Application application = null;
    /**
     * Holds the activity from the latest login call so a failed verification can log it out later;
     * cleared once a login ends in success or a non-verification failure.
     */
    private Activity loginActivity = null;

    /**
     * Class.forName throws rather than returning null for an absent class, so on that path packIn
     * stays false and the plugin loader is used.
     */
    private ClassLoader resolveClassLoader(Application application) {
        try {
            packIn = Class.forName("com.netease.yofun.wrapper.PackInApiImpl") != null;
        } catch (Exception e) {
        }
        Lgs.d("isPackIn", packIn);
        if (packIn) {
            return getClass().getClassLoader();
        } else {
            return PluginLoader.getClassLoader(application);
        }
    }

    /**
     * Keeps the delegate's ApiInfo object itself rather than copying its fields, stamps the
     * CommonParams device and app ids on it, and publishes the channel values as request headers;
     * with PackInApiImpl these are "mumu" and "3.2.9".
     */
    private void applyInfo(ApiInfo info) {
        apiInfo = info;
        apiInfo.setHubDeviceId(CommonParams.getDeviceId());
        apiInfo.setHubAppId(CommonParams.getAppId());
        NetworkClient.getInstance().putHeader("X-Param-channel-cv", info.getChannelVersion());
        NetworkClient.getInstance().putHeader("X-Param-channel", info.getChannel());
    }

    @Override
    public void applicationAttach(final Application app) {
        application = app;
        // Once a delegate exists, later calls only refresh the stored application; nothing is
        // reloaded or registered again.
        if (null != delegate) return;
        NetworkClient.getInstance().setBaseUrl(CommonParams.getBaseUrl());

        // packIn check
        ClassLoader classLoader = resolveClassLoader(app);
        // Without a loader the facade stays without a delegate, so all forwarding calls become
        // no-ops.
        if (null == classLoader) {
            Lgs.e("cant find class loader");
            return;
        }
        try {
            // Class.newInstance needs a public no-arg constructor; any reflection failure is
            // logged and leaves delegate null.
            Object api = classLoader.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
            // An object of another type is dropped, and the null check below reports it.
            if (api instanceof HubApi) {
                delegate = (HubApi)api;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }
        if (null == delegate) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // delegate call
        delegate.applicationAttach(app);
        delegate.register(this);
        applyInfo(delegate.getInfo());
        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application app) {
        if (null != delegate) {
            delegate.applicationCreate(app);
        }
    }

    @Override
    public Application getApplication() {
        // Throws when applicationAttach never ran; the message tells the host to call it from
        // attachBaseContext.
        if(application != null){
            return application;
        } else {
            throw new IllegalArgumentException("init error, please call Api.getInstance().applicationAttach at application attachBaseContext");
        }
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public void login(final Activity activity) {
        loginActivity = activity;
        // A nonzero checkLogin code goes to onLogin with an empty UserInfo, which notifies
        // listeners and clears loginActivity; only code 0 reaches the delegate.
        AuthGate.INSTANCE.checkLogin(packIn, new AuthGate.Callback() {
            @Override
            public void onResult(int code, String msg) {
                if (code != 0) {
                    onLogin(code, msg, new UserInfo());
                    return;
                }
                if (null != delegate) {
                    delegate.login(activity);
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        if (null != delegate) {
            delegate.logout(activity);
        }
    }

    /**
     * These on* methods receive the delegate's events, because this facade registered on it, and
     * repeat each one to every non-null listener.
     */
    @Override
    public void onInit(int code, String msg) {
        for(HubAction listener : listeners){
            if (null != listener) {
                listener.onInit(code, msg);
            }
        }
    }

    @Override
    public void onLogin(final int code, final String msg, final UserInfo userInfo) {
        // Failed logins skip verification and go straight to listeners.
        if (code != 0) {
            loginActivity = null;
            for(HubAction listener : listeners){
                if (null != listener) {
                    listener.onLogin(code, msg, userInfo);
                }
            }
            return;
        }
        // A successful channel login becomes final only after verifyLogin; listeners receive the
        // verified code and user info, not the delegate's.
        AuthGate.verifyLogin(userInfo, new AuthGate.LoginCallback() {
            @Override
            public void onLoginResult(int authCode, String msg, UserInfo userInfo) {
                for(HubAction listener : listeners){
                    if (null != listener) {
                        listener.onLogin(authCode, msg, userInfo);
                    }
                }
                // On a verification failure, logout runs 400 ms later on the login activity's main
                // looper, after listeners were told. The field is read inside the runnable, so the
                // activity used is whatever loginActivity holds at that moment.
                if(authCode == 0){
                    loginActivity = null;
                }else if(loginActivity != null){
                    Handler handler = new Handler(loginActivity.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logout(loginActivity);
                            loginActivity = null;
                        }
                    }, 400);
                }
            }
        });

    }

    @Override
    public void onLogout() {
        for (HubAction listener : listeners) {
            if (null != listener) {
                listener.onLogout();
            }
        }
    }

    @Override
    public void onPay(int code, String msg, PayInfo payInfo) {
        for(HubAction listener : listeners){
            if (null != listener) {
                listener.onPay(code, msg, payInfo);
            }
        }
    }

    @Override
    public void onQuit(boolean quit) {
        for (HubAction listener : listeners) {
            if (null != listener) {
                listener.onQuit(quit);
            }
        }
    }

    @Override
    public void onSplash(){
        for(HubAction listener : listeners){
            if (null != listener) {
                listener.onSplash();
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // Same gate as login, but a failed check reports a fresh empty PayInfo instead of the
        // caller's payInfo.
        AuthGate.INSTANCE.checkPay(new AuthGate.Callback() {
            @Override
            public void onResult(int code, String msg) {
                if (code != 0) {
                    onPay(code, msg, new PayInfo());
                    return;
                }
                if (null != delegate) {
                    delegate.pay(activity, payInfo);
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (null != delegate) {
            delegate.quit(activity);
        }
    }

    @Override
    public void register(HubAction callback) {
        listeners.add(callback);
    }

    @Override
    public void setDebugMode(boolean open) {
        // Local logging is switched even when no delegate is loaded yet.
        Lgs.setDebug(open);
        if (null != delegate) {
            delegate.setDebugMode(open);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        AuthGate.INSTANCE.checkInit(new AuthGate.Callback() {
            @Override
            public void onResult(int code, String msg) {
                // In pack-in mode the check result is ignored. Otherwise each failure shows a
                // toast and runs splashCreate again after 1000 ms on the main thread. For example,
                // two failures followed by a pass show two toasts and reach the delegate about 2 s
                // later.
                if (packIn || code == 0) {
                    if (null != delegate) {
                        delegate.splashCreate(activity);
                    }
                    return;
                }
                // A finishing activity ends the retry loop without a toast.
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                    return;
                }
                Toast.makeText(activity, "初始化失败！请检查网络或参数配置", Toast.LENGTH_SHORT).show();
                NetworkClient.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the activity may have started finishing during the
                        // 1000 ms wait.
                        if (activity.isFinishing()) {
                            Lgs.e("fail to init, user cancel");
                            return;
                        }
                        splashCreate(activity);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public void unregister(HubAction callback) {
        listeners.remove(callback);
    }
}
