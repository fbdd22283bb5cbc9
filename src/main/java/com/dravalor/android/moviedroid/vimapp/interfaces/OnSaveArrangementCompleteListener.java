/*
 * Callback that receives the arrangement once saving of the current arrangement completes.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnSaveArrangementCompleteListener
{
	void onSaveCurrentArrangementComplete(IArrangement newArrangement);
}
