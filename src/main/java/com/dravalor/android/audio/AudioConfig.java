/*
 * Converts between PCM buffer sizes in bytes, sample counts and durations in nanoseconds, using
 * the sample rate, bits per sample and channel count. The conversions are static and keep no
 * state. Any step that reaches a byte count first divides bits per sample by 8. A single lazily
 * created instance holds one mutable default buffer size that all callers share.
 */
package com.dravalor.android.audio;

import java.util.concurrent.TimeUnit;

public final class AudioConfig {

    public final static int       DEFAULT_AUDIO_CHANNELS       = 2;
    public final static int       DEFAULT_AUDIO_SAMPLE_RATE    = 48000;
    public final static int       DEFAULT_AUDIO_BIT_RATE       = 128000;
    public final static int       DEFAULT_AUDIO_BITS_PER_SAMPLE= 16;

    /**
     * default buffer size in bytes
     */
    private int _defaultAudioBufSize = 1024 * 4;

    private static AudioConfig _me;
    private AudioConfig(){}

    public static AudioConfig getInstance()
    {
        // The instance is created on the first call and returned on every later call, so a size
        // set through setDefaultAudioBufSize is seen by all callers.
        if(_me == null)
        {
            _me = new AudioConfig();
        }
        return _me;
    }

    public int getDefaultAudioBufSize() {
        return _defaultAudioBufSize;
    }

    public void setDefaultAudioBufSize(int _defaultAudioBufSize) {
        this._defaultAudioBufSize = _defaultAudioBufSize;
    }

    /**
     * Example: 4096 bytes at 16 bits, 2 channels and 48000 Hz gives 1024 samples, which is 1024 /
     * 48000 s, floored to 21333333 ns. A bit depth under 8 makes the divisor zero and throws
     * ArithmeticException.
     */
    public static long calcNanosFromBufSize(int bufSize, int sampleRate, int bitsPerSample, int channels){
        // samples per channel contained in the buffer
        int sampleCount = bufSize / (bitsPerSample / 8) / channels;

        double duration = ((double)sampleCount / (double) sampleRate);
        return (long)Math.floor((double)TimeUnit.SECONDS.toNanos(1) * duration);
    }

    public static long calcBufSizeFromNanos(long nanos, int sampleRate, int bitsPerSample, int channels){
        // Bytes per second, e.g. 48000 * 2 * 2 = 192000. Rounding up turns 21333333 ns into
        // 4095.99994 and then back into 4096 bytes.
        int bufSizeSecond = sampleRate * channels * (bitsPerSample / 8);
        double bufSizeNanos = (double)bufSizeSecond / (double) TimeUnit.SECONDS.toNanos(1);
        return (long)Math.ceil((double)nanos * bufSizeNanos);
    }

    public static long calcSamplesFromNanos(long nanos, int sampleRate){
        double oneSampleTime = (double) TimeUnit.SECONDS.toNanos(1) / (double) sampleRate;
        double dSamples = (double)nanos / oneSampleTime;
        return (long)Math.ceil(dSamples);
    }

    public static long calcChannelSamplesFromNanos(long nanos, int sampleRate, int channels){
        // Rounds down to a multiple of channels, e.g. 1025 samples with 2 channels becomes 512 * 2
        // = 1024.
        long samples = calcSamplesFromNanos(nanos, sampleRate) / channels;
        return channels * samples;
    }

    public static long calcNanosFromSamples(long samples, int sampleRate){
        double oneSampleTime = (double) TimeUnit.SECONDS.toNanos(1) / (double) sampleRate;
        double nanos = (double)samples * oneSampleTime;
        return (long)Math.floor(nanos);
    }

    public static long calcBufSizeFromSamples(long samples, int bitsPerSample, int channels){
        return bytesPerSample(bitsPerSample) * samples * channels;
    }

    public static int bytesPerSample(int bitsPerSample) {
        // Integer division truncates: 24 bits gives 3, 12 gives 1, and anything below 8 gives 0.
        return bitsPerSample / 8;
    }

    /**
     *
     * Bufferseite
     * @param bufsize
     * @param bitsPerSample
     * @param channels
     *
     * @return channel samples
     */
    public static long calcSamplesFromBufSize(long bufsize, int bitsPerSample, int channels){
        return bufsize / channels / bytesPerSample(bitsPerSample);
    }

    /**
     *
     * Bufferseite
     * @param bufsize
     * @param bitsPerSample
     * @param channels
     *
     * @return all samples from all channels
     */
    public static long calcChannelSamplesFromBufSize(long bufsize, int bitsPerSample, int channels){
        // Rounds the per-channel count down to a multiple of channels: 4100 bytes at 16 bits
        // stereo gives 1025, then 512 * 2 = 1024.
        long samples = calcSamplesFromBufSize(bufsize, bitsPerSample, channels) / channels;
        return channels * samples;
    }
}
