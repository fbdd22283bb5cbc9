/*
 * Two ways to get an activity's action bar height in pixels: one reads the live height of the
 * support or native action bar, the other resolves the theme's actionBarSize attribute.
 */
package com.dravalor.android.mediabrowser.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;

public class GUILayoutingHelper {
	
	@SuppressLint("NewApi")
	public static int getActionBarHeight(Activity a) {
		// The support action bar is checked first, the native one only on API 11 and later; with
		// neither, or a null activity, the result is 0.
		if (a instanceof ActionBarActivity && ((ActionBarActivity)a).getSupportActionBar() != null) {
			return ((ActionBarActivity)a).getSupportActionBar().getHeight();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && a != null && a.getActionBar() != null) {
			return a.getActionBar().getHeight();
		}
		return 0;
	}
	
	//dirty
    @TargetApi(11)
	public static int getActionBarHeigthDirty(Activity a) {
		// Needs no action bar instance, since the theme dimension is converted with display
		// metrics, e.g. 56dp at density 2.0 gives 112 pixels; a null activity or theme gives 0.
		int actionBarHeight = 0;
		if (a != null && a.getTheme() != null) {
			TypedValue typeValue = new TypedValue();
			a.getTheme().resolveAttribute(
					android.R.attr.actionBarSize, typeValue, true);
			actionBarHeight = TypedValue.complexToDimensionPixelSize(
					typeValue.data,a.getResources()
							.getDisplayMetrics());
		}
		return actionBarHeight;
	}
}
