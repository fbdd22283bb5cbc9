/*
 * Callback that receives an arrangement together with its new length value.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnChangeArrangementLengthListener
{
	void onChangeLength(IArrangement arrangement, long newLength);
}
