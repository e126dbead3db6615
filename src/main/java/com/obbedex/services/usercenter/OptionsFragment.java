/*
 * Builds the options screen with a single button, created in code and added to rootView after the
 * base view is built. The button opens the identify step for changing the pay password.
 * newInstance takes no arguments, so this screen needs nothing from its caller.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obbedex.services.util.Res;

/**
 * The entry for changing the pay password.
 */
public class OptionsFragment extends BaseUserCenterFragment {

    public static OptionsFragment newInstance() {
        return new OptionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleText(Res.string.menu_options);
        // Added without layout params, so the container's defaults set its size.
        Button payPassword = new Button(getContext());
        payPassword.setText(Res.string.title_pay_password);
        payPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The identify step comes first, and its result leads on to the pay password
                // screen.
                IdentifyUserFragment.startPayPasswordChange(activity, null);
            }
        });
        ((ViewGroup) rootView).addView(payPassword);
        return view;
    }
}
