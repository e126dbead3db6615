/*
 * Base activity that keeps one SDK screen at a time in android.R.id.content, replacing it on each
 * show and optionally putting the change on the back stack. A back press goes first to the top
 * fragment as BackHandler, then as BackPressHandler. If neither consumes it, goBack pops a screen
 * or finishes. interceptClose and notifyClose are hooks that subclasses override, as
 * LaunchActivity does with notifyClose.
 */
package com.obbedex.services.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obbedex.services.core.BackHandler;
import com.obbedex.services.core.BackPressHandler;

/**
 * An activity that shows the SDK's screens one at a time, with a back stack. The back key asks
 * the top screen first.
 */
public abstract class FragmentHost extends FragmentActivity {

    /**
     * Bound to the main looper, so post runs work on the UI thread when called from any thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, null);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Lets a show run even after the state was saved, at the cost that such a change may be
        // lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the screen below, or closes when there is none.
     */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the screen below appears after this method returns.
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void popFragment(String tag) {
        // A null tag with POP_BACK_STACK_INCLUSIVE pops every entry, and the Immediate form
        // finishes before the caller's next transaction.
        getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Shows the screen on an emptied back stack.
     */
    public void showInNewStack(Fragment fragment) {
        popFragment(null);
        showFragment(fragment, false);
    }

    /**
     * True when the activity handles a close itself.
     */
    public boolean interceptClose() {
        return false;
    }

    /**
     * Told the message of a close button before the activity finishes.
     */
    public void notifyClose(String message) {
    }

    public void close() {
        finish();
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (top instanceof BackHandler && ((BackHandler) top).onBack()) {
            return;
        }
        if (top instanceof BackPressHandler && ((BackPressHandler) top).onBackPressed()) {
            return;
        }
        goBack();
    }
}
