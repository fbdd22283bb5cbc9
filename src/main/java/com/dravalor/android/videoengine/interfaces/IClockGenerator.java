/*
 * Declares a clock that holds a double clock time and a long timestamp, with waiting, pausing and
 * disposal.
 */
package com.dravalor.android.videoengine.interfaces;

public interface IClockGenerator {
    double getClockTime();

    void setClockTime(double newClockTime);

    void releaseWait();

    void dispose();

    long waitForClock();

    long setTimestamp(long toSet);

    long getTimestamp();

    boolean isRunning();

    void togglePause();
}
