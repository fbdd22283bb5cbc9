package com.dravalor.android.mediabrowser.fragments;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

/**
 * 
 * Interface for the Fragment that gets pushed into the ViewPager to offer
 * more lifecycle methods.
 * 
 *
 */
public interface IAndroidMediaPagerFragmentLifeCycle {
	/**
	 * Called when the Fragment is pulled to view.
	 */
	public void onPullToView();
	/**
	 * Called when Fragment gets pushed away from view.
	 */
	public void onPushAway();
	/**
	 * Called to fetch a AndroidMediaObject in a specific Fragment.
	 * 
	 * @return the AndroidMedia of this Fragment
	 */
	public AndroidMedia getAndroidMedia();
}
