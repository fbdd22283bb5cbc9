/*
 * Declares a sink for rendered audio. Implementations receive a PCM format, begin and end calls,
 * samples, and a flush request, and report a playback position in nanoseconds through an optional
 * listener.
 */
package com.dravalor.android.audio.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

public interface IAudioRenderTarget
{
	public interface OnAudioPositionChangedListener
	{
		/**
		 * The position is given in nanoseconds.
		 */
		public void onAudioPositionChanged( final long nanos );
	}

	public void setOnAudioPositionChangedListener( OnAudioPositionChangedListener listener );

	public void initialize( final int sampleRate, final int bitsPerSample, final int channelCount );

	public void begin( );

	public void renderSample( final IMXSample sample );

	public void end( );

	public void flush( );
}
