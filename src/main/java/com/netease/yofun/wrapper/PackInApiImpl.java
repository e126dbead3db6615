/*
 * Implements the hub API on top of the MuMuApi channel SDK and turns that SDK's results into hub
 * callbacks for registered listeners. splashCreate must run first. It initializes the SDK, sets
 * mReady from the outcome, reports onInit and, a second later, onSplash, and installs a logout
 * callback and an activity-lifecycle hook. pay and login report 9002 until mReady is true. pay
 * first creates an order on the server through a Post request and then starts the SDK payment with
 * the server's response, while login maps SDK login codes to hub codes. Every on* method passes
 * the event on to mListeners, where HubFacade registers itself.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.plugin.BuildConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class PackInApiImpl implements HubApi, HubAction {
    // common data
    private volatile boolean mReady;
    /**
     * Callbacks added through register; a HashSet, so the same callback is kept once.
     */
    private HashSet<HubAction> mListeners;
    /**
     * One adapter instance for the object's lifetime, which lets splashCreate remove and re-add
     * the same instance rather than adding a new one each time.
     */
    private Application.ActivityLifecycleCallbacks mLife;

    public PackInApiImpl() {
        mReady = false;
        mListeners = new HashSet<>();
        mLife = new ActivityLifecycleCallbacksAdapter();
    }

    /**
     * Attach and create only log; all SDK setup waits for splashCreate.
     */
    @Override
    public void applicationAttach(@NonNull Application app){
        Lgs.v("applicationAttach", app);
    }

    @Override
    public void applicationCreate(@NonNull Application app) {
        Lgs.v("applicationCreate", app);
    }

    @Override
    public void splashCreate(@NonNull final Activity activity) {
        Lgs.v("splashCreate", activity);
        // Init is asynchronous and mReady changes only inside its callbacks, so pay or login calls
        // made before a callback arrives are refused.
        MuMuApi.getInstance().init(activity, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                // mReady is set before onInit, so a listener that logs in or pays from inside
                // onInit is not refused.
                mReady = true;
                onInit(0, "");
                // onSplash is posted 1000 ms later on the activity's main looper and dropped if
                // the activity is finishing by then.
                Handler handle = new Handler(activity.getMainLooper());
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!activity.isFinishing()) {
                            onSplash();
                        }
                    }
                },1000);
            }

            @Override
            public void onFailed() {
                // Failure leaves the object not ready and reports 9101; nothing here retries the
                // init.
                mReady = false;
                onInit(9101,"");
            }

        });

        // The SDK debug flag follows BuildConfig.DEBUG, which is false in this build; setDebugMode
        // has no effect on it.
        MuMuApi.getInstance().setDebugMode(BuildConfig.DEBUG);
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {

            // 登出回调
            @Override
            public void onLogout() {
                // The qualified call is needed because inside this anonymous callback a bare
                // onLogout() would resolve to the callback's own method and call itself.
                PackInApiImpl.this.onLogout();
            }
        });

        // Removing before adding means repeated splashCreate calls on this object leave mLife
        // registered once rather than stacking copies.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLife);
        activity.getApplication().registerActivityLifecycleCallbacks(mLife);

    }

    @Override
    public void pay(@NonNull final Activity aty, @NonNull final PayInfo info) {
        Lgs.v("pay", aty, info);
        // 参数检查
        if (!mReady) {
            // Not ready: nothing is sent, and listeners get 9002 together with the caller's
            // PayInfo.
            Lgs.e(new IllegalArgumentException("please call init first"));
            onPay(9002, "please call init first", info);
            return;
        }else {
            // 生成订单号
            final ApiInfo globalInfo = Api.getInstance().getInfo();
            Map<String ,Object> map = new HashMap<>();
            map.put("user_id",globalInfo.getHubUid());
            map.put("channel_token",globalInfo.getChannelToken());
            map.put("game_order_id",info.getGameOrderId());
            map.put("order_price",info.getOrderPrice());
            map.put("actual_price",info.getActualPrice());
            map.put("currency",info.getCurrency());
            map.put("reserved",info.getReserved());
            map.put("notify_url",info.getNotifyUrl());
            // Goods fields travel as a nested map under goods_info in the request content.
            Map<String, Object> goodmap = new HashMap<>();
            goodmap.put("goods_id",info.getGoodsId());
            goodmap.put("goods_name",info.getGoodsName());
            goodmap.put("goods_count",info.getGoodsCount());
            goodmap.put("goods_price",info.getGoodsPrice());
            map.put("goods_info",goodmap);

            // The request is configured in an instance initializer that sets mSign, the content
            // map and both handlers before send() runs.
            new Post<MuMuPayResponse>(ServerUrl.getCreateOrderUrl()) {
                {
                    mSign = true;
                    mContent = map;
                    mSuccess = new Success<MuMuPayResponse>() {
                        // The server's order supplies the order id, product and callback URL; the
                        // price is divided by 100.0, so 650 becomes "6.5" and 600 becomes "6.0",
                        // and the three empty strings fill the remaining SDK arguments.
                        @Override
                        public void onSuccess(@NonNull final MuMuPayResponse resp) {
                            // 发起支付
                            MuMuApi.getInstance().pay(aty, resp.getAppOrderId(),
                                    resp.getProductId(), resp.getProductName(), String.valueOf(resp.getActualPrice()/100.0),
                                    resp.getCallbackUrl(), "", "","", new MuMuPayCallback() {
                                        @Override
                                        public void onFinished(int code) {
                                            // SDK code 0 reports 0, codes 1 and 2 report 9002, and
                                            // code 3 reports 9000; any other code reports nothing.
                                            switch (code) {
                                                case 0:
                                                    onPay(0,"",info);
                                                    break;
                                                case 1:
                                                    onPay(9002,"",info);
                                                    break;
                                                case 2:
                                                    onPay(9002,"",info);
                                                    break;
                                                case 3:
                                                    onPay(9000,"",info);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                        }
                    };
                    mFail = new Fail() {
                        @Override
                        public void onFail(int code, @NonNull final String msg) {
                            // Server codes 9002, 9003, 9004 and 9006 pass through unchanged; any
                            // other code, e.g. 500, is reported as 9000 with the server's message.
                            switch (code) {
                                case 9002:
                                    break;
                                case 9003:
                                    break;
                                case 9004:
                                    break;
                                case 9006:
                                    break;
                                default:
                                    code = 9000;
                            }
                            //根据返回结果码code,判断支付是否成功
                            onPay(code, msg, info);
                        }
                    };
                }
            }.send();
        }
    }

    @Override
    public void login(@NonNull final Activity aty) {
        Lgs.v("login", aty);
        // 参数检查
        if (!mReady) {
            // Same refusal as pay, with an empty UserInfo since no login happened.
            Lgs.e(new IllegalArgumentException("please call init first"));
            onLogin(9002, "please call init first", new UserInfo());
            return;
        }else {
            MuMuApi.getInstance().login(aty, new MuMuLoginCallback() {

                @Override
                public void onEvent(MuMuLoginInfo info) {
                    // The UserInfo is filled before the code is checked, so failure reports also
                    // carry whatever uid, token and nickname the SDK returned.
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUid(info.getUid());
                    userInfo.setToken(info.getGameUserToken());
                    userInfo.setNickName(info.getNickName());
                    // Code 0 reports success; code 1 maps to 9002 and code 2 to 9000, and both are
                    // followed by an SDK logout on the same activity after listeners are told;
                    // other codes report nothing.
                    switch (info.getCode()){
                        case 0:
                            onLogin(0,info.getMsg(),userInfo);
                            break;
                        case 1:
                            onLogin(9002,info.getMsg(),userInfo);
                            logout(aty);
                            break;
                        case 2:
                            onLogin(9000,info.getMsg(),userInfo);
                            logout(aty);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void quit(@NonNull Activity aty) {
        Lgs.v("quit", aty);

        // Cancel reports onQuit(false). Confirm reports onQuit(true) first, then clears the global
        // logout callback and calls exit, so listeners hear of the quit before the SDK exits.
        MuMuApi.getInstance().quit(aty, new MuMuQuitCallback() {
            @Override
            public void onCancel() {
                onQuit(false);
            }

            @Override
            public void onConfirm() {
                onQuit(true);
                MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                MuMuApi.getInstance().exit();
            }
        });
    }

    @Override
    public void logout(@NonNull Activity aty){
        Lgs.v("logout", aty);
        MuMuApi.getInstance().logout(aty);
    }

    /**
     * Ignores its argument; the SDK debug flag is fixed in splashCreate.
     */
    @Override
    public void setDebugMode(boolean enable) {
    }

    /**
     * Returns a new ApiInfo on each call with only channel and channel version set; HubFacade adds
     * the device and app ids.
     */
    @Override
    public ApiInfo getInfo() {
        ApiInfo info = new ApiInfo();
        info.setChannel(BuildConfig.channelKey);
        info.setChannelVersion(BuildConfig.channelVersion);

        return info;
    }

    /**
     * Always null; the application is kept by HubFacade.
     */
    @Override
    public Application getApplication(){
        return null;
    }

    @Override
    public void register(@NonNull HubAction callback) {
        mListeners.add(callback);
    }

    @Override
    public void unregister(@NonNull HubAction callback) {
        mListeners.remove(callback);
    }

    /**
     * Each on* method below passes its event to every non-null registered listener, in HashSet
     * order.
     */
    @Override
    public void onInit(int code, String msg) {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onInit(code, msg);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onSplash();
            }
        }
    }

    @Override
    public void onLogin(int code, String msg, @NonNull UserInfo userInfo) {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onLogin(code, msg, userInfo);
            }
        }
    }

    @Override
    public void onPay(int code, String msg, @NonNull PayInfo payInfo) {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onPay(code, msg, payInfo);
            }
        }
    }

    @Override
    public void onLogout() {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onLogout();
            }
        }
    }

    @Override
    public void onQuit(boolean quit) {
        for (HubAction listener : mListeners) {
            if (null != listener) {
                listener.onQuit(quit);
            }
        }
    }

    /**
     * Re-initializes the MuMu SDK for every newly created game activity.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Finishing activities are skipped, as are those under the plugin, com.alipay.sdk.app
            // and com.obbedex.services prefixes; every other new activity calls init again.
            if (!activity.isFinishing()) {
                String activityName = activity.getClass().getName();
                if (!TextUtils.isEmpty(activityName)) {
                    // NOT NEED INIT RIGHT NOW
                    if (activityName.startsWith("com.netease.yofun.plugin")
                            || activityName.startsWith("com.alipay.sdk.app")
                            || activityName.startsWith("com.obbedex.services")) {
                        return;
                    }
                    // The result-ignoring callback means this re-init never changes mReady or
                    // notifies listeners; the static adapter has no reference to this object.
                    MuMuApi.getInstance().init(activity, new MuMuInitCallbackAdapter());
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Init callback that ignores the result.
     */
    public static class MuMuInitCallbackAdapter implements MuMuInitCallback {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
        }
    }
}
