package com.dravalor.android.codec.helper;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * The class represents an audio/video sample. Which means it stores the
 * ByteBuffer, which contains the sample (e.g. audio/video) and the BufferInfo of the sample.
 * Additionally it stores the track index.
 */
public class Sample
{
    private ByteBuffer _byteBuffer = null;

    private MediaCodec.BufferInfo _info = null;

    /**
     * The constructor always replaces this -1 with its argument.
     */
    private int _trackIndex = -1;

    /**
     * The class represents an audio/video sample. Which means it stores the
     * ByteBuffer, which contains the sample (e.g. audio/video) and the BufferInfo of the sample.
     * Additionally it stores the track index.
     *
     * @param byteBuffer
     *            the ByteBuffer representing the sample
     * @param info
     *            the info of the sample
     * @param trackIndex
     *            the trackIndex of the sample
     */
    public Sample(final ByteBuffer byteBuffer, final MediaCodec.BufferInfo info, final int trackIndex)
    {
        super();
        // The buffer and info are stored without copying, so a later write to either object shows
        // through this sample.
        this._byteBuffer = byteBuffer;
        this._info = info;
        this._trackIndex = trackIndex;
    }

    /**
     * Getter for the ByteBuffer representing the sample.
     *
     * @return the byteBuffer
     */
    public ByteBuffer getByteBuffer()
    {
        return this._byteBuffer;
    }

    /**
     * Getter for the {@link MediaCodec.BufferInfo BufferInfo} of the sample.
     *
     * @return the bufferInfo
     */
    public MediaCodec.BufferInfo getBufferInfo()
    {
        return this._info;
    }

    /**
     * Getter for the trackIndex of the sample.
     *
     * @return the trackIndex of the sample
     */
    public int getTrackIndex()
    {
        return this._trackIndex;
    }
}
