/*
 * Chooses its first screen from the launch_type extra. Type 1 shows LoginFragment, with all intent
 * extras as its arguments. Any other value, including a launch without the extra, shows
 * MenuFragment. For type 1, a close through notifyClose answers SdkCore's handler with a
 * MuMuLoginInfo built from 1 and the close message.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.core.SdkCore;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.usercenter.MenuFragment;

/**
 * Shows the user center, or with launch_type 1 the login screen.
 */
public class LaunchActivity extends FragmentHost {

    private int launchType;

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        // CLEAR_TOP closes the activities above an existing instance instead of leaving them
        // stacked over it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, int type, Bundle extras) {
        Intent intent = new Intent(activity, LaunchActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("launch_type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so notifyClose still knows the type after the activity is
        // recreated.
        launchType = getIntent().getIntExtra("launch_type", 0);
        if (savedInstanceState != null) {
            // On recreation the fragment manager restores the screen that was shown, so adding one
            // here would stack a duplicate.
            return;
        }
        if (launchType == 1) {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(getIntent().getExtras());
            showFragment(fragment, false);
        } else {
            showFragment(MenuFragment.newInstance(), false);
        }
    }

    /**
     * Closing the login screen cancels the login.
     */
    @Override
    public void notifyClose(String message) {
        if (launchType == 1) {
            SdkCore.getInstance().getHandler().answer(new MuMuLoginInfo(1, message));
        }
    }
}
