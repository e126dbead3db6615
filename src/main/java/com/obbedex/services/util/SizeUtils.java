/*
 * Gives sizes in px. A key picks a row of dp values, the flag picks its large or small column, and
 * the value is multiplied by the display density and rounded.
 */
package com.obbedex.services.util;

import android.content.Context;

/**
 * Sizes of the user-center screens in px, from a dp table with a large and a small set.
 */
public class SizeUtils {

    /**
     * Each key is a row index into DP and must stay in step with the order of its rows.
     */
    public static final int INPUT_HEIGHT = 0;
    public static final int FIRST_INPUT_MARGIN_TOP = 1;
    public static final int SECOND_INPUT_MARGIN_TOP = 2;
    public static final int CAPTCHA_BUTTON_WIDTH = 3;
    public static final int TEXT_SIZE = 4;
    public static final int INPUT_PADDING_LEFT = 5;
    public static final int BUTTON_PADDING_TOP = 6;
    public static final int TITLE_TEXT_SIZE = 7;

    // dp per key: {large, small}
    private static final int[][] DP = {
            {44, 36}, {20, 12}, {12, 8}, {96, 80}, {15, 13}, {12, 8}, {16, 12}, {17, 15}
    };

    public static int getSize(Context context, int key, boolean large) {
        // Example: CAPTCHA_BUTTON_WIDTH in the small set is 80 dp, so 240 px at density 3; a key
        // outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        return Math.round(DP[key][large ? 0 : 1] * context.getResources().getDisplayMetrics().density);
    }
}
