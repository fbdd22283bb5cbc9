/*
 * Declares playback control (play, pause, stop, seek to a Time) and registration of listeners that
 * are asked whether a Time is the end of the stream and are told about rendered frames and the
 * stream's end.
 */
package com.dravalor.android.videoengine.interfaces;

import com.dravalor.android.videoengine.data.Time;

public interface IPlaybackControl {

    public void play();

    public void pause();

    public void stop();

    public void seek(Time seekTime);

    public void addPlayPositionListener(PlaybackControlListener l);

    public void removePlayPositionListener(PlaybackControlListener l);

    public boolean isRunning();

    public static interface PlaybackControlListener {
        public boolean isEndOfStream(Time time);

        public void onRendered(final Time time);

        public void onEndOfStream();
    }

}
