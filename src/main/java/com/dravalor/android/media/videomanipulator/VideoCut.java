/*
 * Immutable pair of start and end times, compared as microseconds of source presentation time,
 * with both bounds inclusive.
 */
package com.dravalor.android.media.videomanipulator;

public class VideoCut {

    private long _start = 0l;
    private long _end = 0l;

    public VideoCut(long pStart, long pEnd) {
        _start = pStart;
        _end = pEnd;
    }

    public long getStartPosition() {
        return _start;
    }

    public long getEndPosition() {
        return _end;
    }

    @Override
    public String toString() {
        return "VideoCut [_start=" + _start + ", _end=" + _end + "]";
    }

}
