/*
 * Bounded, blocking FIFO of reference-counted samples, guarded by one ReentrantLock with notFull
 * and notEmpty conditions. Pushing takes a reference owned by the queue, and pop passes that
 * reference to the caller, who must release it. clear and dispose release every held sample. pop
 * with a timestamp drops stale samples, and the waitFor methods let threads wait for the queue to
 * fill or free a slot.
 */
package com.dravalor.android.videoengine;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Helper class for pushing samples in queue and reading them again
 * implementation is thread safe
 */
public class SampleQueue implements IDisposable {
	private final static String TAG = SampleQueue.class.getSimpleName();
	private final Deque<IMXSample> _queue;
	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notFull = lock.newCondition();
	private final Condition notEmpty = lock.newCondition();
	private int _capacity;
	
	public SampleQueue(final int capacity) {
		_queue = new ArrayDeque<IMXSample>(capacity);
		_capacity = capacity;
	}

	public void push(final IMXSample sample) throws InterruptedException{
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	// Blocks producers while the queue holds exactly _capacity samples.
        	while (_capacity == _queue.size()) {
        		notFull.await();
        	}
        	_queue.addLast(sample);
        	// The queue's own reference; the caller keeps and releases its own.
        	sample.addRef();
        	Debug.v(TAG, "pushing sample (" + sample.toString() + " " + TimeUnit.NANOSECONDS.toMillis(sample.getPosition().getPosition()) + ")");
			notEmpty.signal();
        } finally {
        	lock.unlock();
        }
	}
	
	/**
	 * Ignores capacity, so the queue can grow past _capacity and remainingCapacity can become
	 * negative.
	 */
	public void pushNotBlocked(final IMXSample sample) {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	_queue.addLast(sample);
        	sample.addRef();
        	Debug.v(TAG, "pushing sample (" + sample.toString() + " " + TimeUnit.NANOSECONDS.toMillis(sample.getPosition().getPosition()) + ")");
			notEmpty.signal();
        } finally {
        	lock.unlock();
        }
	}
	
	public IMXSample pop() throws InterruptedException {
		IMXSample sample = null;
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	while (_queue.size() == 0) {
        		notEmpty.await();
        	}
			sample = _queue.removeFirst();
			notFull.signal();
        } finally {
        	lock.unlock();
        }
        return sample;
	}
	
	public void clear(){
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	// Wakes one waiter on each condition so it rechecks the queue state after the clear.
        	notFull.signal();
			notEmpty.signal();
			clearUnsafe();
        } finally {
        	lock.unlock();
        }
	}

	private void clearUnsafe() {
		for (IMXSample s : _queue) {			
			s.release();
		}
		_queue.clear();
		Debug.v(TAG, "clear queue");
		notFull.signal();
	}

	public void dispose() {
		clear();
	}

	public int remainingCapacity() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return _capacity - _queue.size();
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Waits on notEmpty, which every push signals, so the fill level is rechecked after each push.
	 */
	public void waitForFull() throws InterruptedException{
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	while (_queue.size() < _capacity) {
        		notEmpty.await();
        	}
        } finally {
        	lock.unlock();
        }
	}
	
	/**
	 * The remaining wait is recomputed from the start time on each pass, for example a 10 ms
	 * budget with 4 ms spent waits up to 6 ms. It returns when full or timed out, and interrupts
	 * are printed, not rethrown.
	 */
	public void waitForFull(final long timeInNanos) {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	boolean wait = true;
        	long remainingTime = 0;
        	long systemTime = System.nanoTime();
        	while (wait && _queue.size() < _capacity) {
        		long l = System.nanoTime() - systemTime;
				remainingTime = timeInNanos - l;
				wait = notEmpty.await(remainingTime, TimeUnit.NANOSECONDS);
        	}
        } catch (Exception e){
        	e.printStackTrace();
        } finally {
        	lock.unlock();
        }
	}

	/**
	 * read from sample queue.
	 * samples will be readed, until a sample was found for parameter sampleTimeStampInNano.<br>
	 * If a sample was found all the others will be freed.
	 * @param sampleTimeStampInNano
	 * @return sample or null
	 * @throws InterruptedException
	 */
	public IMXSample pop(final long sampleTimeStampInNano) throws InterruptedException {
		IMXSample sample = null;
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	while (_queue.size() == 0) {
        		notEmpty.await();
        	}
        	// Releases samples older than the target and returns the first at or after it, for
        	// example entries 0, 40 and 80 ms with a 50 ms target release 0 and 40 and return 80.
        	// If all are older, removeFirst throws on the empty deque and null is returned. The
        	// returned sample carries the queue's reference.
        	do {
        		if(sample != null){
        			sample.release();
        			Debug.w(TAG, "skip sample: " + TimeUnit.NANOSECONDS.toMillis(sample.getPosition().getPosition()) + " ms");
        		}
        		sample = null;
				sample = _queue.removeFirst();
			} while (sample != null && sample.getPosition().getPosition() < sampleTimeStampInNano);
			notFull.signal();
        } catch (NoSuchElementException e) {
        	notFull.signal();
		} finally {
			lock.unlock();
		}
        return sample;
	}

	/**
	 * searches for the smallest timestamp in the sample queue
	 * @return smallest timestamp in queue, or -1 if queue is empty
	 */
	public long getSmallestTimestamp() {
		long minTS = Long.MAX_VALUE;
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	for (IMXSample sample : _queue) {
				if(sample.getPosition().getPosition() < minTS){
					minTS = sample.getPosition().getPosition();
				}
			}
		} finally {
			lock.unlock();
		}
        
        // An empty queue yields -1.
        if(minTS == Long.MAX_VALUE){
        	minTS = -1;
        }
        
		return minTS;
	}

	public boolean hasSample() {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	return _queue.size() != 0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Returns the configured capacity, not the number of queued samples.
	 */
	public int size() {
		return _capacity;
	}

	/**
	 * Blocks until at least one slot is free, without pushing.
	 */
	public void waitForCapacity() throws InterruptedException {
		final ReentrantLock lock = this.lock;
        lock.lock();
        try {
        	while (_capacity == _queue.size()) {
        		notFull.await();
        	}
        } finally {
        	lock.unlock();
        }
		
	}
}
