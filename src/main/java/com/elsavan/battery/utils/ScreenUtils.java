/*
 * Converts dp to pixels; for example, 8 dp at density 2.75 gives 22.0, plus 0.5, truncated to 22.
 */
package com.elsavan.battery.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * dp to pixels by the display density, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
