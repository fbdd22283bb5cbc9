/*
 * Extends a stream with aspect ratio, frame rate and frame resolution queries, plus a sample
 * lookup for a time position that also takes mixer video data.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

public interface IVideoStream extends IStream
{
	Ratio getAspectRatio();

	Ratio getFramerate();

	IMXSample getSample(long millis, IVideoMixer.VideoData videoData);

	CSize getFrameRes(CSize frameRes);
}
