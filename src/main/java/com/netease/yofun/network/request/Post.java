/*
 * Sends one JSON POST on NetworkClient's executor and hands the outcome back through
 * NetworkClient.post. On the calling thread, send reads T from the subclass's type argument and
 * snapshots the headers, plus the app key when mSign is set. The worker writes the body, reads the
 * whole reply and turns data into T with parse. mContent, mSuccess and mFail must be set before
 * send, as AuthGate does in an instance initializer.
 */
package com.netease.yofun.network.request;

import com.netease.yofun.common.CommonParams;
import com.netease.yofun.network.NetworkClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A JSON POST to the hub server. Subclass it anonymously so that T can be read from the type
 * argument; the reply {code, msg, data} reaches mSuccess with data turned into T when code is 0,
 * else mFail. A network error is a failure with code -1. Both answer on the main thread.
 */
public abstract class Post<T> {

    protected boolean mSign;
    protected Map<String, Object> mContent;
    protected Success<T> mSuccess;
    protected Fail mFail;

    private final String mUrl;

    public Post(String url) {
        mUrl = url;
    }

    public void send() {
        // Needs a direct subclass with a concrete type argument; a raw subclass makes this cast
        // throw on the caller's thread before anything is sent.
        final Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // Copied here so the worker uses the headers as they were at send time.
        final Map<String, String> headers = new HashMap<>(NetworkClient.getInstance().getHeaders());
        final String appKey = mSign ? CommonParams.getAppKey() : null;
        NetworkClient.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                T data = null;
                try {
                    // A null mContent is sent as the empty object {}.
                    String body = new JSONObject(mContent == null ? new HashMap<String, Object>() : mContent).toString();
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // The signature covers exactly the body bytes written below, so the body must
                    // not change after it is signed.
                    if (appKey != null) {
                        conn.setRequestProperty("X-Sign", sign(body, appKey));
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    JSONObject reply = new JSONObject(read(conn.getInputStream()));
                    conn.disconnect();
                    // A reply without a code counts as -1, a failure, even when the HTTP exchange
                    // itself worked.
                    code = reply.optInt("code", -1);
                    msg = reply.optString("msg");
                    if (code == 0) {
                        data = parse(reply.optJSONObject("data"), type);
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e);
                }
                final int c = code;
                final String m = msg;
                final T d = data;
                NetworkClient.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 goes to mSuccess even when data is null.
                        if (c == 0) {
                            mSuccess.onSuccess(d);
                        } else {
                            mFail.onFail(c, m);
                        }
                    }
                });
            }
        });
    }

    /**
     * A JSONObject type takes data as it is; any other class gets its int and String fields from
     * the keys of the same names.
     */
    @SuppressWarnings("unchecked")
    private static <T> T parse(JSONObject data, Type type) throws Exception {
        if (type == JSONObject.class) {
            return (T) data;
        }
        // Needs a no-arg constructor. An int field is set with getInt and every other field with a
        // String, so any other field type fails and the reply becomes code -1. Keys that are
        // absent, or a null data, leave fields at their defaults. For MuMuPayResponse,
        // {"appOrderId":"a","actualPrice":600} sets those two fields and leaves the rest null.
        Class<T> clazz = (Class<T>) type;
        T result = clazz.newInstance();
        for (Field field : clazz.getDeclaredFields()) {
            if (data != null && data.has(field.getName())) {
                field.setAccessible(true);
                field.set(result, field.getType() == int.class
                        ? data.getInt(field.getName()) : data.getString(field.getName()));
            }
        }
        return result;
    }

    /** Hex HMAC-SHA256 of the body under the app key. */
    private static String sign(String body, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(body.getBytes("UTF-8"))) {
            // Each byte prints as two lowercase hex digits, negative ones included, so the 32-byte
            // MAC becomes 64 characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // Decoding once, after all chunks are collected, keeps multi-byte UTF-8 characters that
        // were split across reads intact.
        return out.toString("UTF-8");
    }
}
