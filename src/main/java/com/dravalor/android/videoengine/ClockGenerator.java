/*
 * Produces periodic ticks from a dedicated high-priority thread. Each tick wakes every caller
 * blocked in waitForClock and hands it a timestamp that advances by the clock period. The clock
 * starts paused, and togglePause starts or stops the ticking. Deadlines build on each other, so
 * sleep jitter does not add up over time. setTimestamp aligns the count to a period boundary, and
 * dispose stops the thread and releases waiters.
 */
package com.dravalor.android.videoengine;

import android.util.Log;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;
import com.dravalor.mxmath.Ratio;

import java.util.concurrent.TimeUnit;

/**
 * The ClockGenerator class implements a clock which "ticks" at given times. Adopt the waitForClock Clock Times
 * on different threads as you want.
 *
 */
public class ClockGenerator implements IClockGenerator {

    private final String TAG = ClockGenerator.class.getSimpleName();

    /**
     * _timeStamp is the value handed to waiters; the tick thread advances _nextTimeStamp and
     * copies it into _timeStamp only at the end of each period.
     */
    private long _timeStamp;
    private long _nextTimeStamp;
    private double _clockTime;
    private boolean _paused;
    private Object _pauseLock;
    private ClockThread _thread;

    /**
     * Guards both timestamps and is the monitor on which waitForClock callers block.
     */
    private Object _locker;

    /**
     * Constructs a new ClockGenerator
     *
     * @param clockTime Time in nanoseconds which should be between clock ticks.
     */
    public ClockGenerator(double clockTime) {
        _locker = new Object();
        _clockTime = clockTime;
        _pauseLock = new Object();
        // The thread starts immediately but blocks until the first togglePause.
        _paused = true;
        _thread = new ClockThread();
        _thread.setPriority(Thread.MAX_PRIORITY);
        _thread.start();
    }

    /**
     * Constructs a new ClockGenerator
     *
     * @param cps Clicks per second (this is autmatically coverted to nanoseconds)
     */
    public ClockGenerator(int cps) {
        // 25 clicks per second gives 1,000,000,000 / 25 = 40,000,000 ns between ticks.
        this((double) TimeUnit.SECONDS.toNanos(1) / cps);
    }

    /*
     * Constructs a new ClockGenerator
     * @param clockTime Time in nanoseconds which should be between clock ticks.
     */
    public ClockGenerator(long clockTime) {
        this((double) clockTime);
    }

    /**
     * Constructs a new ClockGenerator
     *
     * @param framerate Frame rate which determines the time between clock ticks.
     */
    public ClockGenerator(Ratio framerate) {
        this(TimeUnit.SECONDS.toNanos(1) / framerate.asDouble());
    }

    public void togglePause() {
        synchronized (_pauseLock) {
            if (_paused) {
                _paused = false;
                _pauseLock.notifyAll();
            } else {
                _paused = true;
            }
        }
    }

    @Override
    public long waitForClock() {
        // Blocks until the next tick, releaseWait or dispose. After dispose, _thread is null and
        // the call returns at once.
        synchronized (_locker) {
            try {
                if (_thread != null) {
                    _locker.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return _timeStamp;
        }
    }

    public long setTimestamp(long timestamp) {
        long clocksNs = Math.round(_clockTime);
        synchronized (_locker) {
            // Rounds down to a whole period. For a period of 33,333,333 ns, 100,000,000 becomes 3
            // × 33,333,333 = 99,999,999.
            _nextTimeStamp = (timestamp / clocksNs) * clocksNs;
            _timeStamp = _nextTimeStamp;
            return _nextTimeStamp;
        }
    }

    public void setClockTime(double clkTime) {
        // The thread reads the period on every step, so the new value applies from the next
        // deadline.
        this._clockTime = clkTime;
    }

    public double getClockTime() {
        return _clockTime;
    }

    private class ClockThread extends Thread {
        private boolean _end;

        public ClockThread() {
            super(ClockThread.class.getSimpleName());
        }

        public void run() {
            try {
                synchronized (_pauseLock) {
                    while (_paused && !_end) {
                        _pauseLock.wait();
                    }
                }
                // Absolute deadline of the end of the first period.
                long time = System.nanoTime() + Math.round(_clockTime);
                long timeToWait = 0;
                while (!_end) {
                    synchronized (_pauseLock) {
                        while (_paused && !_end) {
                            _pauseLock.wait();
                            // Resets the deadline after a resume, so paused time does not cause a
                            // burst of catch-up ticks.
                            time = System.nanoTime() + Math.round(_clockTime);
                        }
                    }
                    synchronized (_locker) {
                        _nextTimeStamp += Math.round(_clockTime);
                        // Woken waiters read _timeStamp, which still holds the previous value. The
                        // first tick delivers 0, or the set timestamp, and the next delivers one
                        // period later.
                        logVerbose("notify on: " + TimeUnit.NANOSECONDS.toMillis(_timeStamp) + " ms");
                        _locker.notifyAll();
                    }
                    timeToWait = time - System.nanoTime();
                    logVerbose("time to wait: " + TimeUnit.NANOSECONDS.toMillis(timeToWait) + " ms");
                    // When the thread is late it skips the sleep and ticks again at once until it
                    // has caught up.
                    if (timeToWait > 0) {
                        TimeUnit.NANOSECONDS.sleep(timeToWait);
                    }

                    if (this.isInterrupted()) {
                        _end = true;
                    }
                    // Adding to the previous deadline, rather than to the current time, keeps the
                    // average rate exact.
                    time += Math.round(_clockTime);
                    synchronized (_locker) {
                        _timeStamp = _nextTimeStamp;
                    }
                }
            } catch (InterruptedException ex) {
                _end = true;
            }
        }

        public void interrupt() {
            super.interrupt();
            _end = true;
        }
    }

    private void logVerbose(String msg) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Debug.d(TAG, msg);
        }
    }

    public boolean isRunning() {
        return !_paused;
    }

    @Override
    public void dispose() {
        if (_thread != null) {
            // Wakes all waiters, stops the thread, and clears _thread so later waitForClock calls
            // do not block.
            synchronized (_locker) {
                _locker.notifyAll();
                _thread.interrupt();
                _thread = null;
            }
        }
    }

    public long getTimestamp() {
        return _timeStamp;
    }

    @Override
    public void releaseWait() {
        // Wakes current waiters without stopping the clock; they receive the current _timeStamp.
        synchronized (_locker) {
            _locker.notifyAll();
        }
    }

}
