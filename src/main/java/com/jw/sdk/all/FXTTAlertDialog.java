/*
 * A non-cancelable consent dialog that shows clickable styled text and reports the user's choice
 * once through an FXTTCallback, then dismisses itself. The constructor inflates the layout and
 * wires up the views before it returns. setListener must be called before any button is tapped,
 * because both click handlers call the callback without a null check.
 */
package com.jw.sdk.all;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class FXTTAlertDialog extends Dialog {
    private Button btn_ok, btn_cancel;
    private TextView tv_content,tv_title;
    private Context context;
    private SpannableString ss;
    /**
     * When false, initData replaces the layout's default title and button texts with
     * second-confirmation wording; when true, the layout text stays.
     */
    private boolean isAgree = false;
    public FXTTAlertDialog(Context context,  SpannableString ss,boolean agree) {
        super(context, R.style.Theme_CustomDialog);
        setCancelable(false);
        setContentView(R.layout.fx_dialog_content);
        this.context = context;
        this.ss = ss;
        this.isAgree = agree;
        initView();
        initData();
        initEvent();
    }

    private FXTTCallback callback;
    public void setListener(FXTTCallback callback){
        this.callback = callback;
    }
    private void initView() {
        btn_ok = findViewById(R.id.fx_btn_realname_ok);
        btn_cancel = findViewById(R.id.fx_btn_realname_next);
        tv_content = findViewById(R.id.fx_tv_new_rule);
        tv_title = findViewById(R.id.fx_id_real_tip);
    }

    private void initData() {
        if(!isAgree){
            tv_title.setText("温馨提示");
            btn_cancel.setText("取消授权");
            btn_ok.setText("我再想想");
        }
        tv_content.setText(ss);
        // Without LinkMovementMethod, ClickableSpans inside ss would not respond to taps.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initEvent() {
        // The ok button always reports true and cancel reports false, even in the !isAgree variant
        // where ok is labelled "我再想想" and cancel "取消授权".
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(true);
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onResult(false);
                dismiss();
            }
        });
    }

}
