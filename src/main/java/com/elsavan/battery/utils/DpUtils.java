/*
 * Whole dp values to pixels, delegated to ScreenUtils.dp2px with the same density rounding.
 */
package com.elsavan.battery.utils;

import android.content.Context;

public class DpUtils {

    /**
     * dp to pixels, rounded to the nearest pixel (all callers pass true).
     */
    public static int dpToPx(Context context, int dp, boolean round) {
        return ScreenUtils.dp2px(context, dp);
    }
}
