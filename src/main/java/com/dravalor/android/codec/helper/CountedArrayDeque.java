/*
 * Extends ArrayDeque with a buffer size label and a sample count kept apart from the deque's own
 * size. Callers change the count only through addCount, and isMaxBufferCountReached compares it
 * with the cap given at construction.
 */
package com.dravalor.android.codec.helper;

import java.util.ArrayDeque;
import java.util.Collection;

public class CountedArrayDeque<E> extends ArrayDeque<E> {
    private static final long serialVersionUID = -6705423377143969343L;
    private int _currentSampleCount = 0;
    private int _maxSampleCount = 0;
    private int _bufferSize = 0;

    public CountedArrayDeque(int maxBufferSize, int maxSampleCount) {
        super();
        _maxSampleCount = maxSampleCount;
        _bufferSize = maxBufferSize;
    }

    public CountedArrayDeque(int numElements, int maxBufferSize, int maxSampleCount) {
        super(numElements);
        _maxSampleCount = maxSampleCount;
        _bufferSize = maxBufferSize;
    }

    public CountedArrayDeque(Collection<? extends E> c, int maxBufferSize, int maxSampleCount) {
        super(c);
        _maxSampleCount = maxSampleCount;
        _bufferSize = maxBufferSize;
    }

    public int getCount() {
        return _currentSampleCount;
    }
    
    /**
     * Uses >=, so a cap of 20 reports reached once the count hits 20, and a cap of 0 reports
     * reached at once.
     */
    public boolean isMaxBufferCountReached() {
        return _currentSampleCount >= _maxSampleCount;
    }

    /**
     * Adds the value with no bounds check, so a negative value lowers the count.
     */
    public void addCount(int count) {
        _currentSampleCount += count;
    }

    public int getBufferSize() {
        return _bufferSize;
    }
}
