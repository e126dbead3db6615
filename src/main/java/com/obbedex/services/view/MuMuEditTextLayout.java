/*
 * Lays out one text field and a MuMuCaptchaButton in a row, with the field taking the remaining
 * width. The style methods set the field's input type and whether the button shows. Phone and
 * password styles hide the button, code style shows it, and display style makes the field
 * unfocusable. Screens find both parts by the ids edit_text and captcha_button.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obbedex.services.util.Res;

/**
 * An input field (id edit_text) with a captcha button (id captcha_button) on its right.
 */
public class MuMuEditTextLayout extends LinearLayout {

    private final EditText editText;
    private final MuMuCaptchaButton captchaButton;

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setId(Res.id.edit_text);
        editText.setSingleLine();
        // Every such field has the id edit_text, so saved states would overwrite each other.
        editText.setSaveEnabled(false);
        // Width 0 with weight 1 lets the field fill whatever width the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Built in code with null attrs, so it gets the button's own defaults and its get_code
        // label.
        captchaButton = new MuMuCaptchaButton(context, null);
        captchaButton.setId(Res.id.captcha_button);
        addView(captchaButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Phone keyboard, and no captcha button in this row.
     */
    public void usePhoneStyle() {
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        captchaButton.setVisibility(GONE);
    }

    /**
     * Another name for setupCaptchaField.
     */
    public void useCodeStyle() {
        setupCaptchaField();
    }

    public void setupCaptchaField() {
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        captchaButton.setVisibility(VISIBLE);
    }

    public void usePasswordStyle() {
        setupPasswordField();
    }

    public void setupPasswordField() {
        // Text class with the password variation masks the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        captchaButton.setVisibility(GONE);
    }

    /**
     * A line that only shows its text or hint.
     */
    public void setupDisplayField() {
        // Unfocusable, so the user cannot edit it, though code can still set its text.
        editText.setFocusable(false);
        captchaButton.setVisibility(GONE);
    }
}
