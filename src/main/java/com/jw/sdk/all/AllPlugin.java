/*
 * Connects an external SDK, reached through the Api singleton, to the PluginProtocol interface.
 * Login, logout, pay and quit are forwarded to Api with the stored activity. Results come back
 * through one HubAction registered in initActivity, which turns SDK codes into ChannelSdkManager
 * and ChannelListenerContainer calls. initActivity should run first: it stores the activity,
 * starts the agreement check in FActivityBase and registers the callback that sets isInit.
 * Credentials from a successful login are kept in uid and token for getLoginData, and many
 * protocol methods are empty or return fixed values.
 */
package com.jw.sdk.all;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.jiuwan.sdk.callback.ExitListener;
import com.jiuwan.sdk.callback.OnSplashFinishListener;
import com.jiuwan.sdk.callback.RealNameCallBack;
import com.jiuwan.sdk.config.Configurationer;
import com.jiuwan.sdk.manager.ChannelSdkManager;
import com.jiuwan.sdk.plugin.PluginProtocol;
import com.jiuwan.sdk.wrapper.ChannelListenerContainer;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AllPlugin implements PluginProtocol {
    private Activity activity;
    private HubAction mAction;
    private ExitListener exitListener;

    private String uid;
    private String token;

    /**
     * Set to true by onInit and never reset in this class; being static, it is shared by every
     * instance of the plugin.
     */
    public static boolean isInit = false;

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void splashAction(Context context) {
        // The cast to Activity means a non-Activity context throws ClassCastException before the
        // splash screen starts.
        Intent intent = new Intent();
        intent.setClass((Activity) context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void splashAction(Context context, OnSplashFinishListener onSplashFinishListener) {

    }

    @Override
    public void initActivity(Context context) {

        // Stored activity is reused by login, logout, pay, onExit and onDestory; it is handed to
        // FActivityBase before the agreement check, which reads it.
        activity = (Activity) context;
        FActivityBase.setActivity((Activity) context);
        FActivityBase.CheckEnterGame();
        // One listener receives every SDK result; it is registered at the end of this method and
        // unregistered in onDestory.
        mAction = new HubAction() {
            @Override
            public void onSplash() {
            }

            @Override
            public void onInit(int code, String msg) {
                showLog("code:" + code + ",msg:" + msg);
                isInit = true;

            }

            @Override
            public void onLogin(int code, String msg, UserInfo data) {
                // Only code 0 stores uid and token, and data is passed on as null, so callers read
                // credentials through getLoginData; code 9002 reports 3 (cancel), and any other
                // code, e.g. 5, reports 2 with message "login fail:5".
                switch (code) {
                    case 0:
                        uid = data.getUid();
                        token = data.getToken();
                        ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
                        break;
                    case 9002:
                        ChannelSdkManager.getInstance().onChannelLogined(3, "login canel", null);
                        break;
                    default:
                        showLog("code:" + code + ",msg:" + msg);
                        ChannelSdkManager.getInstance().onChannelLogined(2, "login fail:" + code, null);
                        break;
                }

            }

            @Override
            public void onQuit(boolean quit) {
                // Waits 1000 ms before answering the listener stored by onExit; new Handler()
                // binds to the calling thread's Looper, so this callback must arrive on a thread
                // that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (quit) {
                            exitListener.onConfirm();
                        } else {
                            exitListener.onCancel();
                        }
                    }
                }, 1000);
            }


            @Override
            public void onLogout() {
                // The logout is passed on as result 7 with no data.
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }

            @Override
            public void onPay(int code, String msg, PayInfo data) {
                // 9002 is a cancel (3); 9000 and every other non-zero code are a failure (2).
                switch (code) {
                    case 0:
                        ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
                        break;
                    case 9000:
                    default:
                        showLog("code:" + code + ",msg:" + msg);
                        ChannelSdkManager.getInstance().onChannelPay(2, "pay fail:" + code, null);
                        break;
                    case 9002:
                        ChannelSdkManager.getInstance().onChannelPay(3, "pay cancel", null);
                        break;
                }
            }
        };
        Api.getInstance().register(mAction);
    }

    @Override
    public void login(Context context) {
        activity = (Activity) context;
        // Until onInit has arrived, login reports failure code 2 instead of calling the SDK.
        if (isInit) {
            login(context, 0);
        } else {
            ChannelSdkManager.getInstance().onChannelLogined(2, "init fail", null);
        }
    }

    @Override
    public void login(Context context, int type) {
        // type is ignored; the activity stored by the one-argument login or by initActivity is
        // used.
        Api.getInstance().login(activity);
    }

    @Override
    public void logout() {
        Api.getInstance().logout(activity);
    }

    @Override
    public void pay(JSONObject payData) throws JSONException {
        PayInfo payInfo = new PayInfo();
        // get throws JSONException when a key is missing, and String.valueOf turns numeric JSON
        // values into text, so order and product_id may be numbers.
        payInfo.setGameOrderId(String.valueOf(payData.get("order")));
        payInfo.setGoodsId(String.valueOf(payData.get("product_id")));
        payInfo.setGoodsName(String.valueOf(payData.get("product_name")));
        payInfo.setGoodsCount(1);
        // One integer amount fills the goods, order and actual price with a count of 1; e.g.
        // amount 600 sets all three to 600, while "6.00" throws NumberFormatException.
        String amount = String.valueOf(payData.get("amount"));
        payInfo.setGoodsPrice(Integer.parseInt(amount));
        payInfo.setOrderPrice(Integer.parseInt(amount));
        payInfo.setActualPrice(Integer.parseInt(amount));
        payInfo.setCurrency("CNY");
        payInfo.setNotifyUrl(String.valueOf(payData.get("notify_url")));
        payInfo.setReserved(String.valueOf(payData.get("extend")));
// 支付
        Api.getInstance().pay(activity, payInfo);
    }


    @Override
    public void uploadRole(Map role) {

    }

    @Override
    public void onDestory(Context context) {
        // The guard covers onDestory without an earlier initActivity; finish still needs the
        // stored activity.
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
        activity.finish();
    }

    @Override
    public void startCustomService() {

    }

    @Override
    public void onExit(ExitListener listener) {
        // The listener is stored before quit so the delayed onQuit callback can reach it.
        this.exitListener = listener;
        Api.getInstance().quit(activity);
    }

    @Override
    public void jumpLeisureSubject() {

    }

    @Override
    public boolean isLogined() {
        return false;
    }

    @Override
    public Map<String, Object> getIdentityInfo() {
        return null;
    }

    @Override
    public void loginDataCallback(JSONObject loginData) {

    }

    @Override
    public void ownLogined(JSONObject jsonObject) {

    }

    @Override
    public JSONObject getPayData() {
        return null;
    }

    @Override
    public boolean isNeedJump() {
        return false;
    }

    @Override
    public boolean isSupportLogoutCallback() {
        return false;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        // Both ext methods return a one-entry map holding the configured channel_sdk_version; if
        // reading the config throws JSONException the map comes back empty.
        HashMap<String, Object> ext = new HashMap<>();
        try {
            ext.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String, Object> ext = new HashMap<>();
        try {
            ext.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }


    @Override
    public JSONObject getLoginData() {
        // Before a successful login uid and token are null, and org.json's put removes a key given
        // a null value, so the object is then empty.
        JSONObject jsobj = new JSONObject();
        try {
            jsobj.put("uid", uid);
            jsobj.put("token", token);
            return jsobj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public void passPayInfo(Map params) {

    }

    @Override
    public void accountSwitch(Context context) {

    }

    @Override
    public boolean isSupportLogout() {
        return false;
    }

    @Override
    public void verifyRealName(RealNameCallBack realNameCallBack) {
        // Always answers code 1 with a fixed message that no real-name information was obtained.
        realNameCallBack.onResult(1, "未获得实名信息");
    }


    private void showLog(String msg) {
        Log.d("mumuSDKDDDD", msg);
    }
}
