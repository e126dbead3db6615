package com.netease.yofun;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int netease_yofun_splash_logo = 0x7f06005f;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int netease_yofun_splash_activity_layout = 0x7f090022;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f0b001f;

        private string() {
        }
    }
}
