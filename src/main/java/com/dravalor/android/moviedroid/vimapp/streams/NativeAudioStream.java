/*
 * Reads audio from a file through a native reader addressed by a handle, returning one buffer per
 * requested position. init records the format values and duration and opens the reader. getSample
 * fills a new AudioSample from it, and flush, dispose and finalize forward to the reader. A handle
 * of 0 means there is no reader, and getSample then returns null.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.audio.sample.AudioSample;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IAudioStream;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.vimapp.audio.AudioConfig;

import java.util.concurrent.TimeUnit;

public class NativeAudioStream implements IAudioStream {
	// native methods

	private native long nativeInit(String file, long pConfig);

	private native int nativeGetSample(long nativeID, long position, byte[] buffer, int bufferLength);

	private native void nativeFlush(long nativeID);

	private native void nativeDelete(long nativeID);

	// end native methods

	private long _nativeID = 0;
	private static final String TAG = NativeAudioStream.class.getSimpleName();
	private long _duration;
	private String _filename;
	private int _sampleRate;
	private int _bitsPerSample;
	private int _channels;

	/**
	 * Returns true even if nativeInit yields 0; callers see that only as null samples.
	 */
	public boolean init(String file, int sampleRate, int bitsPerSample, int channels, long duration, long pConfig) {
		boolean ret = true;
		_filename = file;
		_sampleRate = sampleRate;
		_bitsPerSample = bitsPerSample;
		_channels = channels;
		_duration = duration;
		_nativeID = this.nativeInit(_filename, pConfig);
		return ret;
	}

	@Override
	public IMXSample getSample(long position) {
		if (_nativeID != 0) {
			Debug.v(TAG, "getSample " + TimeUnit.NANOSECONDS.toMillis(position) + " ms + from file " + _filename);
			// A fresh sample is allocated per call, sized to the configured default buffer. Its
			// used length is passed to native code as the writable size.
			AudioSample sample = new AudioSample(AudioConfig.getInstance().getDefaultAudioBufSize());
			int bufSize = nativeGetSample(_nativeID, position, sample.getBuffer(), sample.getUsedLength());
			// A result of 0 or less means no data, so the sample is released and null is returned.
			if (bufSize > 0) {
				sample.setUsedLength(bufSize);
				sample.setPosition(new Time(position));
				// The duration comes from the byte count via AudioConfig.calcSamplesFromBufSize
				// with fixed arguments rather than the stored format fields.
				sample.setDuration(new Time(AudioConfig.calcSamplesFromBufSize(bufSize, 16, 2)));
			} else {
				RefCountHelper.safeRelease(sample);
				sample = null;
			}
			return sample;
		}
		return null;
	}

	@Override
	public void flush() {
		if (_nativeID != 0) {
			this.nativeFlush(_nativeID);
		}
	}

	@Override
	public long getDuration() {
		return _duration;
	}

	@Override
	public int getSampleRate() {
		return _sampleRate;
	}

	@Override
	public int getChannelCount() {
		return _channels;
	}

	@Override
	public int getBitsPerSample() {
		return _bitsPerSample;
	}

	/**
	 * The native reader is freed here unless dispose has already freed it.
	 */
	protected void finalize() throws Throwable {
		if (_nativeID != 0) {
			this.nativeDelete(_nativeID);
			_nativeID = 0;
		}
		super.finalize();
	}


	@Override
	public String getUniqueID() {
		return _filename;
	}


	@Override
	public void dispose() {
		// The handle is zeroed after deletion, so a later finalize does not delete it again.
		flush();
		if (_nativeID != 0) {
			this.nativeDelete(_nativeID);
			_nativeID = 0;
		}
	}
}
