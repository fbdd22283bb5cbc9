/*
 * A disposable media source that returns a mix sample for a time position, reports its duration,
 * can be flushed, and has a unique id string.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

public interface IStream extends IDisposable
{
	IMXSample getSample(long millis);
	
	long getDuration();
	
	void flush();	
	
	String getUniqueID();
}
