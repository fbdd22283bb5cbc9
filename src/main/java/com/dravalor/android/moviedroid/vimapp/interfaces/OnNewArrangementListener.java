/*
 * Single callback that receives an arrangement passed in as the new one.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnNewArrangementListener
{

	public abstract void onNewArrangement(IArrangement newArrangement);
}
