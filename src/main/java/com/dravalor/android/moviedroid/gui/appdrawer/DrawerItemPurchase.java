/*
 * Configures a row as a purchase offer with a promo image and text. The title depends on
 * SystemUtilities.isIntelCPU: if it returns false, a purchase title is followed by a price string;
 * if true, an unlock title is shown instead. The content line gets the upgrade text in the
 * selected color.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.android.met.R;
import com.dravalor.android.utilities.SystemUtilities;

/**
 * Derived class of DrawerItem, standing for an advertising for premium version of MET
 * 
 */
public class DrawerItemPurchase extends DrawerItem {

	/**
	 * creates a new DrawerItemPurchase - see {@link DrawerItem}
	 * @param context
	 * @param parent
	 * @param convertView
	 */
	public DrawerItemPurchase(Context context, ViewGroup parent, View convertView) {
		// Passing null instead of convertView forces inflation, so a recycled view is never reused
		// for this row.
		super(context, parent, null);

		this.textBackground.setVisibility(View.VISIBLE);
		this.projectContentTextView.setVisibility(View.VISIBLE);
		this.projectNameTextView.setVisibility(View.VISIBLE);
		this.backGroundImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.promo_image_default));
		this.backGroundImageView.setVisibility(View.VISIBLE);
		
		if(!SystemUtilities.isIntelCPU()){
			// Title and price are joined with a single space.
			this.projectNameTextView.setText(context.getText(R.string.appdrawer_upgrade_title_purchase)
					+ " " + context.getText(R.string.dialog_premium_text_price));
		}
		else{
			this.projectNameTextView.setText(context.getText(R.string.appdrawer_upgrade_title_unlock));
		}
		this.projectContentTextView.setText(context.getText(R.string.appdrawer_upgrade_context));
		this.projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_selected));

    }
}
