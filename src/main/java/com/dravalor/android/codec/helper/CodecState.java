package com.dravalor.android.codec.helper;

import android.media.MediaCodec;

import com.dravalor.android.codec.enums.CodecDataType;

import java.nio.ByteBuffer;

/**
 * Holds encoder and decoder specific information and data that is needed to keep track of the current codec process.
 * These include {@link MediaCodec}, {@link MXMediaFormat} and current i/o buffers
 */
public class CodecState {
    /**
     * Holds the MediaCodec object (encoder or decoder)
     */
    private MediaCodec _codec;
    /**
     * The format of the input buffer
     */
    private MXMediaFormat _inputFormat = null;
    /**
     * The format of the output buffer
     */
    private MXMediaFormat _outputFormat = null;
    /**
     * The index of the track this codec belongs to
     */
    private int _trackIndex = -1;
    /**
     * Contains information about the data of the current buffer
     */
    private MediaCodec.BufferInfo _bufferInfo = new MediaCodec.BufferInfo();

    /**
     * The arrays are stored by reference as given. The index getters throw NullPointerException
     * before a setter is called, and ArrayIndexOutOfBoundsException for an index outside the
     * array.
     */
    private ByteBuffer _bufferIn[];
    private ByteBuffer _bufferOut[];

    /**
     * Index of a buffer currently being filled.
     */
    private int _bufferIndex = -1;
    /**
     * This is the current export buffer.
     */
    private ByteBuffer _exportBuffer = null;

    /**
     * Defaults to false. It is read by getNext and written by setGetNext.
     */
    private boolean _next;

    /**
     * Indicates which {@link CodecDataType} this {@link CodecState} represents.
     */
    private CodecDataType _codecType = CodecDataType.VIDEO;

    /**
     * Time the last sample buffer was queued.
     */
    private long _lastSampleTime = -1L;
    /**
     * These flags are independent; nothing here sets one from the other. _eosSetTime is
     * overwritten on every setEosSet call, including setEosSet(false, t).
     */
    private boolean _isEosReached = false;
    private boolean _isEosSet = false;
    private long _eosSetTime = 0L;

    /**
     * These are plain counters with no bounds checks or synchronization. Callers update them by
     * reading and then writing, which is not atomic.
     */
    private int _deliverNextSampleCount = 0;
    private int _processedSamples = 0;

    /**
     * The amount of input buffers currently occupied by data to process
     */
    private int _buffersCurrentlyProcessing = 0;

    /**
     * Defines if the codec runs in automatic mode
     */
    private boolean _isPlayMode = false;

    /**
     * Derived only in setMediaCodec. Until then both are false, even though getCodecDataType
     * already reports VIDEO.
     */
    private boolean _isAudio = false;
    private boolean _isVideo = false;


    /**
     * Gets the MediaCodec object of this codec state
     * @return The MediaCodec object
     */
    public MediaCodec getMediaCodec() {
        return _codec;
    }

    /**
     * Sets the MediaCodec instance for this codec state
     * @param codec The MediaCodec for this codec state
     * @param codecType {@link CodecDataType#AUDIO} or  {@link CodecDataType#VIDEO}
     */
    public void setMediaCodec(MediaCodec codec, CodecDataType codecType) {
        _codec = codec;
        _codecType = codecType;
        // NONE clears both flags. A null codecType throws NullPointerException in the switch.
        switch (codecType) {
            case AUDIO:
                _isAudio = true;
                _isVideo = false;
                break;
            case VIDEO:
                _isAudio = false;
                _isVideo = true;
                break;
            default:
                _isAudio = false;
                _isVideo = false;
                break;
        }
    }

    // #####################################
    // INPUT

    /**
     * Gets the MediaFormat used to configure the MediaCodec object for this codec state
     * @return The MediaFormat for this codec state
     */
    public MXMediaFormat getInputFormat() {
        return _inputFormat;
    }

    /**
     * Sets the MediaFormat used to configure the MediaCodec object for this codec state
     * @param format MediaFormat used to configure the MediaCodec object for this codec state
     */
    public void setInputFormat(MXMediaFormat format) {
        _inputFormat = format;
    }

    public ByteBuffer[] getInputBuffer() {
    	return _bufferIn;
    }
    
    public ByteBuffer getInputBuffer(int index) {
        return _bufferIn[index];
    }
    
    public void setInputBuffer(ByteBuffer[] inputBuffer) {
    	_bufferIn = inputBuffer;
    }

    // #####################################
    // OUTPUT

    /**
     * Gets the output MediaFormat of the MediaCodec object.
     * @return The output MediaFormat
     */
    public MXMediaFormat getOutputFormat() {
        return _outputFormat;
    }

    /**
     * Sets the output MediaFormat of the MediaCodec object.
     * @param format The output MediaFormat
     */
    public void setOutputFormat(MXMediaFormat format) {
        _outputFormat = format;
    }

    public ByteBuffer[] getOutputBuffer() {
    	return _bufferOut;
    }
    
    public ByteBuffer getOutputBuffer(int index) {
        return _bufferOut[index];
    }
    
    public void setOutputBuffer(ByteBuffer[] outputBuffer) {
    	_bufferOut = outputBuffer;
    }

    // -------------------------------------

    /**
     * Sets the track index this codec state is using
     * @param trackIndex
     */
    public void setTrackIndex(int trackIndex) {
        _trackIndex = trackIndex;
    }

    /**
     * Gets the track index of this codec state
     * @return Track index
     */
    public int getTrackIndex() {
        return _trackIndex;
    }


    /**
     * Returns VIDEO until setMediaCodec has been called.
     */
    public CodecDataType getCodecDataType() {
        return _codecType;
    }

    /**
     * Gets the {@link MediaCodec.BufferInfo} of the codec state
     * @return {@link MediaCodec.BufferInfo}
     */
    public MediaCodec.BufferInfo getBufferInfo() {
        return _bufferInfo;
    }

    /**
     * Sets if the end of stream flag was reached
     * @param isEosReached True if the end of stream was reached
     */
    public void setEosReached(boolean isEosReached) {
        _isEosReached = isEosReached;
    }

    /**
     * Defines if this codec got the end of stream flag set for itself to shut down
     * @return True if the end of stream flag was set for this codec to finish
     */
    public boolean isEosReached() {
        return _isEosReached;
    }

    /**
     * Sets if the end of stream flag was set for this codec and at what timestamp
     * @param isEosSet Defines if the end of stream flag is set on the codec state
     * @param eosSetTime Timestamp of the end of stream flag
     */
    public void setEosSet(boolean isEosSet, long eosSetTime) {
        _isEosSet = isEosSet;
        _eosSetTime = eosSetTime;
    }

    /**
     * Defines if the end of stream flag has been set on this codec state.
     * @return True if end of stream flag was set for this codec
     */
    public boolean isEosSet() {
        return _isEosSet;
    }

    /**
     * Gets the timestamp of the end of stream flag
     * @return Timestamp of end of stream
     */
    public long getEosSetTime() {
        return _eosSetTime;
    }

    /**
     * Sets which buffer to use for ByteBuffer management.
     * @param bufferIndex Buffer index of the last dequeued buffer
     */
    public void setBufferIndex(int bufferIndex) {
        _bufferIndex = bufferIndex;
    }

    /**
     * Gets the latest dequeued buffer index to coordinate the ByteBuffer state.
     * @return Index of last dequeued buffer
     */
    public int getBufferIndex() {
        return _bufferIndex;
    }



    // #################################
    // Export buffer
    /**
     * Sets the current export buffer.
     * @param byteBuffer Buffer that holds rawVideo or sampleData
     */
    public void setExportBuffer(ByteBuffer byteBuffer) {
        _exportBuffer = byteBuffer;
    }

    /**
     * Gets the current export buffer
     * @return Current export buffer that holds a sample or rawVideo data
     */
    public ByteBuffer getExportBuffer() {
        return _exportBuffer;
    }

    /**
     * True for any non-null buffer, including one with no remaining bytes.
     */
    public boolean hasExportBuffer() {
        return _exportBuffer != null;
    }

    /**
     * Sets the last presentation time stamp of a sample added to the buffers of this codec
     * @param lastSampleTime Timestamp of last added buffer
     */
    public void setLastSampleTime(long lastSampleTime) {
        _lastSampleTime = lastSampleTime;
    }

    /**
     * Gets the last presentation time stamp of a sample added to the buffers of this codec
     * @return Timestamp of last added buffer
     */
    public long getLastSampleTime() {
        // Returns -1 until setLastSampleTime is first called.
        return _lastSampleTime;
    }

    /**
     * Sets the amount of buffers holding data not processed yet
     * @param buffersDecoding Amount of currently queued input buffers
     */
    public void setBuffersCurrentlyFilledCount(int buffersDecoding) {
        // The value is stored as given. Negative counts are not rejected.
        _buffersCurrentlyProcessing = buffersDecoding;
    }

    /**
     * Gets the amount of buffers holding data not processed yet
     * @return Amount of input buffers waiting to be processed
     */
    public int getBuffersCurrentlyFilledCount() {
        return _buffersCurrentlyProcessing;
    }

    public void setDeliverNextSampleCount(int count) {
        _deliverNextSampleCount = count;
    }

    public int getDeliverNextSampleCount() {
        return _deliverNextSampleCount;
    }

    public void setProcessedSamplesCount(int processedSamples) {
        _processedSamples = processedSamples;
    }

    public int getProcessedSamplesCount() {
        return _processedSamples;
    }

    public boolean getNext() {
        return _next;
    }
    
    public void setGetNext(boolean get) {
    	_next = get;
    }

    /**
     * Stored in _isPlayMode. Automatic mode and play mode are the same flag.
     */
    public void setAutomaticMode(boolean isPlayMode) {
        _isPlayMode = isPlayMode;
    }

    public boolean isAutomaticMode() {
        return _isPlayMode;
    }

    public boolean isAudio() {
        return _isAudio;
    }

    public boolean isVideo() {
        return _isVideo;
    }

}
