package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.android.met.R;

/**
 * Derived class of DrawerItem, combines a "New project" button and a "save and continue" button action to be selected
 * 
 */
public class DrawerItemNewSave extends DrawerItem {

	/**
	 * color that will be applied to views when {@link #disableSaveButton()} is called
	 */
	private int _disabledColor;
	/**
	 * color that will be applied to views when {@link #enableSaveButton()} is called
	 */
	private int _enabledColor;

	/**
	 * reference to the image-view of the save and continue button
	 */
	private ImageView _saveImageView;
	/**
	 * reference to the text-view of the save and continue button
	 */
	private TextView _saveTextView;
	private Color _tmpTextColor;

	/**
	 * Creates a new DrawerItemNewSave-item
	 */
	public DrawerItemNewSave(Context context, ViewGroup parent, View convertView) {
		// convertView is ignored. Passing null always inflates a fresh view, so this item never
		// reuses a recycled row.
		super(context, parent, null);

		this.backGroundImageView.setVisibility(View.VISIBLE);
		// INVISIBLE, unlike GONE, keeps these views' space in the layout while hiding them.
		this.projectContentTextView.setVisibility(View.INVISIBLE);
		this.projectNameTextView.setVisibility(View.INVISIBLE);
		this.backGroundImageView.setVisibility(View.INVISIBLE);
		this.textBackground.setVisibility(View.INVISIBLE);
		this.newButton.setVisibility(View.VISIBLE);
		this.saveContinueButton.setVisibility(View.VISIBLE);

		// Both views are looked up inside the save container. If the layout lacks them, these
		// fields are null and enable/disable will throw.
		_saveImageView = (ImageView) saveContinueButton.findViewById(R.id.appdrawer_button_icon_save);
		_saveTextView = (TextView) saveContinueButton.findViewById(R.id.appdrawer_button_text_save);

		// Colors are resolved once here, so later enable/disable calls do no resource lookups.
		_disabledColor = context.getResources().getColor(R.color.appdrawer_item_text_disabled);
		_enabledColor = context.getResources().getColor(R.color.appdrawer_item_text_enabled);
	}

	/**
	 * Enable the "save and continue" button, removing the color filter from its image view and applying the enabled text color
	 */
	public void enableSaveButton() {
		// Disabling the container stops clicks. Clearing the color filter undoes the tint applied
		// by disableSaveButton.
		saveContinueButton.setEnabled(true);
		_saveTextView.setEnabled(true);
		_saveImageView.getDrawable().setColorFilter(null);
		_saveTextView.setTextColor(_enabledColor);
	}

	/**
	 * Disable the "save and continue" button, applying the disabled color on its text- and image view
	 */
	public void disableSaveButton() {
		saveContinueButton.setEnabled(false);
		_saveTextView.setEnabled(false);

		Drawable d = _saveImageView.getDrawable();
		// MULTIPLY scales each icon pixel by the disabled color, so the icon takes on that tint.
		d.setColorFilter(_disabledColor, PorterDuff.Mode.MULTIPLY);
		_saveTextView.setTextColor(_disabledColor);
	}
}
