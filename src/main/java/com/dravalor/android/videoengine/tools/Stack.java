/*
 * Keeps a fixed-capacity last-in, first-out stack on an array, locking on that array in push and
 * pop. push throws at capacity and pop returns null when empty.
 */
package com.dravalor.android.videoengine.tools;

public class Stack<T> {
    private T[] _stack = null;
    static private final int CACHED_SIZE = 20;
    private int _maxSize = 0;
    private int _position = 0;

    public Stack() {
        this(CACHED_SIZE);
    }

    public Stack(int size) {
        _maxSize = size;
        _stack = (T[])new Object[size];
        _position = 0;
    }

    public void push(T element) {
        synchronized (_stack) {
            if (_position >= _maxSize) {
                throw new RuntimeException("You reached the maximum size of this stack!");
            }
            // The element is stored at the current top, then the top is advanced, so _position
            // always equals the element count.
            _stack[_position++] = element;
        }
    }

    public T pop() {
        synchronized (_stack) {
            // A pop on an empty stack returns null, the same as popping a stored null.
            if (_position > 0) {
                final T element = _stack[--_position];
                return element;
            } else {
                return null;
            }
        }
    }

};
