/*
 * Converts between audio buffer sizes in bytes, sample counts and durations in nanoseconds for
 * interleaved PCM, and holds one changeable default buffer size in a lazily created single
 * instance. All conversions are static and get bytes per sample by integer division of bits by 8,
 * so a width below 8 bits gives zero and the methods that divide by it fail with division by zero.
 * Conversions to time round down, conversions from time round up, and conversions from a buffer
 * size drop any remainder.
 */
package com.dravalor.android.vimapp.audio;

import java.util.concurrent.TimeUnit;

/** This class provides some useful constants for audio processing like
 * common sample rate or a default buffer size.
 */
public final class AudioConfig {
	
	
	/** Default audio bit rate: 128 kbit/s */
	public final static int DEFAULT_AUDIO_BIT_RATE = 128000; 
	
	/** Default sample rate: 48000 Hz */									
	public final static int DEFAULT_AUDIO_SAMPLE_RATE = 48000;
	
	/** Default bits per sample: 16 */
	public final static int DEFAULT_AUDIO_BITS_PER_SAMPLE = 16; 
	
	/** Default Audio channels: 2 */
	public final static int DEFAULT_AUDIO_CHANNELS = 2;
	
	/**
	 * Reference of the single instance of this class.
	 */
	private static AudioConfig _me = null;
	
	
	/**
	 * The buffer size for audio encoding. 
	 */
	private int _defaultAudioBufSize = 4096;
	
	private AudioConfig() {			
	}
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards, so a buffer
	 * size set through it is seen by every caller.
	 */
	public static AudioConfig getInstance() {
		if(_me == null) {
			_me = new AudioConfig();
		}
		
		return _me;
	}
		
	public int getDefaultAudioBufSize() {
		return _defaultAudioBufSize;
	}
	
	public void setDefaultAudioBufSize(int bufSize) {
		_defaultAudioBufSize = bufSize;
	}
	
	
	/**
	 * Calculates the time (duration) of audio samples for the given buffer size (in bytes).
	 * 
	 * @param bufSize Buffer size in bytes
	 * @param sampleRate Sample rate
	 * @param bitsPerSample Bits per sample
	 * @param channels Number of channels
	 * 
	 * @return Time value in nanosec
	 */
	public static long calcNanosFromBufSize(final int bufSize, final int sampleRate, final int bitsPerSample, final int channels) {
		// Example: 4096 bytes at 16 bits and 2 channels gives 4096 / 2 / 2 = 1024 frames; at 48000
		// Hz that is 1024 / 48000 s, floored to 21333333 ns.
		final int sampleCount = (bufSize / (bitsPerSample / 8)) / channels;
		final double duration = (double) sampleCount / (double) sampleRate;
		return (long) Math.floor(TimeUnit.SECONDS.toNanos(1) * duration);
	}
	
	/**
	 * Calculates the buffer size in bytes needed for audiosamples with the given duration.
	 * 
	 * @param nanos Duration in ns
	 * @param sampleRate Sample rate
	 * @param bitsPerSample Bits per sample
	 * @param channels Number of channels
	 * 
	 * @return Buffer size in bytes
	 */
	public static long calcBufSizeFromNanos(long nanos, int sampleRate, int bitsPerSample, int channels) {
		// Bytes per second, e.g. 48000 * 2 * 2 = 192000; scaled per nanosecond, 1000000 ns (1 ms)
		// needs 192 bytes, and rounding up means a fractional byte counts as a whole one.
		final int bufSizeSecond = sampleRate * channels * (bitsPerSample / 8);
		final double bufSizeNanos = (double) bufSizeSecond / (double) TimeUnit.SECONDS.toNanos(1);
		return (long) Math.ceil(nanos * bufSizeNanos);
	}
	
	/**
	 * Calculates the  number of audiosamples for the given duration.
	 * 
	 * @param nanos Duration in ns
	 * @param sampleRate Sample rate
	 * 
	 * @return Number of audiosamples
	 */
	public static long calcSamplesFromNanos(final long nanos, final int sampleRate) {
		// Nanoseconds per sample, e.g. 1e9 / 48000, about 20833.33; dividing the duration by it
		// and rounding up counts a partial sample as a whole sample.
		final double oneSampleTime = (double) TimeUnit.SECONDS.toNanos(1) / (double) sampleRate;
		final double dSamples = ((double) nanos / oneSampleTime);
		
		return (long) Math.ceil(dSamples);
	}
	
	/**
	 * Calculates the  number of audiosamples for the given duration.
	 * Number of samples is dividable by the number of channels (frame per channel)
	 * 
	 * @param nanos Duration in ns
	 * @param sampleRate Sample rate
	 * 
	 * @return Number of audiosamples (per channel)
	 */
	public static long calcChannelSamplesFromNanos(final long nanos, final int sampleRate, final int channels) {
		
		// Integer division followed by multiplication rounds down to a multiple of channels: 1001
		// samples with 2 channels become 500 * 2 = 1000.
		long samples = calcSamplesFromNanos(nanos, sampleRate) / channels;
		
		return channels * samples;
	}
	
	/**
	 * Calculates duration of a specific number of audiosamples.
	 * 
	 * @param samples Number of samples
	 * @param sampleRate Sample rate
	 * 
	 * @return Duration in ns
	 */
	public static long calcNanosFromSamples(long samples, int sampleRate) {
		
		// Example: at 8000 Hz one sample lasts 125000 ns, so 80 samples give 10000000 ns (10 ms).
		final double oneSampleTime = (double) TimeUnit.SECONDS.toNanos(1) / (double) sampleRate;
		return (long) Math.floor((double) samples * oneSampleTime); 
	}
	
	/**
	 * Calculates the buffer size for the given samples.
	 * 
	 * @param samples Number of audiosamples
	 * @param bitsPerSample Bits per sample
	 * @param channels Number of channels
	 * 
	 * @return Buffer size
	 */
	public static long calcBufSizeFromSamples(final long samples, final int bitsPerSample, final int channels) {
		// Samples are counted per channel here: 1024 samples at 16 bits and 2 channels take 2 *
		// 1024 * 2 = 4096 bytes.
		return AudioConfig.bytesPerSample(bitsPerSample) * samples * channels;
	}

	public static int bytesPerSample(final int bitsPerSample) {
		return bitsPerSample / 8;
	}
	
	/**
	 * Calculates number of samples for the given buffersize
	 * 
	 * @param bufsize Buffer size
	 * @param bitsPerSample Bits per sample
	 * @param channels Number of channels
	 * 
	 * @return Number of samples
	 */
	public static long calcSamplesFromBufSize(long bufsize, int bitsPerSample, int channels)
	{
		long bytesPerSample = AudioConfig.bytesPerSample(bitsPerSample);
	
		// Inverse of calcBufSizeFromSamples: 4096 bytes / 2 channels / 2 bytes = 1024, with any
		// remainder dropped.
		return bufsize / channels / bytesPerSample;
	}
	
	/**
	 * Calculates number of samples for the given buffersize
	 * Number of samples is dividable by the number of channels (frame per channel)
	 * 
	 * @param bufsize Buffer size
	 * @param bitsPerSample Bits per sample
	 * @param channels Number of channels
	 * 
	 * @return Number of samples
	 */
	public static long calcChannelSamplesFromBufSize(long bufsize, int bitsPerSample, int channels)
	{
		// Rounds the count down to a multiple of channels, e.g. 1023 with 2 channels becomes 1022.
		long samples = calcSamplesFromBufSize(bufsize, bitsPerSample, channels) / channels;
		
		return channels * samples;
	}
}
