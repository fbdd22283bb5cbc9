package com.dravalor.android.utilities;

import android.content.Context;

public class LayoutHelper {
	// large screens start at a smallest width of 600dp
	public static boolean isScreenLargeOrBigger(Context context) {
		// smallestScreenWidthDp does not change with orientation, so the result is the same in
		// portrait and landscape.
		int smallestScreenWidthDp = context.getResources().getConfiguration().smallestScreenWidthDp;
		context.getResources().getDisplayMetrics();
		return smallestScreenWidthDp >= 600;
	}
}
