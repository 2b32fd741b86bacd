/*
 * Converts dp to pixels using the current display density.
 */
package com.quateno.lubo.util;

import android.content.Context;

public class DensityUtils {

    /**
     * Rounded to the nearest pixel: 10 dp at density 3 gives 30 px.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 1.5 dp at density 1.5 gives 2.25 +
        // 0.5, which becomes 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
