/*
 * Sends a sign-in by token through ApiClient and turns the server's JSON into the login info the
 * caller gets. On success, save stores the account in DataManager, both in its stored list and as
 * the current login, before the callback runs. On failure, the code decides whether the caller
 * hears of an expired session or of any other error.
 */
package com.obbedex.services.login;

import android.app.Activity;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ApiCallback;

import org.json.JSONObject;

/**
 * Sign-in by a saved session token.
 */
public class LoginHelper {

    public interface LoginCallback {
        void onSuccess(MuMuLoginInfo loginInfo);

        void onError(String msg);

        void onSessionExpired(String msg);
    }

    public static void login(Activity activity, String token, final LoginCallback callback) {
        ApiClient.getInstance().loginByToken(token, new ApiCallback<JSONObject>(activity) {
            @Override
            public void onSuccess(JSONObject data) {
                // save runs before the caller is told, so DataManager already holds the new
                // current login when onSuccess is called.
                callback.onSuccess(save(data));
            }

            @Override
            public void onFailure(int code, String message) {
                // Only SESSION_EXPIRED goes to onSessionExpired, so the caller can ask for a fresh
                // sign-in; every other failure code goes to onError with the server's message.
                if (code == ApiClient.SESSION_EXPIRED) {
                    callback.onSessionExpired(message);
                } else {
                    callback.onError(message);
                }
            }
        });
    }

    /**
     * Saves the signed-in account from the server's login data as the current one and gives its
     * login info.
     */
    public static MuMuLoginInfo save(JSONObject data) {
        // optString gives an empty string for a missing uid, token or username, but mobile falls
        // back to null, which DetailsFragment shows as an empty value.
        LoginInfo info = new LoginInfo(data.optString("uid"), data.optString("token"),
                data.optString("username"), data.optString("mobile", null), true);
        // The info is written to the stored list first and then made the current login.
        DataManager.getInstance().updateLoginInfo(info);
        DataManager.getInstance().setCurrentLogin(info);
        // game_token, nickname and minor are read only here and are not kept in LoginInfo; a
        // missing minor reads as false.
        return new MuMuLoginInfo(0, "", info.getUid(), info.getToken(), data.optString("game_token"),
                data.optString("nickname"), data.optBoolean("minor"));
    }
}
