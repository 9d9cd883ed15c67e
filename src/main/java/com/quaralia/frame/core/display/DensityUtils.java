package com.quaralia.frame.core.display;

import android.content.Context;

public class DensityUtils {

	public static int dip2px(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
