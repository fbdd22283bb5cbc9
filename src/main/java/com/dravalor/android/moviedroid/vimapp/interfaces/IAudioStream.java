/*
 * Adds audio format queries for sample rate, channel count and bits per sample to a stream.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface IAudioStream extends IStream
{
	int getSampleRate();

	int getChannelCount();

	int getBitsPerSample();
}
