/*
 * Stand-in for the JiuWan SDK, the host program that loads this channel plug-in; only the
 * members the plug-in calls.
 */
package com.jiuwan.sdk.callback;

public interface OnSplashFinishListener {
}
