/*
 * Wraps a native resampler that the constructor creates from rate, channel and bit-depth settings
 * and refers to by an int handle. resample and getOutBufferSize pass that handle to native code.
 * close deletes it and sets it to 0, and finalize calls close when the object is collected.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;

import java.io.Closeable;
import java.io.IOException;

public class Resampler implements INativeRessource, Closeable
{
    private static final String TAG = Resampler.class.getSimpleName();

    private int _inputRate;
    private int _outputRate;

    private int _nativeResource;

    public Resampler(int inputRate, int outputRate, int channelsIn, int channelsOut, int bitsPerSampleIn, int bitsPerSampleOut)
    {
        _inputRate = inputRate;
        _outputRate = outputRate;

        _nativeResource = nativeCreateResampler(inputRate, outputRate, channelsIn, channelsOut, bitsPerSampleIn, bitsPerSampleOut);
    }

    public int resample(byte input[], byte output[], int inputSampleCount)
    {
        return nativeResample(_nativeResource, input, output, inputSampleCount);
    }

    public int getOutBufferSize(int inputSampleCount)
    {
        return nativeGetOutBufferSize(_nativeResource, inputSampleCount);
    }

    /**
     * The handle is fixed at construction; this setter ignores its argument.
     */
    @Override
    public void setNativeRessource(int id){ }

    @Override
    public int getNativeRessource()
    {
        return _nativeResource;
    }

    @Override
    protected void finalize() throws Throwable
    {
        Debug.d(TAG, "finalizing "+TAG);

        close();

        super.finalize();
    }

    private native int nativeCreateResampler(int inputRate, int outputRate, int channelsIn, int channelsOut, int bitsPerSampleIn, int bitsPerSampleOut);
    private native void nativeDeleteResampler(int resampler);
    private native int nativeGetOutBufferSize(int resampler, int inputSampleCount);
    private native int nativeResample(int resampler, byte input[], byte output[], int inputSampleCount);

    @Override
    public void close() throws IOException
    {
        // Zero means no native object, so later calls to close, including the one from finalize,
        // delete nothing.
        if(_nativeResource != 0)
        {
            nativeDeleteResampler(_nativeResource);

            _nativeResource = 0;
        }
    }
}
