/*
 * Converts dp to pixels by multiplying by the display density and rounding to the nearest integer;
 * at density 2.0, 16 dp gives 32 px.
 */
package com.quaralia.frame.core.util;

import android.content.Context;

/**
 * dp与像素换算
 */
public class DensityUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

	public static int dip2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
