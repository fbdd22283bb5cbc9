/*
 * Defines the playback controls a video view offers: preparing a path with a readiness callback,
 * then start, pause, seek, position, duration and release.
 */
package com.dravalor.android.views.video;

import android.media.MediaPlayer;

public interface IVideoPlayer
{
	void releasePlayer();
	boolean startPlayer();
	boolean pausePlayer();
	void preparePlayer(String path, OnPlayerPreparedListener listener);
	int getPlayerDuration();
	boolean isPlayerPlaying();
	int getCurrentPlayerPosition();
	void seekPlayerTo(int mSec);
	void setOnVideoCompletionListener(MediaPlayer.OnCompletionListener videoCompletionListener);
}
