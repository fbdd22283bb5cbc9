package com.dravalor.android.moviedroid.gui.appdrawer;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * DrawerItemHolder - to assign all necessary views to a recyled view, to be able to reuse it
 * the actual values for child views have to be set in DrawerItem or its derived classes
 */
public class DrawerItemHolder {
	/**
	 * text-view showing the projectname
	 */
    public TextView projectNameTextView;
    /**
     * text-view showing the content line below the projectname
     */
    public TextView projectContentTextView;
    /**
     * button to set the title of the project
     */
    public ImageButton titleButton;
    /**
     * button to remove this project from the AppDrawer-list
     */
    public ImageButton deleteButton;
    /**
     * image-views to display the preview of the project. Depent on the Drawer-type, not all will be visible
     */
    public ImageView backGroundImageView, backGroundImageView1, backGroundImageView2, backGroundImageView3;
    /**
     * button to create a new project
     */
    public RelativeLayout newButton;
    /**
     * button to save and continue the current project
     */
    public RelativeLayout saveContinueButton;
    /**
     * layout that holds all text views - not the buttons!
     */
    public LinearLayout textBackground;    
}
