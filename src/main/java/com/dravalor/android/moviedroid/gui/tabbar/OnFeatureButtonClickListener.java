package com.dravalor.android.moviedroid.gui.tabbar;

import android.view.View;

import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

/**
 * Base class for OnClickListeners of feature buttons
 * Like for effects, transitions etc.
 * Includes protected member variables for the 
 * ProjectAdapter and MainActivityTabs,
 */
public class OnFeatureButtonClickListener implements View.OnClickListener {

	/**
	 * helper for communication with MainActivityTabs
	 */
	protected ProjectAdapter _projectAdapter;

	/**
	 * reference to mainactivity -> needed to get the current preview
	 */
	protected MainActivityTabs _mainActivityTabs;

	/**
	 * instantiates a new OnFeatureButtonClickListener
	 * @param projectAdapter current Projectadapter -> reference
	 * @param mainActivityTabs corresponding mainActivity
	 */
	public OnFeatureButtonClickListener(ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs) {
		_projectAdapter = projectAdapter;
		_mainActivityTabs = mainActivityTabs;
		// Checked once here, so subclasses can use both fields without null checks.
		if(_projectAdapter == null || _mainActivityTabs==null) {
			throw new RuntimeException("ProjectAdapter or MainActivityTabs is null");
		}
	}

	/**
	 * No-op by default; subclasses supply the click behaviour.
	 */
	@Override
	public void onClick(View v) {
		
	}

}
