/*
 * Callback with no arguments for the removal of the current arrangement.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnRemoveCurrentArrangementListener
{

	void onRemoveCurrentArrangement();
}
