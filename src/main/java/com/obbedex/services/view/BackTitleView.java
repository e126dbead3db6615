/*
 * Extends the plain title bar. It gives the three text views the resource ids other code finds
 * them by, sets the back label, and lets the caller size the texts from the large or small set.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.obbedex.services.util.Res;
import com.obbedex.services.util.SizeUtils;

/**
 * The title bar of the user-center screens, its parts found by the ids back_button, title_text
 * and close_button.
 */
public class BackTitleView extends TitleBarView {

    public BackTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The ids are set after super has built the views, so lookups by back_button, title_text
        // and close_button find them.
        backView.setId(Res.id.back_button);
        backView.setText(Res.string.back);
        titleView.setId(Res.id.title_text);
        closeView.setId(Res.id.close_button);
    }

    /**
     * Sizes the bar's texts from the large or the small size set.
     */
    public void setAttrs(boolean large) {
        // Back and close share TEXT_SIZE; the title uses TITLE_TEXT_SIZE, for example 17 dp in the
        // large set against 15 dp in the small one, set as px.
        int textSize = SizeUtils.getSize(getContext(), SizeUtils.TEXT_SIZE, large);
        setBackTextSize(textSize);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SizeUtils.getSize(getContext(), SizeUtils.TITLE_TEXT_SIZE, large));
    }
}
