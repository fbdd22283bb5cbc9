/*
 * Hands frames from a producer calling unlockWait() to a consumer blocked in awaitSample(), which
 * consumes the flag, runs the optional listener and returns its result. endWait() wakes the
 * consumer and forces false. The flag persists, so unlockWait() before awaitSample() lets the next
 * wait return at once.
 */
package com.dravalor.moviedroid.vimapp;

public class AwaitSample {
	private static final String TAG = AwaitSample.class.getSimpleName();
	
	public interface OnSampleReadyListener {
		public boolean onSampleReady();
	}

	private Object _frameSyncObject = new Object();
	private boolean _frameAvailable;
	private boolean _waitEnded;

	private OnSampleReadyListener _onSampleReadyListener;

	public void release() {
		unlockWait();
	}

	public void setOnSampleReadyListener(OnSampleReadyListener listener) {
		_onSampleReadyListener = listener;
	}

	public boolean awaitSample() {
		boolean retVal = true;
		synchronized (this) {
			_waitEnded = false;
		}
		synchronized (_frameSyncObject) {
			while (!_frameAvailable) {
				try {
					// A timeout only rechecks the flag; an interrupt returns false.
					_frameSyncObject.wait(100000);
				} catch (InterruptedException ignore) {
					return false;
				}
			}
			_frameAvailable = false;
		}
		if (_onSampleReadyListener != null) {
			retVal = _onSampleReadyListener.onSampleReady();
		}
		synchronized (this) {
			// An endWait() arriving during this call overrides the listener result with false and
			// is then cleared.
			if (_waitEnded) {
				_waitEnded = false;
			} else {
				return retVal;
			}
		}
		return false;
	}

	public void unlockWait() {
		synchronized (_frameSyncObject) {
			_frameAvailable = true;
			_frameSyncObject.notifyAll();
		}
	}

	public void endWait() {
		synchronized (this) {
			_waitEnded = true;
		}
		unlockWait();
	}

}
