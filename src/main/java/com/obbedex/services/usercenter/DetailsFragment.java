/*
 * Shows the current login's username and mobile as two text lines under the details title. Both
 * values are read once, when the view is built. A null mobile is shown as nothing after its label,
 * while the username is appended as it stands.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.Res;

/**
 * The current account's name and mobile.
 */
public class DetailsFragment extends BaseUserCenterFragment {

    public static DetailsFragment newInstance() {
        return new DetailsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleText(Res.string.menu_details);
        // Read once here, so a later change to the login, such as a new mobile, shows only once
        // the view is built again.
        LoginInfo current = DataManager.getInstance().getCurrentLogin();
        TextView account = new TextView(getContext());
        // Label and value are joined by plain concatenation, so any space between them has to come
        // from the label string.
        account.setText(getString(Res.string.details_account) + current.getUsername());
        ((ViewGroup) rootView).addView(account);
        TextView mobile = new TextView(getContext());
        // The null check keeps the word null off the screen for an account with no mobile.
        mobile.setText(getString(Res.string.details_mobile) + (current.getMobile() == null ? "" : current.getMobile()));
        ((ViewGroup) rootView).addView(mobile);
        return view;
    }
}
