/*
 * Keeps a fixed-capacity first-in, first-out ring buffer of disposable elements. Every method
 * locks on the backing array, so producers and consumers on different threads see consistent
 * indexes. push throws when the buffer is full and poll returns null when it is empty. clear
 * disposes whatever is still held and resets both indexes.
 */
package com.dravalor.android.videoengine.tools;

import com.dravalor.android.renderengine.interfaces.IDisposable;

public class Pipe<T extends IDisposable> {
    private T[] _cache = null;
    static private final int CACHED_SIZE = 20;
    private int _maxSize = 0;
    private int _currentSize = 0;
    private int _currentGetPosition = 0;
    private int _currentAddPosition = 0;

    public Pipe(int size) {
        _maxSize = size;
        // T's erasure is IDisposable, so an IDisposable array satisfies the unchecked cast inside
        // this class.
        _cache = (T[])new IDisposable[size];
        _currentSize = 0;
        _currentGetPosition = 0;
        _currentAddPosition = 0;
    }

    public Pipe() {
        this(CACHED_SIZE);
    }

    public void push(T element) {
        synchronized (_cache) {
            // With size 2, two pushes fill the pipe and a third throws. A size of 0 makes the
            // first push throw, so the modulo below never divides by zero.
            if (_currentSize >= _maxSize) {
                throw new RuntimeException("You reached the maximum size of this pipe (" + _maxSize +")!");
            } else {
                _currentSize++;
                _cache[_currentAddPosition] = element;
                _currentAddPosition++;
                // The add index wraps: with the default 20 slots, index 19 advances to 0.
                _currentAddPosition = _currentAddPosition % _maxSize;
            }
        }
    }

    public T poll() {
        synchronized (_cache) {
            if (_currentSize <= 0) {
                // An empty pipe and a stored null element both come back as null.
                return null;
            } else {
                // get first item
                _currentSize = _currentSize - 1;
                // The polled slot is emptied, so clear() disposes only elements still held.
                T element =  _cache[_currentGetPosition];
                _cache[_currentGetPosition] = null;
                _currentGetPosition++;
                // The read index wraps the same way, so reads follow writes in insertion order.
                _currentGetPosition = _currentGetPosition % _maxSize;
                return element;
            }
        }
    }

    public int size() {
        synchronized (_cache) {
            return _currentSize;
        }
    }

    public void clear() {
        synchronized (_cache) {
            // Every slot is scanned, not only the live range. This works because poll nulls each
            // slot it takes.
            for (int i = 0; i < _cache.length; i++) {
                if (_cache[i] != null) {
                    _cache[i].dispose();
                }
                _cache[i] = null;
            }
            _currentGetPosition = 0;
            _currentAddPosition = 0;
            _currentSize = 0;
        }
    }
}
