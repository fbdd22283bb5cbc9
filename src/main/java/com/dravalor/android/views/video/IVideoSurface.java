/*
 * Abstracts the view that draws video, so a host can attach a MediaPlayer, get surface lifecycle
 * callbacks and resize it.
 */
package com.dravalor.android.views.video;

import android.media.MediaPlayer;
import android.view.ViewGroup;

public interface IVideoSurface
{
	void bindOnMediaPlayer(MediaPlayer player);
	void setVideoSurfaceCallback(VideoSurfaceCallback callback);
	void setLayoutParams(ViewGroup.LayoutParams layoutParams);
	ViewGroup.LayoutParams getLayoutParams();
	int getHeight();
	int getWidth();
}
