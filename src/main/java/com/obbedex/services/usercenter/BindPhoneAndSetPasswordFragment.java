/*
 * Shows two buttons under the bind-phone menu title, one for binding a phone and one for setting
 * the password. Each button starts the identify step with the matching entry of
 * IdentifyUserFragment. They are created in code and appended to rootView in this order, after the
 * base view is built.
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
 * Entries for binding a phone and for setting the password.
 */
public class BindPhoneAndSetPasswordFragment extends BaseUserCenterFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class builds the screen first; the buttons are then added to rootView, cast to
        // ViewGroup, with the container's default layout params.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleText(Res.string.menu_bind_phone);
        Button bindPhone = new Button(getContext());
        bindPhone.setText(Res.string.title_bind_phone);
        bindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding starts at the identify step, which gives the ticket that
                // BindPhoneFragment reads from its arguments.
                IdentifyUserFragment.startBindPhone(activity);
            }
        });
        ((ViewGroup) rootView).addView(bindPhone);
        Button setPassword = new Button(getContext());
        setPassword.setText(Res.string.title_set_password);
        setPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the password also starts at the identify step, not at
                // SetPasswordFragment itself, because that screen needs a ticket.
                IdentifyUserFragment.startSetPassword(activity);
            }
        });
        ((ViewGroup) rootView).addView(setPassword);
        return view;
    }
}
