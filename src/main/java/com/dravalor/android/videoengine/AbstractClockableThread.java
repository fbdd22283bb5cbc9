package com.dravalor.android.videoengine;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IClockRunnable;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A Class to execute a Renderable runnable on specified time intervall. The given clock generator controls the
 * timebase for iterating with this thread. Based on the given clock time, a runnable runs the iterations.
 *
 */
public abstract class AbstractClockableThread extends Thread {

    private final static String TAG = AbstractClockableThread.class.getSimpleName();
    private int _fps;
    private IClockRunnable _runnable;
    private MainEGLManager _mainEGLManager;
    private boolean _end;
    private boolean _running;
    private IClockGenerator _clock;
    private boolean _paused;
    private Object _pauseLock;
    private Object THREAD_COMPLETION_WAITER;

    /**
     * Constructs a ClockableThread
     *
     * @param clock Clockgenerator which interrupts the thread at times.
     * @param autoplay If the thread should run right from the beginning instead of starting paused.
     */
    public AbstractClockableThread(IClockGenerator clock, boolean autoplay) {
        super(TAG);
        _mainEGLManager = MainEGLManager.getInstance();
        _end = false;
        _running = false;
        THREAD_COMPLETION_WAITER = new Object();

        this._clock = clock;
        // Without autoplay the run loop waits on _pauseLock until togglePause() is called.
        _paused = !autoplay;
        _pauseLock = new Object();
    }

    /**
     * Sets the clock generator whichs interrupts the thread at times.
     *
     * @param clock Clockgenerator whichs interrupts the thread at times.
     */
    public void setClock(IClockGenerator clock) {
        _clock = clock;
    }

    public IClockGenerator getClock() {
        return _clock;
    }

    /**
     * Changes the runnable which should run on specified times.
     *
     * @param runnable New IClockRunnable
     */
    public void changeRunnable(IClockRunnable runnable) {
        _runnable = runnable;
    }

    @Override
    public synchronized void start() {
        // _running is set before the thread starts, so a waitForCompletion() called right after
        // start() still waits.
        _running = true;
        super.start();
    }

    /**
     * runs a render-runnable (with openGL-init) Based on the given clock generator running times.
     */
    @Override
    public void run() {
        try {
            if (_runnable != null) {
                // init() runs on the GUI GL thread and get() blocks until it finishes, so the
                // first iteration never meets an uninitialised runnable. A runnable set later
                // through changeRunnable() is not initialised here.
                _mainEGLManager.runOnGLThread(new Runnable() {
                    public void run() {
                        _runnable.init();
                    }
                }, MainEGLManager.GLThreadType.GUI).get();
            }

            long time = System.nanoTime();
            long thisTime;
            long diff;
            int counter = 0;
            while (!_end) {
                synchronized (_pauseLock) {
                    // interrupt() wakes this wait with an InterruptedException, which ends the
                    // thread through the outer catch.
                    while (_paused && !_end) {
                        _pauseLock.wait();
                    }
                }

                thisTime = System.nanoTime();
                // diff is measured before waiting for the clock, so it covers whole iterations
                // including the wait.
                diff = thisTime - time;

                long nextTimeStamp = 0;
                if (_clock != null) {
                    nextTimeStamp = _clock.waitForClock();
                }

                // A timestamp of -1 from the clock ends the thread through the outer catch.
                if (nextTimeStamp == -1) {
                    throw new InterruptedException();
                }

                if (_runnable != null && !_end) {
                    // an interruption ends the thread, any other failure only skips this iteration
                    try {
                        // Without a clock the runnable gets a null timestamp.
                        runOnTimestamp(_clock == null ? null : new Time(nextTimeStamp));
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                counter++;

                // FPS is the number of iterations in the last window of just over one second. For
                // example, 30 passes in about 1.0 s gives 30.
                if (diff > 1000000000l) {
                    time = thisTime;
                    _fps = counter;
                    counter = 0;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            _end = true;
        } finally {
            // Waiters are notified even when run() ends by an exception.
            notifyCompletionWaiter();
            _running = false;
        }
    }

    private void notifyCompletionWaiter() {
        synchronized (THREAD_COMPLETION_WAITER) {
            THREAD_COMPLETION_WAITER.notifyAll();
        }
    }

    public void waitForCompletion() {
        if (_running) {
            synchronized (THREAD_COMPLETION_WAITER) {
                try {
                    // Gives up after 10 seconds. An interrupt while waiting is only logged.
                    THREAD_COMPLETION_WAITER.wait(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void runOnTimestamp(final Time timestamp) throws InterruptedException, ExecutionException {
        executeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt thrown by the runnable is swallowed on the GL thread, so it
                    // does not end this thread.
                    _runnable.run(timestamp);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            public String toString() {
                return TAG + "(runOnTimestamp)";
            }
        });
    }

    @Override
    public void interrupt() {
        super.interrupt();
        // _end stops the loop even if the interrupt flag was cleared by a call that absorbed it.
        _end = true;
        Debug.i(TAG, "interrupt thread");
    }

    public int getFPS() {
        return _fps;
    }

    public void togglePause() {
        synchronized (_pauseLock) {
            // Resuming wakes the waiting run loop. Pausing takes effect at the start of the next
            // iteration.
            if (_paused) {
                _paused = false;
                _pauseLock.notifyAll();
            } else {
                _paused = true;
            }
        }
    }

    public boolean isPaused() {
        return _paused;
    }

    protected void executeAndWait(Runnable r) throws InterruptedException, ExecutionException {
        // Blocks until the GUI GL thread has run r. Failures inside r come back as an
        // ExecutionException.
        _mainEGLManager.runOnGLThread(r, MainEGLManager.GLThreadType.GUI).get();
    }

    protected Future<?> execute(Runnable r) throws InterruptedException, ExecutionException {
        // Returns without waiting for r to run.
        Future<?> result = _mainEGLManager.runOnGLThread(r, MainEGLManager.GLThreadType.GUI);
        return result;
    }

}
