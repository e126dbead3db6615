/*
 * Sets a new password for the current account, using the ticket from the identify step. The title
 * resource id and the ticket are both read from the fragment arguments. The first row shows the
 * username, and the second takes the new password. A click disables the button and passes ticket
 * and password to submit, which by default calls ApiClient.setPassword. Subclasses change only
 * where the request goes, by overriding submit. On success the screen shows password_changed and
 * goes back; on failure it restores the button and shows the message.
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
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.Toaster;

/**
 * Sets a new password with the ticket of the identify step (arguments title and ticket).
 */
public class SetPasswordFragment extends BaseUserCenterFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupCodeInput();
        // title is a string resource id; if the key is missing, getInt gives 0 and that is passed
        // to setTitleText.
        setTitleText(getArguments().getInt("title"));
        // The account row's field is found by the shared id edit_text, inside the first row's
        // layout.
        EditText accountText = rootView.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text);
        // Shows which account the password is for; this field's text is not sent with the request.
        accountText.setText(DataManager.getInstance().getCurrentLogin().getUsername());
        MuMuEditTextLayout passwordLayout = rootView.findViewById(Res.id.second_input_layout);
        // Password style masks the typed characters and hides this row's captcha button.
        passwordLayout.setupPasswordField();
        final EditText passwordEdit = passwordLayout.getEditText();
        passwordEdit.setHint(Res.string.new_password_hint);

        final MuMuLoadingButton button = rootView.findViewById(Res.id.loading_button);
        button.setText(Res.string.confirm);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until an answer comes back, so one click sends one request.
                button.showLoading();
                // The ticket is read at click time, so the arguments must still hold it then; the
                // password is sent exactly as typed.
                submit(getArguments().getString("ticket"), passwordEdit.getText().toString(), new ApiCallback<Envelope>(activity) {
                    @Override
                    public void onSuccess(Envelope data) {
                        // The same handling serves subclasses, since they override only submit.
                        Toaster.show(Res.string.password_changed);
                        activity.goBack();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // Restores the label saved by showLoading and enables the button again.
                        button.hideLoading();
                        Toaster.show(message);
                    }
                });
            }
        });
        return view;
    }

    /**
     * The hook subclasses override; the callback passed in carries this screen's success and
     * failure handling, whatever request is sent.
     */
    protected void submit(String ticket, String password, ApiCallback<Envelope> callback) {
        ApiClient.getInstance().setPassword(ticket, password, callback);
    }
}
