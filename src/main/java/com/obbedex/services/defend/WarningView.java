/*
 * A non-interactive banner overlay. showWarning inflates the view, renders the HTML message, adds
 * it at the top of the activity's window and removes it after displayTime ms. The window flags
 * pass touches and focus to the game beneath.
 */
package com.obbedex.services.defend;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbedex.services.util.LogUtil;
import com.obbedex.services.util.Res;

/**
 * 一个通用的防沉迷弹窗
 */
public class WarningView extends FrameLayout {

    private TextView textView;

    public WarningView(@NonNull Context context) {
        this(context, null);
    }

    public WarningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this FrameLayout is what makes the text lookup below, and later setText,
        // work.
        LayoutInflater.from(context).inflate(Res.layout.defend_warning_toast, this);

        textView = findViewById(Res.id.warning_toast_text);
    }

    public void setText(String message) {
        textView.setText(Html.fromHtml(message));
    }

    public static void showWarning(final Activity activity, String message, long displayTime) {

        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final WarningView warningView = new WarningView(activity);
        warningView.setText(message);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // An application panel uses the activity's window token, so it needs no overlay permission
        // and leaves with the activity. It throws BadTokenException when that window is gone.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // NOT_FOCUSABLE keeps key and back events with the game, and NOT_TOUCHABLE lets every
        // touch fall through.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // RGBA_8888 keeps any transparency in the layout's background.
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.TOP;

        if (windowManager != null) {
            try {
                windowManager.addView(warningView, params);
                // Removal is posted on the view itself; DefendManager passes 10000, so its notice
                // stays for 10 seconds.
                warningView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Activity先结束时，弹窗已随其窗口移除
                        if (warningView.isAttachedToWindow()) {
                            windowManager.removeView(warningView);
                        }
                    }
                }, displayTime);
            } catch (WindowManager.BadTokenException e) {
                // When addView throws, no removal is scheduled because postDelayed was never
                // reached; the failure is only logged.
                LogUtil.error("defend warning toast show failed : " + e);
            }
        }
    }

}
