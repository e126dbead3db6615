/*
 * Splash screen whose end hook opens the game's main activity, looked up by class name at runtime;
 * if that class cannot be found, it only logs and prints the stack trace, starting nothing.
 */
package com.netease.yofun.plugin;

import android.content.Intent;

import com.netease.yofun.external.BaseSplashActivity;
import com.netease.yofun.external.Lgs;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void onSplashEnd() {
        // TODO 此处替换为游戏包的主Activity类名
        try {
            Intent intent = new Intent(this, Class.forName("com.netease.yofun.plugin.MainActivity"));
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Lgs.e("Please check main activity name");
            e.printStackTrace();
        }
    }
}
