/*
 * Saves its label and swaps it for the loading text while disabled, then puts the saved label
 * back.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbedex.services.util.Res;

/**
 * A button that shows a loading text and takes no click while its request runs.
 */
public class MuMuLoadingButton extends Button {

    /**
     * Set by showLoading; calls must alternate, because a second showLoading would save the
     * loading text as the label.
     */
    private CharSequence text;

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        text = getText();
        setText(Res.string.loading);
        setEnabled(false);
    }

    public void hideLoading() {
        setText(text);
        setEnabled(true);
    }

    /**
     * Other names for showLoading and hideLoading.
     */
    public void startLoading() {
        showLoading();
    }

    public void stopLoading() {
        hideLoading();
    }
}
