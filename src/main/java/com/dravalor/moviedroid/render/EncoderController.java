/*
 * Drives a whole export. It builds an EncodeTarget for a path and a pair of formats, hooks it into
 * the PlaybackController as video and audio target, and plays the arrangement from the start so
 * playback feeds the encoder. A state machine tracks each run: READY, then PREPARED after
 * prepareEncoding, RUNNING after startEncoding, and finally FINISHED, ERROR or CANCELED. Once
 * playback reports that both streams have ended, the encoder is closed; its completion or error
 * callback then disposes the target and notifies OnEncoderFinishedListeners. reset() brings a done
 * controller back to READY.
 */
package com.dravalor.moviedroid.render;

import android.content.Context;

import com.dravalor.android.codec.encoder.BufferEncoder;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.moviedroid.playback.OnPlaybackPositionListener;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.mxmath.CSize;

import java.util.concurrent.CopyOnWriteArrayList;

public class EncoderController implements OnPlaybackPositionListener, EncodeTarget.OnVideoEncodingFinishedListener, BufferEncoder.OnEncoderErrorListener {
    private static final String TAG = EncoderController.class.getSimpleName();

    public enum EncoderState {
        READY, PREPARED, RUNNING, FINISHED, ERROR, CANCELED
    }

    /**
     * Notification iterates over a snapshot, so listeners may add or remove themselves during a
     * callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<OnEncoderFinishedListener> _encoderFinishedListeners = new CopyOnWriteArrayList<OnEncoderFinishedListener>();
    private final Context _context;
    private final PlaybackController _playbackController;
    private String _targetPath;
    private MXMediaFormat _videoFormat;
    private MXMediaFormat _audioFormat;
    private EncodeTarget _encodeTarget;
    /**
     * Set separately by playback callbacks; the encoder is closed only once both are true, and
     * both are cleared whenever playback enters RUNNING.
     */
    private volatile boolean _audioEnded;
    private volatile boolean _videoEnded;
    private volatile EncoderState _encoderState = EncoderState.READY;

    public EncoderController(Context context, PlaybackController controller) {
        this._context = context;
        this._playbackController = controller;
        setEncoderState(EncoderState.READY); // default state
    }

    public EncoderController(Context context, PlaybackController controller, OnEncoderFinishedListener listener) {
        this(context, controller);
        addEncoderFinishedListener(listener);
    }

    public boolean addEncoderFinishedListener(OnEncoderFinishedListener listener) {
        // Returns true only when a non-null listener that was not yet registered has been added.
        return listener != null && !_encoderFinishedListeners.contains(listener) ? _encoderFinishedListeners.add(listener) : false;
    }

    public boolean removeEncoderFinishedListener(OnEncoderFinishedListener listener) {
        return listener != null && _encoderFinishedListeners.contains(listener) ? _encoderFinishedListeners.remove(listener) : false;
    }

    /**
     * Prepares the encoding process
     * 
     * @param arrangement
     * @param arrangementLength
     * @param projectName
     * @param targetPath
     * @param videoFormat
     * @param audioFormat
     */
    public void prepareEncoding(IArrangement arrangement, long arrangementLength, String projectName, String targetPath, MXMediaFormat videoFormat, MXMediaFormat audioFormat) {
        // check if state is right
        if (!isReady()) {
            // Outside READY the call only logs and changes nothing.
            Debug.w(TAG, "EncoderController is not ready. You might need to call reset() before");
        } else {
            _targetPath = targetPath;
            _videoFormat = videoFormat;
            _audioFormat = audioFormat;

            try {
                // The target must exist before preparePlayback, which registers it with the
                // playback controller.
                _encodeTarget = createEncodeTarget();
                preparePlayback(arrangement, arrangementLength);
                setEncoderState(EncoderState.PREPARED);
            } catch (Exception e) {
                // If EncodeTarget construction threw, no target was assigned, so stopEncoder only
                // pauses playback.
                setEncoderState(EncoderState.ERROR, "Failed to prepare Encoder");
                stopEncoder();
            }
        }
    }

    public void startEncoding() {
        // check if Encoding has been prepared
        if (!isPrepared()) {
            Debug.w(TAG, "EncoderController is not prepared. You have to call prepareEncofing() before");
        } else {
            startPlayback();
            setEncoderState(EncoderState.RUNNING);
        }
    }

    public void cancelEncoding() {
        if (this._encodeTarget != null) {
            // Cancel only sets the state and begins closing the encoder. Disposal and notification
            // follow later, in onEncodingFinished, which keeps CANCELED, or in reset().
            setEncoderState(EncoderState.CANCELED);
            stopEncoder();
        }
    }

    public void reset() {
        // From PREPARED or RUNNING the run is canceled and the target torn down at once, which
        // makes isDone() true so the block below resets; from READY the call does nothing.
        if (isPrepared() || isRunning()) {
            cancelEncoding();
            shutdownEncoder();
        }

        if (isDone()) {
            _targetPath = null;
            _videoFormat = null;
            _audioFormat = null;
            // reset also drops every finished listener, so callers must register again before the
            // next run.
            _encoderFinishedListeners.clear();
            setEncoderState(EncoderState.READY);
        }

    }

    @Override
    public void onEncoderError(CodecError error, String reason) {
        // The state is set first so that notified listeners receive ERROR.
        setEncoderState(EncoderState.ERROR, reason);
        shutdownEncoder();
        notifyEncoderFinishedListeners();
    }

    @Override
    public void onEncodingFinished() {
        // A canceled or failed run keeps its state; only a normal completion becomes FINISHED.
        if (!isError() && !isCanceled()) {
            setEncoderState(EncoderState.FINISHED);
        }
        // Shutdown must come before notification, because isDone() requires the target to have
        // been disposed and nulled.
        shutdownEncoder();
        notifyEncoderFinishedListeners();
    }

    @Override
    public void onStateChange(PlaybackController.State currentState) {
        // A fresh run needs both end events again before the encoder is closed.
        if (currentState == PlaybackController.State.RUNNING) {
            _videoEnded = false;
            _audioEnded = false;
        }
    }

    @Override
    public void onVideoStreamEnd() {
        this._videoEnded = true;
        if (this._audioEnded) {
            // Whichever end event arrives second closes the encoder.
            stopEncoder();
        }
    }

    @Override
    public void onAudioStreamEnd() {
        this._audioEnded = true;
        if (this._videoEnded) {
            stopEncoder();
        }
    }

    @Override
    public void onVideoPosition(Time position) {
    }

    @Override
    public void onAudioPosition(Time position) {
    }

    public boolean isReady() {
        return this._encoderState == EncoderState.READY;
    }

    public boolean isPrepared() {
        return this._encoderState == EncoderState.PREPARED;
    }

    public boolean isRunning() {
        return this._encoderState == EncoderState.RUNNING;
    }

    public boolean isError() {
        return this._encoderState == EncoderState.ERROR;
    }

    public boolean isCanceled() {
        return this._encoderState == EncoderState.CANCELED;
    }

    public boolean isFinished() {
        return this._encoderState == EncoderState.FINISHED;
    }

    public boolean isDone() {
        // Done means a final state with the target already disposed; a CANCELED run whose target
        // is still closing is not done.
        return this._encodeTarget == null && (isFinished() || isCanceled() || isError());
    }

    public int getProgress() {
        // Percentage taken from the playback position while RUNNING, and -1 in every other state.
        return this._encoderState == EncoderState.RUNNING ? this._playbackController.getCurrentPositionPercent() : -1;
    }

    public EncoderState getState() {
        return this._encoderState;
    }

    private EncodeTarget createEncodeTarget() throws Exception {
        EncodeTargetConfiguration configuration = new EncodeTargetConfiguration(_targetPath, _videoFormat, _audioFormat);
        EncodeTarget target = new EncodeTarget(_context, configuration);
        target.addOnEncodingFinishedListener(this);
        target.addOnEncoderErrorListener(this);

        Debug.d(TAG, "Created new EncodeTarget");

        return target;
    }

    /**
     * 
     * Connects the encode target to the playback controller and sets the arrangement to be encoded.
     * 
     */
    private void preparePlayback(IArrangement arrangement, long arrangementLength) throws Exception {
        // Without a playback controller or a video format nothing is wired, and prepareEncoding
        // still moves to PREPARED.
        if (_playbackController != null && this._videoFormat != null) {
            _playbackController.addOnPlaybackPositionListener(this);
            _playbackController.addVideoRenderTarget(_encodeTarget);
            _playbackController.setAudioRenderTarget(_encodeTarget);
            _playbackController.setArrangement(arrangement, arrangementLength);
            _playbackController.setPrerenderFrameCount(1);
            // Playback renders at the encoder's video size.
            _playbackController.setTargetRes(new CSize(_videoFormat.getWidth(), _videoFormat.getHeight()));
            _playbackController.setClock(null);

        }
    }

    /**
     * 
     * Starts the playback from the beginning, which feeds the encoder.
     * 
     */
    private void startPlayback() {
        if (_playbackController != null) {

            _playbackController.onResume();
            _playbackController.pause();
            _playbackController.seek(0);
            _playbackController.play();
        }
    }

    /**
     * 
     * Pauses the playback and starts the shutdown of the encoder, if there is one.
     */
    private void stopEncoder() {
        Debug.i(TAG, "Closing Encoder");
        _playbackController.pause();
        if (this._encodeTarget != null) {
            this._encodeTarget.endEncoder();
        }
    }

    private void shutdownEncoder() {
        if (this._encodeTarget != null) {
            // Detaching first means playback no longer delivers frames or samples to the target
            // that is about to be disposed.
            _playbackController.removeVideoRenderTarget(_encodeTarget);
            _playbackController.removeAudioRenderTarget();
            _playbackController.removeOnPlayBackPositionListener(this);
            _playbackController.stop();
            _playbackController.flush();

            if (this._encodeTarget != null) {
                this._encodeTarget.dispose();
                // Nulling the target makes isDone() possible and turns later shutdown and cancel
                // calls into no-ops.
                this._encodeTarget = null;
                Debug.i(TAG, "Disposing EncodeTarget");
            }
        }

    }

    private void setEncoderState(EncoderState newState) {
        // Setting the current state again neither changes anything nor logs.
        if (this._encoderState != newState) {
            this._encoderState = newState;
            Debug.i(TAG, "EncoderState changed to: " + newState);
        }
    }

    private void setEncoderState(EncoderState newState, String message) {
        setEncoderState(newState);
        Debug.w(TAG, message);
    }

    private void notifyEncoderFinishedListeners() {
        if (isDone()) {
            // Each listener receives the final state, and only once the controller is done.
            for (OnEncoderFinishedListener listener : this._encoderFinishedListeners) {
                listener.onEncoderFinished(this._encoderState);
            }
        }
    }
}
