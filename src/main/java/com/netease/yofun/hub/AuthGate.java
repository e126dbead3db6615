/*
 * Holds the hub's login and pay gates as a single enum instance with two flags. checkInit posts
 * the app id and sets initPassed on success. verifyLogin posts the channel uid and token, then
 * sets or clears loginVerified. checkLogin and checkPay only read those flags and call back before
 * they return. The two server checks call back later, through Post's main-thread delivery.
 */
package com.netease.yofun.hub;

import com.netease.yofun.common.CommonParams;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub server's gates: init checks the app id, login passes once init passed (pack-in: always),
 * pay passes once a login was verified. Refusals carry the server's code and message.
 */
public enum AuthGate {
    INSTANCE;

    /** Refusals of the login gate before init and of the pay gate before a verified login. */
    private static final int NOT_READY = 9002;
    private static final int NO_LOGIN = 9000;

    /**
     * Volatile so that a flag set in a callback is seen by a gate called on any thread. initPassed
     * is never cleared, so a later failed init leaves an earlier pass in place.
     */
    private volatile boolean initPassed;
    private volatile boolean loginVerified;

    public interface Callback {
        void onResult(int code, String msg);
    }

    public interface LoginCallback {
        void onLoginResult(int code, String msg, UserInfo userInfo);
    }

    public void checkInit(final Callback callback) {
        Map<String, Object> content = new HashMap<>();
        content.put("app_id", CommonParams.getAppId());
        send(ServerUrl.getInitUrl(), content, new Success<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                initPassed = true;
                // Success is reported as code 0 with an empty message; the reply's data is not
                // used.
                callback.onResult(0, "");
            }
        }, new Fail() {
            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg);
            }
        });
    }

    public void checkLogin(boolean packIn, Callback callback) {
        // packIn lets the call through even when init never passed.
        if (packIn || initPassed) {
            callback.onResult(0, "");
        } else {
            callback.onResult(NOT_READY, "please init first");
        }
    }

    public void checkPay(Callback callback) {
        if (loginVerified) {
            callback.onResult(0, "");
        } else {
            callback.onResult(NO_LOGIN, "please login first");
        }
    }

    /**
     * Sends the channel uid and token to the hub server; on success the hub uid and the channel
     * token go into Api's ApiInfo.
     */
    public static void verifyLogin(final UserInfo userInfo, final LoginCallback callback) {
        Map<String, Object> content = new HashMap<>();
        content.put("uid", userInfo.getUid());
        content.put("token", userInfo.getToken());
        INSTANCE.send(ServerUrl.getLoginVerifyUrl(), content, new Success<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ApiInfo info = Api.getInstance().getInfo();
                // optString gives "" when the reply has no hub_uid, so the uid is then empty
                // rather than null.
                info.setHubUid(data.optString("hub_uid"));
                info.setChannelToken(userInfo.getToken());
                INSTANCE.loginVerified = true;
                callback.onLoginResult(0, "", userInfo);
            }
        }, new Fail() {
            @Override
            public void onFail(int code, String msg) {
                // Cleared on failure, so a failed re-login blocks pay even after an earlier
                // verified login.
                INSTANCE.loginVerified = false;
                callback.onLoginResult(code, msg, userInfo);
            }
        });
    }

    /**
     * The anonymous subclass with an instance initializer fixes T to JSONObject, which Post reads
     * back by reflection, so data is passed through unparsed. mSign stays false, so no X-Sign
     * header is sent.
     */
    private void send(String url, final Map<String, Object> content, final Success<JSONObject> success, final Fail fail) {
        new Post<JSONObject>(url) {
            {
                mContent = content;
                mSuccess = success;
                mFail = fail;
            }
        }.send();
    }
}
