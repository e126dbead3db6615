/*
 * Each constant is a SizeUtils key, an index into its dp table, not a pixel value; getDimen turns
 * a key into px for the large or small set.
 */
package com.obbedex.services.util;

import android.content.Context;

/**
 * The same sizes as SizeUtils under the names the password screens use.
 */
public class Dimens {

    public static final int MARGIN = SizeUtils.INPUT_PADDING_LEFT;
    public static final int HEIGHT = SizeUtils.INPUT_HEIGHT;
    public static final int TEXT_SIZE = SizeUtils.TEXT_SIZE;
    public static final int BUTTON_WIDTH = SizeUtils.CAPTCHA_BUTTON_WIDTH;
    public static final int PADDING_TOP = SizeUtils.BUTTON_PADDING_TOP;

    /**
     * Example: getDimen(context, HEIGHT, false) takes 36 dp from the small set, which is 72 px at
     * density 2.
     */
    public static int getDimen(Context context, int key, boolean large) {
        return SizeUtils.getSize(context, key, large);
    }
}
