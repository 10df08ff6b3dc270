/*
 * Reads screen metrics from a context's resources to get the screen width and to convert dp
 * values.
 */
package com.torvalia.shopmanager.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp转px
     */
    public static float dp2px(Context context, float dp) {
        // Unlike MyUtil.dip2px, this returns the unrounded float; e.g. 11dp at density 1.5 gives
        // 16.5.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
