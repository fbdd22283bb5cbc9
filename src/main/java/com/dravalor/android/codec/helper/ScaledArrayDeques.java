/*
 * Pools Sample holders backed by direct ByteBuffers for one track, grouped into CountedArrayDeques
 * that each hold one buffer size, kept in ascending size order. createArrayDeque adds a size class
 * with preallocated samples. getMostSuitableSampleHolder pops a sample from the smallest class
 * that fits, growing a class or adding a new one when needed. releaseSampleHolder clears a sample
 * and pushes it back into the class whose size equals its capacity. getStateString reports every
 * class.
 */
package com.dravalor.android.codec.helper;

import android.media.MediaCodec;

import com.dravalor.android.logging.Debug;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ScaledArrayDeques {
	private static final String TAG = ScaledArrayDeques.class.getSimpleName();

	/**
	 * Kept in ascending getBufferSize order, which the first-fit search in
	 * getMostSuitableSampleHolder relies on; sizes may repeat, and a new deque goes after existing
	 * deques of equal size.
	 */
	private ArrayList<CountedArrayDeque<Sample>> _countedArrayDeques = new ArrayList<CountedArrayDeque<Sample>>();
	private int _trackIndex = -1;

	public ScaledArrayDeques(int trackIndex) {
		_trackIndex = trackIndex;
	}

	public void createArrayDeque(int size, int start_count, int max_count) {
		CountedArrayDeque<Sample> countedArrayDeque = new CountedArrayDeque<Sample>(size, max_count);
		// Preallocates at most max_count samples; e.g. start_count 5 with max_count 3 creates 3.
		for (int i = 0; i < Math.min(start_count, max_count); i++) {
			countedArrayDeque.add(new Sample(ByteBuffer.allocateDirect(size), new MediaCodec.BufferInfo(), _trackIndex));
		}
		countedArrayDeque.addCount(countedArrayDeque.size());
		// keep the deques sorted by ascending buffer size
		for (int i = 0; i < _countedArrayDeques.size() + 1; i++) {
			if (_countedArrayDeques.size() == i) {
				_countedArrayDeques.add(i, countedArrayDeque);
				break;
			} else if (size < _countedArrayDeques.get(i).getBufferSize()) {
				_countedArrayDeques.add(i, countedArrayDeque);
				break;
			}
		}
		Debug.d(TAG, "New buffers added to track index " + _trackIndex + " - new count is " + countedArrayDeque.getCount() + " size: " + size + "!");
	}

	public synchronized Sample getMostSuitableSampleHolder(int size) {
		for (int i = 0; i < _countedArrayDeques.size(); i++) {
			CountedArrayDeque<Sample> countedArrayDeque = _countedArrayDeques.get(i);
			// First fit: because the deques are sorted, the first one whose buffer size is at
			// least size is the tightest; e.g. with classes 1024 and 4096 and size 2000, the 4096
			// class is used.
			if (size > countedArrayDeque.getBufferSize()) {
				continue;
			}
			if (countedArrayDeque.isEmpty()) {
				// An empty class at its limit returns null rather than falling through to a larger
				// class.
				if (countedArrayDeque.isMaxBufferCountReached()) {
					Debug.w(TAG, "Max buffers created - will lose buffer on track index " + _trackIndex + "!");
					return null;
				}
				countedArrayDeque.add(new Sample(ByteBuffer.allocateDirect(countedArrayDeque.getBufferSize()), new MediaCodec.BufferInfo(), _trackIndex));
				countedArrayDeque.addCount(1);
				Debug.d(TAG, "New buffers added to track index " + _trackIndex + " - new count is " + countedArrayDeque.getCount() + " size: " + size + "!");
			}
			synchronized (this) {
				return countedArrayDeque.pop();
			}
		}
		// no deque is large enough - create a slightly bigger one and retry
		createArrayDeque((int) (size * 1.1), 1, 20);
		return getMostSuitableSampleHolder(size);
	}

	public synchronized void releaseSampleHolder(Sample info) {
		for (int i = 0; i < _countedArrayDeques.size(); i++) {
			CountedArrayDeque<Sample> countedArrayDeque = _countedArrayDeques.get(i);
			// Only an exact capacity match is accepted; a sample whose capacity matches no class
			// is not stored anywhere.
			if (info.getByteBuffer().capacity() != countedArrayDeque.getBufferSize()) {
				continue;
			}
			((Buffer) info.getByteBuffer()).clear();
			info.getBufferInfo().set(0, 0, 0, 0);
			synchronized (this) {
				countedArrayDeque.push(info);
			}
			break;
		}
	}

	public String getStateString() {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < _countedArrayDeques.size(); i++) {
			CountedArrayDeque<Sample> countedArrayDeque = _countedArrayDeques.get(i);
			// "allocated" is getCount, "empty" is the number of samples currently waiting in the
			// deque.
			sBuilder.append("\ttrackIndex " + _trackIndex + " size: " + countedArrayDeque.getBufferSize() + " allocated: " + countedArrayDeque.getCount() + " empty: " + countedArrayDeque.size() + "\n");
		}
		return sBuilder.toString();
	}
}
