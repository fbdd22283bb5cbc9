package com.dravalor.android.videoengine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.interfaces.IPrerenderer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;
import com.dravalor.mxmath.Ratio;

import java.util.concurrent.TimeUnit;

/**
 * Class for controlling the Prerenderer.
 * <p/>
 * It will increase the amount of preloaded frames,
 * and activates and deactivates the gap mode.
 */
public final class TimeSyncController {

    // ----------------------------------------------------------------------------
    // -- Variables
    // ----------------------------------------------------------------------------
    private static final String TAG = RendererController.class.getSimpleName();

    private OnGapModeChangeListener _onGapModeChangeListener;

    enum RenderMode {
        GapMode,
        Default,
    }

    ;
    private RenderMode _renderMode = RenderMode.Default;
    private IPrerenderer _prerenderer;

    /*
     * This value defines the number of frames per preload step,
     * which are preloaded in the prerenderer when the gap mode is active.
     */
    private static final long PRELOAD_STEP = 2; // frames
    private long _preloadSteps = 1;
    private long _nextPreloadTime = 0;
    private long _oneFrameTimeNanos;

    private long _startGapModeTime = 0;


    // ----------------------------------------------------------------------------
    // -- Init
    // ----------------------------------------------------------------------------

    /**
     * Called to init the TimeSyncController
     * It will init the Prerenderer and reset the TimeSyncController itself.
     * @param prerenderer
     * @param mixer
     * @param cx
     * @param cy
     * @param ASR
     * @param targetFramerate
     * @param renderEngine
     * @param onRendererPositionListener
     * @param framebufferManager
     */
    public void init(IPrerenderer prerenderer, IMixer mixer, int cx, int cy, Ratio ASR, Ratio targetFramerate, IRenderEngine renderEngine, RendererController.OnRendererPositionListener onRendererPositionListener, FramebufferManager framebufferManager) {
        this._prerenderer = prerenderer;
        if (_prerenderer != null) {
            this._prerenderer.init(mixer, cx, cy, ASR, targetFramerate, renderEngine, onRendererPositionListener, framebufferManager);
        }
        // One frame's duration in nanoseconds. For example, 30/1 fps gives 1,000,000,000 / 30 =
        // 33,333,333 ns after rounding. The target framerate is needed even when no prerenderer is
        // given.
        this._oneFrameTimeNanos = Math.round(TimeUnit.SECONDS.toNanos(1L) / targetFramerate.asDouble());
        // Leaves any gap mode from an earlier run, so the first getSample call pops a sample
        // directly. The preload step count is not reset here and keeps its grown value.
        reset();
    }

    public boolean isActive() {
        return _prerenderer != null;
    }

    // ----------------------------------------------------------------------------
    // -- Get Sample
    // ----------------------------------------------------------------------------

    /**
     * Gets a IMXSample from the prerenderer with a given nanoTimestamp.
     * If no IMXSample exists, gap mode will be enabled and a new IMXSample will be prerendered.
     * When the prerenderer has rendered enough frames, gap mode will be disabled.
     *
     * @param nanoTimestamp
     * @return IMXSample or null
     * @throws java.lang.InterruptedException
     */
    public IMXSample getSample(final long nanoTimestamp) throws InterruptedException {
        // Stays null when no prerenderer is set, and for every call made while gap mode remains
        // active.
        IMXSample result = null;
        if (isActive()) {
            boolean setPrerenderPosition = false;
            // The first switch decides whether gap mode ends. It runs before the pop below, so
            // leaving gap mode already returns a sample in this same call.
            switch (_renderMode) {
                case Default:
                    break;
                case GapMode:
                    // Checked only once playback reaches the time the prerenderer was seeked to.
                    // Earlier calls stay in gap mode and return null.
                    if (nanoTimestamp >= _nextPreloadTime) {
                        long timestampFound = _prerenderer.getSmallestTimestamp();
                        // The earliest queued sample is still behind the current time, so the
                        // prerenderer did not get ahead. The lead is widened by another
                        // PRELOAD_STEP frames, and the prerenderer is seeked again below.
                        if (timestampFound < nanoTimestamp) {
                            _preloadSteps++;
                            setPrerenderPosition = true;
                            Debug.i(TAG, "increase preload step to " + _preloadSteps * PRELOAD_STEP + " frames");
                        } else {
                            _renderMode = RenderMode.Default;
                            notifyGapModeChangeListener(false);
                            Debug.i(TAG, "disable gap mode (gap mode took " + TimeUnit.NANOSECONDS.toMillis(nanoTimestamp - _startGapModeTime) + " ms)");
                        }
                    }
                    break;
            }

            // The sample is only popped in Default mode, so gap mode never hands out samples.
            switch (_renderMode) {
                case Default:
                    result = _prerenderer.popSample(nanoTimestamp);
                    if (result == null) {
                        Debug.w(TAG, "no sample in queue for timestamp: " + TimeUnit.NANOSECONDS.toMillis(nanoTimestamp) + " ms");
                        setPrerenderPosition = true;
                    }
                    break;
            }

            // Runs on a queue miss and on every widened lead. Each time, the listener is notified
            // with true again, even if gap mode was already active.
            if (setPrerenderPosition) {
                // The seek target lies ahead of now by PRELOAD_STEP * steps frames. At 30 fps with
                // steps 1 and now 1 s, this gives 1,000,000,000 + 2 * 1 * 33,333,333 =
                // 1,066,666,666 ns.
                _nextPreloadTime = nanoTimestamp + PRELOAD_STEP * _preloadSteps * _oneFrameTimeNanos;
                // The queue is emptied before the seek, so samples from before the jump cannot be
                // popped later.
                _prerenderer.clear();
                _prerenderer.setPosition(_nextPreloadTime);
                _renderMode = RenderMode.GapMode;
                // Restarted on every seek, so the logged gap duration only covers the time since
                // the last widening.
                _startGapModeTime = nanoTimestamp;
                notifyGapModeChangeListener(true);
                Debug.i(TAG, "enable gap mode on timestamp " + TimeUnit.NANOSECONDS.toMillis(nanoTimestamp) + " ms, next preload time: " + TimeUnit.NANOSECONDS.toMillis(_nextPreloadTime) + " ms");
            }
        }

        return result;
    }

    // ----------------------------------------------------------------------------
    // -- Reset
    // ----------------------------------------------------------------------------

    /**
     * Resets the TimeSyncController
     */
    public void reset() {
        _renderMode = RenderMode.Default;
    }

    /**
     * Sets the position in the prerenderer
     *
     * @param nanoTimestamp
     */
    public void setPosition(final long nanoTimestamp) {
        // Drops gap mode without notifying the listener.
        reset();
        if (isActive()) {
            _prerenderer.setPosition(nanoTimestamp);
        }
    }

    // ----------------------------------------------------------------------------
    // -- OnGapModeChangeListener
    // ----------------------------------------------------------------------------

    /**
     * Sets an OnGapModeChangeListener
     *
     * @param onGapModeChangeListener
     */
    public void setOnGapModeChangeListener(OnGapModeChangeListener onGapModeChangeListener) {
        this._onGapModeChangeListener = onGapModeChangeListener;
    }

    /**
     * Sets the Prerenderer of TimeSyncController
     *
     * @param prerenderer
     */
    public void setPrerenderer(final IPrerenderer prerenderer) {
        // Does not call init on the new prerenderer. isActive follows this value directly.
        this._prerenderer = prerenderer;
    }

    /**
     * Delivers the change on the main thread, not on the calling thread. The listener is read when
     * the message runs, so a listener set after posting still receives it.
     */
    private void notifyGapModeChangeListener(final boolean gapModeStatus) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Message message = Message.obtain(handler, new Runnable() {
            public void run() {
                if (_onGapModeChangeListener != null) {
                    _onGapModeChangeListener.onGapModeChange(gapModeStatus);
                }
            }
        });
        message.sendToTarget();
    }

    /**
     * Implement this interface to get notifications about whether rendering is in gap mode.
     */
    public interface OnGapModeChangeListener {
        void onGapModeChange(boolean gapModeActive);
    }
}
