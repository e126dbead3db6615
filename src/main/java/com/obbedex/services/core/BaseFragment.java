/*
 * Base for SDK screens that keeps the hosting FragmentHost once the fragment is attached.
 */
package com.obbedex.services.core;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.obbedex.services.activity.FragmentHost;

/**
 * A screen of the SDK, shown by a FragmentHost.
 */
public class BaseFragment extends Fragment {

    public static final String KEY_SECURITY = "security";

    protected FragmentHost activity;
    protected FragmentHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires every host context to be a FragmentHost; any other context throws
        // ClassCastException here.
        activity = (FragmentHost) context;
        // activity and host always point to the same object.
        host = activity;
    }
}
