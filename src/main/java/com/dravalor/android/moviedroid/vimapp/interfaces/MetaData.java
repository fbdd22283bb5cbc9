/*
 * Holds a video resolution that is set in the constructor and exposed only through a getter.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import com.dravalor.android.videoengine.tools.Dimensions;

public class MetaData
{
	private Dimensions _videoRes;
	
	public MetaData(Dimensions videoRes)
	{
		_videoRes = videoRes;
	}
	
	public Dimensions getVideoRes()
	{
		return _videoRes;
	}
}
