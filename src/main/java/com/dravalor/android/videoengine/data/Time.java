/*
 * Holds one long position that timestamp and deltaTime fill from System.nanoTime. add returns a
 * new instance, while deltaTime and setPosition change this one in place.
 */
package com.dravalor.android.videoengine.data;

/**
 * this class is supposed to hold time positions in nanoseconds
 */
public class Time {
    private long position = 0;

    public Time(long newPosition) {
        position = newPosition;
    }

    public static Time timestamp() {
        return new Time(System.nanoTime());
    }

    /**
     * Overwrites this instance with the nanoseconds elapsed since topTime and returns the same
     * object, not a copy.
     */
    public Time deltaTime(long topTime) {
        position = System.nanoTime() - topTime;
        return this;
    }

    public Time add(Time t) {
        return new Time(t.position + position);
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Time && ((Time) o).position == position;
    }
}
