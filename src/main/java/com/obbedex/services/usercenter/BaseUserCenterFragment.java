/*
 * Builds the base user-center page: it inflates a layout, then shows one of two headers depending
 * on the "theme" argument. Theme 1 shows a plain title bar; any other value shows a back-title
 * header whose back and close buttons drive the host activity. Subclasses call the setup helpers
 * only after onCreateView has set rootView, because each helper looks up its views there. Every
 * size comes from SizeUtils, and the theme == 0 flag picks between two size sets. The fragment
 * also cancels any subscription it holds when its view is destroyed.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.Res;
import com.obbedex.services.util.SizeUtils;
import com.obbedex.services.util.Subscription;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * 用户中心
 */
public class BaseUserCenterFragment extends BaseFragment {
    /**
     * Set in onCreateView; every helper below searches this view, so none of them may run before
     * onCreateView.
     */
    protected View rootView;
    /**
     * Stays 0 unless the "theme" argument says otherwise; besides choosing the header, theme == 0
     * is the size flag passed to every theme-dependent SizeUtils.getSize call.
     */
    protected int theme = 0;
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        // Subclasses can override createRootView to inflate a different layout while still getting
        // rootView assigned here.
        rootView = createRootView(container);
        return rootView;
    }

    protected View createRootView(ViewGroup parent) {
        return createView(parent, Res.layout.fragment_user_center);
    }

    protected View createView(ViewGroup parent, int layoutId) {
        // With no arguments, theme keeps its current value; with arguments but no "theme" key,
        // getInt returns 0, so the back-title header is used.
        Bundle args = getArguments();
        if (args != null) {
            theme = args.getInt("theme");
        }
        // attachToRoot is false, so the parent only supplies layout params; the fragment manager
        // attaches the returned view.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);

        // Only theme 1 gets the title bar; 0, 2 and every other value fall through to the
        // back-title header.
        switch (theme) {
            case 1:
                applyTitleBarTheme(view);
                break;

            default:
                applyBackTitleBar(view);
                break;
        }
        return view;
    }


    /**
     * The layout must contain both title_bar and back_title, because one is shown and the other
     * hidden.
     */
    protected void applyTitleBarTheme(View rootView) {
        TitleBarView titleBarView = rootView.findViewById(Res.id.title_bar);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setTitle(getString(Res.string.title_user_center));

        View backTitle = rootView.findViewById(Res.id.back_title);
        backTitle.setVisibility(View.GONE);
    }

    /**
     * This is the inverse of applyTitleBarTheme: the title bar is hidden and the back-title view
     * shown, with back routed to the activity's back handling and close to finishing the activity.
     */
    protected void applyBackTitleBar(View rootView) {
        rootView.findViewById(Res.id.title_bar).setVisibility(View.GONE);
        BackTitleView backTitleView = rootView.findViewById(Res.id.back_title);
        backTitleView.setVisibility(View.VISIBLE);
        backTitleView.setAttrs(true);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is the host field inherited from BaseFragment.
                activity.onBackPressed();
            }
        };
        rootView.findViewById(Res.id.back_button).setOnClickListener(clickListener);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When interceptClose returns true, the host stays open and finish is skipped.
                if (!activity.interceptClose()) {
                    activity.finish();
                }
            }
        };
        rootView.findViewById(Res.id.close_button).setOnClickListener(clickListener);
    }

    private static long lastClickTime = -1;

    /**
     * Wires only the close button and changes no visibility; unlike the back-title header, it
     * sends the close message through notifyClose before finishing.
     */
    protected void applyCloseTitleBar(View rootView) {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.interceptClose()) {
                    activity.notifyClose(getString(Res.string.close_message));
                    activity.finish();
                }
            }
        };
        rootView.findViewById(Res.id.close_button).setOnClickListener(clickListener);
    }

    /**
     * Inflates the captcha stub, then sizes both input rows and the loading button from SizeUtils.
     * buttonType picks the visible captcha button: 0 none, 1 the first row's, 2 the second row's,
     * and any other value leaves the inflated defaults. A ViewStub is replaced by its layout once
     * inflated, so this can run only once per root view.
     */
    public void setupCaptchaLayout(int buttonType) {

        ((ViewStub)rootView.findViewById(Res.id.captcha_layout_stub)).inflate();

        //计算editTextLayout的高度和marginTop
        View editTextLayout1 = rootView.findViewById(Res.id.first_input_layout);
        // The cast requires the row's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams editTextLayout1Lp = (LinearLayout.LayoutParams) editTextLayout1.getLayoutParams();
        // The row and its edit text both get INPUT_HEIGHT, so the field fills the row's height.
        editTextLayout1Lp.height = SizeUtils.getSize(getContext(),
                SizeUtils.INPUT_HEIGHT, (theme == 0));
        editTextLayout1Lp.topMargin = SizeUtils.getSize(getContext(),
                SizeUtils.FIRST_INPUT_MARGIN_TOP, (theme == 0));
        editTextLayout1.setLayoutParams(editTextLayout1Lp);

        // 计算短信验证button的宽度和字体大小
        MuMuCaptchaButton captchaBtn1 = editTextLayout1.findViewById(Res.id.captcha_button);
        // Looked up inside the row rather than rootView, because both rows hold views with the
        // same captcha_button and edit_text ids.
        ViewGroup.LayoutParams btnLp = captchaBtn1.getLayoutParams();
        btnLp.width = SizeUtils.getSize(getContext(), SizeUtils.CAPTCHA_BUTTON_WIDTH, (theme == 0));
        captchaBtn1.setLayoutParams(btnLp);
        // COMPLEX_UNIT_PX makes the getSize result count as raw pixels rather than scaled sp.
        captchaBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, (theme == 0)));

        // 计算editText高度和字体大小
        EditText editText1 = editTextLayout1.findViewById(Res.id.edit_text);
        ViewGroup.LayoutParams editLp = editText1.getLayoutParams();
        editLp.height = SizeUtils.getSize(getContext(), SizeUtils.INPUT_HEIGHT, (theme == 0));
        editText1.setLayoutParams(editLp);
        // The first field gets only left padding; the second also gets right padding from a
        // dimension resource.
        editText1.setPadding(SizeUtils.getSize(getContext(), SizeUtils.INPUT_PADDING_LEFT,
                (theme == 0)), 0, 0, 0);
        editText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, (theme == 0)));


        // 计算editTextLayout的高度和marginTop
        View editTextLayout2 = rootView.findViewById(Res.id.second_input_layout);
        LinearLayout.LayoutParams editTextLayout2Lp = (LinearLayout.LayoutParams) editTextLayout2.getLayoutParams();
        editTextLayout2Lp.height = SizeUtils.getSize(getContext(), SizeUtils.INPUT_HEIGHT, (theme == 0));
        editTextLayout2Lp.topMargin = SizeUtils.getSize(getContext(), SizeUtils.SECOND_INPUT_MARGIN_TOP, (theme == 0));
        editTextLayout2.setLayoutParams(editTextLayout2Lp);

        // 计算短信验证button的宽度和字体大小
        MuMuCaptchaButton captchaBtn2 = editTextLayout2.findViewById(Res.id.captcha_button);
        btnLp = captchaBtn2.getLayoutParams();
        btnLp.width = SizeUtils.getSize(getContext(), SizeUtils.CAPTCHA_BUTTON_WIDTH, (theme == 0));
        captchaBtn2.setLayoutParams(btnLp);
        captchaBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, (theme == 0)));

        // 计算editText高度和字体大小
        EditText editText2 = editTextLayout2.findViewById(Res.id.edit_text);
        editLp = editText2.getLayoutParams();
        editLp.height = SizeUtils.getSize(getContext(), SizeUtils.INPUT_HEIGHT, (theme == 0));
        editText2.setLayoutParams(editLp);
        // Right padding comes from edit_text_padding_right, read through the activity's resources.
        editText2.setPadding(SizeUtils.getSize(getContext(), SizeUtils.INPUT_PADDING_LEFT, (theme == 0)), 0, (int) activity
                .getResources().getDimension(Res.dimen.edit_text_padding_right), 0);
        editText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, (theme == 0)));

        View loadingButtonLayout = rootView.findViewById(Res.id.loading_button_layout);
        // The loading button's top padding and height pass false instead of theme == 0, so they do
        // not change with the theme.
        loadingButtonLayout.setPadding(0, SizeUtils.getSize(getContext(), SizeUtils.BUTTON_PADDING_TOP, false), 0, 0);
        MuMuLoadingButton nextButton = loadingButtonLayout.findViewById(Res.id.loading_button);

        ViewGroup.LayoutParams layoutParams = nextButton.getLayoutParams();
        layoutParams.height = SizeUtils.getSize(getContext(), SizeUtils.INPUT_HEIGHT, false);
        nextButton.setLayoutParams(layoutParams);

        // The captcha button ids are only resolved here, after the stub inflate above has created
        // both rows.
        switch (buttonType) {
            case 0: // none
                captchaBtn1.setVisibility(View.GONE);
                captchaBtn2.setVisibility(View.GONE);
                break;
            case 1: // firstButton
                captchaBtn1.setVisibility(View.VISIBLE);
                captchaBtn2.setVisibility(View.GONE);
                break;
            case 2: // secondButton
                captchaBtn1.setVisibility(View.GONE);
                captchaBtn2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Calls setupCaptchaLayout(0), so both captcha buttons are hidden and the one-inflate rule
     * applies; use it instead of setupCaptchaLayout, not after it.
     */
    public void setupCodeInput() {
        setupCaptchaLayout(0);
        // Height and text size repeat what setupCaptchaLayout already set for the first field.
        EditText editText = rootView.findViewById(Res.id.first_input_layout).findViewById(Res.id.edit_text);
        ViewGroup.LayoutParams editLp = editText.getLayoutParams();
        editLp.height = SizeUtils.getSize(getContext(), SizeUtils.INPUT_HEIGHT, (theme == 0));
        editText.setLayoutParams(editLp);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, (theme == 0)));

        // Not focusable, with zero padding and a clear background, the first field reads as plain
        // text; the zero padding replaces the left padding set earlier.
        editText.setFocusable(false);
        editText.setPadding(0, 0, 0, 0);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Like the captcha stub, the messages stub can be inflated only once per root view.
     */
    public void inflateExtraView() {
        ViewStub messagesViewStub = rootView.findViewById(Res.id.messages_stub);
        messagesViewStub.inflate();
    }


    /**
     * id is a string resource id; the text size follows the same theme flag as the inputs.
     */
    public void setTitleText(int id) {
        TextView title = rootView.findViewById(Res.id.title_text);
        title.setText(id);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SizeUtils.getSize(getContext(), SizeUtils.TITLE_TEXT_SIZE, (theme == 0)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only unsubscribes when a subscription is held, tying its lifetime to this fragment's
        // view.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
