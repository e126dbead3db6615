/*
 * Public facade the game calls. init binds the application and app id. login either signs in by
 * the saved token or opens the login screen, and the login result travels through CoreHandler's
 * single armed callback. logout, pay, quit and exit call the API client, the stored accounts and
 * DefendManager, and report back through the game's own callbacks.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.CoreHandler;
import com.obbedex.services.core.SdkCore;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.defend.DefendManager;
import com.obbedex.services.heart.Heartbeat;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.LogUtil;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MessageToast;
import com.obbedex.services.view.MuMuFloatingManager;

import org.json.JSONObject;

/**
 * Entry point of the MuMu channel SDK.
 */
public class MuMuApi {

    private static final MuMuApi INSTANCE = new MuMuApi();

    public static MuMuApi getInstance() {
        return INSTANCE;
    }

    public CoreHandler getHandler() {
        return SdkCore.getInstance().getHandler();
    }

    /**
     * Binds the SDK to the game's activity; fails when the MuMu app id (string resource
     * mumu_app_id) is empty.
     */
    public void init(Activity activity, MuMuInitCallback callback) {
        // Runs before the app-id check, so the preference stores work even when init then fails.
        SdkCore.setApplication(activity.getApplication());
        String appId = activity.getString(Res.string.mumu_app_id);
        // TextUtils.isEmpty is true for null as well as empty text; on failure DefendManager is
        // never bound.
        if (TextUtils.isEmpty(appId)) {
            callback.onFailed();
            return;
        }
        DefendManager.INSTANCE.bind(appId, activity);
        callback.onSuccess();
    }

    public void setDebugMode(boolean enable) {
        LogUtil.setDebug(enable);
    }

    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        getHandler().setGlobalEventCallback(callback);
    }

    /**
     * Signs the current account in again by its token while it is still logged in, else opens the
     * login screen.
     */
    public void login(final Activity activity, MuMuLoginCallback callback) {
        // Arms the callback before either branch, so the token login or the login screen later
        // answers this same callback.
        getHandler().prepareLogin(activity, callback);
        LoginInfo current = DataManager.getInstance().getCurrentLogin();
        if (current == null || !current.isLogin()) {
            LaunchActivity.launch(activity, 1, null);
            return;
        }
        LoginHelper.login(activity, current.getToken(), new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess(MuMuLoginInfo info) {
                getHandler().onLoginSuccess(info);
            }

            @Override
            public void onError(String msg) {
                // Code 2 marks failure; answer disarms, so only this one result is delivered.
                getHandler().answer(new MuMuLoginInfo(2, msg));
            }

            @Override
            public void onSessionExpired(String msg) {
                // The callback stays armed here, so the login screen's later success answers it.
                LaunchActivity.launch(activity, 1, null);
            }
        });
    }

    /**
     * Arms the last login callback again, so that the next login success reaches it.
     */
    public void registerLoginCallback() {
        getHandler().arm();
    }

    public void logout(Activity activity) {
        // The server call is not awaited; the local logout below runs at once, whatever the reply.
        ApiClient.getInstance().logout(new ApiCallback<Envelope>(activity) {
            @Override
            public void onSuccess(Envelope data) {
            }
        });
        LoginInfo current = DataManager.getInstance().getCurrentLogin();
        if (current != null) {
            // Persists the cleared flag, so the next login shows the login screen instead of
            // reusing this token.
            current.setLogin(false);
            DataManager.getInstance().updateLoginInfo(current);
        }
        MuMuFloatingManager.getInstance().hide();
        // Timers and the heartbeat stop before the game hears onLogout.
        getHandler().reset();
        getHandler().onLogout();
    }

    /**
     * Pays an order after the anti-addiction consume limit allowed it. price is in yuan.
     */
    public void pay(Activity activity, final String orderId, final String productId, final String productName,
                    String price, final String callbackUrl, String extra1, String extra2, String extra3,
                    final MuMuPayCallback callback) {
        // Yuan to whole cents, rounded: "6.00" gives 600 and "0.1" gives 10. Text that
        // Float.parseFloat cannot read throws NumberFormatException before any callback runs.
        final int cents = Math.round(Float.parseFloat(price) * 100);
        final ApiCallback<JSONObject> payCallback = new ApiCallback<JSONObject>(activity) {
            @Override
            public void onSuccess(JSONObject data) {
                // The reply's paid flag picks 0; a missing or false flag gives 1.
                callback.onFinished(data.optBoolean("paid") ? 0 : 1);
            }

            @Override
            public void onError(int code, String message) {
                callback.onFinished(3);
            }
        };
        // Payment is sent only after the consume-limit check allows it; a refusal shows its
        // message and reports 3 without calling the server.
        DefendManager.INSTANCE.checkConsumeLimit(productId, cents, new DefendManager.ResultCallback() {
            @Override
            public void onResult(boolean canConsume, String message) {
                if (!canConsume) {
                    MessageToast.show(message);
                    callback.onFinished(3);
                    return;
                }
                ApiClient.getInstance().pay(orderId, productId, productName, cents, callbackUrl, payCallback);
            }
        });
    }

    public void quit(Activity activity, final MuMuQuitCallback callback) {
        // Not cancelable, so only the two buttons close the dialog and exactly one of the
        // callbacks is called.
        new AlertDialog.Builder(activity)
                .setMessage(Res.string.quit_message)
                .setCancelable(false)
                .setPositiveButton(Res.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(Res.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .show();
    }

    /**
     * Stops the SDK's timers and views; the game ends its own process.
     */
    public void exit() {
        DefendManager.INSTANCE.stop();
        // Stops the heartbeat in addition to DefendManager's timers.
        Heartbeat.INSTANCE.stop(true);
        MuMuFloatingManager.getInstance().hide();
    }
}
