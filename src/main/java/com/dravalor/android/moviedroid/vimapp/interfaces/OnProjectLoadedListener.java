/*
 * Callback that receives the arrangement handed over once a project has loaded.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnProjectLoadedListener
{
	void onProjectLoaded(IArrangement newArrangement);
}
