/*
 * Single-method callback that is handed a result of type T on success.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
    void onSuccess(T data);
}
