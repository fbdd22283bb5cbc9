/*
 * Gathers the settings for rendering (mixer, resolution, framerate, aspect ratio, prerenderer,
 * clock, render targets and listeners) in fields. start() checks them, builds a new RenderEngine
 * and RendererController, and pushes every stored setting into that controller. Setters called
 * while a controller exists also forward to it at once, and the stored values are copied again on
 * the next start, so settings carry over when the controller is rebuilt. Playback calls go to the
 * clock generator when one is set, otherwise to the controller. pauseActivity drops the
 * controller, resumeActivity waits for the previous one and starts a new one, and dispose stops
 * the controller, then the clock, then the render engine.
 */
package com.dravalor.android.videoengine;

import android.content.Context;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.RenderEngine;
import com.dravalor.android.renderengine.effects.IEffectFactory;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;
import com.dravalor.android.videoengine.interfaces.IPlaybackControl;
import com.dravalor.android.videoengine.interfaces.IPrerenderer;
import com.dravalor.android.videoengine.mixlist.interfaces.ILiveMixer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * This is the main class. The Interface.
 * <p/>
 * Call start and the VideoEngine does the rest.
 */
public class VideoEngine implements IPlaybackControl, IDisposable {

    // ----------------------------------------------------------------------------
    // -- Class
    // ----------------------------------------------------------------------------
    private static final String TAG = VideoEngine.class.getSimpleName();
    public static final boolean DEBUG_COLORED_CLEARCOLOR = false;


    // ----------------------------------------------------------------------------
    // -- Variables
    // ----------------------------------------------------------------------------
    private IMixer _mixer;
    /**
     * Stays null until forced by forceAspectRatio or derived from width and height in start or
     * setTargetRes; once derived, it is kept for later resolution changes.
     */
    private Ratio _ratio;
    /**
     * Never null unless set so by setTargetFramerate(null), which makes start throw.
     */
    private Ratio _targetFramerate = new Ratio();
    private boolean _autoplay = false;

    /**
     * -1 marks an unset resolution; start rejects the state only when both dimensions are still
     * negative.
     */
    private int _width = -1;
    private int _height = -1;

    /**
     * Read by the position listener built in the constructor, which fans each controller callback
     * out to every entry.
     */
    private final ArrayList<IPlaybackControl.PlaybackControlListener> _playbackControlListeners = new ArrayList<IPlaybackControl.PlaybackControlListener>();
    /**
     * Kept here so each controller created by start receives all targets added so far, including
     * those added while nothing was running.
     */
    private final ArrayList<IRenderTarget> _renderTargets = new ArrayList<IRenderTarget>();


    private RendererController _renderController;
    private IClockGenerator _clockGenerator;
    private IRenderEngine _renderEngine;

    /**
     * Set by resumeActivity and still pointing at the old controller after pauseActivity clears
     * _renderController, so waitForCompletion can wait for its thread before a new one starts.
     */
    private RendererController _previousRenderController = null;

    private Context _context;

    private FramebufferManager _framebufferManager;

    private IEffectFactory _effectFactory;

    /**
     * The Prerenderer is optional.
     */
    private IPrerenderer _prerenderer;

    // ----------------------------------------------------------------------------
    // -- Constructor
    // ----------------------------------------------------------------------------

    public VideoEngine(Context context, FramebufferManager framebufferManager, IEffectFactory effectFactory) {
        this._context = context;
        this._framebufferManager = framebufferManager;
        this._effectFactory = effectFactory;
        // Created once and attached to every controller in start, so playback listeners added at
        // any time keep receiving callbacks across restarts.
        this._onOnOutputRendererPositionListener = new RendererController.OnRendererPositionListener() {
            @Override
            public void onRendered(Time presentationTime) {
                for (PlaybackControlListener listener : _playbackControlListeners) {
                    listener.onRendered(presentationTime);
                }
            }

            @Override
            public boolean isEndOfStream(Time presentationTime) {
                // End of stream is reported only if there is at least one listener and every
                // listener agrees; with no listeners it is false. The && short-circuits, so after
                // one listener returns false the rest are not asked.
                boolean isEndOfStream = false;
                if (!_playbackControlListeners.isEmpty()) {
                    isEndOfStream = true;
                    for (PlaybackControlListener listener : _playbackControlListeners) {
                        isEndOfStream = isEndOfStream && listener.isEndOfStream(presentationTime);
                    }
                }
                return isEndOfStream;
            }

            @Override
            public void onEndOfStream() {
                for (PlaybackControlListener listener : _playbackControlListeners) {
                    listener.onEndOfStream();
                }
            }
        };
    }


    // ----------------------------------------------------------------------------
    // -- Setter of start procedure
    // ----------------------------------------------------------------------------

    /**
     * The IMixer decides which source should be rendered to the output.
     *
     * @param mixer
     */
    public void setMixer(IMixer mixer) {
        this._mixer = mixer;
    }

    /**
     * Forces the aspect ratio used for rendering.
     *
     * @param ASR The Aspect Ratio.
     */
    public void forceAspectRatio(Ratio ASR) {
        this._ratio = ASR;
    }

    /**
     * Selects a resolution for the output.
     * If rendering is already running, the target resolution is reconfigured.
     *
     * @param szeTarget The resolution as CSize.
     */
    public void setTargetRes(CSize szeTarget) {
        this._width = szeTarget.getCx();
        this._height = szeTarget.getCy();
        // When already rendering, the ratio is derived only if none exists. Example: a first call
        // with 1280x720 yields Ratio(1280, 720), and a later 720x1280 call still passes that first
        // ratio.
        if (_renderController != null) {
            if (_ratio == null) {
                _ratio = new Ratio(_width, _height);
            }
            _renderController.reconfigureTargetResolution(_width, _height, _ratio);
        }
    }

    public CSize getTargetRes() {
        return new CSize(_width, _height);
    }

    public void setAutoplay(boolean autoplay) {
        this._autoplay = autoplay;
    }

    /**
     * Sets the framerate for the IRenderTargets.
     *
     * @param targetFramerate
     */
    public void setTargetFramerate(Ratio targetFramerate) {
        this._targetFramerate = targetFramerate;
    }

    /**
     * Sets the prerenderer.
     *
     * @param prerenderer
     */
    public void setPrerenderer(IPrerenderer prerenderer) {
        this._prerenderer = prerenderer;
        if (_renderController != null) {
            _renderController.setPrerenderer(_prerenderer);
        }
    }

    public void setClock(final IClockGenerator clock) {
        // The previous clock is kept to decide how to correct the controller's pause state and to
        // dispose it after the swap; VideoEngine owns any clock given to it.
        final IClockGenerator oldClock = _clockGenerator;
        _clockGenerator = clock;
        if (_renderController != null) {
            if (clock != null) {
                _renderController.setClock(_clockGenerator);
                //Switching to an external clock: resume the render controller if it is paused.
                if (_renderController.isPaused()) {
                    _renderController.togglePause();
                }
            } else {
                // When both the old and the new clock are null the controller is left untouched.
                if (oldClock != null) {
                    //Render controller was running with external clock, we have to correct its player state and assign internal clock
                    if (!oldClock.isRunning() && !_renderController.isPaused()) {
                        _renderController.togglePause();
                    }
                    _renderController.setClock(_clockGenerator);
                }
            }
        }
        // Runs whether or not a controller exists, so a replaced clock is always released.
        if (oldClock != null) {
            oldClock.dispose();
        }
    }

    /**
     * Starts the Renderengine
     */
    public void start() {
        // Missing settings are rejected before any render engine or thread is created.
        if (_targetFramerate == null) {
            throw new RuntimeException("Setup a target framerate, using VideoEngine#setTargetFramerate()!");
        }

        if (_width < 0 && _height < 0) {
            throw new RuntimeException("Setup a target resolution, using VideoEngine#setTargetResolution()!");
        }

        if (_mixer == null) {
            throw new RuntimeException("Setup a mixer, using VideoEngine#setMixer()!");
        }

        // Without a forced aspect ratio, the output resolution defines it.
        if (_ratio == null) {
            _ratio = new Ratio(_width, _height);
        }
        // Each start builds a new render engine, so the one from an earlier start is released
        // first.
        if (_renderEngine != null) {
            _renderEngine.dispose();
        }
        _renderEngine = new RenderEngine(_context, _width, _height, _framebufferManager, _effectFactory);

        // With a clock present the controller always autoplays and follows the clock; only without
        // a clock does the autoplay setting apply.
        _renderController = new RendererController(_context, _targetFramerate, _ratio, _width, _height, _mixer, _renderEngine, _clockGenerator, _clockGenerator == null ? _autoplay : true, _framebufferManager);
        _renderController.setOnOutputRendererPositionListener(this._onOnOutputRendererPositionListener);
        // Stored prerenderer and gap mode listener are pushed here because they may have been set
        // while no controller existed.
        _renderController.setPrerenderer(this._prerenderer);
        _renderController.setOnGapModeChangeListener(this._onGapModeChangeListener);
        for (IRenderTarget renderTarget : _renderTargets) {
            _renderController.addRenderTarget(renderTarget);
        }
        _renderController.start();
    }

    public int getFPS() {
        return _renderController != null ? _renderController.getFPS() : 0;
    }

    /**
     * Waits only on the controller recorded by resumeActivity, not on the current one.
     */
    public void waitForCompletion(){
        if (_previousRenderController != null) {
            _previousRenderController.waitForCompletion();
        }
    }

    // ----------------------------------------------------------------------------
    // -- Provisional Activity lifecycle handling
    // ----------------------------------------------------------------------------

    /**
     * Activity on resume method.
     */
    public void resumeActivity() {
        // The old controller must finish before a new render engine and controller are built; the
        // new one is then recorded for the next resume.
        waitForCompletion();
        start();
        _previousRenderController = _renderController;
        Debug.i(TAG, "resumeActivity()");
    }

    /**
     * Activity on pause method.
     */
    public void pauseActivity() {
        // Requires a running controller. The render engine is not released here; the next start
        // disposes it.
        _renderController.interrupt();
        _renderController = null;
        Debug.i(TAG, "pauseActivity()");
    }

    /**
     * Method for adding a render target to the render thread.
     */
    public void addRenderTarget(IRenderTarget renderTarget) {
        // Stored before forwarding; the list allows duplicates, so adding the same target twice
        // stores it twice.
        _renderTargets.add(renderTarget);
        Debug.d(TAG, "Added RenderTarget " + renderTarget);
        if (_renderController != null) {
            _renderController.addRenderTarget(renderTarget);
        }
    }

    public void removeRenderTarget(IRenderTarget renderTarget) {
        // ArrayList.remove drops only the first equal entry.
        if (_renderTargets.remove(renderTarget)) {
            Debug.d(TAG, "Removed RenderTarget " + renderTarget);
        } else {
            Debug.d(TAG, "Could not remove RenderTarget " + renderTarget);
        }
        if (_renderController != null) {
            _renderController.removeRenderTarget(renderTarget);
        }
    }

    public boolean hasRenderTarget(IRenderTarget renderTarget) {
        return (renderTarget != null) && _renderTargets.contains(renderTarget);
    }

    /**
     * Return the currently added Mixer, or null if it is not an ILiveMixer.
     */
    public ILiveMixer getMixer() {
        // A running controller's mixer takes precedence over the one stored by setMixer.
        IMixer mixer = null;
        if (_renderController != null) {
            mixer = _renderController.getMixer();
        } else if (_mixer != null) {
            mixer = _mixer;
        }
        if (mixer != null && mixer instanceof ILiveMixer) {
            return (ILiveMixer) mixer;
        } else {
            return null;
        }
    }

    // ----------------------------------------------------------------------------
    // -- IPlaybackControl
    // ----------------------------------------------------------------------------
    @Override
    public void play() {
        // Starts a stopped clock first, then unpauses the controller, so both end up running.
        if (this._clockGenerator != null && !this._clockGenerator.isRunning()) {
            this._clockGenerator.togglePause();
        }
        if (_renderController != null && _renderController.isPaused()) {
            _renderController.togglePause();
        }
    }

    @Override
    public void pause() {
        // Uses togglePause without checking the current state, so a second call in a row flips the
        // state back.
        if (this._clockGenerator != null) {
            this._clockGenerator.togglePause();
        } else if (_renderController != null) {
            _renderController.togglePause();
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public boolean isRunning() {
        // False whenever no controller exists, e.g. after pauseActivity or dispose.
        return _renderController != null && !_renderController.isPaused();
    }

    @Override
    public void seek(final Time playPosition) {
        if (_renderController != null) {
            _renderController.setPosition(playPosition);
        }
    }

    @Override
    public void addPlayPositionListener(PlaybackControlListener listener) {
        if (listener != null) {
            this._playbackControlListeners.add(listener);
        }
    }

    @Override
    public void removePlayPositionListener(PlaybackControlListener listener) {
        // Matches by identity but removes via equals; the break stops iterating right after the
        // removal, which would otherwise throw ConcurrentModificationException on the next step.
        for (PlaybackControlListener localListener : this._playbackControlListeners) {
            if (localListener == listener) {
                this._playbackControlListeners.remove(listener);
                break;
            }
        }
    }

    /**
     * This method renders the frame on the specified position.
     *
     * @param presentationTime
     * @return the Future of the render task, or null if rendering is not running
     */
    public Future<?> renderFrameOnPosition(Time presentationTime) {
        return _renderController != null ? _renderController.renderFrameOnPosition(presentationTime) : null;
    }

    public final Time getPresentationTime() {
        // Returns a zero time instead of null when nothing is rendering.
        return _renderController != null ? _renderController.getPresentationTime() : new Time(0L);
    }

    public void syncClock() {
        if (this._clockGenerator != null && this._renderController != null) {
            // Moves the clock one frame ahead of the rendered position. Example: at 25/1 fps one
            // frame is 1,000,000,000 / 25 = 40,000,000 ns, so a position of 1,000,000,000 sets the
            // clock to 1,040,000,000.
            this._clockGenerator.setTimestamp(this._renderController.getPresentationTime().getPosition() + Math.round(TimeUnit.SECONDS.toNanos(1L) / _targetFramerate.asDouble()));
        }
    }

    public Future<?> runOnGLThread(Runnable runnable) {
        return _renderController != null ? _renderController.runOnGLThread(runnable) : null;
    }

    public void setOnGapModeChangeListener(TimeSyncController.OnGapModeChangeListener onGapModeChangeListener) {
        // Stored so that start can attach it to controllers created later.
        _onGapModeChangeListener = onGapModeChangeListener;
        if (_renderController != null) {
            _renderController.setOnGapModeChangeListener(onGapModeChangeListener);
        }
    }
    // ----------------------------------------------------------------------------
    // -- on render finish callback
    // ----------------------------------------------------------------------------

    private RendererController.OnRendererPositionListener _onOnOutputRendererPositionListener;
    private TimeSyncController.OnGapModeChangeListener _onGapModeChangeListener;

    /**
     * Frees memory held by the render controller.
     */
    public void freeMemory() {
        // Does nothing when no controller is running.
        if (_renderController != null) {
            _renderController.freeMemory();
        }
    }

    @Override
    public void dispose() {
        // The controller is interrupted and its thread awaited before the clock and render engine
        // are released, so nothing renders with disposed resources.
        if (_renderController != null) {
            _renderController.interrupt();
            _renderController.waitForCompletion();
            _renderController = null;
        }
        // Also waits for a controller left from an earlier pauseActivity and resumeActivity cycle.
        waitForCompletion();
        if (_clockGenerator != null) {
            _clockGenerator.dispose();
            _clockGenerator = null;
        }
        if (_renderEngine != null) {
            _renderEngine.dispose();
        }
    }
}
