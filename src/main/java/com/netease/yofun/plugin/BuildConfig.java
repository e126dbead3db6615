package com.netease.yofun.plugin;

public final class BuildConfig {
    public final static String channelKey = "mumu";
    public final static String channelVersion = "3.2.9";
    public final static int PACKAGE_ID = 111;
    public final static boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.netease.yofun.plugin";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.0.6";
}
