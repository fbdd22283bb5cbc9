package com.dravalor.android.codec.helper;

import android.media.MediaCodec;
import android.util.SparseArray;
import android.util.SparseLongArray;

import com.dravalor.android.logging.Debug;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * This class copies incoming sample data of one or more tracks into pooled sample buffers
 * and hands them out again in the order they were provided.
 */
public class ByteBufferProvider {
    private static final String TAG = ByteBufferProvider.class.getSimpleName();
    private static final boolean VERBOSE = false;

    // This data structure holds the converted input samples
    private ArrayDeque<Sample> _mixedSampleDeque;
    /**
     * Holds the pools of reusable sample holders for each track, keyed by track index. Its size is
     * the track count that end-of-samples is measured against.
     */
    private SparseArray<ScaledArrayDeques> _trackIndexedBuffers;
    /**
     * SparseLongArray.get returns 0 for a track with no accepted sample yet, so a first sample
     * with a negative timestamp is rejected.
     */
    private SparseLongArray _trackIndexedLastTimeStamp;

    /**
     * This is the sample last handed out by getNextSample. Only one can be outstanding: another
     * getNextSample call replaces it before it is released.
     */
    private Sample _currentSample;
    /**
     * Counts setEndOfSample calls, not distinct tracks. A second call for the same track counts as
     * another finished track.
     */
    private int _endOfSamples;

    /**
     * Guards _mixedSampleDeque and _endOfSamples and is the monitor that getNextSample waits on.
     */
    private final Object _blockObject;

    /**
     * Creates a {@link ByteBufferProvider} instance.
     * <br>Use {@link #addTrack(int, int, int)} to configure a needed track
     */
    public ByteBufferProvider() {
        // Producers push at the head and the consumer polls the tail, so samples come out first-in
        // first-out across all tracks.
        _mixedSampleDeque = new ArrayDeque<Sample>();
        _trackIndexedBuffers = new SparseArray<ScaledArrayDeques>();
        _trackIndexedLastTimeStamp = new SparseLongArray();
        _currentSample = null;
        _endOfSamples = 0;
        _blockObject = new Object();
    }

    /**
     * Configures a track of the given sizes and amount.
     * @param trackBitRate
     * @param trackFrameRate
     * @param trackIndex
     */
    public void addTrack(int trackBitRate, int trackFrameRate, int trackIndex) {
        // Example: 8,000,000 bit/s at 25 fps gives 8,000,000/25/8 = 40,000 bytes per frame. The
        // pools are then 44,000, 80,000 and 120,000 bytes. Integer division truncates, and a frame
        // rate of 0 throws ArithmeticException. Adding an existing track index replaces its pools.
        ScaledArrayDeques arrayDeques = new ScaledArrayDeques(trackIndex);

        // calculate the needed buffer size for this track
        int trackBufferSize = (trackBitRate / trackFrameRate) / 8;
        // add 10% headroom for the small buffers
        int trackBufferOffset = Math.round(0.1F * trackBufferSize);
        int twoSamplesBufferSize = trackBufferSize * 2;

        int threeSamplesBufferSize = trackBufferSize * 3;

        // create ArrayDeques with samples to store for small size input buffers
        arrayDeques.createArrayDeque(trackBufferSize + trackBufferOffset, 20, 200);
        // create ArrayDeques with samples to store for middle size input buffers
        arrayDeques.createArrayDeque(twoSamplesBufferSize, 1, 100);
        // create ArrayDeques with samples to store for big size input buffers
        arrayDeques.createArrayDeque(threeSamplesBufferSize, 1, 50);

        // store the sample queues by track index
        _trackIndexedBuffers.put(trackIndex, arrayDeques);

        Debug.d(TAG, "Track added! bit rate: "+trackBitRate+" | frame rate: "+trackFrameRate+" | track index: "+trackIndex);
    }

    public void addTrack(int bufferSize, int trackIndex) {
        // Example: a buffer size of 4096 gives pools of 4506 bytes (4096 + round(409.6)), 8192
        // bytes and 12288 bytes.
        ScaledArrayDeques arrayDeques = new ScaledArrayDeques(trackIndex);

        // calculate the needed buffer size for this track
        int trackBufferSize = bufferSize;
        // add 10% headroom for the small buffers
        int trackBufferOffset = Math.round(0.1F * trackBufferSize);
        int twoSamplesBufferSize = trackBufferSize * 2;
        int threeSamplesBufferSize = trackBufferSize * 3;

        // create ArrayDeques with samples to store for small size input buffers
        arrayDeques.createArrayDeque(trackBufferSize + trackBufferOffset, 20, 200);
        // create ArrayDeques with samples to store for middle size input buffers
        arrayDeques.createArrayDeque(twoSamplesBufferSize, 1, 100);
        // create ArrayDeques with samples to store for big size input buffers
        arrayDeques.createArrayDeque(threeSamplesBufferSize, 1, 50);

        // store the sample queues by track index
        _trackIndexedBuffers.put(trackIndex, arrayDeques);

        Debug.d(TAG, "Track added! track index: "+trackIndex);
    }

    /**
     * Returns false if the timestamp is below the track's last accepted one, if the size is 0, or
     * if no holder fits. Equal timestamps are accepted. The track must already be added, or this
     * throws NullPointerException.
     */
    public boolean provideByteBuffer(ByteBuffer fromBuffer, MediaCodec.BufferInfo sampleInfo, int trackIndex) {
        boolean providingSuccessful = false;
        // check if the last timestamp set for the track index is smaller than the actual
        if(sampleInfo.presentationTimeUs < _trackIndexedLastTimeStamp.get(trackIndex)) {
            Debug.w(TAG, "timeStampUs "+sampleInfo.presentationTimeUs+" < lastTimeStampUs "+_trackIndexedLastTimeStamp.get(trackIndex)+" for index "+trackIndex+" with flag "+sampleInfo.flags);
        }
        // add sample if its valid (size is bigger than 0 bytes)
        else if(sampleInfo.size == 0) {
            Debug.w(TAG, "Buffer info size for data == 0. Data not delivered!");
        }
        else {
            // remember the latest timestamp for this track
            _trackIndexedLastTimeStamp.put(trackIndex, sampleInfo.presentationTimeUs);

            ScaledArrayDeques arrayDeques = _trackIndexedBuffers.get(trackIndex);

            // search the sample buffers for suitable size
            Sample sampleHolder = arrayDeques.getMostSuitableSampleHolder(sampleInfo.size);

            // only add the sample if it can be provided
            if(sampleHolder != null) {
                // set the position of the given buffer to offset of the to push data
                fromBuffer.position(sampleInfo.offset);
                // set the buffers limit to offset+size
                fromBuffer.limit(sampleInfo.offset+sampleInfo.size);

                // write data to buffer
                sampleHolder.getByteBuffer().put(fromBuffer);
                // reset oldSampleBuffers position and limit (independent values!)
                fromBuffer.clear();

                // reset sampleHolder buffer position
                sampleHolder.getByteBuffer().rewind();
                // set the buffers limit to new size
                sampleHolder.getByteBuffer().limit(sampleInfo.size);

                // copy information from sample into our sample object
                sampleHolder.getBufferInfo().set(0, sampleHolder.getByteBuffer().limit(), sampleInfo.presentationTimeUs, sampleInfo.flags);

                // put ready sampleHolder in the deque
                synchronized(_blockObject) {
                    _mixedSampleDeque.push(sampleHolder);
                    // notify waiting getNextSample method call that new buffers have arrived
                    _blockObject.notifyAll();
                }
                providingSuccessful = true;
            }
        }
        return providingSuccessful;
    }

    /**
     * Blocks until a sample is queued. Returns null when interrupted, or when every track has
     * ended and the deque is empty. Samples queued before the last end-of-samples call are still
     * delivered first.
     */
    public Sample getNextSample() {
        synchronized(_blockObject) {
            // wait while there is no sample ready and not all tracks have finished
            while(_mixedSampleDeque.isEmpty()) {
                if(_endOfSamples < _trackIndexedBuffers.size()) {
                    try {
                        _blockObject.wait();
                    } catch (InterruptedException e) {
                        Debug.e(TAG, e);
                        return null;
                    }
                } else {
                    return null;
                }
            }
            _currentSample = _mixedSampleDeque.pollLast(); // take the oldest sample first
        }

        if (_currentSample == null) {
            Debug.w(TAG, "Bad sample!");
        }

        return _currentSample;
    }

    /**
     * Must follow a getNextSample call that returned non-null. A second call throws
     * NullPointerException because _currentSample is already null.
     */
    public void releaseCurrentSample() {
        // put back the used sampleHolder into the array deque
        _trackIndexedBuffers.get(_currentSample.getTrackIndex()).releaseSampleHolder(_currentSample);
        // reset the current sample
        _currentSample = null;
    }

    /**
     * Call once per finished track. Waiters are woken so they can re-check whether all tracks have
     * ended.
     */
    public void setEndOfSample() {
        synchronized(_blockObject) {
            _endOfSamples++;
            Debug.d(TAG, "End of samples set! Finished "+_endOfSamples+" tracks of "+_trackIndexedBuffers.size()+" tracks!");
            // notify getNextSample that in case it is currently waiting for the last buffer, an end of samples was reached
            _blockObject.notifyAll();
        }
    }

    public int getTrackCount() {
        return _trackIndexedBuffers.size();
    }
}
