/*
 * Video variant of the mix calculator: it builds the mix list for a time through the base class,
 * then attaches the frame's video data to the result.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;

public class VideoMixCalculator extends MixCalculator implements IVideoMixer {

	public VideoMixCalculator(ProjectAdapter.MajorType type) {
		super(type);
	}

	@Override
	public IMixListEntry getMixList(Time currentTime, VideoData videoData) {
		IMixListEntry baseList = getMixList(currentTime);
		// Only MixListEntryAdapter results receive the video data; other entry types come back
		// without it.
		if (baseList instanceof MixListEntryAdapter)
			((MixListEntryAdapter)baseList).setVideoData(videoData);
		
		return baseList;
	}


}
