/*
 * Process-wide singleton that holds shared request settings (base URL and headers) and offers two
 * ways to run work. Background tasks go to a fixed thread pool, while immediate or delayed tasks
 * go to a main-looper Handler. HubFacade uses it to set the base URL and channel headers and to
 * schedule its splash retry.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.common.CommonParams;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkClient {

    private static NetworkClient instance = new NetworkClient();

    public static NetworkClient getInstance() {
        return instance;
    }

    private final ExecutorService executor;
    private final Handler mainHandler;
    private Map<String, String> headers;
    /**
     * Volatile so a URL set on one thread is visible to pool threads that call getBaseUrl.
     */
    private volatile String baseUrl = "";

    private NetworkClient() {
        // Pool size is the processor count plus one, e.g. 9 threads on an 8-core device; the pool
        // is created along with the singleton.
        int threads = Runtime.getRuntime().availableProcessors() + 1;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(threads);
    }

    public void execute(Runnable command) {
        executor.execute(command);
    }

    /**
     * Delayed work runs on the main thread, not on the pool.
     */
    public void executeDelayed(Runnable command, long delayMillis) {
        mainHandler.postDelayed(command, delayMillis);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void putHeader(String key, String value) {
        getHeaders().put(key, value);
    }

    /**
     * Built lazily from CommonParams.getDefaultHeaders on first access; putHeader writes into the
     * map returned there, so defaults and added headers live in one map.
     */
    public Map<String, String> getHeaders() {
        if (null == headers) {
            headers = CommonParams.getDefaultHeaders();
        }
        return headers;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
