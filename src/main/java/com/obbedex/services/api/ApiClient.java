/*
 * Each public method names a path under /mumu/ and its key/value pairs. post builds the JSON body
 * on the caller's thread and runs the HTTP exchange on a pool thread. It then hands code, message
 * and data to ApiCallback.deliver on the main thread. The current login's token is added to any
 * body that does not set a token itself, so callers that pass one, like setConsumeLimit, decide
 * which session is used. Requests run concurrently, with no order between them.
 */
package com.obbedex.services.api;

import android.os.Handler;
import android.os.Looper;

import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.core.SdkCore;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON over HTTP to the MuMu server (string resource mumu_base_url). Each request carries the
 * current session token unless it names one; the reply {code, message, data} is answered on the
 * UI thread, and a network error is a failure with code -1.
 */
public class ApiClient {

    /** The server's code for a session token that is no longer valid. */
    public static final int SESSION_EXPIRED = 1002;

    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * Cached pool: a request gets a new thread when none is idle, so two calls may finish in
     * either order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void login(String account, String password, ApiCallback<JSONObject> callback) {
        // If a session already exists, its token is added to this body as well.
        post("login", JSONObject.class, callback, "account", account, "password", password);
    }

    public void loginByToken(String token, ApiCallback<JSONObject> callback) {
        // The token passed here stops post from adding the current session's token.
        post("login/token", JSONObject.class, callback, "token", token);
    }

    public void heartbeat(ApiCallback<Envelope> callback) {
        // Sends only the current token; with no current login the body is empty.
        post("heartbeat", Envelope.class, callback);
    }

    public void logout(ApiCallback<Envelope> callback) {
        post("logout", Envelope.class, callback);
    }

    public void sendSmsCode(String phone, String scene, ApiCallback<Envelope> callback) {
        post("sms", Envelope.class, callback, "phone", phone, "scene", scene);
    }

    /** Sets a new password with a code sent to the account's bound mobile. */
    public void changePassword(String code, String newPassword, ApiCallback<Envelope> callback) {
        post("password/change", Envelope.class, callback, "code", code, "password", newPassword);
    }

    /** Resets the password of the account with this phone, with a code sent to it. */
    public void resetPassword(String username, String code, String newPassword, ApiCallback<Envelope> callback) {
        // username is sent under the key phone.
        post("password/reset", Envelope.class, callback, "phone", username, "code", code, "password", newPassword);
    }

    /** A ticket for the current account, by its password. */
    public void requestCaptchaForGame(String password, String aim, ApiCallback<CaptchaEnvelope> callback) {
        post("identify/password", CaptchaEnvelope.class, callback, "password", password, "aim", aim);
    }

    /** A ticket for the current account, by a code sent to its bound mobile. */
    public void requestCaptchaForPhone(String code, ApiCallback<CaptchaEnvelope> callback) {
        post("identify/code", CaptchaEnvelope.class, callback, "code", code);
    }

    public void bindPhone(String ticket, String phone, String code, ApiCallback<Envelope> callback) {
        post("bind", Envelope.class, callback, "ticket", ticket, "phone", phone, "code", code);
    }

    public void setPassword(String ticket, String password, ApiCallback<Envelope> callback) {
        post("password/set", Envelope.class, callback, "ticket", ticket, "password", password);
    }

    public void setPayPasswordByTicket(String ticket, String password, ApiCallback<Envelope> callback) {
        post("paypassword/set", Envelope.class, callback, "ticket", ticket, "password", password);
    }

    public void setConsumeLimit(String userToken, String productId, int price, ApiCallback<ConsumeLimitEnvelope> callback) {
        post("consume", ConsumeLimitEnvelope.class, callback, "token", userToken, "product_id", productId, "price", price);
    }

    public void uploadScreenTime(String userToken, String id, long onlineTime, ApiCallback<ScreenTimeEnvelope> callback) {
        post("screentime", ScreenTimeEnvelope.class, callback, "token", userToken, "id", id, "online_time", onlineTime);
    }

    /** The payment of an order; data.paid tells whether it was paid. */
    public void pay(String orderId, String productId, String productName, int price, String callbackUrl, ApiCallback<JSONObject> callback) {
        post("pay", JSONObject.class, callback, "order_id", orderId, "product_id", productId,
                "product_name", productName, "price", price, "callback_url", callbackUrl);
    }

    /**
     * type JSONObject answers with the reply's data, any other type is made from the whole reply.
     */
    private <T> void post(String path, final Class<T> type, final ApiCallback<T> callback, Object... pairs) {
        final JSONObject body = new JSONObject();
        try {
            // pairs must alternate a String key and its value. An odd count throws
            // ArrayIndexOutOfBoundsException and a non-String key throws ClassCastException, both
            // on the caller's thread. For sendSmsCode("p", "s") while logged in, the body is
            // {"phone":"p","scene":"s","token":<current token>}.
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
            LoginInfo current = DataManager.getInstance().getCurrentLogin();
            if (!body.has("token") && current != null) {
                body.put("token", current.getToken());
            }
        } catch (JSONException e) {
            // A put that JSONObject refuses reaches the caller as an IllegalArgumentException
            // instead of a callback.
            throw new IllegalArgumentException(e);
        }
        // The base URL is read on each call, on the caller's thread, and path is appended after
        // /mumu/, for example login/token.
        final String url = SdkCore.getApplication().getString(Res.string.mumu_base_url) + "/mumu/" + path;
        executor.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                int code;
                String message;
                T data = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    JSONObject reply = new JSONObject(bytes.toString("UTF-8"));
                    // A reply with no code counts as -1, a failure.
                    code = reply.optInt("code", -1);
                    message = reply.optString("message");
                    if (code == 0) {
                        // Any type other than JSONObject needs a public constructor taking the
                        // whole reply. Without one, the reflection throws and the call becomes a
                        // failure with code -1.
                        data = type == JSONObject.class ? (T) reply.optJSONObject("data")
                                : type.getConstructor(JSONObject.class).newInstance(reply);
                    }
                } catch (Exception e) {
                    // Connection errors, HTTP error statuses (getInputStream throws on them), bad
                    // JSON and constructor errors all end up here as code -1 with the exception's
                    // text.
                    code = -1;
                    message = String.valueOf(e);
                }
                final int c = code;
                final String m = message;
                final T d = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // deliver gets data only when code is 0; otherwise data is null.
                        callback.deliver(c, m, d);
                    }
                });
            }
        });
    }
}
