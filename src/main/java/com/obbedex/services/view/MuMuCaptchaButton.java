/*
 * On click, asks the server to send an SMS code. bindScene sets the scene sent with the request
 * and, optionally, the field whose text is used as the phone. With no field, the phone is the
 * mobile in the current uid's UserCenterInfo. An empty or missing phone shows phone_empty and
 * sends nothing. The server's answer is shown as a toast either way.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;

/**
 * Asks the server to send an SMS code for its scene, to the phone typed in its bound field or,
 * without one, to the current account's mobile.
 */
public class MuMuCaptchaButton extends Button {

    /**
     * Read at click time, not bind time; null means the stored mobile is used.
     */
    private EditText phoneEdit;
    /**
     * Null until bindScene is called; it is then sent as it stands.
     */
    private String scene;

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(Res.string.get_code);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Clears any bound field, so codes go to the account's stored mobile.
     */
    public void bindScene(String scene) {
        bindScene(null, scene);
    }

    public void bindScene(EditText phoneEdit, String scene) {
        this.phoneEdit = phoneEdit;
        this.scene = scene;
    }

    /**
     * The type given is simply used as the scene.
     */
    public void setCaptchaType(String type) {
        bindScene(type);
    }

    private void send() {
        String phone;
        if (phoneEdit != null) {
            phone = phoneEdit.getText().toString();
        } else {
            // With no user-center info for the current uid, phone stays null, and the empty check
            // below catches that.
            UserCenterInfo info = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentUid());
            phone = info == null ? null : info.getMobile();
        }
        // isEmpty covers both a null phone and an empty field.
        if (TextUtils.isEmpty(phone)) {
            Toaster.show(Res.string.phone_empty);
            return;
        }
        // No activity is given, so the answer is always shown, even while the screen is finishing.
        ApiClient.getInstance().sendSmsCode(phone, scene, new ApiCallback<Envelope>(null) {
            @Override
            public void onSuccess(Envelope data) {
                Toaster.show(Res.string.code_sent);
            }

            @Override
            public void onFailure(int code, String message) {
                Toaster.show(message);
            }
        });
    }
}
