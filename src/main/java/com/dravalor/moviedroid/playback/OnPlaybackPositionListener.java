/*
 * Callback for audio and video playback positions, end-of-stream events and changes of playback
 * controller state.
 */
package com.dravalor.moviedroid.playback;

import com.dravalor.android.videoengine.data.Time;

public interface OnPlaybackPositionListener
{
    public void onVideoPosition(Time pts);

    public void onVideoStreamEnd();

    public void onAudioPosition(Time pts);

    public void onAudioStreamEnd();
    
    public void onStateChange(PlaybackController.State state);
}
