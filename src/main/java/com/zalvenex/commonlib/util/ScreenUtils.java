/*
 * Reads the display metrics of the application's resources: screen width and height in pixels, and
 * a dp-to-pixel conversion.
 */
package com.zalvenex.commonlib.util;

import android.content.Context;

import com.zalvenex.commonlib.ui.BenbenApplication;

public class ScreenUtils {

    public static int getScreenWidth() {
        return BenbenApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BenbenApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, the same way as
     * Globalhelp.dip2px.
     */
    public static int dip2px(Context ctx, int dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
