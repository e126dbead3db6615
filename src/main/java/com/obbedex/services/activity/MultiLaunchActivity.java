/*
 * Starts a FragmentHost that shows one WarningFragment built from the message and need_logout
 * extras.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.defend.WarningFragment;

/**
 * Shows the anti-addiction warning screen.
 */
public class MultiLaunchActivity extends FragmentHost {

    public static void startWarning(Activity activity, String message, boolean needLogout) {
        Intent intent = new Intent(activity, MultiLaunchActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("need_logout", needLogout);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Runs only on first creation, because the fragment manager restores the screen on
            // recreation. A missing message arrives as null, and need_logout defaults to false.
            showFragment(WarningFragment.newInstance(getIntent().getStringExtra("message"),
                    getIntent().getBooleanExtra("need_logout", false)), false);
        }
    }
}
