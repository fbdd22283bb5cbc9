/*
 * Plays a media source by pairing a MediaExtractor with one MediaCodec for the first audio track
 * and one for the first video track, each held in a CodecState keyed by track index. setDataSource
 * picks the tracks and sets INITIALIZED; prepareAsync or prepare starts a worker thread that
 * creates, configures and starts the codecs, prefills input and reports PREPARED. The thread then
 * loops: it pulls output per track, paces it against wall-clock time from the first output,
 * delivers it to a surface or a direct export buffer, applies pending seeks, handles pause and end
 * of stream, and refills input. Caller threads and the worker share the state field, the seek
 * requests and per-track request counters, and signal each other through three lock objects. The
 * expected call order is setDataSource, then prepare, then start, pause or seek as needed, then
 * close.
 */
package com.dravalor.android.codec.decoder;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.SparseArray;
import android.view.Surface;

import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.enums.DecoderMode;
import com.dravalor.android.codec.enums.DecoderState;
import com.dravalor.android.codec.helper.CodecState;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Public control methods run on the caller's thread while decoding runs on the worker thread; both
 * read and write the plain fields below, with waits and wake-ups coordinated through the three
 * lock objects.
 */
public class Decoder {

    /**
     * Informs the listener that there is a new decoded video frame.
     */
    public interface OnVideoFrameReadyListener {
        /**
         * This is the callback function for a new decoded video frame. At this point you
         * have the opportunity to jump in and get information of the current frame.
         *
         * @param info BufferInfo of the current frame from the codec.
         */
        void onVideoFrameReady(MediaCodec.BufferInfo info);
    }

    /**
     * Informs the listener about a completion state reached by the decoder.
     */
    public interface OnDecoderCompletionListener {
        /**
         * Called when the codec has completed its process.
         *
         * @param state current CodecCompletionState which is reached
         */
        void onCompletion(CodecCompletionState state);
    }

    /**
     * Returns error code and description.
     */
    public interface OnDecoderErrorListener {
        /**
         * Called when an error occurred in the decoder.
         */
        void onDecoderError(CodecError error, String errorMessage);
    }

    /**
     * This listener is used to inform someone when the decoded audio samples are available.
     */
    public interface OnAudioSampleReadyListener {
        /**
         * Called when the codec has decoded an audio sample and it is available in the buffer.
         *
         * @param info Current BufferInfo from the codec.
         */
        void onAudioSampleReady(MediaCodec.BufferInfo info);
    }

    /**
     * This listener is used to inform someone when the output format / buffer is changed
     */
    public interface OnOutputFormatChangedListener {
        /**
         * OnCodecFormatChangedListener for codec programmer -
         * to get information about codec changes.
         *
         * @param codecDataType audio or video
         * @param format        MXMediaFormat with output format.
         */
        void onOutputFormatChanged(CodecDataType codecDataType, MXMediaFormat format);

        /**
         * OnCodecFormatChangedListener for codec programmer -
         * to get information about codec changes.
         *
         * @param codecDataType audio or video
         * @param buffer        Current output buffer.
         */
        void onOutputBufferChanged(CodecDataType codecDataType, ByteBuffer buffer);
    }

    /**
     * This listener is called if the decoder is prepared.
     */
    public interface OnDecoderPreparedListener {
        /**
         * Called when codec was successfully created and configured
         * and is ready to get data.
         */
        void onPrepared();
    }

    /**
     * This listener is called if the internal state of decoder is changed.
     */
    public interface OnDecoderStateChangedListener {
        /**
         * Called when internal state of decoder is changed.
         *
         * @param state The new state of decoder.
         */
        void onStateChanged(DecoderState state);
    }

    /**
     * This listener is called during the steps of a seek operation.
     */
    public interface OnSeekOperationListener {
        /**
         * Used to do something when the seek operation is prepared.
         */
        void onSeekPrepared(long seekToTime);

        /**
         * Used to do/set something when the seek operation started.
         */
        void onSeekStart(long seekTime);

        /**
         * Used to do/set something when the seek operation ended.
         */
        void onSeekEnd(long seekTime);
    }

    /**
     * TIMEOUT SETTINGS (OUTPUT BUFFER TIMEOUT)
     */
    private static final boolean VERBOSE_SEEK = false;
    private static final boolean VERBOSE = false;
    /**
     * Object.wait takes milliseconds, so each of these is 10000 ms; the waits that use them are
     * bounded so their loop conditions get rechecked even if a notification is missed.
     */
    private static final long CHECK_WAIT_DURATION_GET_SAMPLE = 10 * 1000;
    private static final long CHECK_WAIT_DURATION_PAUSE = 10 * 1000;
    private static final long CHECK_WAIT_DURATION_LAST_BUFFER = 10 * 1000;
    /**
     * Number of consecutive empty output polls, counted while input is pending, before the output
     * timeout timer is armed.
     */
    private static final int MAX_OUTPUT_BUFFER_TIME_OUT_COUNT = 500;
    /**
     * Delay in milliseconds before the armed timer closes the decoder: 10000 ms.
     */
    private static final int MAX_OUTPUT_BUFFER_TIME_OUT = 10000;

    private static final String TAG = Decoder.class.getSimpleName();
    /**
     * Shared counter that gives each instance its own number for log tags; the first instance gets
     * 0, the second 1.
     */
    private static int _instanceID = 0;
    private String TAG_ID = null;
    private Thread _decoderThread = null;
    /**
     * Counts down on each empty output poll and is put back to the maximum by stopTimeoutTimer and
     * reset.
     */
    private int _currentTimeoutCount = MAX_OUTPUT_BUFFER_TIME_OUT_COUNT;
    private Timer _timeoutTimer = null;
    /**
     * Track type that armed the timer; only output from that same type cancels it.
     */
    private CodecDataType _timeoutTimerType = CodecDataType.NONE;
    /**
     * Guards the start, pause, seek and manual-sample waits and the request counters they read.
     */
    private final Object _waitSyncObject = new Object();
    /**
     * prepare() waits on this until the worker leaves PREPARING; the worker and reset() notify it.
     */
    private final Object _prepareSyncObject = new Object();
    /**
     * close() waits on this; reset() notifies it after the state becomes UNINITIALIZED.
     */
    private final Object _closeSyncObject = new Object();
    /**
     * Presentation time in microseconds, taken from video frames when a video track exists,
     * otherwise from audio, and set again when a seek ends.
     */
    private long _currentPositionUs = 0;
    private boolean _hasVideo = false;
    private boolean _hasAudio = false;

    /**
     * Iterating with valueAt visits the states in ascending track-index order.
     */
    private SparseArray<CodecState> _stateByTrackIndex = new SparseArray<CodecState>();

    private MediaExtractor _mediaExtractor = null;

    private DecoderState _currentState = DecoderState.UNINITIALIZED;
    /**
     * Set by start() while PREPARING and consumed once by the worker right after it reaches
     * PREPARED.
     */
    private boolean _startAfterPrepare = false;

    private String _path = null;
    private FileDescriptor _fd = null;
    private Surface _surface = null;
    private DecoderMode _decoderMode = DecoderMode.ALL;
    /**
     * Copied into each CodecState when its codec is configured and again by setAutomaticMode.
     */
    private boolean _autoModeAudio = true, _autoModeVideo = true;

    private OnAudioSampleReadyListener _onAudioSampleReadyListener = null;
    private OnVideoFrameReadyListener _onVideoFrameReadyListener = null;
    private OnDecoderCompletionListener _onDecoderCompletionListener = null;
    private OnOutputFormatChangedListener _onOutputFormatChangedListener = null;
    private OnDecoderStateChangedListener _onDecoderStateChangedListener = null;
    private OnDecoderPreparedListener _onDecoderPreparedListener = null;
    private OnDecoderErrorListener _onDecoderErrorListener = null;
    private OnSeekOperationListener _onSeekOperationListener = null;

    /**
     * Seek requested by a caller but not yet applied; a newer request replaces it.
     */
    private SeekInfos _preparedSeekInfo = null;
    /**
     * Seek currently being decoded towards; non-null only while the state is SEEKING.
     */
    private SeekInfos _currentSeekInfo = null;
    /**
     * Last finished seek, used by setSeekTo to drop a repeated request.
     */
    private SeekInfos _lastSeekInfos = null;
    /**
     * Wall-clock milliseconds at which presentation time zero would play; 0 means it has not been
     * set yet.
     */
    long _startTime = 0;

    /**
     * The id is read from the shared counter and then incremented, so TAG_ID ends with this
     * instance's number.
     */
    public Decoder() {
        _id = _instanceID++;
        TAG_ID = TAG + " " + _id;
    }

    public void setOnAudioSampleReadyListener(OnAudioSampleReadyListener listener) {
        _onAudioSampleReadyListener = listener;
    }

    public void setOnVideoFrameReadyListener(OnVideoFrameReadyListener listener) {
        _onVideoFrameReadyListener = listener;
    }

    public void setOnDecoderCompletionListener(OnDecoderCompletionListener listener) {
        _onDecoderCompletionListener = listener;
    }

    public void setOnOutputFormatChangedListener(OnOutputFormatChangedListener listener) {
        _onOutputFormatChangedListener = listener;
    }

    public void setOnDecoderStateChangedListener(OnDecoderStateChangedListener listener) {
        _onDecoderStateChangedListener = listener;
    }

    public void setOnDecoderPreparedListener(OnDecoderPreparedListener listener) {
        _onDecoderPreparedListener = listener;
    }

    public void setOnDecoderErrorListener(OnDecoderErrorListener listener) {
        _onDecoderErrorListener = listener;
    }

    public void setOnSeekOperationListener(OnSeekOperationListener listener) {
        _onSeekOperationListener = listener;
    }



    /**
     * Convenience overloads pass either a path or a descriptor, with the other left null, and
     * default to DecoderMode.ALL.
     */
    public boolean setDataSource(String path, DecoderMode decoderMode) {
        return setDataSource(path, null, decoderMode);
    }

    public boolean setDataSource(FileDescriptor fd, DecoderMode decoderMode) {
        return setDataSource(null, fd, decoderMode);
    }

    public boolean setDataSource(String path) {
        return setDataSource(path, DecoderMode.ALL);
    }

    public boolean setDataSource(FileDescriptor fd) {
        return setDataSource(fd, DecoderMode.ALL);
    }

    /**
     * Accepts a new source only in UNINITIALIZED or INITIALIZED; an INITIALIZED decoder is reset
     * first so the new source replaces the old one. Any other state is refused and returns false.
     */
    private boolean setDataSource(String path, FileDescriptor fd, DecoderMode decoderMode) {
        boolean isDataSourceSet = true;

        if (getDecoderState().equals(DecoderState.INITIALIZED)) {
            reset();
        } else if (!getDecoderState().equals(DecoderState.UNINITIALIZED)) {
            Debug.w(TAG_ID, "Initialize failed! Cant do this while decoder is already running!");

            return false;
        }

        _decoderMode = decoderMode;
        _path = path;
        _fd = fd;
        _mediaExtractor = new MediaExtractor();

        try {
            if (_path != null) {
                Debug.d(TAG_ID, "Create MediaExtractor with " + _path + "!");
                _mediaExtractor.setDataSource(_path);
            } else if (_fd != null) {
                Debug.d(TAG_ID, "Create MediaExtractor with filedescriptor!");
                _mediaExtractor.setDataSource(_fd);
            } else {
                // Caught by the handler below, so passing neither a path nor a descriptor ends as
                // MEDIA_EXTRACTOR_CREATION_FAILED.
                throw new NullPointerException("Sourcepath or filedescriptor null!");
            }
        } catch (Exception ex) {
            Debug.e(TAG_ID, ex);

            // The state goes to ERROR, reset() then moves it to UNINITIALIZED, and only afterwards
            // is the error listener called, so isError() is already false when the listener runs.
            setDecoderState(DecoderState.ERROR);
            reset();
            error(CodecError.MEDIA_EXTRACTOR_CREATION_FAILED, "See in logcat for detailed exception!");

            return false;
        }

        // A source with zero tracks fails in the else branch; every other source reaches
        // INITIALIZED.
        if (_mediaExtractor.getTrackCount() > 0) {
            for (int i = 0; i < _mediaExtractor.getTrackCount(); i++) {
                boolean isReallyVideo;
                MXMediaFormat format = new MXMediaFormat(_mediaExtractor.getTrackFormat(i), "Prepare");
                String mime = format.getMimeType();

                if (mime == null) {
                    isDataSourceSet = false;

                    setDecoderState(DecoderState.ERROR);
                    reset();
                    error(CodecError.MIME_TYPE_EXTRACTION_FAILED, "However it was not possible to extract mime type!");

                    return isDataSourceSet;
                }

                // Only the first audio track and the first video track allowed by the mode are
                // used; for tracks video, audio, audio, indices 0 and 1 are selected and 2 is
                // skipped and never selected.
                if (!_hasAudio && mime.startsWith("audio/") && decodeAudio()) {
                    isReallyVideo = false;
                    _hasAudio = true;
                } else if (!_hasVideo && mime.startsWith("video/") && decodeVideo()) {
                    isReallyVideo = true;
                    _hasVideo = true;
                } else {
                    continue;
                }

                // Selecting the track makes the extractor return its samples; unselected tracks
                // are never read.
                _mediaExtractor.selectTrack(i);

                // The state holds only the track index and input format for now; its codec is
                // created later on the worker thread.
                CodecState state = new CodecState();
                state.setTrackIndex(i);
                _stateByTrackIndex.put(state.getTrackIndex(), state);

                if (isReallyVideo) {
                    format.setUsageName("VideoInputFormat");
                } else {
                    format.setUsageName("AudioInputFormat");
                }

                state.setInputFormat(format);
                Debug.i(TAG_ID + " " + (isReallyVideo ? CodecDataType.VIDEO.name() : CodecDataType.AUDIO.name()), "New input format -> " + format.getMediaFormat());
            }

            // Reached even when the mode matched no track, for example AUDIO_ONLY on a file with
            // only video, leaving no codec states.
            setDecoderState(DecoderState.INITIALIZED);
        } else {
            isDataSourceSet = false;
            setDecoderState(DecoderState.ERROR);
            reset();
            error(CodecError.MEDIA_EXTRACTOR_CREATION_FAILED, "No tracks extractable!");
        }

        return isDataSourceSet;
    }

    /**
     * Starts preparation on a new worker thread and returns at once; false means the state was not
     * INITIALIZED or a worker was still alive.
     */
    public boolean prepareAsync() {
        boolean isAsyncPreparing = false;

        if (!getDecoderState().equals(DecoderState.INITIALIZED)) {
            error(CodecError.WRONG_STATE, "Prepare failed! Set data source first!");
        } else if (!isDecoderThreadRunning()) {
            setDecoderState(DecoderState.PREPARING);

            // The thread is named after the log tag and runs _decoderRunner.
            _decoderThread = new Thread(_decoderRunner, TAG_ID);
            _decoderThread.start();

            isAsyncPreparing = true;
        } else {
            error(CodecError.WRONG_STATE, "Prepare failed! Thread already running!");
        }

        return isAsyncPreparing;
    }

    /**
     * Blocks until the worker leaves PREPARING, either by reaching PREPARED or through reset()
     * after a failure, then reports success from the resulting state.
     */
    public boolean prepare() {
        boolean isPrepared = false;
        if (prepareAsync()) {
            synchronized (_prepareSyncObject) {
                while (isPreparing()) {
                    try {
                        _prepareSyncObject.wait();
                    } catch (InterruptedException ex) {
                        Debug.e(TAG_ID, ex);

                        // On interruption prepare() returns false while the worker keeps
                        // preparing.
                        return isPrepared;
                    }
                }

                // After a failed preparation reset() has left the state UNINITIALIZED, so this
                // yields false.
                isPrepared = isPrepared() && !isError();
            }
        }

        return isPrepared;
    }

    /**
     * The checks run in order: already running, seeking, not initialized, still preparing (which
     * only records the wish to start), and otherwise switching to RUNNING.
     */
    public void start() {
        if (getDecoderState().equals(DecoderState.RUNNING)) {
            Debug.i(TAG_ID, "Already playing!");
        } else if (isSeeking()) {
            Debug.w(TAG_ID, "Start not possible while seeking!");
        } else if (!isInitialized()) {
            Debug.w(TAG_ID, "Start not possible - decoder not initialized!");
        } else if (isPreparing()) {
            Debug.i(TAG_ID, "Will start after prepare is finished!");

            _startAfterPrepare = true;
        } else {
            // Setting RUNNING and notifying under the same lock wakes a worker waiting in the
            // prepared wait, the pause loop or the manual-sample wait, and it then sees the new
            // state.
            synchronized (_waitSyncObject) {
                setDecoderState(DecoderState.RUNNING);

                _waitSyncObject.notifyAll();
            }
        }
    }

    /**
     * Only requests PAUSING; the worker turns it into PAUSED at the end of its current pass.
     * During PREPARING it cancels a pending start instead.
     */
    public void pause() {
        if (getDecoderState().equals(DecoderState.PAUSING) || getDecoderState().equals(DecoderState.PAUSED)) {
            Debug.i(TAG_ID, "Already paused!");
        } else if (isSeeking()) {
            Debug.w(TAG_ID, "Pause not possible while seeking!");
        } else if (!isInitialized()) {
            Debug.w(TAG_ID, "Pause not possible - decoder not initialized");
        } else if (isPreparing()) {
            Debug.i(TAG_ID, "Will not start after prepare is finished!");

            _startAfterPrepare = false;
        } else {
            setDecoderState(DecoderState.PAUSING);
        }
    }

    /**
     * Sets CLOSING, then interrupts a live worker so its next wait throws and it calls reset()
     * itself; without a live worker reset() runs here on the caller's thread.
     */
    public boolean closeAsync() {
        boolean isClosing = false;

        if (getDecoderState().equals(DecoderState.CLOSING)) {
            Debug.i(TAG_ID, "Already closing!");
        } else if (getDecoderState().equals(DecoderState.UNINITIALIZED)) {
            Debug.w(TAG_ID, "Close failed! Nothing initialized or prepared!");
        } else {
            setDecoderState(DecoderState.CLOSING);

            if (isDecoderThreadRunning()) {
                _decoderThread.interrupt();
            } else {
                reset();
            }

            isClosing = true;
        }

        return isClosing;
    }

    /**
     * Combines closeAsync with a wait on the close lock until reset() has released everything,
     * logging how long that took.
     */
    public boolean close() {
        boolean isClosing = closeAsync();

        if (isClosing) {
            long closeTimeStart = System.currentTimeMillis();

            synchronized (_closeSyncObject) {
                // Read under the lock that reset() notifies under, so a reset() that ends between
                // closeAsync() and here is seen as UNINITIALIZED instead of being waited for.
                DecoderState state = getDecoderState();
                Debug.v(TAG_ID, "CodecCompletionState: " + getDecoderState());
                if (!state.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN)) {
                    // If reset() already ran, the state is UNINITIALIZED and no wait is needed.
                    if (!state.equals(DecoderState.UNINITIALIZED)) {
                        try {
                            _closeSyncObject.wait();
                        } catch (InterruptedException ex) {
                            Debug.e(TAG_ID, ex);
                        }
                    }
                }
            }

            Debug.d(TAG_ID, "Time to close decoder: " + (System.currentTimeMillis() - closeTimeStart));
        }

        return isClosing;
    }

    /**
     * Attempts to stop and release the Codec's state and other resources.
     * This is also called by the decoder thread.
     */
    private void reset() {
        // Wakes any prepare() waiter first so it rechecks the state and does not keep blocking on
        // a decoder that is being torn down.
        synchronized (this._prepareSyncObject) {
            this._prepareSyncObject.notifyAll();
        }

        // Every codec is stopped and released before the map is cleared, since cleared states can
        // no longer be reached.
        for (int i = 0; i < _stateByTrackIndex.size(); i++) {
            CodecState state = _stateByTrackIndex.valueAt(i);

            if (state.getMediaCodec() != null) {
                state.getMediaCodec().stop();
                state.getMediaCodec().release();
            }
        }

        _stateByTrackIndex.clear();

        if (_mediaExtractor != null) {
            _mediaExtractor.release();
        }

        // Source, surface, mode and automatic flags all return to their defaults, so a surface or
        // automatic mode must be set again before the next prepare.
        _mediaExtractor = null;
        _path = null;
        _fd = null;
        _surface = null;
        _decoderMode = DecoderMode.ALL;
        _autoModeAudio = true;
        _autoModeVideo = true;
        // Clearing the thread reference also ends the worker loop, whose condition checks it for
        // null.
        _decoderThread = null;
        _hasAudio = false;
        _hasVideo = false;
        _startTime = 0;

        // Cancels a pending output timeout so it cannot close a decoder that is already shut down.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }

        _timeoutTimerType = CodecDataType.NONE;
        _currentTimeoutCount = MAX_OUTPUT_BUFFER_TIME_OUT_COUNT;

        // UNINITIALIZED is set before the close waiter is notified, so close() never wakes into a
        // stale state.
        setDecoderState(DecoderState.UNINITIALIZED);

        synchronized (_closeSyncObject) {
            completed(CodecCompletionState.EVERYTHING_SHUT_DOWN);

            _closeSyncObject.notifyAll();
        }
    }

    /**
     * Takes one free codec input buffer, waiting up to time microseconds when wait is set and not
     * at all otherwise, copies the extractor's current sample into it and queues it with the
     * sample time. Returns false when no buffer is free or the codec fails, which stops the
     * caller's fill loop.
     */
    private boolean fillInputBuffer(CodecState state, MediaExtractor extractor, boolean wait, long time) {
        int decoderInIndex;

        try {
            if (!wait) {
                time = 0;
            }

            decoderInIndex = state.getMediaCodec().dequeueInputBuffer(time);
            if (decoderInIndex < 0) {
                return false;
            }
        } catch (Exception ex) {
            Debug.e(TAG_ID, ex);

            setDecoderState(DecoderState.ERROR);
            reset();
            error(CodecError.MEDIA_CODEC_DEQUEUE_INPUTBUFFER_FAILED, "Possible intern MediaCodec configuration exception! See in logcat for detailed exception!");

            return false;
        }

        ByteBuffer inputBuffer = state.getInputBuffer(decoderInIndex);
        int sampleSize = 0;

        sampleSize = extractor.readSampleData(inputBuffer, 0);

        if (sampleSize >= 0) {
            state.setLastSampleTime(extractor.getSampleTime());
            // Counts input samples queued but not yet returned as output; the output loop
            // decrements it per buffer, and the timeout and seek-end checks read it.
            state.setBuffersCurrentlyFilledCount(state.getBuffersCurrentlyFilledCount() + 1);

            try {
                state.getMediaCodec().queueInputBuffer(decoderInIndex, 0, sampleSize, state.getLastSampleTime(), 0);
            } catch (Exception ex) {
                Debug.e(TAG_ID, ex);

                setDecoderState(DecoderState.ERROR);
                reset();
                error(CodecError.MEDIA_CODEC_QUEUE_INPUTBUFFER_FAILED, "Possible intern MediaCodec configuration exception! See in logcat for detailed exception!");

                return false;
            }

            // Moving the extractor on only after a successful queue keeps a sample from being
            // skipped.
            extractor.advance();
        }

        return true;
    }

    /**
     * Feeds samples in the extractor's interleaved order until a codec has no free input buffer,
     * then, only once the extractor has no more samples, queues an end-of-stream buffer for each
     * track that has not had one.
     */
    private void fillInputBuffers(boolean wait, int time) {
        int decoderInIndex;

        int trackIndex;
        // check if we have available chunks

        while ((trackIndex = _mediaExtractor.getSampleTrackIndex()) >= 0) {
            // Only selected tracks produce samples, so every track index seen here has a state.
            CodecState state = getCodecStateByKey(trackIndex);

            if (!fillInputBuffer(state, _mediaExtractor, wait, time)) {
                // Returning here also skips the end-of-stream step, because the extractor still
                // has data.
                return;
            }
        }

        for (int i = 0; i < getCodecStatesCount(); i++) {
            CodecState state = getCodecStateByValue(i);

            if (!state.isEosSet()) {
                decoderInIndex = state.getMediaCodec().dequeueInputBuffer(0);

                if (decoderInIndex >= 0) {
                    state.setEosSet(true, System.currentTimeMillis());
                    // An empty buffer with size 0, time 0 and the end-of-stream flag tells the
                    // codec no more input follows.
                    state.getMediaCodec().queueInputBuffer(decoderInIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                    Debug.d(TAG_ID + " " + state.getCodecDataType().name(), "No more input available! End of stream written!");
                }
            }
        }
    }

    /**
     * Allows dequeuing output even when deliverNextSample refused: while the output format is
     * unknown, so format-change events can arrive, or while the export buffer is missing for audio
     * or for video without a surface.
     */
    private boolean checkSpecialStartConditions(CodecState state) {
        boolean ableToStart = false;

        if (state.getOutputFormat() == null) {
            ableToStart = true;
        } else if (state.getExportBuffer() == null && (state.isAudio() || state.isVideo() && !hasSurface())) {
            ableToStart = true;
        }

        return ableToStart;
    }

    /**
     * End of stream only counts when the caller's condition holds, so a stale flag is ignored
     * until end of stream has been queued.
     */
    private boolean checkBufferInfoEndFlagged(CodecState state, boolean isEosSet) {
        boolean end = false;

        if (isEosSet) {
            end = isBufferInfoEndOfStream(state.getBufferInfo());
        }

        return end;
    }

    /**
     * While seeking, the seek also ends once end of stream is queued and the filled count, already
     * lowered for the current buffer, equals 1.
     */
    private boolean checkBufferInfoEndFlaggedWhileSeeking(CodecState state, boolean isEosSet) {
        boolean end = false;

        if (isEosSet) {
            end = isBufferInfoEndOfStream(state.getBufferInfo()) || state.getBuffersCurrentlyFilledCount() == 1;
        }

        return end;
    }

    /**
     * Returns false for a null BufferInfo instead of reading its flags.
     */
    private boolean isBufferInfoEndOfStream(MediaCodec.BufferInfo bufferInfo) {
        boolean end = false;

        if (bufferInfo != null) {
            end = ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0);
        }

        return end;
    }

    /**
     * Check if all codecs have reached end of stream (EOS). If so, waits for a seek
     * or close and then flushes the codecs.
     *
     * @return Returns true if waiting at the end of stream was interrupted, otherwise false.
     */
    private boolean checkEnd() {
        // Counts tracks that have reached end of stream; with no tracks, 0 equals the count of 0
        // and the end wait starts at once.
        int isEndCount = 0;

        for (int j = 0; j < getCodecStatesCount(); j++) {
            CodecState state = getCodecStateByValue(j);

            // A track counts as finished only when end of stream was queued, no output buffer is
            // held, and the last dequeued BufferInfo carries the end-of-stream flag.
            if (!state.isEosReached() && checkBufferInfoEndFlagged(state, state.isEosSet() && state.getBufferIndex() == MediaCodec.INFO_TRY_AGAIN_LATER)) {
                state.setEosReached(true);

                synchronized (_waitSyncObject) {
                    // Drops outstanding manual sample requests so they do not carry past the end
                    // of the stream.
                    state.setDeliverNextSampleCount(0);
                }

                if (state.isVideo()) {
                    completed(CodecCompletionState.LAST_VIDEO_BUFFER_PROCESSED);
                } else {
                    completed(CodecCompletionState.LAST_AUDIO_BUFFER_PROCESSED);
                }

                Debug.d(TAG_ID + " " + state.getCodecDataType().name(), "Decoded " + state.getProcessedSamplesCount() + " buffer!");
            }

            if (state.isEosReached()) {
                isEndCount++;
            }
        }

        // Check if all tracks (mostly audio/video) are at its end.
        if (isEndCount == getCodecStatesCount()) {
            // Waits under the lock in 10000 ms slices until a seek is requested or the decoder is
            // closing; interruption from closeAsync ends the wait with true.
            synchronized (_waitSyncObject) {
                completed(CodecCompletionState.LAST_BUFFERS_PROCESSED);

                try {
                    while (_preparedSeekInfo == null && !this.isClosing()) {
                        _waitSyncObject.wait(CHECK_WAIT_DURATION_LAST_BUFFER);
                    }
                } catch (InterruptedException ex) {
                    Debug.w(TAG_ID, ex);

                    // True makes the worker loop break and reset the decoder.
                    return true;
                }
            }

            // Seek received
            for (int i = 0; i < getCodecStatesCount(); i++) {
                clearCodecState(getCodecStateByValue(i));
            }
        }

        return false;
    }

    /**
     * After a flush the old buffer indices are invalid, so the held index is cleared, and the
     * BufferInfo is zeroed so its old end-of-stream flag cannot trigger checkEnd again.
     */
    private void clearCodecState(CodecState state) {
        state.setEosSet(false, 0);
        state.setEosReached(false);
        state.getMediaCodec().flush();
        state.setBuffersCurrentlyFilledCount(0);
        state.setBufferIndex(MediaCodec.INFO_TRY_AGAIN_LATER);
        state.getBufferInfo().set(0, 0, 0, 0);
    }

    /**
     * Chooses, in order: drop an end-of-stream buffer with presentation time 0, drop codec config
     * data, render video to the surface, copy non-empty data with a time of 0 or more into the
     * export buffer, or else just drop the buffer.
     */
    private void postAndReleaseBuffer(CodecState state, ByteBuffer outputBuffer, boolean isSeeking) {
        if (isBufferInfoEndOfStream(state.getBufferInfo()) && state.getBufferInfo().presentationTimeUs == 0) {
            releaseOutputBuffer(state, state.getBufferIndex(), false);
            Debug.i(TAG_ID + " " + state.getCodecDataType().name(), "Drop end of stream buffer, because of invalid presentation time!");
        } else if ((state.getBufferInfo().flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            releaseOutputBuffer(state, state.getBufferIndex(), false);
            Debug.i(TAG_ID + " " + state.getCodecDataType().name(), "Drop codec config!");
        } else if (state.isVideo() && hasSurface()) {
            sampleDecoded(state, true, isSeeking);
        } else if (outputBuffer != null && state.hasExportBuffer() && state.getBufferInfo().size > 0 && state.getBufferInfo().presentationTimeUs >= 0) {
            // Copy the decoded data into the direct export buffer
            ((Buffer) state.getExportBuffer()).clear();

            // The export buffer is sized to the output buffer capacity in outputBufferChanged, so
            // the copied bytes fit; the second clear sets its position to 0 and its limit to
            // capacity, so readers need BufferInfo.size for the valid length.
            state.getExportBuffer().put(outputBuffer);

            ((Buffer) state.getExportBuffer()).clear();

            ((Buffer) outputBuffer).clear();

            sampleDecoded(state, false, isSeeking);
        } else {
            releaseOutputBuffer(state, state.getBufferIndex(), false);
        }
    }

    /**
     * Hands the buffer back to the codec, rendering it to the surface when render is set, and
     * marks the track as holding no buffer.
     */
    private void releaseOutputBuffer(CodecState state, int bufferIndex, boolean render) {
        state.getMediaCodec().releaseOutputBuffer(bufferIndex, render);
        state.setBufferIndex(MediaCodec.INFO_TRY_AGAIN_LATER);
    }

    /**
     * The buffer is released first, then the position and manual request counter are updated and
     * the listener gets the BufferInfo; the data itself is already on the surface or in the export
     * buffer.
     */
    private void sampleDecoded(CodecState state, boolean render, boolean isSeeking) {
        releaseOutputBuffer(state, state.getBufferIndex(), render);

        if (state.isVideo()) {
            // Video always drives the reported position; audio does so only for sources without
            // video.
            _currentPositionUs = state.getBufferInfo().presentationTimeUs;

            if (!state.isAutomaticMode()) {
                synchronized (_waitSyncObject) {
                    // Each delivered sample in manual mode uses up one request made through
                    // getNextSample.
                    state.setDeliverNextSampleCount(state.getDeliverNextSampleCount() - 1);
                }
            }

            if (_onVideoFrameReadyListener != null) {
                _onVideoFrameReadyListener.onVideoFrameReady(state.getBufferInfo());
            }
        } else if (state.isAudio()) {
            if (!hasVideo()) {
                _currentPositionUs = state.getBufferInfo().presentationTimeUs;
            }

            if (!state.isAutomaticMode()) {
                synchronized (_waitSyncObject) {
                    state.setDeliverNextSampleCount(state.getDeliverNextSampleCount() - 1);
                }
            }

            if (_onAudioSampleReadyListener != null) {
                _onAudioSampleReadyListener.onAudioSampleReady(state.getBufferInfo());
            }
        }
    }

    /**
     * Stores the codec's new output format; once it is non-null, manual-mode waits in
     * deliverNextSample can block and checkSpecialStartConditions may stop forcing dequeues.
     */
    private void outputFormatChanged(CodecState state) {
        MediaFormat codecOutputFormat = state.getMediaCodec().getOutputFormat();

        if (codecOutputFormat != null) {
            MXMediaFormat format = new MXMediaFormat(codecOutputFormat, state.isVideo() ? "VideoOutputFormat" : "AudioOutputFormat");
            state.setOutputFormat(format);
            Debug.i(TAG_ID + " " + state.getCodecDataType().name(), "Output format changed! format: " + codecOutputFormat);


            /** Callback for OutputFormat change */
            if (_onOutputFormatChangedListener != null) {
                _onOutputFormatChangedListener.onOutputFormatChanged(state.getCodecDataType(), format);
            }
        }
    }

    /**
     * Refreshes the output buffer array and sizes the export buffer from buffer 0: one is
     * allocated when none exists and the capacity is positive, or reallocated when the capacity
     * differs, for example 8192 bytes at first and 16384 after a change. Video with a surface gets
     * null because frames go to the surface.
     */
    private void outputBufferChanged(CodecState state) {
        state.setOutputBuffer(state.getMediaCodec().getOutputBuffers());
        ByteBuffer outputBuffer = state.getOutputBuffer(0);

        if (outputBuffer != null && (outputBuffer.capacity() > 0 && state.getExportBuffer() == null || state.getExportBuffer() != null && state.getExportBuffer().capacity() != outputBuffer.capacity())) {
            ByteBuffer buffer = null;

            if (state.isAudio() || !hasSurface()) {
                buffer = ByteBuffer.allocateDirect(outputBuffer.capacity());
            }

            state.setExportBuffer(buffer);

            if (_onOutputFormatChangedListener != null) {
                // The listener receives the new export buffer, which may be null, and must read
                // decoded data from it from then on.
                _onOutputFormatChangedListener.onOutputBufferChanged(state.getCodecDataType(), buffer);
            }
        }
    }

    /**
     * Refreshes the cached input buffer array from the codec.
     */
    private void inputBufferChanged(CodecState state) {
        state.setInputBuffer(state.getMediaCodec().getInputBuffers());
    }

    /**
     * Counts an empty poll only when the output format is known and input is pending; starting
     * from 500, the poll that brings the count to 0 or below arms a one-shot timer that closes the
     * decoder after 10000 ms unless matching output cancels it first.
     */
    private void checkStartTimeoutTimer(CodecState state) {
        if (state.getOutputFormat() != null && state.getBuffersCurrentlyFilledCount() > 0) {
            _currentTimeoutCount--;

            if (_currentTimeoutCount % 100 == 0 && _currentTimeoutCount >= 0) {
            }

            if (_currentTimeoutCount <= 0 && _timeoutTimer == null) {
                _timeoutTimerType = state.getCodecDataType();
                Debug.d(TAG_ID, "Start timeout timer for " + state.getCodecDataType().name() + "!!!");

                _timeoutTimer = new Timer();
                // The task runs on the Timer's own thread, so close() there waits for the worker
                // to finish reset() before the error is reported.
                _timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Debug.e(TAG_ID, "Timeout reached! Need to close Decoder!");

                        Decoder.this.close();
                        error(CodecError.OUTPUT_BUFFER_TIMEOUT, "Tell me -> Alex Sample (alex.sample@mail.example/asample@company.example).");
                    }
                }, MAX_OUTPUT_BUFFER_TIME_OUT);
            }
        }
    }

    /**
     * Any output resets the counter, but the timer is cancelled only by output of the type that
     * armed it; for example, a timer armed by audio stays armed when video output arrives.
     */
    private void stopTimeoutTimer(CodecState state) {
        _currentTimeoutCount = MAX_OUTPUT_BUFFER_TIME_OUT_COUNT;

        if (_timeoutTimer != null && state.getCodecDataType().equals(_timeoutTimerType)) {
            _timeoutTimerType = CodecDataType.NONE;
            Debug.d(TAG_ID + " " + state.getCodecDataType().name(), "Cancel timeout timer!!!");

            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
    }

    /**
     * Listener callbacks run on whichever thread reached the completion, usually the worker.
     */
    private void completed(CodecCompletionState completionState) {
        Debug.d(TAG_ID, "New completion state -> " + completionState.name() + "!");

        if (_onDecoderCompletionListener != null) {
            _onDecoderCompletionListener.onCompletion(completionState);
        }
    }

    private void error(CodecError error, String errorMessage) {
        Debug.e(TAG_ID, error.name() + " -> " + errorMessage);

        if (_onDecoderErrorListener != null) {
            _onDecoderErrorListener.onDecoderError(error, errorMessage);
        }
    }

    /**
     * Lookups by key use the track index; lookups by value use the position from 0 to count minus
     * 1.
     */
    private int getCodecStatesCount() {
        return _stateByTrackIndex.size();
    }

    private CodecState getCodecStateByKey(int key) {
        return _stateByTrackIndex.get(key);
    }

    private CodecState getCodecStateByValue(int value) {
        return _stateByTrackIndex.valueAt(value);
    }

    /**
     * Runnable used for the decoding stuff to do an synchronous reading of input samples
     * from media extractor and writes them to the media codec.
     */
    private Runnable _decoderRunner = new Runnable() {
        @Override
        public void run() {
            // Create the actual MediaCodec object.
            for (int i = 0; i < _stateByTrackIndex.size(); i++) {
                CodecState state = _stateByTrackIndex.valueAt(i);
                String mime = state.getInputFormat().getMimeType();
                MediaCodec codec;

                try {
                    // Codec creation happens here so that a slow or failing create does not block
                    // the caller of prepareAsync.
                    codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException ex) {
                    // Handled by the null check below
                    Debug.e(TAG_ID, ex);
                    codec = null;
                }

                // Check if codec is created successfully
                if (codec == null) {
                    // A failure ends the worker right after reset(), so prepare() wakes and
                    // returns false.
                    setDecoderState(DecoderState.ERROR);
                    reset();
                    error(CodecError.MEDIA_CODEC_CREATION_FAILED, "Failed to create codec with mime" + mime + "!");

                    return;
                }

                // The type comes from the mime prefix; only audio/ and video/ tracks have states,
                // so anything not video is audio.
                state.setMediaCodec(codec, mime.startsWith("video/") ? CodecDataType.VIDEO : CodecDataType.AUDIO);

                try {
                    // Only video codecs get the surface; with a null surface the decoded frames
                    // come back in ByteBuffers.
                    state.getMediaCodec().configure(state.getInputFormat().getMediaFormat(), state.getCodecDataType().equals(CodecDataType.VIDEO) ? getSurface() : null, null, 0);
                } catch (Exception ex) {
                    setDecoderState(DecoderState.ERROR);
                    reset();
                    error(CodecError.MEDIA_CODEC_CONFIGURATION_FAILED, "Failed to configure codec with format" + state.getInputFormat().getMediaFormat() + "!");

                    return;
                }

                if (state.getCodecDataType().equals(CodecDataType.VIDEO)) {
                    state.setAutomaticMode(_autoModeVideo);
                } else if (state.getCodecDataType().equals(CodecDataType.AUDIO)) {
                    state.setAutomaticMode(_autoModeAudio);
                }

                try {
                    state.getMediaCodec().start();
                } catch (Exception ex) {
                    setDecoderState(DecoderState.ERROR);
                    reset();
                    error(CodecError.MEDIA_CODEC_START_FAILED, "Failed to start codec with format" + state.getInputFormat().getMediaFormat() + "!");

                    return;
                }

                // The buffer arrays are fetched after start(), because the codec only provides
                // them once it is started.
                inputBufferChanged(state);
                outputBufferChanged(state);
            }

            // With a seek already pending the prefill is skipped, since the seek flushes the
            // codecs anyway; otherwise each input dequeue waits up to 50000 microseconds, that is
            // 50 ms.
            if (_preparedSeekInfo == null) {
                Debug.i(TAG_ID, "Prefill input buffers!");

                fillInputBuffers(true, 50000);
            }

            // PREPARED is set, the listener is told, and prepare() waiters are woken under the
            // prepare lock, so a waiter cannot miss the change.
            synchronized (_prepareSyncObject) {
                setDecoderState(DecoderState.PREPARED);

                if (_onDecoderPreparedListener != null) {
                    _onDecoderPreparedListener.onPrepared();
                }

                _prepareSyncObject.notifyAll();
            }

            synchronized (_waitSyncObject) {
                // The state is checked again because close or an error may have moved it away from
                // PREPARED meanwhile.
                if (getDecoderState().equals(DecoderState.PREPARED)) {
                    if (_startAfterPrepare) {
                        _startAfterPrepare = false;

                        setDecoderState(DecoderState.RUNNING);
                    } else {
                        try {
                            Debug.i(TAG_ID, "Wait in prepare state!");
                            // A single untimed wait: any notifyAll on the wait lock, from start(),
                            // getNextSample or a seek request, lets the loop begin, while an
                            // interrupt resets the decoder.
                            _waitSyncObject.wait();
                        } catch (InterruptedException e) {
                            Debug.w(TAG_ID, e);

                            reset();

                            return;
                        }
                    }
                }
            }

            // Runs until closeAsync interrupts the thread or reset() clears the thread reference.
            while (_decoderThread != null && !_decoderThread.isInterrupted()) {

                for (int i = 0; i < getCodecStatesCount(); i++) {
                    // A pause request skips the remaining tracks so the pause is handled below in
                    // the same pass.
                    if (getDecoderState().equals(DecoderState.PAUSING) || getDecoderState().equals(DecoderState.PAUSED)) {
                        break;
                    }

                    CodecState state = getCodecStateByValue(i);

                    try {
                        // In manual mode this may block until a sample is requested, and it
                        // returns false when this track should not be dequeued now.
                        state.setGetNext(deliverNextSample(state));
                    } catch (InterruptedException e) {
                        Debug.w(TAG_ID + " " + state.getCodecDataType().name(), e);

                        reset();

                        return;
                    }

                    if (state.getBufferIndex() >= 0) {
                        // A held buffer is paced against the clock: with presentation time
                        // 2,000,000 microseconds, that is 2000 ms, and 1500 ms elapsed since
                        // _startTime, it stays held and no new output is taken; once 2000 ms have
                        // elapsed it is delivered.
                        if ((state.getBufferInfo().presentationTimeUs / 1000) > (System.currentTimeMillis() - _startTime)) {
                            state.setGetNext(false);
                        } else {
                            postAndReleaseBuffer(state, state.getOutputBuffer(state.getBufferIndex()), false);
                        }
                    }

                    if (state.getNext() || checkSpecialStartConditions(state)) {
                        try {
                            // Polls with a zero timeout so one track never stalls the others.
                            state.setBufferIndex(state.getMediaCodec().dequeueOutputBuffer(state.getBufferInfo(), 0));
                        } catch (Exception ex) {
                            Debug.e(TAG_ID, ex);

                            setDecoderState(DecoderState.ERROR);
                            reset();
                            error(CodecError.MEDIA_CODEC_DEQUEUE_OUTPUTBUFFER_FAILED, "Possible intern MediaCodec configuration exception! See in logcat for detailed exception!");

                            return;
                        }

                        switch (state.getBufferIndex()) {
                            // Buffers or format changing is progress, so the timeout countdown is
                            // reset.
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                Debug.d(TAG_ID + " " + state.getCodecDataType().name(), "INFO_OUTPUT_BUFFERS_CHANGED!");

                                stopTimeoutTimer(state);

                                outputBufferChanged(state);
                                break;

                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                Debug.d(TAG_ID + " " + state.getCodecDataType().name(), "INFO_OUTPUT_FORMAT_CHANGED!");

                                stopTimeoutTimer(state);

                                outputFormatChanged(state);
                                break;

                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                // Do a timeout check
                                checkStartTimeoutTimer(state);
                                break;

                            // A non-negative index is a real output buffer: one input sample fewer
                            // is pending and one more has been processed.
                            default:
                                stopTimeoutTimer(state);

                                state.setBuffersCurrentlyFilledCount(state.getBuffersCurrentlyFilledCount() - 1);

                                state.setProcessedSamplesCount(state.getProcessedSamplesCount() + 1);

                                /**
                                 * Synchronize rendering with system time
                                 */

                                if (_startTime == 0) {
                                    // The first real output anchors the playback clock used for
                                    // pacing.
                                    _startTime = System.currentTimeMillis();
                                }

                                ByteBuffer outputBuffer = state.getOutputBuffer(state.getBufferIndex());

                                if (isSeeking()) {
                                    // While seeking, video, or audio when there is no video, ends
                                    // the seek once its time reaches the target or the stream end
                                    // is hit; that buffer is delivered and the clock is rebased,
                                    // for example at position 5,000,000 microseconds and 100,000
                                    // ms now, _startTime becomes 95,000.
                                    if ((state.isVideo() || !hasVideo()) && checkSeekEnd(state.getBufferInfo(), checkBufferInfoEndFlaggedWhileSeeking(state, state.isEosSet()))) {
                                        postAndReleaseBuffer(state, outputBuffer, true);

                                        // Need to reset StartTime -> otherwise everything behind will be skipped
                                        _startTime = System.currentTimeMillis() - _currentPositionUs / 1000;
                                    } else if (state.isAudio() && hasVideo() && _currentSeekInfo.getSeekSampleTime() <= state.getBufferInfo().presentationTimeUs) {
                                        postAndReleaseBuffer(state, outputBuffer, true);
                                        _currentSeekInfo.setAudioSeeked();
                                    } else {
                                        // Buffers before the seek target are dropped without
                                        // rendering.
                                        releaseOutputBuffer(state, state.getBufferIndex(), false);
                                    }
                                } else if (!state.isAutomaticMode()) {
                                    // Manual mode delivers at once without pacing; in automatic
                                    // mode the buffer stays held and the pacing check at the top
                                    // of the next pass delivers it.
                                    postAndReleaseBuffer(state, outputBuffer, false);
                                }

                                break;
                        }
                    }
                    // end with output buffer
                } // end for getCodecCount()

                /**
                 * IF PAUSING
                 */
                if (getDecoderState().equals(DecoderState.PAUSING) || getDecoderState().equals(DecoderState.PAUSED)) {
                    synchronized (_waitSyncObject) {
                        // PAUSING becomes PAUSED under the lock, and the worker waits in 10000 ms
                        // slices until start() changes the state or a seek is requested.
                        setDecoderState(DecoderState.PAUSED);

                        try {
                            while (getDecoderState().equals(DecoderState.PAUSED) && _preparedSeekInfo == null) {
                                _waitSyncObject.wait(CHECK_WAIT_DURATION_PAUSE);
                            }
                        } catch (InterruptedException e) {
                            Debug.w(TAG_ID, e);

                            // Interruption leaves the main loop, and the decoder is then reset.
                            break;
                        }
                    }

                    // Rebases the clock so the paused time is not counted; at position 3,000,000
                    // microseconds, _startTime becomes now minus 3000 ms.
                    _startTime = System.currentTimeMillis() - _currentPositionUs / 1000;
                }
                // end check for pausing state

                if (checkSeekStart()) {
                    // Applying a seek flushes every codec so data from before the seek is thrown
                    // away.
                    for (int i = 0; i < getCodecStatesCount(); i++) {
                        clearCodecState(getCodecStateByValue(i));
                    }
                }

                // Check if all tracks reached end of stream.
                // If all tracks are at the end -> reset tracks
                if (checkEnd()) {
                    break;
                }

                // Refills input without blocking, so the loop keeps polling output.
                fillInputBuffers(false, 0);
            } // end while

            // Reached after the loop ends by interruption, break or a cleared thread reference, so
            // codecs and extractor are always released here.
            reset();
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    };

    /**
     * True only while a worker thread exists and is alive.
     */
    private boolean isDecoderThreadRunning() {
        return _decoderThread != null && _decoderThread.isAlive();
    }

    /**
     * Method used to give client a possibility to get only audio or video sample
     * without adding new process queue.
     *
     * @param codecType Set if only video or audio samples are needed.
     */
    public void getNextSample(CodecDataType codecType) {
        // Has effect only in manual mode; if no track of that type exists the request is ignored.
        CodecState state = getCodecState(codecType);

        if (state != null) {
            synchronized (_waitSyncObject) {
                // Requests add up, so calling this three times lets three samples of that type
                // through.
                state.setDeliverNextSampleCount(state.getDeliverNextSampleCount() + 1);

                _waitSyncObject.notifyAll();
            }
        }
    }

    /**
     * Checks if a new sample is wanted and has to be delivered at this point of time.
     *
     * @param state Current CodecState.
     * @return True if new sample has to be delivered. False if new sample will not be delivered.
     * @throws java.lang.InterruptedException Thrown when waiting is interrupted.
     */
    private boolean deliverNextSample(CodecState state) throws InterruptedException {
        // Loops only to recheck after a timed wait; every other path leaves after one pass through
        // the switch.
        boolean nextSample = false;

        while (true) {
            synchronized (_waitSyncObject) {
                switch (state.getCodecDataType()) {
                    case VIDEO:
                        CodecState currentStateAudio = getCodecState(CodecDataType.AUDIO);

                        // Blocks only when video is manual, has no pending request and its format
                        // is known; otherwise video may be dequeued.
                        if (!_autoModeVideo && state.getDeliverNextSampleCount() <= 0 && state.getOutputFormat() != null) {
                            // It waits only if audio is also manual with nothing pending, or
                            // absent; if audio still has requests, video returns false so the loop
                            // can serve audio. For example, with video count 0 and audio count 1,
                            // video gets false and audio gets true.
                            if (!_autoModeAudio && (currentStateAudio == null || currentStateAudio.getDeliverNextSampleCount() <= 0 && currentStateAudio.getOutputFormat() != null)) {
                                // It does not wait with a seek pending or outside RUNNING and
                                // SEEKING, so the loop can reach the seek and pause handling.
                                if (_preparedSeekInfo != null || !getDecoderState().equals(DecoderState.RUNNING) && !getDecoderState().equals(DecoderState.SEEKING)) {
                                    break;
                                }

                                // The wait is bounded to 10000 ms and the conditions are checked
                                // again afterwards.
                                _waitSyncObject.wait(CHECK_WAIT_DURATION_GET_SAMPLE);

                                continue;
                            }

                            break;
                        }

                        nextSample = true;
                        break;

                    case AUDIO:
                        CodecState currentStateVideo = getCodecState(CodecDataType.VIDEO);

                        // Mirror of the video case with the roles of audio and video swapped.
                        if (!_autoModeAudio && state.getDeliverNextSampleCount() <= 0 && state.getOutputFormat() != null) {
                            if (!_autoModeVideo && (currentStateVideo == null || currentStateVideo.getDeliverNextSampleCount() <= 0 && currentStateVideo.getOutputFormat() != null)) {
                                if (_preparedSeekInfo != null || !getDecoderState().equals(DecoderState.RUNNING) && !getDecoderState().equals(DecoderState.SEEKING)) {
                                    break;
                                }

                                _waitSyncObject.wait(CHECK_WAIT_DURATION_GET_SAMPLE);

                                continue;
                            }

                            break;
                        }

                        nextSample = true;
                        break;

                    default:
                        break;
                }

                // Leaves the loop after one evaluation; only the continue statements after a wait
                // repeat it.
                break;
            }
        }

        return nextSample;
    }

    /**
     * Use this method if you want to know the current position that is represented by audio or video.
     * The position is taken from video if available, otherwise from audio.
     *
     * @return Returns the sampletime in microsecond.
     */
    public long getCurrentPositionUs() {
        return _currentPositionUs;
    }

    /**
     * Returns the live BufferInfo the worker keeps reusing, or null when no track of that type
     * exists.
     */
    public MediaCodec.BufferInfo getCurrentBufferInfo(CodecDataType codecType) {
        CodecState state = getCodecState(codecType);

        return state != null ? state.getBufferInfo() : null;
    }

    /**
     * Returns the first state whose type matches, or null when none does.
     */
    public CodecState getCodecState(CodecDataType codecDataType) {
        CodecState state;

        for (int i = 0; i < _stateByTrackIndex.size(); i++) {
            state = _stateByTrackIndex.valueAt(i);

            if (state.getCodecDataType().equals(codecDataType)) {
                return state;
            }
        }

        return null;
    }

    public MXMediaFormat getCodecInputFormat(CodecDataType codecDataType) {
        CodecState state = getCodecState(codecDataType);

        return state != null ? state.getInputFormat() : null;
    }

    public MXMediaFormat getCodecOutputFormat(CodecDataType codecDataType) {
        CodecState state = getCodecState(codecDataType);

        return state != null ? state.getOutputFormat() : null;
    }

    public String getDataSourcePath() {
        return _path;
    }

    /**
     * Returns only valid object from setDataSource().
     * File descriptor can be invalid, because someone called close on the file descriptor from outside.
     * <p>
     * IMPORTANT:
     * File descriptor has to be closed from outside.
     *
     * @return File descriptor.
     */
    public FileDescriptor getDataSourceFileDescriptor() {
        // Cleared by reset(), so it is null after close.
        return _fd;
    }

    /**
     * Read only when codecs are configured on the worker thread, so it must be set before prepare;
     * reset() clears it.
     */
    public void setSurface(Surface surface) {
        _surface = surface;
    }

    public Surface getSurface() {
        return _surface;
    }

    private boolean hasSurface() {
        return _surface != null;
    }

    /**
     * Decides, from the current mode, whether setDataSource may pick an audio track.
     */
    private boolean decodeAudio() {
        return _decoderMode.equals(DecoderMode.ALL) || _decoderMode.equals(DecoderMode.AUDIO_ONLY);
    }

    /**
     * Decides, from the current mode, whether setDataSource may pick a video track.
     */
    private boolean decodeVideo() {
        return _decoderMode.equals(DecoderMode.ALL) || _decoderMode.equals(DecoderMode.VIDEO_ONLY);
    }

    public boolean hasAudio() {
        return _hasAudio;
    }

    public boolean hasVideo() {
        return _hasVideo;
    }

    /**
     * Used to set if automatic mode is used or not. Default is automatic mode is enabled.
     * <p>
     * Set this true when no sync between audio/video is needed.
     * Set this false when synchronisation is needed.
     *
     * @param audio Set if automatic mode used or not.
     * @param video Set if automatic mode used or not.
     */
    public void setAutomaticMode(boolean video, boolean audio) {
        this._autoModeVideo = video;
        this._autoModeAudio = audio;

        for (int i = 0; i < _stateByTrackIndex.size(); i++) {
            CodecState state = _stateByTrackIndex.valueAt(i);

            if (state.isVideo()) {
                state.setAutomaticMode(_autoModeVideo);
            } else if (state.isAudio()) {
                state.setAutomaticMode(_autoModeAudio);
            }
        }
    }

    public boolean isRunning() {
        return getDecoderState().equals(DecoderState.RUNNING);
    }

    public boolean isSeeking() {
        return getDecoderState().equals(DecoderState.SEEKING);
    }

    public boolean isClosing() {
        return getDecoderState().equals(DecoderState.CLOSING);
    }

    public boolean isClosed() {
        return getDecoderState().equals(DecoderState.UNINITIALIZED);
    }

    public boolean isError() {
        return getDecoderState().equals(DecoderState.ERROR);
    }

    public boolean isPrepared() {
        // Compares enum ordinals, so the result depends on the declaration order of DecoderState:
        // every state declared from PREPARED to CLOSING counts as prepared.
        return getDecoderState().ordinal() >= DecoderState.PREPARED.ordinal() && getDecoderState().ordinal() <= DecoderState.CLOSING.ordinal();
    }

    public boolean isPreparing() {
        return getDecoderState().ordinal() == DecoderState.PREPARING.ordinal();
    }

    public boolean isInitialized() {
        // Same ordinal range test, starting at INITIALIZED.
        return getDecoderState().ordinal() >= DecoderState.INITIALIZED.ordinal() && getDecoderState().ordinal() <= DecoderState.CLOSING.ordinal();
    }

    /**
     * Instance number shown in TAG_ID.
     */
    private int _id;

    public DecoderState getDecoderState() {
        return _currentState;
    }

    /**
     * The listener is called synchronously on the calling thread, sometimes while that thread
     * holds the wait or prepare lock.
     */
    private void setDecoderState(DecoderState decoderState) {
        Debug.d(TAG_ID, "DecoderState changed to " + decoderState.toString());

        _currentState = decoderState;

        if (_onDecoderStateChangedListener != null) {
            _onDecoderStateChangedListener.onStateChanged(_currentState);
        }
    }

    /**
     * Seeks to the next sync sample at or after the given time.
     *
     * @param timeUs    Time to seek to in microseconds.
     * @param precise   True to seek to the exact given time (uses the previous sync sample).
     * @param runAfter  True if the decoder should run after the seek, otherwise it pauses.
     * @return Returns true if seek operation was prepared.
     */
    public boolean seekToNext(long timeUs, boolean precise, boolean runAfter) {
        return setSeekTo(timeUs, MediaExtractor.SEEK_TO_NEXT_SYNC, precise, runAfter);
    }

    /**
     * Seeks to the sync sample closest to the given time.
     *
     * @param timeUs    Time to seek to in microseconds.
     * @param precise   True to seek to the exact given time (uses the previous sync sample).
     * @param runAfter  True if the decoder should run after the seek, otherwise it pauses.
     * @return Returns true if seek operation was prepared.
     */
    public boolean seekToClosest(long timeUs, boolean precise, boolean runAfter) {
        return setSeekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC, precise, runAfter);
    }

    /**
     * Seeks to the previous sync sample at or before the given time.
     *
     * @param timeUs    Time to seek to in microseconds.
     * @param precise   True to seek to the exact given time.
     * @param runAfter  True if the decoder should run after the seek, otherwise it pauses.
     * @return Returns true if seek operation was prepared.
     */
    public boolean seekToPrevious(long timeUs, boolean precise, boolean runAfter) {
        return setSeekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC, precise, runAfter);
    }

    /**
     * Uses the current playback position as the seek target.
     */
    public boolean seekToNext(boolean precise, boolean runAfter) {
        return setSeekTo(_currentPositionUs, MediaExtractor.SEEK_TO_NEXT_SYNC, precise, runAfter);
    }

    public boolean seekToPrevious(boolean precise, boolean runAfter) {
        return setSeekTo(_currentPositionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC, precise, runAfter);
    }

    private boolean setSeekTo(long seekToTime, int seekType, boolean precise, boolean runAfter) {
        boolean isSeeking = false;

        synchronized (this) {
            // A request is dropped only when the last finished seek both landed on the current
            // position and had the same sample time as the new target; otherwise it is stored.
            if (_lastSeekInfos == null || _lastSeekInfos != null && (_lastSeekInfos.getSeekedPosition() != getCurrentPositionUs() || _lastSeekInfos.getSeekSampleTime() != seekToTime)) {
                synchronized (_waitSyncObject) {
                    // A precise seek always uses SEEK_TO_PREVIOUS_SYNC, and the decoder then
                    // decodes forward to the exact time; a newer request replaces one not yet
                    // applied.
                    _preparedSeekInfo = new SeekInfos(seekToTime, precise ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : seekType, precise, runAfter);

                    // Wakes the worker from the pause, end-of-stream or manual-sample waits so it
                    // reaches checkSeekStart.
                    _waitSyncObject.notifyAll();
                }

                /** Callback for seek  */
                if (_onSeekOperationListener != null) {
                    _onSeekOperationListener.onSeekPrepared(_preparedSeekInfo.getSeekToTime());
                }

                isSeeking = true;
            }

            return isSeeking;
        }
    }

    private boolean checkSeekStart() {
        // Runs on the worker thread; while a seek is already in progress a new request stays
        // pending until it ends.
        synchronized (this) {
            if (_preparedSeekInfo != null && !isSeeking()) {
                _currentSeekInfo = _preparedSeekInfo;
                _preparedSeekInfo = null;

                setDecoderState(DecoderState.SEEKING);

                // Moves the extractor to a sync sample chosen by the seek type.
                _mediaExtractor.seekTo(_currentSeekInfo.getSeekToTime(), _currentSeekInfo.getSeekType());

                // Precise seeks target the requested time; others target the sync sample the
                // extractor landed on. For a precise seek to 7,500,000 microseconds with the
                // previous sync at 6,000,000, frames are decoded from 6,000,000 and dropped until
                // one reaches 7,500,000.
                if (_currentSeekInfo.isSeekPreciseEnabled()) {
                    _currentSeekInfo.setSeekSampleTime(_currentSeekInfo.getSeekToTime());
                } else {
                    _currentSeekInfo.setSeekSampleTime(_mediaExtractor.getSampleTime());
                }

                Debug.d(TAG_ID, "Seek to " + _currentSeekInfo.getSeekSampleTime());

                /** Callback for seek start */
                if (_onSeekOperationListener != null) {
                    _onSeekOperationListener.onSeekStart(_currentSeekInfo.getSeekSampleTime());
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Check if current sample time is equal or greater than the desired time which was passed in seekTo().
     *
     * @param bufferInfo                   Used to check for sample time.
     * @param streamEndWhileSeekingFlagged Ends the seek regardless of the sample time.
     * @return Returns true if seek is done.
     */
    private boolean checkSeekEnd(MediaCodec.BufferInfo bufferInfo, boolean streamEndWhileSeekingFlagged) {
        boolean seekEnd = false;

        // Ends the seek when the buffer reaches the target time or the end-of-stream condition
        // holds, and only while SEEKING.
        if (getDecoderState().equals(DecoderState.SEEKING) && (_currentSeekInfo.getSeekSampleTime() <= bufferInfo.presentationTimeUs || streamEndWhileSeekingFlagged)) {
            seekEnd = true;

            Debug.d(TAG_ID, "Seek end -> " + _currentSeekInfo.toString());

            // The landed time becomes the current position and is kept in the last-seek record
            // that setSeekTo uses to drop repeats.
            _currentSeekInfo.setSeekedPosition(bufferInfo.presentationTimeUs);
            _currentPositionUs = bufferInfo.presentationTimeUs;
            _lastSeekInfos = _currentSeekInfo;
            _currentSeekInfo = null;

            // After the seek the decoder either runs on or enters PAUSING, which the worker turns
            // into PAUSED at the end of its pass.
            if (_lastSeekInfos.isRunAfterSeekEnabled()) {
                setDecoderState(DecoderState.RUNNING);
            } else {
                setDecoderState(DecoderState.PAUSING);
            }

            /** Callback for seek end */
            if (_onSeekOperationListener != null) {
                _onSeekOperationListener.onSeekEnd(_lastSeekInfos.getSeekSampleTime());
            }
        }

        return seekEnd;
    }
    // end seek stuff
}
