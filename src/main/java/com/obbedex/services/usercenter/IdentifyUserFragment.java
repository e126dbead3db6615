/*
 * Asks the user to prove their identity before a protected account change, then opens the page
 * named in its arguments. The static starters fill a Bundle and show the fragment, choosing SMS
 * mode (identify_type 0) when a mobile is bound and password mode (1) otherwise. onCreateView
 * builds the matching form and keeps the next button disabled until the second field has text. A
 * tap sends that text to ApiClient, and on success openNextFragment builds the next fragment by
 * reflection and hands it the arguments, the returned ticket and, in password mode, the old
 * password.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.FragmentHost;
import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.usercenter.payment.password.SetPayPasswordFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastUtils;

/**
 * <p>验证身份页面
 */
public class IdentifyUserFragment extends BaseUserCenterFragment {


    /**
     * Read from "identify_aim"; in mobile mode it picks the captcha type, and in password mode it
     * is sent with the password request.
     */
    private String identifyAim;
    private MuMuLoadingButton nextButton;
    private EditText firstEditText;
    /**
     * The second row's field: it holds the SMS code in mobile mode and the current password in
     * password mode.
     */
    private EditText codeEditText;

    /**
     * Uses SMS mode when the current account has a non-empty mobile, otherwise password mode;
     * security travels under KEY_SECURITY to SetPayPasswordFragment.
     */
    public static void startPayPasswordChange(FragmentHost activity, String security) {
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentAccount());
        // A missing user info record or a null mobile leaves this empty, which selects password
        // mode below.
        String mobile = "";

        if(userCenterInfo != null && userCenterInfo.getMobile() != null) {
            mobile = userCenterInfo.getMobile();
        }

        Bundle args = new Bundle();
        args.putInt("title", Res.string.title_pay_password);
        if(TextUtils.isEmpty(mobile)) {
            args.putInt("identify_type", 1);
        } else {
            args.putInt("identify_type", 0);
        }
        args.putString("next_fragment", SetPayPasswordFragment.class.getName());
        args.putString("identify_aim", "pay_psw_change");
        args.putString(BaseFragment.KEY_SECURITY, security);

        IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
        identifyUserFragment.setArguments(args);

        activity.showFragment(identifyUserFragment, true, "IdentifyUserFragment");
    }

    /**
     * Opens verification before BindPhoneFragment; bind_type 2 reaches that fragment because
     * openNextFragment passes this same bundle on. The empty aim makes mobile mode use the
     * "mobi_change" captcha type.
     */
    static void startBindPhone(FragmentHost activity) {
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentAccount());
        String mobile = "";
        if(userCenterInfo != null && userCenterInfo.getMobile() != null) {
            mobile = userCenterInfo.getMobile();
        }
        Bundle args = new Bundle();
        args.putInt("title", Res.string.title_identify);
        if(TextUtils.isEmpty(mobile)) {
            args.putInt("identify_type", 1);
        } else {
            args.putInt("identify_type", 0);
        }
        args.putInt("bind_type", 2);
        args.putString("next_fragment", BindPhoneFragment.class.getName());
        args.putString("identify_aim", "");

        BaseUserCenterFragment fragment = new IdentifyUserFragment();
        fragment.setArguments(args);
        activity.showFragment(fragment, true, "IdentifyUserFragment");
    }

    /**
     * With a bound mobile, verification is skipped and ChangePasswordFragment is shown directly;
     * otherwise password mode leads to SetPasswordFragment. No identify_aim is set, so identifyAim
     * is null in that case.
     */
    static void startSetPassword(FragmentHost activity) {
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentAccount());
        Bundle args = new Bundle();
        args.putInt("title", Res.string.title_set_password);

        if(userCenterInfo != null && !TextUtils.isEmpty(userCenterInfo.getMobile())) {
            activity.showFragment(new ChangePasswordFragment(), true, "SetPasswordWithSmsCodeFragment");
        } else {
            args.putInt("identify_type", 1);
            args.putString("next_fragment", SetPasswordFragment.class.getName());
            IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
            identifyUserFragment.setArguments(args);
            activity.showFragment(identifyUserFragment, true, "IdentifyUserFragment");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // The base class inflates rootView and applies the theme header; view is that same
        // rootView.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // These defaults select mobile mode and the default title.
        int identifyType = 0, title = 0;
        if(args != null) {
            identifyType = args.getInt("identify_type");
            title = args.getInt("title", 0);
        }

        identifyAim = args.getString("identify_aim");

        // Identify type 1 means password mode; any other value means mobile mode.
        switch (identifyType) {
            case 1:
                setupPasswordIdentify(args);
                break;
            default: // mobile
                setupMobileIdentify(args);
                break;
        }

        // Looked up only after setup, because both rows exist only once setupCodeInput has
        // inflated the captcha stub.
        firstEditText = rootView.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text);
        codeEditText = rootView.findViewById(Res.id.second_input_layout).findViewById(Res.id.edit_text);

        // A title of 0 falls back to the generic identify title.
        setTitleText(title == 0 ? Res.string.title_identify : title);

        nextButton = rootView.findViewById(Res.id.loading_button);
        nextButton.setText(Res.string.next_step);
        // Stays disabled until the watcher below sees text in the second field.
        nextButton.setEnabled(false);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the second field is watched, because the first is a read-only display row.
                if (s == null || TextUtils.isEmpty(s.toString())){
                    nextButton.setEnabled(false);
                }else {
                    nextButton.setEnabled(true);
                }
            }
        });

        // Copied into a final local so the anonymous click listener can capture it.
        final int type = identifyType;

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 1:
                        sendCaptchaByPassword();
                        break;
                    default:
                        sendCaptchaByCode();
                }
            }
        });

        return view;
    }

    /**
     * The first row becomes a read-only hint showing the bound mobile, when known; the second
     * becomes an SMS-code field with its send button shown.
     */
    void setupMobileIdentify(Bundle args) {
        setupCodeInput();

        // 已绑定手机号
        final MuMuEditTextLayout firstLayout = rootView.findViewById(Res.id.first_input_layout);
        String hint = getString(Res.string.hint_bound_mobile);
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentAccount());
        if(userCenterInfo != null && userCenterInfo.getMobile() != null) {
            hint += "\uFF0C" + userCenterInfo.getMobile();
        }

        firstLayout.getEditText().setHint(hint);
        firstLayout.setupDisplayField();

        // 短信验证码
        final MuMuEditTextLayout editTextLayout = rootView.findViewById(Res.id.second_input_layout);
        EditText editText = editTextLayout.findViewById(Res.id.edit_text);
        editText.setHint(Res.string.hint_sms_code);
        editTextLayout.setupCaptchaField();

        MuMuCaptchaButton captchaBtn = editTextLayout.findViewById(Res.id.captcha_button);
        // setupCodeInput hid both captcha buttons, so the second row's button is shown again here.
        captchaBtn.setVisibility(View.VISIBLE);
        // Only "pay_psw_change" is passed through as the captcha type; any other aim, including
        // the empty one from startBindPhone, uses "mobi_change".
        if (identifyAim.equals("pay_psw_change")){
            captchaBtn.setCaptchaType("pay_psw_change");
        }else {
            captchaBtn.setCaptchaType("mobi_change");
        }
    }

    /**
     * Password mode: the first row shows a current-account hint and the second becomes a password
     * field; no captcha button is shown.
     */
    void setupPasswordIdentify(Bundle args) {
        setupCodeInput();
        final MuMuEditTextLayout firstLayout = rootView.findViewById(Res.id.first_input_layout);
        firstLayout.setupDisplayField();
        firstLayout.getEditText().setHint(Res.string.hint_current_account);

        final MuMuEditTextLayout editTextLayout = rootView.findViewById(Res.id.second_input_layout);
        EditText editText = editTextLayout.findViewById(Res.id.edit_text);
        editText.setHint(Res.string.hint_password);
        editTextLayout.setupPasswordField();
    }

    /**
     * Sends the typed password and identifyAim to requestCaptchaForGame. On failure it hides the
     * loading state and shows the server message; on success the ticket and password go to
     * openNextFragment.
     */
    void sendCaptchaByPassword() {
        final String oldPassword;
        Editable pwdEdit = codeEditText.getText();
        if (pwdEdit != null) {
            oldPassword = pwdEdit.toString();
        } else {
            oldPassword = null;
        }

        // Checks for empty input again, even though the button is disabled while the field is
        // empty.
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.show(getString(Res.string.toast_password_empty));
            return;
        }

        nextButton.showLoading();
        ApiClient.getInstance().requestCaptchaForGame(oldPassword,
                identifyAim, new ApiCallback<CaptchaEnvelope>(activity) {
                    @Override
                    public void onFailure(int resultCode, String message) {
                        nextButton.hideLoading();
                        ToastUtils.show(activity, message);
                    }

                    @Override
                    public void onSuccess(final CaptchaEnvelope captchaEnvelope) {
                        // Loading is not hidden on success; the page moves on to the next
                        // fragment.
                        openNextFragment(oldPassword, captchaEnvelope.ticket);
                    }
                });
    }

    /**
     * Sends the typed SMS code to requestCaptchaForPhone; failure handling matches the password
     * flow.
     */
    void sendCaptchaByCode() {
        String inputCaptcha = "";
        Editable capcEdit = codeEditText.getText();
        if (capcEdit != null) {
            inputCaptcha = capcEdit.toString();
        }

        if (TextUtils.isEmpty(inputCaptcha)) {
            ToastUtils.show(Res.string.toast_captcha_empty);
            return;
        }

        nextButton.showLoading();
        ApiClient.getInstance().requestCaptchaForPhone(inputCaptcha,
                new ApiCallback<CaptchaEnvelope>(getActivity()) {
                    @Override
                    public void onFailure(int resultCode, String message) {
                        nextButton.hideLoading();
                        ToastUtils.show(getActivity(), message);
                    }

                    @Override
                    public void onSuccess(final CaptchaEnvelope captchaEnvelope) {
                        // Passes null as the old password, because the SMS flow has none.
                        openNextFragment(null, captchaEnvelope.ticket);
                    }
                });
    }

    /**
     * @param oldPwd:旧密码
     * @param ticket:验证码的ticket
     */
    void openNextFragment(String oldPwd, String ticket) {
        // Opens the class named by "next_fragment". SetPayPasswordFragment is built through
        // newInstance(1, ticket, null, security) with its own tag; any other class is created
        // through its no-arg constructor and given this fragment's own Bundle with old_pswd and
        // ticket added.
        Fragment fragment = null;
        String tag = null;

        Bundle args = getArguments();
        String security = args.getString(BaseFragment.KEY_SECURITY);
        String name = null;
        Class<?> clazz = null;
        if (args != null) {
            name = args.getString("next_fragment");
        }

        // If the name is missing or empty, nothing is opened.
        if(!TextUtils.isEmpty(name)) {
            try {
                // When the class is not found, clazz stays null and no fragment is created.
                clazz = Class.forName(name);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            try {
                if(clazz != null) {
                    // 比较类型是否SetPayPasswordFragment
                    if (name.equals(SetPayPasswordFragment.class.getName())){
                        fragment = SetPayPasswordFragment.newInstance(1, ticket, null, security);
                        tag = "SetPayPasswordFragment";
                    }else {
                        // Needs an accessible no-arg constructor and a Fragment subclass;
                        // otherwise the exception is printed and fragment stays null.
                        fragment = (Fragment) clazz.newInstance();
                    }
                }
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }

            if(fragment != null) {
                if (!(fragment instanceof SetPayPasswordFragment)){
                    // The same Bundle object is reused, so title, identify_type, bind_type and
                    // security reach the next fragment along with these two keys.
                    args.putString("old_pswd", oldPwd);
                    args.putString("ticket", ticket);
                    fragment.setArguments(args);
                }

                // BindPhoneFragment opens in a new stack and this fragment is not popped; any
                // other fragment replaces this one.
                if(fragment instanceof BindPhoneFragment) {
                    activity.showInNewStack(fragment);
                } else {
                    // The verification page is popped by its tag first, so back does not return to
                    // it; tag is null for every class except SetPayPasswordFragment.
                    activity.popFragment("IdentifyUserFragment");
                    activity.showFragment(fragment, true, tag);
                }
            }
        }
    }
}
