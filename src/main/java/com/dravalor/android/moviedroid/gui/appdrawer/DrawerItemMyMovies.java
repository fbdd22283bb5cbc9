/*
 * Configures a row as the My Movies entry, showing its text area with the my-movies label, and
 * exposes the four preview image views so callers can fill them.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravalor.android.met.R;

import java.util.ArrayList;

/**
 * Derived class from DrawerItem, standing for "My Movies" entry in the AppDrawer-list 
 */
public class DrawerItemMyMovies extends DrawerItem {

	/**
	 * create new DrawerItemMyMovies
	 */
	public DrawerItemMyMovies(Context context, ViewGroup parent, View convertView) {
		super(context, parent, convertView);

		projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_selected));
		projectNameTextView.setText(R.string.appdrawer_my_movies);
		projectNameTextView.setVisibility(View.VISIBLE);
		projectContentTextView.setVisibility(View.VISIBLE);
		textBackground.setVisibility(View.VISIBLE);
		// Both are already GONE after the base reset; these lines keep them hidden either way.
		saveContinueButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	public ArrayList<ImageView> getImageViews() {
		// Builds a new list on each call, in the order backGroundImageView, then 1, 2 and 3; all
		// four are GONE after construction.
		ArrayList<ImageView> al = new ArrayList<ImageView>();
		al.add(backGroundImageView);
		al.add(backGroundImageView1);
		al.add(backGroundImageView2);
		al.add(backGroundImageView3);
		return al;
	}
}
