/*
 * Keeps a single floating button over an activity's content, and a tap opens LaunchActivity. show
 * always removes the previous button first, even one on another activity. hide removes the button
 * and forgets it. So repeated shows never stack up.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.util.Res;

/**
 * A small button over the game, after login, that opens the user center.
 */
public class MuMuFloatingManager {

    /**
     * One shared instance, so every caller works on the same button field.
     */
    private static final MuMuFloatingManager INSTANCE = new MuMuFloatingManager();

    private Button button;

    public static MuMuFloatingManager getInstance() {
        return INSTANCE;
    }

    public void show(final Activity activity) {
        // Removes any earlier button, so only one exists at a time.
        hide();
        button = new Button(activity);
        button.setText(Res.string.title_user_center);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchActivity.launch(activity);
            }
        });
        // Laid over the activity's content in the top-start corner, at its own size.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void hide() {
        // A button never attached, or already removed, has no parent; it is only forgotten.
        if (button != null && button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        button = null;
    }
}
