/*
 * Converts dp to pixels and reports the screen size in pixels, using the display metrics of the
 * application context.
 */
package com.galtevel.playermodern.util;

import android.util.DisplayMetrics;

import com.galtevel.playermodern.app.AppContextHolder;

public class DensityUtil {

    private static DisplayMetrics metrics() {
        return AppContextHolder.context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
