/*
 * Password login screen. A successful request saves the account through LoginHelper, answers the
 * game's login callback through CoreHandler and closes the host. A failure restores the button and
 * shows the message. A forgot-password link opens ChangePasswordFragment, and a back press reports
 * the close and finishes the activity.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.core.BackPressHandler;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.usercenter.BaseUserCenterFragment;
import com.obbedex.services.usercenter.ChangePasswordFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.Toaster;

import org.json.JSONObject;

/**
 * Sign-in with account and password. The account is prefilled from prefer_mobile or prefer_id,
 * else with the current account unless default_account is false. Back or close cancels.
 */
public class LoginFragment extends BaseUserCenterFragment implements BackPressHandler {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        applyCloseTitleBar(view);
        // Sets up the captcha layout with 0 before the fields below are configured.
        setupCaptchaLayout(0);
        setTitleText(Res.string.title_login);

        final EditText accountEdit = rootView.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text);
        accountEdit.setHint(Res.string.hint_account);
        // Fills the field from the fragment arguments or the saved account; see preferredAccount.
        accountEdit.setText(preferredAccount());
        MuMuEditTextLayout passwordLayout = rootView.findViewById(Res.id.second_input_layout);
        passwordLayout.setupPasswordField();
        final EditText passwordEdit = passwordLayout.getEditText();
        passwordEdit.setHint(Res.string.hint_password);

        final MuMuLoadingButton loginButton = rootView.findViewById(Res.id.loading_button);
        loginButton.setText(Res.string.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading state stays until a failure hides it; on success the activity
                // finishes instead.
                loginButton.showLoading();
                ApiClient.getInstance().login(accountEdit.getText().toString(), passwordEdit.getText().toString(),
                        new ApiCallback<JSONObject>(activity) {
                            @Override
                            public void onSuccess(JSONObject data) {
                                // Re-arms the callback kept by the last login call, so
                                // onLoginSuccess answers it even if an earlier answer disarmed it.
                                // With no earlier login call nothing is armed.
                                MuMuApi.getInstance().registerLoginCallback();
                                // LoginHelper.save turns the reply into the login result that
                                // starts the session.
                                MuMuApi.getInstance().getHandler().onLoginSuccess(LoginHelper.save(data));
                                activity.finish();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                loginButton.hideLoading();
                                Toaster.show(message);
                            }
                        });
            }
        });

        // The link is created in code and appended to the root layout instead of being inflated.
        TextView forget = new TextView(getContext());
        forget.setText(Res.string.forget_password);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                // The forget flag is passed to ChangePasswordFragment through its arguments.
                args.putBoolean("forget", true);
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                fragment.setArguments(args);
                activity.showFragment(fragment, true);
            }
        });
        ((ViewGroup) rootView).addView(forget);
        return view;
    }

    private String preferredAccount() {
        Bundle args = getArguments();
        // prefer_mobile wins over prefer_id. Example: args {default_account=false} with a saved
        // current account give "", while args without any of the three keys give the current
        // username.
        if (args.getString("prefer_mobile") != null) {
            return args.getString("prefer_mobile");
        }
        if (args.getString("prefer_id") != null) {
            return args.getString("prefer_id");
        }
        LoginInfo current = DataManager.getInstance().getCurrentLogin();
        // default_account defaults to true when absent; with no current account the field starts
        // empty.
        return args.getBoolean("default_account", true) && current != null ? current.getUsername() : "";
    }

    @Override
    public boolean onBackPressed() {
        // Reports the close message to the host before finishing; returning true marks the back
        // press as handled.
        activity.notifyClose(getString(Res.string.close_message));
        activity.finish();
        return true;
    }
}
