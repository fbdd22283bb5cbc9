/*
 * Relabels the action-mode close button by looking up the platform's internal view id by name and
 * setting the text of that layout's second child, doing nothing if the id, view or child is
 * missing.
 */
package com.dravalor.android.mediabrowser.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomActionModeHelper {

	public static void customizeActionModeCloseButton(Activity activity, String buttonText) {
		int id = Resources.getSystem().getIdentifier("action_mode_close_button",
				"id", "android");

		if (id != 0)
		{
			View v = activity.findViewById(id);
			if (v != null)
			{
				LinearLayout ll = (LinearLayout)v;
				View secondOne = ll.getChildAt(1);
				if (secondOne != null)
				{
					TextView tv = (TextView)secondOne;
					tv.setText(buttonText);
				}
			}
		}
	}
}
