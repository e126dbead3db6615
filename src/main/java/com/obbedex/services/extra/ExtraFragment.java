/*
 * Shows the shared user-center layout with the extra-menu title and nothing else.
 */
package com.obbedex.services.extra;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.usercenter.BaseUserCenterFragment;
import com.obbedex.services.util.Res;

/**
 * The menu's extra screen: its title only.
 */
public class ExtraFragment extends BaseUserCenterFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from super, and the same view is returned after the title is set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleText(Res.string.menu_extra);
        return view;
    }
}
