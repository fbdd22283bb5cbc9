/*
 * Configures a row as the continue-project entry: it shows the text area with the continue label
 * and gives the content line the selected color.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.android.met.R;

/**
 * Derived class of DrawerItem, standing for a "continue project" button in the AppDrawer list
 */
public class DrawerItemContinue extends DrawerItem {

	public DrawerItemContinue(Context context, ViewGroup parent, View convertView) {
		super(context, parent, convertView);
		
		// Set explicitly because the base reset leaves these views as they were on a recycled row.
		this.textBackground.setVisibility(View.VISIBLE);
		this.projectContentTextView.setVisibility(View.VISIBLE);
		this.projectNameTextView.setVisibility(View.VISIBLE);

		this.projectNameTextView.setText(_context.getResources().getString(R.string.appdrawer_continue_project));
		this.projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_selected));

	}

}
