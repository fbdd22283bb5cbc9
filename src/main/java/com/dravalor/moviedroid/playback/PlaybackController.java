/*
 * Coordinates a video engine and an audio engine so that one arrangement plays, pauses, stops and
 * seeks as a unit, and forwards their position and end-of-stream callbacks to registered
 * listeners. The constructor builds the prerenderer, the video mixer and the framebuffer manager
 * first, because the video engine is wired to all three. togglePause is the one state machine
 * behind play, pause and stop. It moves between STOPPED, PAUSED and RUNNING, and starts or halts
 * the clock (or the video engine while no clock is set), the audio engine and the prerenderer.
 * Before a start, it waits for audio preloading and video prerendering. A static list of weak
 * references lets freeMemory reach every live controller.
 */
package com.dravalor.moviedroid.playback;

import android.content.Context;

import com.dravalor.android.audio.engine.AudioEngine;
import com.dravalor.android.audio.interfaces.IAudioRenderTarget;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.moviedroid.vimapp.effects.video.VimappEffectFactory;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.videoengine.AsyncPrerenderer;
import com.dravalor.android.videoengine.TimeSyncController;
import com.dravalor.android.videoengine.VideoEngine;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;
import com.dravalor.android.videoengine.interfaces.IPlaybackControl;
import com.dravalor.android.videoengine.interfaces.IPrerenderer;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.moviedroid.MemoryManager;
import com.dravalor.moviedroid.framebuffer.FramebufferCreator;
import com.dravalor.moviedroid.vimapp.MixCalculator;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.VideoMixCalculator;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.Ratio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class PlaybackController implements IDisposable {

    /**
     * Guards creation of the audio mixer, the audio engine and the audio preloader.
     */
    private static final boolean USE_AUDIO = true;

    /**
     * How far ahead of the rendered audio position streams are preloaded while running, in
     * nanoseconds: 2 s is 2,000,000,000 ns, so at position 5 s the preload targets 7 s.
     */
    private static final long PRELOAD_TIME = TimeUnit.SECONDS.toNanos(2);

    private static final String TAG = PlaybackController.class.getSimpleName();

    /**
     * Weak references, so registration never keeps a controller alive; freeMemory and finalize
     * both synchronize on this list.
     */
    private static final ArrayList<WeakReference<PlaybackController>> _instances
            = new ArrayList<WeakReference<PlaybackController>>(1);

    //engine
    private VideoEngine _videoEngine;
    private AudioEngine _audioEngine;

    //Time Sync Clock
    private IClockGenerator _clock;

    //state
    public static enum State {
        RUNNING,
        STOPPED,
        PAUSED
    }

    /**
     * A new controller starts STOPPED, so its first play goes through the preloader setup in
     * togglePause.
     */
    private State _state = State.STOPPED;

    /**
     * Holds the video mixer, the framebuffer manager and, when it implements IDisposable, the
     * prerenderer; dispose walks this list.
     */
    private ArrayList<WeakReference<IDisposable>> _disposables = new ArrayList<WeakReference<IDisposable>>();

    // mixer

    private MixCalculator _videoMixer;
    private MixCalculator _audioMixer;

    //prerenderer
    private IPrerenderer _prerenderer;
    private Preloader _audioPreloader;
    /**
     * Set by seek while not running and by flush; read and reset by prerenderVideoBeforePlayback
     * on the next start.
     */
    private boolean _preloadBeforePlay;

    //framebuffermanager
    private FramebufferManager _framebufferManager;

    //Listeners
    private volatile AtomicLong _maxLength = new AtomicLong();
    private final ArrayList<OnPlaybackPositionListener> _playbackPositionListeners =
            new ArrayList<OnPlaybackPositionListener>();
    /**
     * Callbacks from the video engine: the end-of-stream test, rendered positions for listeners,
     * and stopping the timing source at the end.
     */
    private IPlaybackControl.PlaybackControlListener _videoPlaybackControlListener = new IPlaybackControl.PlaybackControlListener() {

        // Video ends only once a position is strictly past the arrangement length in nanoseconds,
        // so with a length of 10 s a frame at exactly 10 s still renders. While no length has been
        // set, _maxLength is 0, so any position above 0 counts as the end.
        @Override
        public boolean isEndOfStream(Time value) {
            return _maxLength.get() < value.getPosition();
        }

        @Override
        public void onRendered(Time value) {
            if (_playbackPositionListeners != null) {
                for (OnPlaybackPositionListener playbackPositionListener : _playbackPositionListeners) {
                    playbackPositionListener.onVideoPosition(value);
                }
            }
        }

        @Override
        public void onEndOfStream() {
            // Halts the clock when one is set, otherwise the video engine itself. _state stays
            // RUNNING here, so listeners learn of the end only through onVideoStreamEnd.
            if (_clock == null) {
                if (_videoEngine.isRunning()) {
                    _videoEngine.pause();
                }
            } else {
                if (_clock.isRunning()) {
                    _clock.togglePause();
                }
            }
            if (_playbackPositionListeners != null) {
                for (OnPlaybackPositionListener playbackPositionListener : _playbackPositionListeners) {
                    playbackPositionListener.onVideoStreamEnd();
                }
            }
        }
    };

    private IArrangement _currentArrangement;

    private RefreshFrameHandler _refreshFrameHandler;

    /**
     * Callbacks from the audio engine; they also drive look-ahead preloading during playback.
     */
    private IPlaybackControl.PlaybackControlListener _audioPlaybackControlListener = new IPlaybackControl.PlaybackControlListener() {

        @Override
        public boolean isEndOfStream(Time value) {
            // Audio uses <=, so with a length of 10 s a buffer at exactly 10 s already ends the
            // stream, one step earlier than video. With a length of 0, even position 0 ends it.
            return _maxLength.get() <= value.getPosition();
        }

        @Override
        public void onRendered(Time value) {
            // Only while RUNNING with an arrangement set, each rendered audio position starts
            // preloading the streams at position + PRELOAD_TIME. togglePause sets PAUSED before
            // halting the engines, so late callbacks start no preloads.
            if (_currentArrangement != null) {
                if (_state == State.RUNNING) {
                    if (_audioPreloader != null) {
                        _audioPreloader.preload(new Time(value.getPosition() + PRELOAD_TIME));
                    }
                }
            }
            if (_playbackPositionListeners != null) {
                for (OnPlaybackPositionListener playbackPositionListener : _playbackPositionListeners) {
                    playbackPositionListener.onAudioPosition(value);
                }
            }
        }

        @Override
        public void onEndOfStream() {
            // Only the audio engine is paused here; the video side handles its own end in the
            // video listener.
            if (_audioEngine.engineIsRunning()) {
                _audioEngine.pause();
            }
            if (_playbackPositionListeners != null) {
                for (OnPlaybackPositionListener playbackPositionListener : _playbackPositionListeners) {
                    playbackPositionListener.onAudioStreamEnd();
                }
            }
        }
    };
    private Ratio _videoAsr;
    private Ratio _videoFramerate;

    /**
     * Registers the instance for freeMemory, then builds the parts in dependency order. _clock is
     * still null here, so the video engine runs without an external clock until setClock is
     * called.
     */
    public PlaybackController(Context context) {
        _instances.add(new WeakReference<PlaybackController>(this));
        _videoAsr = VideoConstants.DEFAULT_VIDEO_FRAME_ASR;
        _videoFramerate = VideoConstants.getDefaultVideoFrameRate();

        createPrerenderer();
        createVideoMixer();
        createFramebufferManager();

        _videoEngine = new VideoEngine(context,
                                       _framebufferManager,
                                       new VimappEffectFactory());
        _videoEngine.setClock(_clock);
        _videoEngine.setAutoplay(false);
        _videoEngine.setTargetFramerate(_videoFramerate);
        _videoEngine.setTargetRes(new CSize(VideoConstants.getDefaultVideoWidth(), VideoConstants.getDefaultVideoHeight()));
        _videoEngine.forceAspectRatio(_videoAsr);

        _videoEngine.setMixer(_videoMixer);
        _videoEngine.addPlayPositionListener(_videoPlaybackControlListener);
        _videoEngine.setPrerenderer(this._prerenderer);

        if (USE_AUDIO) {
            _audioMixer = new MixCalculator(ProjectAdapter.MajorType.Audio);
            _audioEngine = new AudioEngine(_audioMixer, 48000, 16, 2);
            _audioEngine.addPlayPositionListener(_audioPlaybackControlListener);
            // The clock step is one frame duration in nanoseconds: at 25 fps, 1,000,000,000 / 25
            // gives 40,000,000 ns.
            _audioEngine.setClockTime(TimeUnit.SECONDS.toNanos(1) / VideoConstants.getDefaultVideoFrameRate().asDouble());
        }

        _refreshFrameHandler = new RefreshFrameHandler(_videoEngine);
    }

    /**
     * Forwards the arrangement to both mixers and to the preloader if it exists. createPreloader
     * also passes _currentArrangement, so a preloader created later still receives it.
     */
    public void setArrangement(IArrangement arrangement) {
        this._currentArrangement = arrangement;
        if (_videoMixer != null) {
            _videoMixer.onSetCurrentArrangement(arrangement);
        }
        if (_audioMixer != null) {
            _audioMixer.onSetCurrentArrangement(arrangement);
        }

        if (_audioPreloader != null) {
            _audioPreloader.onSetCurrentArrangement(arrangement);
        }
    }

    /**
     * Length in nanoseconds, read by both end-of-stream tests and by getCurrentPositionPercent.
     */
    public void setArrangementLength(long length) {
        this._maxLength.set(length);
        Debug.i(TAG, "setting maxLength: " + TimeUnit.NANOSECONDS.toMillis(length) + " (" + length + ")");
    }

    public void setArrangement(IArrangement arrangement, long length) {
        setArrangement(arrangement);
        setArrangementLength(length);
    }

    private void createVideoMixer() {
        _videoMixer = new VideoMixCalculator(ProjectAdapter.MajorType.Video);
        _disposables.add(new WeakReference<IDisposable>(_videoMixer));
    }

    /**
     * Only this method assigns _prerenderer, so it is always an AsyncPrerenderer.
     */
    private void createPrerenderer() {
        _prerenderer = new AsyncPrerenderer(VideoConstants.getDefaultPrerenderFrameCount());
        if (_prerenderer instanceof IDisposable) {
            _disposables.add(new WeakReference<IDisposable>((IDisposable) _prerenderer));
        }
    }

    /**
     * The cache budget is taken from the MemoryManager singleton once, when the controller is
     * built.
     */
    private void createFramebufferManager() {
        // First, ask the memory manager for available cache size
        MemoryManager memoryManager = MemoryManager.getInstance();
        long maxStorageSize = memoryManager.getMaxFramebufferCacheSize();

        // Second, create the new framebuffer manager and its framebuffer creator
        FramebufferCreator framebufferCreator = new FramebufferCreator();
        _framebufferManager = new FramebufferManager(framebufferCreator, maxStorageSize);
        _disposables.add(new WeakReference<IDisposable>(_framebufferManager));
    }

    /**
     * Runs on each start from STOPPED but creates a preloader only when none exists: on the first
     * start and after onPause has dropped the old one.
     */
    private void createPreloader() {
        if (_audioPreloader == null && USE_AUDIO) {
            _audioPreloader =
                    new Preloader(ProjectAdapter.MajorType.Audio);
            _audioPreloader.onSetCurrentArrangement(_currentArrangement);
        }
    }

    /**
     * A single thread at minimum priority, so audio preload tasks run one at a time in the order
     * they were submitted.
     */
    private ExecutorService initAudioPreloadExecutor() {
        ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "PreloadThread Audio");
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        });
        return executor;
    }

    /**
     * Duplicates are ignored, so a target is added to the engine at most once.
     */
    public void addVideoRenderTarget(IRenderTarget target) {
        if (hasVideoRenderTarget(target) == false) {
            _videoEngine.addRenderTarget(target);
        }
    }

    public void removeVideoRenderTarget(IRenderTarget target) {
        if (hasVideoRenderTarget(target)) {
            _videoEngine.removeRenderTarget(target);
        }
    }

    public boolean hasVideoRenderTarget(IRenderTarget target) {
        return _videoEngine != null ? _videoEngine.hasRenderTarget(target) : false;
    }

    public void setAudioRenderTarget(IAudioRenderTarget audioRenderTarget) {
        if (USE_AUDIO) {
            this._audioEngine.setRenderTarget(audioRenderTarget);
        }
    }

    public void removeAudioRenderTarget() {
        if (USE_AUDIO) {
            this._audioEngine.setRenderTarget(null);
        }
    }

    public boolean isPlaying() {
        return this._state == State.RUNNING;
    }

    /**
     * Drives every state transition, since play, pause and stop all call it. The start and pause
     * branches must stay mirror images of each other.
     */
    public void togglePause() {
        switch (this._state) {
            // No break: after setting up the preloader and its executor, a start from STOPPED
            // continues into the PAUSED branch.
            case STOPPED:
                createPreloader();
                if (_audioPreloader != null
                        && !_audioPreloader.isInitialized()
                        && USE_AUDIO) {
                    _audioPreloader.init(initAudioPreloadExecutor(), null);
                }
            case PAUSED:
                // Blocks until the audio preloads finish and, when a seek or flush asked for it,
                // until the video warm-up ends. Only then does the state become RUNNING.
                preloadMediaBeforePlay();
                changeState(State.RUNNING);
                // prerenderVideoBeforePlayback leaves the prerenderer paused after its warm-up, so
                // it is unpaused here for playback.
                if (_prerenderer != null
                        && _prerenderer.isPaused()) {
                    _prerenderer.togglePause();
                }
                // Each timing source is toggled only when not already running, so a repeated start
                // never turns it back off.
                if (_clock != null) {
                    if (!_clock.isRunning()) {
                        _clock.togglePause();
                    }
                } else if (_videoEngine != null) {
                    if (!_videoEngine.isRunning()) {
                        _videoEngine.pause();
                    }
                }
                if (USE_AUDIO && !_audioEngine.engineIsRunning()) {
                    _audioEngine.pause();
                }
                break;
            case RUNNING:
                // The state changes first, so the audio onRendered callback stops scheduling
                // preloads before the engines halt.
                changeState(State.PAUSED);
                if (_prerenderer != null
                        && !_prerenderer.isPaused()) {
                    _prerenderer.togglePause();
                }
                if (_clock != null) {
                    if (_clock.isRunning()) {
                        _clock.togglePause();
                    }
                } else if (_videoEngine != null) {
                    if (_videoEngine.isRunning()) {
                        _videoEngine.pause();
                    }
                }
                if (USE_AUDIO && _audioEngine.engineIsRunning()) {
                    _audioEngine.pause();
                }
                if (_videoEngine != null) {
                    // Resyncs the video engine's clock only after every timing source has stopped.
                    _videoEngine.syncClock();
                }
                break;
        }
    }

    /**
     * From RUNNING: pause, then seek to 0 while PAUSED, which requests a still frame at 0 and
     * flags the warm-up for the next start, then fall through to STOPPED. From PAUSED the position
     * is kept. From STOPPED nothing happens.
     */
    public void stop() {
        switch (this._state) {
            case RUNNING:
                togglePause();
                seek(0);
            case PAUSED:
                changeState(PlaybackController.State.STOPPED);
                break;
        }
    }

    /**
     * Starts only when not RUNNING, so calling it twice is harmless.
     */
    public void play() {
        if (!isPlaying()) {
            togglePause();
        }
    }

    public void pause() {
        if (isPlaying()) {
            togglePause();
        }
    }

    /**
     * Waits on each preload future on the calling thread. A failed or interrupted preload is only
     * logged, so playback still starts.
     */
    private void preloadMediaBeforePlay() {
        if (_audioPreloader != null && USE_AUDIO) {
            ArrayList<Future<?>> list = _audioPreloader.preload(new Time(getCurrentPosition()));
            for (Future<?> f : list) {
                try {
                    f.get();
                } catch (Exception e) {
                    Debug.w(TAG, e.getMessage());
                }
            }
        }
        prerenderVideoBeforePlayback();
    }

    /**
     * Returns false and does nothing when the clock-aligned target equals the current position.
     * Otherwise, only while not running, it cancels the previous still frame if it is pending
     * (without interrupting it) and requests a new one. The prerenderer receives the raw value,
     * while the clock and both engines get the aligned one.
     */
    public boolean seek(long value) {
        boolean res = false;
        long alignedValue = alignToClockCeiling(value);

        if (getCurrentPosition() != alignedValue) {
            switch (this._state) {
                case STOPPED:
                case PAUSED:
                    if (_lastRendered != null) {
                        if (!_lastRendered.isCancelled()
                                && !_lastRendered.isDone()) {
                            _lastRendered.cancel(false);
                        }
                    }
                    _lastRendered = _refreshFrameHandler.requestRefreshFrame(alignedValue);
                    // Makes the next start run the video warm-up in prerenderVideoBeforePlayback.
                    _preloadBeforePlay = true;
                    break;
                case RUNNING:
                    break;
            }
            if (_prerenderer != null) {
                _prerenderer.setPosition(value);
            }
            if (this._clock != null) {
                this._clock.setTimestamp(alignedValue);
            }
            this._videoEngine.seek(new Time(alignedValue));
            this._audioEngine.seek(new Time(alignedValue));
            res = true;
        }
        return res;
    }

    /**
     * Rounds up to a multiple of the clock step; without a clock the value is returned unchanged.
     * With a 40,000,000 ns step, 100,000,000 truncates to 80,000,000, which is below it, so the
     * result is 120,000,000, while 80,000,000 stays as it is. A clock time that rounds to 0 makes
     * the division throw ArithmeticException.
     */
    public long alignToClockCeiling(long value) {
        long result = value;
        if (_clock != null) {
            long timestep = Math.round(_clock.getClockTime());
            result = (value / timestep) * timestep;
            if (result < value) {
                result = (value / timestep + 1) * timestep;
            }
        }
        return result;
    }

    /**
     * Truncating division already floors non-negative values, so the correction only affects
     * negatives. With a step of 40 and a value of -50, truncation gives -40, which is above the
     * value, so the result becomes -80.
     */
    public long alignToClockFloor(long value) {
        long result = value;
        if (_clock != null) {
            long timestep = Math.round(_clock.getClockTime());
            result = (value / timestep) * timestep;
            if (result > value) {
                result = (value / timestep - 1) * timestep;
            }
        }
        return result;
    }

    /**
     * Stops playback (rewinding to 0 if it was running) and suspends both engines. It also drops
     * the preloader, so the next start from STOPPED builds a new one with a new executor.
     */
    public void onPause() {
        stop();
        if (_videoEngine != null) {
            _videoEngine.pauseActivity();
        }
        if (_audioEngine != null) {
            _audioEngine.pauseActivity();
        }
        if (_audioPreloader != null) {
            _audioPreloader = null;
        }
    }

    /**
     * Only resumes the engines; the controller stays in its current state until play is called.
     */
    public void onResume() {
        if (_videoEngine != null) {
            _videoEngine.resumeActivity();
        }
        if (_audioEngine != null) {
            _audioEngine.resumeActivity();
        }
    }

    /**
     * Renders a still frame only when not running. The returned future is not kept, so a later
     * seek cannot cancel it.
     */
    public void refreshFrameOnCurrentPosition() {
        switch (this._state) {
            case STOPPED:
            case PAUSED:
                _refreshFrameHandler.requestRefreshFrame(getCurrentPosition());
                break;
            case RUNNING:
                break;
        }
    }

    /**
     * The position comes from the video engine's presentation time, in nanoseconds.
     */
    public long getCurrentPosition() {
        return _videoEngine.getPresentationTime().getPosition();
    }

    /**
     * Both values are cut to whole milliseconds by integer division before the float cast.
     * Example: 1,500,000,000 ns of 6,000,000,000 ns gives 1500 / 6000 * 100 = 25. The result is
     * capped at 100, and it is 0 while the length is under 1 ms.
     */
    public int getCurrentPositionPercent() {
        // work in milliseconds, smaller units are not needed here
        float currentTime = (float) (getCurrentPosition() / 1000 / 1000);
        float maxTime = (float) (_maxLength.get() / 1000 / 1000);
        if (maxTime > 0) {
            return Math.min(Math.round(currentTime / maxTime * 100), 100);
        }
        return 0;
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void addOnPlaybackPositionListener(OnPlaybackPositionListener listener) {
        if (!_playbackPositionListeners.contains(listener)) {
            _playbackPositionListeners.add(listener);
        }
    }

    public boolean removeOnPlayBackPositionListener(OnPlaybackPositionListener listener) {
        return _playbackPositionListeners.remove(listener);
    }

    /**
     * The new clock reaches the video engine before the old clock's waiters are released, and the
     * audio engine's queue is cleared. Passing null makes togglePause fall back to the video
     * engine's own running state.
     */
    public void setClock(IClockGenerator clock) {
        IClockGenerator oldClock = this._clock;
        this._clock = clock;
        if (this._videoEngine != null) {
            this._videoEngine.setClock(this._clock);
        }
        if (oldClock != null) {
            oldClock.releaseWait();
        }
        if (_audioEngine != null) {
            _audioEngine.clearQueue();
        }
    }

    /**
     * Listeners are called synchronously, after the field is updated.
     */
    private void changeState(State state) {
        this._state = state;
        if (_playbackPositionListeners != null) {
            for (OnPlaybackPositionListener playbackPositionListener : _playbackPositionListeners) {
                playbackPositionListener.onStateChange(state);
            }
        }
    }

    public void setTargetRes(CSize szeTarget) {
        if (_videoEngine != null) {
            _videoEngine.setTargetRes(szeTarget);
        }
    }

    public CSize getTargetRes() {
        return _videoEngine != null ? _videoEngine.getTargetRes() : new CSize(0, 0);
    }

    /**
     * AudioEngine is an IClockGenerator; passing this value to setClock makes the audio engine the
     * timing source that togglePause starts and stops.
     */
    public IClockGenerator getDefaultClock() {
        return _audioEngine;
    }

    public Ratio getVideoAsr() {
        return _videoAsr;
    }

    public Ratio getVideoFramerate() {
        return _videoFramerate;
    }

    /**
     * Returns null when there is no video engine.
     */
    public Future<?> runOnGLThread(Runnable runnable) {
        return _videoEngine != null ? _videoEngine.runOnGLThread(runnable) : null;
    }

    /**
     * Acts only after a seek or flush has set the flag, and only if the prerenderer is paused. It
     * clears the prerendered frames, lets the prerenderer run for up to 300 ms, then pauses it
     * again so togglePause can resume it for playback. The flag is reset in every case.
     */
    private void prerenderVideoBeforePlayback() {
        if (_preloadBeforePlay) {
            if (_prerenderer != null) {
                if (_prerenderer.isPaused()) {
                    long start = System.nanoTime();
                    _prerenderer.clear();
                    _prerenderer.togglePause();
                    _prerenderer.waitForPreloaded(TimeUnit.MILLISECONDS.toNanos(300));
                    long waitedMillis = TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - start));
                    Debug.i(TAG, "wait " + waitedMillis + " ms before playback started)");
                    _prerenderer.togglePause();
                }
            }
        }
        _preloadBeforePlay = false;
    }

    /**
     * The next start will wait for the prerenderer to refill.
     */
    public void flush() {
        if (_prerenderer != null) {
            _prerenderer.clear();
            _preloadBeforePlay = true;
        }
    }

    public void setPrerenderFrameCount(int prerenderFrameCount) {
        // The cast holds because createPrerenderer only ever creates an AsyncPrerenderer.
        if (_prerenderer != null)
            ((AsyncPrerenderer)_prerenderer).setPrerenderSize(prerenderFrameCount);
    }

    public Ratio getFramerate() {
        return this._videoFramerate;
    }

    public void setOnGapModeChangeListener(TimeSyncController.OnGapModeChangeListener listener) {
        _videoEngine.setOnGapModeChangeListener(listener);
    }

    /**
     * Future of the latest still frame requested by seek; the next seek cancels it while it is
     * still pending.
     */
    private Future<?> _lastRendered;

    /**
     * Removes one dead entry so the list does not grow. The break right after remove keeps the
     * for-each iterator from throwing ConcurrentModificationException.
     */
    @Override
    protected void finalize() throws Throwable {
        synchronized (_instances) {
            for (WeakReference<PlaybackController> instance : _instances) {
                // the reference to this instance is already cleared when it is finalized
                PlaybackController controller = instance.get();
                if (controller == null || controller.equals(this)) {
                    _instances.remove(instance);
                    break;
                }
            }
        }
        super.finalize();
    }

    /**
     * Frees cached memory of all live instances.
     */
    public static void freeMemory() {
        // Synchronized with finalize, which removes entries from the same list.
        synchronized (_instances) {
            for (WeakReference<PlaybackController> instance : _instances) {
                PlaybackController controller = instance.get();
                if (controller != null) {
                    controller.freeInstanceMemory();
                }
            }
        }
    }

    /**
     * Releases prerendered frames and the memory held by the video engine.
     */
    private void freeInstanceMemory() {
        if (this._prerenderer != null) {
            this._prerenderer.clear();
        }
        if (this._videoEngine != null) {
            this._videoEngine.freeMemory();
        }
    }

    /**
     * explicit method for releasing all resources
     */
    @Override
    public void dispose() {
        // Disposes each registered part whose weak reference is still set; parts already collected
        // are skipped.
        for (WeakReference<IDisposable> disposable :
                _disposables) {
            if (disposable.get() != null) {
                disposable.get().dispose();
            }
        }
    }
}
