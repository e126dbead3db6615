/*
 * Builds the change or forgot password screen, picking one of two layouts by whether the current
 * user's UserCenterInfo has a mobile number. Each row's height, padding, text size and button
 * width is set in code from Dimens, using the flag theme == 0. With a bound mobile, submit sends
 * only the code and new password to changePassword. Without one, the user types a phone number,
 * the code button is tied to that field, and after local empty checks the phone, code and password
 * go to resetPassword. Both requests start the submit button's spinner, stop it and toast the
 * error on failure, and go back on success.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.api.ApiClient;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.Dimens;
import com.obbedex.services.util.Res;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.Toaster;

public class ChangePasswordFragment extends BaseUserCenterFragment {
  /**
   * Held in a field so the request callbacks can stop its spinner.
   */
  private MuMuLoadingButton loadingButton;
  private boolean sending = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    applyBackTitleBar(view);
    // Missing arguments and a forget flag of false both give the change-password title; only
    // forget set to true also adds the close title bar.
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.getBoolean("forget")) {
        setTitleText(Res.string.title_forget_password);
        applyCloseTitleBar(view);
      } else {
        setTitleText(Res.string.title_change_password);
      }
    } else {
      setTitleText(Res.string.title_change_password);
    }
    return view;
  }

  @Override
  protected View createRootView(ViewGroup container) {
    // Info is looked up by the current uid; null info or an empty mobile counts as unbound.
    UserCenterInfo userInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getCurrentUid());

    View rootView;
    EditText phoneEdit = null;
    final EditText codeEdit;
    // This flag picks the layout, the captcha binding and which request the submit click calls.
    final boolean mobileBound = userInfo != null && !TextUtils.isEmpty(userInfo.getMobile());
    if (mobileBound) {
      String mobile = userInfo.getMobile();
      rootView = createView(container, Res.layout.change_password_bound);
      TextView tvMobile = rootView.findViewById(Res.id.bound_mobile_text);
      // For example, a label "L" and a number "N" show as "L，N", joined by a full-width comma.
      tvMobile.setText(getString(Res.string.bound_mobile_label) + "，" + mobile);
      MuMuEditTextLayout etLayout = rootView.findViewById(Res.id.password_layout);
      LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) etLayout.getLayoutParams();
      // Only the bound layout gives the password row a top margin of Dimens.MARGIN.
      llParams.topMargin = Dimens.getDimen(getContext(), Dimens.MARGIN, theme == 0);
      etLayout.setLayoutParams(llParams);
    } else {
      rootView = createView(container, Res.layout.change_password_unbound);
      MuMuEditTextLayout etLayout = rootView.findViewById(Res.id.phone_layout);
      ViewGroup.LayoutParams layoutParams = etLayout.getLayoutParams();
      layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
      etLayout.setLayoutParams(layoutParams);
      // phoneEdit is assigned only here, so it stays null in the bound layout; later code reads it
      // only when mobileBound is false.
      phoneEdit = etLayout.findViewById(Res.id.edit_text);
      layoutParams = phoneEdit.getLayoutParams();
      layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
      phoneEdit.setLayoutParams(layoutParams);
      phoneEdit.setPadding(Dimens.getDimen(getContext(), Dimens.MARGIN, theme == 0), 0, 0, 0);
      phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
      phoneEdit.setHint(Res.string.phone_hint);
      MuMuCaptchaButton btnCaptcha = etLayout.findViewById(Res.id.captcha_button);
      layoutParams = btnCaptcha.getLayoutParams();
      layoutParams.width = Dimens.getDimen(getContext(), Dimens.BUTTON_WIDTH, theme == 0);
      btnCaptcha.setLayoutParams(layoutParams);
      btnCaptcha.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
      etLayout.usePhoneStyle();
    }

    ((BackTitleView) rootView.findViewById(Res.id.back_title)).setAttrs(theme == 0);
    ((TextView) rootView.findViewById(Res.id.tips_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
    // The code row gets the same sizing as the phone row: row and field height, left padding, text
    // size and code button width.
    MuMuEditTextLayout etLayout = rootView.findViewById(Res.id.code_layout);
    ViewGroup.LayoutParams layoutParams = etLayout.getLayoutParams();
    layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
    etLayout.setLayoutParams(layoutParams);
    codeEdit = etLayout.findViewById(Res.id.edit_text);
    layoutParams = codeEdit.getLayoutParams();
    layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
    codeEdit.setLayoutParams(layoutParams);
    codeEdit.setPadding(Dimens.getDimen(getContext(), Dimens.MARGIN, theme == 0), 0, 0, 0);
    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
    codeEdit.setHint(Res.string.code_hint);
    MuMuCaptchaButton btnCaptcha = etLayout.findViewById(Res.id.captcha_button);
    layoutParams = btnCaptcha.getLayoutParams();
    layoutParams.width = Dimens.getDimen(getContext(), Dimens.BUTTON_WIDTH, theme == 0);
    btnCaptcha.setLayoutParams(layoutParams);
    btnCaptcha.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
    etLayout.useCodeStyle();
    // The bound case binds only the scene; the unbound case also hands the button the phone field.
    if (mobileBound) {
      btnCaptcha.bindScene("psw_change");
    } else {
      btnCaptcha.bindScene(phoneEdit, "psw_change");
    }

    etLayout = rootView.findViewById(Res.id.password_layout);
    LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) etLayout.getLayoutParams();
    lParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
    etLayout.setLayoutParams(lParams);
    final EditText passwordEdit = etLayout.findViewById(Res.id.edit_text);
    layoutParams = passwordEdit.getLayoutParams();
    layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
    passwordEdit.setLayoutParams(layoutParams);
    passwordEdit.setPadding(Dimens.getDimen(getContext(), Dimens.MARGIN, theme == 0), 0, 0, 0);
    passwordEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
    // The password row's own captcha_button view is sized like the others before usePasswordStyle
    // is applied.
    btnCaptcha = etLayout.findViewById(Res.id.captcha_button);
    layoutParams = btnCaptcha.getLayoutParams();
    layoutParams.width = Dimens.getDimen(getContext(), Dimens.BUTTON_WIDTH, theme == 0);
    btnCaptcha.setLayoutParams(layoutParams);
    btnCaptcha.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dimens.getDimen(getContext(), Dimens.TEXT_SIZE, theme == 0));
    etLayout.usePasswordStyle();
    passwordEdit.setHint(Res.string.new_password_hint);

    View layout = rootView.findViewById(Res.id.content_container);
    layout.setPadding(0, Dimens.getDimen(getContext(), Dimens.PADDING_TOP, theme == 0), 0, 0);

    loadingButton = rootView.findViewById(Res.id.submit_button);
    layoutParams = loadingButton.getLayoutParams();
    layoutParams.height = Dimens.getDimen(getContext(), Dimens.HEIGHT, theme == 0);
    loadingButton.setLayoutParams(layoutParams);
    loadingButton.setText(Res.string.confirm);
    // Copied into a final local because the anonymous listener can only capture final locals, and
    // phoneEdit is assigned more than once.
    final EditText phoneEditRef = phoneEdit;
    loadingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A null Editable becomes an empty string, so the request methods never get null text.
        String verifyCode = "";
        Editable code = codeEdit.getText();
        if (code != null) {
          verifyCode = code.toString();
        }
        String password = "";
        Editable pswd = passwordEdit.getText();
        if (pswd != null) {
          password = pswd.toString();
        }
        // The bound path sends with no local empty checks, unlike requestPasswordChange.
        if (mobileBound) {
          requestMobileChange(verifyCode, password);
        } else {
          String username = "";
          Editable uname = phoneEditRef.getText();
          if (uname != null) {
            username = uname.toString();
          }
          requestPasswordChange(username, verifyCode, password);
        }
      }
    });
    return rootView;
  }

  private void requestMobileChange(String code, String newPswd) {
    // The spinner is stopped only on failure; on success the fragment goes back instead.
    loadingButton.startLoading();
    ApiClient.getInstance().changePassword(code, newPswd, new ApiCallback<Envelope>(getActivity()) {
      @Override
      public void onFailure(int statusCode, String errorMsg) {
        loadingButton.stopLoading();
        Toaster.show(getActivity(), errorMsg);
      }

      @Override
      public void onSuccess(Envelope envelope) {
        Toaster.show(getActivity(), getString(Res.string.password_changed));
        activity.goBack();
      }
    });
  }

  private void requestPasswordChange(String username, String code, String newPswd) {
    // Checks run phone, then code, then password, and the first empty one shows its toast and
    // sends nothing; for example, phone "" with code "1234" shows only phone_empty. An empty code
    // shows the code_hint string as its message.
    if (TextUtils.isEmpty(username)) {
      Toaster.show(Res.string.phone_empty);
    } else if (TextUtils.isEmpty(code)) {
      Toaster.show(Res.string.code_hint);
    } else if (TextUtils.isEmpty(newPswd)) {
      Toaster.show(Res.string.password_empty);
    } else {
      // The spinner starts only after all three fields pass the empty checks.
      loadingButton.startLoading();
      ApiClient.getInstance().resetPassword(username, code, newPswd, new ApiCallback<Envelope>(getActivity()) {
        @Override
        public void onFailure(int statusCode, String errorMsg) {
          loadingButton.stopLoading();
          Toaster.show(getActivity(), errorMsg);
        }

        @Override
        public void onSuccess(Envelope envelope) {
          activity.goBack();
          Toaster.show(getString(Res.string.password_changed));
        }
      });
    }
  }

}
