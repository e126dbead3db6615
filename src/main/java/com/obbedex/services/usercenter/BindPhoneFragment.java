/*
 * Takes a phone number and an SMS code and sends them, with the ticket from the fragment
 * arguments, to bind the phone to the current account. The captcha button in the code row is tied
 * to the phone field, so the code is sent to the typed number under the scene mobi_bind. While the
 * request runs, the confirm button is disabled. A failure enables it again and shows the server's
 * message. A success stores the number on the current login and leaves the screen.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.Toaster;

/**
 * Binds a phone, with an SMS code sent to it and the ticket of the identify step.
 */
public class BindPhoneFragment extends BaseUserCenterFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupCaptchaLayout(2);
        setTitleText(Res.string.title_bind_phone);
        MuMuEditTextLayout phoneLayout = rootView.findViewById(Res.id.first_input_layout);
        // Phone style gives a phone keyboard and hides this row's captcha button, so only the code
        // row has one.
        phoneLayout.usePhoneStyle();
        final EditText phoneEdit = phoneLayout.getEditText();
        phoneEdit.setHint(Res.string.phone_hint);
        // This row's captcha button is bound to phoneEdit below, so a click sends the SMS to
        // whatever number is typed at that moment.
        MuMuEditTextLayout codeLayout = rootView.findViewById(Res.id.second_input_layout);
        // Code style gives a number keyboard and shows the captcha button.
        codeLayout.useCodeStyle();
        final EditText codeEdit = codeLayout.getEditText();
        codeEdit.setHint(Res.string.code_hint);
        ((MuMuCaptchaButton) codeLayout.findViewById(Res.id.captcha_button)).bindScene(phoneEdit, "mobi_bind");

        // One button serves as confirm and loading indicator, so a second click while a request
        // runs is ignored.
        final MuMuLoadingButton button = rootView.findViewById(Res.id.loading_button);
        button.setText(Res.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read once here and reused on success, so the number stored is the
                // one that was sent, even if the field changes meanwhile.
                final String phone = phoneEdit.getText().toString();
                button.showLoading();
                // getArguments() must not be null, or this throws a NullPointerException; a
                // missing ticket key is sent as null.
                ApiClient.getInstance().bindPhone(getArguments().getString("ticket"), phone, codeEdit.getText().toString(),
                        new ApiCallback<Envelope>(activity) {
                            @Override
                            public void onSuccess(Envelope data) {
                                // Only the mobile of the current login changes, and
                                // updateLoginInfo writes it back so the stored copy holds the new
                                // number too.
                                LoginInfo current = DataManager.getInstance().getCurrentLogin();
                                current.setMobile(phone);
                                DataManager.getInstance().updateLoginInfo(current);
                                Toaster.show(Res.string.bind_success);
                                // The button stays in its loading state, because the screen is
                                // left.
                                activity.goBack();
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // Restores the saved label and enables the button again for
                                // another try.
                                button.hideLoading();
                                Toaster.show(message);
                            }
                        });
            }
        });
        return view;
    }
}
