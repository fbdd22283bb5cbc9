/*
 * Builds or reuses one row view of the app drawer list. If the recycled view carries a
 * DrawerItemHolder tag, the constructor copies the child references from it. Otherwise it inflates
 * item_appdrawer_entry, looks up each child, stores the references in a new holder and tags the
 * view with it. It then resets the text colors and hides the image views and buttons, so each
 * subclass starts from the same state and only turns on the views its entry type needs.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravalor.android.met.R;

/**
 * Base class to implement List-Entries for the AppDrawer. Derived classes with suitable implementations
 * configure the views for the different entry types
 */
public class DrawerItem {

	protected Context _context;

	/**
	 * The recycled view passed in, replaced by a freshly inflated view when it carries no holder;
	 * getItemView returns whichever one ends up here.
	 */
	private View _convertView;

	// all elements of a list-entry
    public TextView projectNameTextView;
    public TextView projectContentTextView;
    public ImageButton titleButton;
    public ImageButton deleteButton;
    public ImageView backGroundImageView;
    public ImageView backGroundImageView1;
    public ImageView backGroundImageView2;
    public ImageView backGroundImageView3;
    public RelativeLayout newButton;
    public RelativeLayout saveContinueButton;
    public LinearLayout textBackground;

    /**
     * Returns the view of the AppDrawer-Item
     */
    public View getItemView() {
	    return _convertView;
    }
    
    /**
     * Create new AppDrawer-Item
     * @param context the context
     * @param parent the parent-ViewGroup
     * @param convertView recycled view to reuse, may be null
     */
	public DrawerItem(Context context, ViewGroup parent, View convertView) {
		_context = context;
		_convertView = convertView;
		DrawerItemHolder holder = null;

		// if there is a convertView passed, take its ViewHolder
	    if(_convertView != null){
	    	// The cast assumes the tag was set by this constructor. An untagged view gives null
	    	// and falls through to inflation; a view tagged with another type would throw
	    	// ClassCastException.
	    	holder = (DrawerItemHolder)_convertView.getTag();
	    }
	    
	    // if there is no holder to reuse, inflate a new view and look up the fields
	    if (holder == null) {
	    	holder = new DrawerItemHolder();
            // attachToRoot is false, so the layout params of parent are applied but the view is
            // not added to parent here.
            _convertView = LayoutInflater.from(_context).inflate(R.layout.item_appdrawer_entry, parent, false);
            
            projectNameTextView = (TextView)_convertView.findViewById(R.id.appdrawer_item_projectname_txt);
            projectContentTextView = (TextView)_convertView.findViewById(R.id.appdrawer_item_projectcontent_txt);
            titleButton = (ImageButton)_convertView.findViewById(R.id.appdrawer_item_title);
            deleteButton = (ImageButton)_convertView.findViewById(R.id.appdrawer_item_remove);
            backGroundImageView = (ImageView)_convertView.findViewById(R.id.appdrawer_item_imageview);
            backGroundImageView1 = (ImageView)_convertView.findViewById(R.id.appdrawer_item_imageview1);
            backGroundImageView2 = (ImageView)_convertView.findViewById(R.id.appdrawer_item_imageview2);
            backGroundImageView3 = (ImageView)_convertView.findViewById(R.id.appdrawer_item_imageview3);
            newButton = (RelativeLayout)_convertView.findViewById(R.id.appdrawer_button_new_container);
            saveContinueButton = (RelativeLayout)_convertView.findViewById(R.id.appdrawer_button_save_container);
            textBackground = (LinearLayout)_convertView.findViewById(R.id.appdrawer_item_textfield);
            
            holder.projectNameTextView = projectNameTextView;
            holder.projectContentTextView = projectContentTextView ;
            holder.titleButton = titleButton;
            holder.deleteButton = deleteButton;
            holder.backGroundImageView =  backGroundImageView;
            holder.backGroundImageView1 = backGroundImageView1;
            holder.backGroundImageView2 = backGroundImageView2;
            holder.backGroundImageView3 = backGroundImageView3;
            holder.newButton = newButton;
            holder.saveContinueButton = saveContinueButton;
            holder.textBackground = textBackground;
            
            // Tagging the holder lets the next construction on this same view skip all the
            // findViewById lookups.
            _convertView.setTag(holder);
        } else {
            // Copy the cached references so the public fields point at the recycled view's
            // children.
            projectNameTextView = holder.projectNameTextView;
            projectContentTextView = holder.projectContentTextView;
            titleButton = holder.titleButton;
            deleteButton = holder.deleteButton;
            backGroundImageView =  holder.backGroundImageView;
            backGroundImageView1 = holder.backGroundImageView1;
            backGroundImageView2 = holder.backGroundImageView2;
            backGroundImageView3 = holder.backGroundImageView3;
            newButton = holder.newButton;
            saveContinueButton = holder.saveContinueButton;
            textBackground = holder.textBackground;
        }
	    
	    // This reset runs for both new and recycled views, so a row does not keep selected colors
	    // or visible buttons from the entry it showed before. textBackground, the visibility of
	    // the text views and their texts are not reset here.
	    projectContentTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_time_textcolor_default));
		projectNameTextView.setTextColor(_context.getResources().getColor(R.color.appdrawer_item_projectname_textcolor_default));	
		backGroundImageView.setVisibility(View.GONE);
		backGroundImageView1.setVisibility(View.GONE);
		backGroundImageView2.setVisibility(View.GONE);
		backGroundImageView3.setVisibility(View.GONE);
		newButton.setVisibility(View.GONE);
		saveContinueButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		titleButton.setVisibility(View.GONE);		
	}
}
