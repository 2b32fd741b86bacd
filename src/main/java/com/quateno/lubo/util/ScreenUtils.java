/*
 * Reads two pixel measures from a context's resources.
 */
package com.quateno.lubo.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The system's status_bar_height dimension, or 0 where the system has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a name it can't find, which the id > 0 test catches.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
