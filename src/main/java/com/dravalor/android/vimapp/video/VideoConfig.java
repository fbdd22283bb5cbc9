/*
 * Default video settings: fixed track numbers and a 30/1 frame rate at 960x540;
 * getDefaultVideoFrameRate builds a new Ratio on every call.
 */
package com.dravalor.android.vimapp.video;

import com.dravalor.mxmath.Ratio;

public final class VideoConfig {
	
	public static final int DEFAULT_AUDIO_TRACK_NUMBER = 2;
	public static final int DEFAULT_VIDEO_TRACK_NUMBER = 0;
	public static final int DEFAULT_TITLE_TRACK_NUMBER = 3;
	
	public static Ratio getDefaultVideoFrameRate() {
		return new Ratio(30, 1);
	}

	public static int getDefaultVideoWidth() {
		return 960;
	}
	
	public static int getDefaultVideoHeight() {
		return 540;
	}
}
