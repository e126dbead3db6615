/*
 * Builds a horizontal bar of three text views in code. Back and close take their content width,
 * and the title takes the rest by weight, centred. The setters change the title, the click
 * listeners and the back text size. Subclasses reach the views through the protected fields.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.util.Res;

/**
 * A title bar: back on the left, the title in the middle, close on the right.
 */
public class TitleBarView extends LinearLayout {

    protected final TextView backView;
    protected final TextView titleView;
    protected final TextView closeView;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of addView sets the positions: back first, title second, close last.
        backView = addText(0);
        titleView = addText(1);
        titleView.setGravity(Gravity.CENTER);
        closeView = addText(0);
        closeView.setText(Res.string.close);
    }

    private TextView addText(float weight) {
        TextView view = new TextView(getContext());
        // 12 dp of padding, cut to whole px: for example 36 px at density 3, or 15 px at density
        // 1.3, where 15.6 is cut down.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Weight 0 keeps the wrap-content width; a nonzero weight gets width 0, so the weight
        // alone sets the width.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces any back label set earlier, including the one BackTitleView sets.
     */
    public void setBackButton(OnClickListener listener, String text) {
        backView.setText(text);
        backView.setOnClickListener(listener);
    }

    public void setCloseButton(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * The size is in px, not sp.
     */
    public void setBackTextSize(int px) {
        backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
