package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.android.met.R;

/**
 * Derived class of DrawerItem, standing for a project saved on the device
 * 
 */
public class DrawerItemProject extends DrawerItem {

	/**
	 * set and return if this entry ist currently active or not
	 */
	private boolean active = false;

	/**
	 * create new DrawerItem
	 * @param context
	 * @param parent
	 * @param convertView
	 */
	public DrawerItemProject(Context context, ViewGroup parent, View convertView) {
		// Delete and title buttons stay GONE from the base until setActive(true) is called.
		super(context, parent, convertView);
		
		this.textBackground.setVisibility(View.VISIBLE);
		this.projectContentTextView.setVisibility(View.VISIBLE);
		this.projectNameTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * is this entry active (the current project is loaded)?
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * set this entry to active (current project) or not
	 */
	public void setActive(boolean active) {

		// Visibility is changed only when it differs from the target. Colors are set on every
		// call, and false restores the base defaults.
		this.active = active;

		if (active) {
			if (this.deleteButton.getVisibility() != View.VISIBLE){
				this.deleteButton.setVisibility(View.VISIBLE);
			}
			if (this.titleButton.getVisibility() != View.VISIBLE){
				this.titleButton.setVisibility(View.VISIBLE);
			}
			this.projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_selected));
			this.projectNameTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_projectname_textcolor_selected));
		} else {
			if (this.deleteButton.getVisibility() != View.GONE){
				this.deleteButton.setVisibility(View.GONE);
			}
			if (this.titleButton.getVisibility() != View.GONE){
				this.titleButton.setVisibility(View.GONE);
			}
			this.projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_default));
			this.projectNameTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_projectname_textcolor_default));
		}
	}
}
