/*
 * Holds an int handle to a native resource, with zero defined as INVALID_RESOURCE_ID.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface INativeRessource
{
	static final int INVALID_RESOURCE_ID = 0;
	
	int getNativeRessource();
	void setNativeRessource(int resource);
}
