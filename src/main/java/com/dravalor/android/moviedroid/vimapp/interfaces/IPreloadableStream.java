/*
 * A stream that can be preloaded and unloaded, and asked for its preload state.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface IPreloadableStream extends IStream
{
	void preload();
	
	void unload();
	
	boolean isPreloaded();
}
