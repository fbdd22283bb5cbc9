/*
 * Callback that receives the arrangement being set as the current one.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnSetCurrentArrangementListener
{

	void onSetCurrentArrangement(IArrangement newArrangement);
}
