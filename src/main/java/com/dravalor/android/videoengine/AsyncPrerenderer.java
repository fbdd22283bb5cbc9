/*
 * Keeps a bounded GLSampleQueue filled ahead of playback: a background thread renders frames on
 * the default GL thread at timestamps spaced one frame apart and pushes them into the queue, where
 * consumers pop them. The order of use is init, which stops any old thread, clears the queue and
 * starts a new thread in the paused state; then togglePause to start filling; then setPosition to
 * seek. A seek is only recorded, and the thread applies it and drops the queued frames. A
 * destroy-GL listener and dispose both stop the thread through endThread.
 */
package com.dravalor.android.videoengine;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IAsyncPrerenderer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.mxmath.Ratio;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AsyncPrerenderer implements IAsyncPrerenderer, IDisposable {
    public static final String TAG = AsyncPrerenderer.class.getSimpleName();
    /**
     * Decides whether a timestamp lies past the end of the stream; without it the thread treats
     * every position as ended and renders nothing.
     */
    private RendererController.OnRendererPositionListener _onOnOutputRendererPositionListener;

    IMixer _mixer;
    int _width;
    int _height;
    Ratio _targetASR;
    IRenderEngine _renderEngine;
    /**
     * Timestamp of the next frame to prerender; the prerender thread advances it, and _callable
     * reads it on the GL thread while that thread waits.
     */
    Time _renderTime = new Time(0);
    /**
     * Pending seek target, or null when there is none; it is written and consumed only under the
     * AsyncPrerenderer monitor.
     */
    Time _newRenderTime;
    private Object _pauseLock = new Object();
    private boolean _paused;
    private PrerenderThread _prerenderThread;
    private GLSampleQueue _queue = null;
    private long _oneFrameTimeNanos;
    private Ratio _framerate;
    FramebufferManager _manager;
    private MainEGLManager _mainEglManager = MainEGLManager.getInstance();
    /**
     * Stops the prerender thread when the default GL thread's context is destroyed.
     */
    private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
        public void onDestroyGL() {
            endThread();
        }
    };
    /**
     * Reused for every prerender step; it reads _renderTime when it runs, so it renders whatever
     * position the prerender thread currently holds.
     */
    Callable<IMXSample> _callable;

    /**
     * prerenderSize sets the queue capacity. The listener registered here is removed again in
     * dispose.
     */
    public AsyncPrerenderer(int prerenderSize) {
        _queue = new GLSampleQueue(prerenderSize);
        _callable = new Callable<IMXSample>() {
            public IMXSample call() throws Exception {
                return getSample(_renderTime);
            }

            public String toString() {
                return TAG + "(Callable)";
            }
        };
        MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }

    /**
     * endThread joins the old thread before the queue is cleared, so no old push can land
     * afterwards. The new thread starts paused, and setFramerate runs before it starts because the
     * loop uses _oneFrameTimeNanos.
     */
    public void init(IMixer mixer, int width, int height, Ratio targetASR, Ratio framerate, IRenderEngine renderer, RendererController.OnRendererPositionListener onOutputRendererPositionListener, FramebufferManager manager) {
        endThread();
        _queue.clear();

        _mixer = mixer;
        _width = width;
        _height = height;
        _targetASR = targetASR;
        _renderEngine = renderer;
        _paused = true;
        _manager = manager;
        _onOnOutputRendererPositionListener = onOutputRendererPositionListener;

        setFramerate(framerate);
        createPrerenderThread();
    }

    private void createPrerenderThread() {
        _prerenderThread = new PrerenderThread();
        _prerenderThread.start();
    }

    public void setFramerate(Ratio framerate) {
        _framerate = framerate;
        // Frame duration in nanoseconds, rounded: 30 fps gives 33,333,333, and 30000/1001 gives
        // 33,366,667.
        _oneFrameTimeNanos = Math.round((TimeUnit.SECONDS.toNanos(1) / _framerate.asDouble()));
    }

    @Override
    public void dispose() {
        // Stops the thread first, then releases the queue and unregisters the GL listener.
        endThread();
        _queue.dispose();
        MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }

    /**
     * Each iteration waits on the queue, then on the pause flag, then applies any pending seek,
     * then renders one frame if the position is not at end of stream.
     */
    private class PrerenderThread extends Thread implements IDisposable {
        private boolean _end;

        public PrerenderThread() {
            super("PrerenderThread");
        }

        public void run() {
            while (!_end) {
                try {
                    _queue.waitForCapacity();

                    synchronized (_pauseLock) {
                        // The loop guards against spurious wakeups and leaves at once when the
                        // thread is ending.
                        while (_paused && !_end) {
                            _pauseLock.wait();
                        }
                    }

                    // This uses the same monitor as setPosition, so only the latest request is
                    // applied. Clearing the queue drops frames rendered for the old position.
                    synchronized (AsyncPrerenderer.this) {
                        if (_newRenderTime != null) {
                            Debug.v(TAG, "_newRenderTime: " + TimeUnit.NANOSECONDS.toMillis(_newRenderTime.getPosition()) + " ms");
                            _renderTime = _newRenderTime;
                            _newRenderTime = null;
                            _queue.clear();
                        }
                    }

                    boolean eos = true;
                    if (_onOnOutputRendererPositionListener != null) {
                        eos = _onOnOutputRendererPositionListener.isEndOfStream(_renderTime);
                    }

                    if (!eos) {
                        IMXSample sample = null;
                        Future<IMXSample> ft = null;
                        try {
                            // This blocks until the GL thread has rendered. On an
                            // ExecutionException the sample stays null and _renderTime is not
                            // advanced, so the same timestamp is tried again next iteration.
                            ft = _mainEglManager.runOnGLThread(_callable, MainEGLManager.GLThreadType.Default);
                            if (ft != null) {
                                try {
                                    sample = ft.get();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (sample != null) {
                                // The sample is stamped with a fresh Time copy, so later changes
                                // to _renderTime cannot alter it.
                                sample.setPosition(new Time(_renderTime.getPosition()));
                                _queue.pushNotBlocked(sample);
                                Debug.d(TAG, "add sample with timestamp: " + TimeUnit.NANOSECONDS.toMillis(_renderTime.getPosition()) + " ms"
                                        + ", remaining slots: " + _queue.remainingCapacity() + "/" + _queue.size());

                                // Advances by one frame only after a successful push; at 30 fps, 0
                                // becomes 33,333,333.
                                _renderTime = new Time(_renderTime.getPosition() + _oneFrameTimeNanos);
                            }
                        } finally {
                            // Releases the reference obtained from rendering whether the push
                            // succeeded or an exception left the block.
                            RefCountHelper.safeRelease(sample);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt during any of the waits ends the loop.
                    Debug.v(TAG, "interrupt thread");
                    _end = true;
                }
            }
            Debug.v(TAG, "end thread");
        }

        public void interrupt() {
            super.interrupt();
            Debug.v(TAG, "interrupt thread via interrupt()");
            // Setting _end also stops the loop when the interrupt arrives outside a wait, where no
            // InterruptedException is thrown.
            _end = true;
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Safe to call with no thread running. The join waits until the loop has exited before the
     * reference is dropped.
     */
    private void endThread() {
        if (_prerenderThread != null) {
            _prerenderThread.interrupt();
            try {
                _prerenderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                _prerenderThread.dispose();
                _prerenderThread = null;
            }
        }
    }

    public void togglePause() {
        synchronized (_pauseLock) {
            // Resuming wakes the thread in its pause loop. Pausing takes effect only at the next
            // pause check, so a render in progress still completes.
            if (_paused) {
                _paused = false;
                _pauseLock.notifyAll();
            } else {
                _paused = true;
            }
        }
    }

    /**
     * Consumers take prerendered frames here; getSample instead renders on demand.
     */
    public IMXSample popSample() throws InterruptedException {
        return _queue.pop();
    }

    public boolean isPaused() {
        return _paused;
    }

    /**
     * Only records the target; the thread applies it after its queue and pause waits, so while
     * paused a seek stays pending.
     */
    public void setPosition(long nanoseconds) {
        synchronized (AsyncPrerenderer.this) {
            _newRenderTime = new Time(nanoseconds);
        }
    }

    public void waitForPreloaded(long maxWaitTimeNanos) {
        _queue.waitForFull(maxWaitTimeNanos);
    }

    @Override
    public IMXSample popSample(long nanoseconds) throws InterruptedException {
        return _queue.pop(nanoseconds);
    }

    @Override
    public long getSmallestTimestamp() {
        return _queue.getSmallestTimestamp();
    }

    @Override
    public boolean hasSample() {
        return _queue.hasSample();
    }

    /**
     * Renders and returns the sample at position in time. Warning: This is a blocking call.
     *
     * @param position Position of the rendered frame to be returned.
     * @return rendered sample at position in time, or null if no render engine is set.
     */
    public IMXSample getSample(Time position) {
        // Without a render engine the mixer is not queried at all.
        if (_renderEngine == null) {
            return null;
        }

        IMixListEntry mixList = null;
        try {
            // Video mixers also receive the output size, aspect ratio, engine, framebuffer manager
            // and frame rate along with the position.
            if (_mixer instanceof IVideoMixer) {
                mixList = ((IVideoMixer) _mixer).getMixList(position, new IVideoMixer.VideoData(_width, _height,
                        _targetASR, _renderEngine, _manager, _framerate));
            } else {
                mixList = _mixer.getMixList(position);
            }
            long start = System.nanoTime();
            IMXSample mixListEntryMXSample = _renderEngine.render(mixList);
            Debug.d(TAG, "rendertime for timestamp " + TimeUnit.NANOSECONDS.toMillis(position.getPosition()) + " ms : " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) + " ms");
            if (mixListEntryMXSample != null) {
                mixListEntryMXSample.setPosition(new Time(position.getPosition()));
            }
            return mixListEntryMXSample;
        } finally {
            // Runs even if rendering throws; mixList is still null if getMixList itself threw.
            _mixer.freeMixList(mixList);
        }
    }

    @Override
    public Future<IMXSample> getSampleAsync(final Time time) {

        // Renders on the default GL thread independently of the queue and of _renderTime.
        Future<IMXSample> sample = _mainEglManager.runOnGLThread(new Callable<IMXSample>() {
            public IMXSample call() throws Exception {
                return getSample(time);
            }

            public String toString() {
                return TAG + "(getSample)";
            }
        }, MainEGLManager.GLThreadType.Default);
        return sample;
    }

    @Override
    public Future<?> runOnGLThread(final Runnable runnable) {
        return _mainEglManager.runOnGLThread(runnable, MainEGLManager.GLThreadType.Default);
    }

    public void clear() {
        _queue.clear();
    }

    public void setPrerenderSize(int prerenderSize) {
        // A new queue is created only when the size differs; the old one is cleared and disposed
        // first.
        if (_queue.size() != prerenderSize) {
            _queue.clear();
            _queue.dispose();
            _queue = new GLSampleQueue(prerenderSize);
        }
    }
}
