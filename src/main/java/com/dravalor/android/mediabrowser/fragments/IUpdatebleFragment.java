package com.dravalor.android.mediabrowser.fragments;

/**
 * 
 * Interface that every Fragment can use to update its views.
 *
 */
public interface IUpdatebleFragment {
	/**
	 * Called to make a fragment refresh its views; no arguments are passed.
	 */
	public void update();
}
