/*
 * Produces audio samples: repeatedly asks the mixer for the mix list at its position, renders it,
 * and pushes the result onto the shared queue. The position then advances by the sample's
 * duration. The thread idles while paused or at end of stream, both checked under its own pause
 * lock. Positions from setPosition are handed over through _newTime, with the renderer object as
 * that handoff's lock. Listeners decide end of stream, and a sample whose end reaches it is
 * flagged END_OF_STREAM for the consumer.
 */
package com.dravalor.android.audio.engine;

import com.dravalor.android.audio.SampleTime;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IDurationSample;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.SampleQueue;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IPlaybackControl;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

final class AudioInThread extends Thread {

	private static final String TAG = AudioInThread.class.getSimpleName();
	private SampleQueue _queue;
	private IMixer _mixer;
	private Object _pauseLock;
	private boolean _paused;
	private boolean _end;
	private IRenderEngine _renderer;
	private Time _time;
	private Time _newTime;
	private ArrayList<IPlaybackControl.PlaybackControlListener> _playbackControlListener = new ArrayList<IPlaybackControl.PlaybackControlListener>();
	private boolean _eos = false;

	public AudioInThread(SampleQueue queue, IMixer mixer, IRenderEngine engine) {
		super(TAG);
		_queue = queue;
		_mixer = mixer;
		_time = new SampleTime(48000, 0);
		_pauseLock = new Object();
		// Starts paused, so nothing is rendered until togglePause is called.
		_paused = true;
		_end = false;
		_renderer = engine;
	}

	@Override
	public void run() {
		while (!_end) {
			try {
				synchronized (_pauseLock) {
					while ((_paused || _eos) && !_end) {
						_pauseLock.wait();
					}
				}
				// A pending seek is applied only here, between samples, never during a render.
				synchronized (_renderer) {
					if (_newTime != null) {
						_time = _newTime;
						_newTime = null;
					}
				}
				// eos check
				boolean eos = false;
				// Any single listener reporting the end is enough. With no listeners, eos stays
				// false and rendering never stops on its own.
				synchronized (_playbackControlListener) {
					for (IPlaybackControl.PlaybackControlListener l : _playbackControlListener) {
						eos |= l.isEndOfStream(_time);
					}
				}
				synchronized (_renderer) {
					// A position set during the check makes its result stale.
					if (_newTime != null) {
						continue;
					}
					// _eos is sticky; only togglePause resuming or setPosition clears it.
					_eos |= eos;
				}
				if (!_eos) {
					renderSample();
				} else {
					Debug.w(TAG, "end of stream reached "
							+ TimeUnit.NANOSECONDS.toMillis(_time.getPosition())
							+ " ms");
				}
			} catch (InterruptedException e) {
				_end = true;
			}
		}
	}

	/**
	 * The finally block frees the mix list and releases this thread's sample reference on every
	 * path, including when render throws.
	 */
	private void renderSample() throws InterruptedException {
		IMixListEntry entry = null;
		IMXSample sample = null;
		try {
			// request the mix list for the current position
			entry = _mixer.getMixList(_time);
			// rendering sample
			sample = _renderer.render(entry);

			if (sample != null) {
				sample.setPosition(_time);
				if (sample instanceof IDurationSample) {
					// The position is advanced before the check, so the flag tests where this
					// sample ends. Example: a 20 ms sample at 0 moves _time to 20 ms, and it is
					// flagged if a listener reports 20 ms as the end.
					_time = _time.add(((IDurationSample) sample).getDuration());
					boolean isLast = false;
					synchronized (_playbackControlListener) {
						for (IPlaybackControl.PlaybackControlListener l : _playbackControlListener) {
							isLast |= l.isEndOfStream(_time);
						}
					}
					if (isLast) {
						sample.setFlags(EnumSet
								.of(IMXSample.Flag.END_OF_STREAM));
					}
				}

				_queue.push(sample);
			} else {
				Debug.e(TAG, "no sample for position " + _time.getPosition());
			}
		} finally {
			_mixer.freeMixList(entry);
			RefCountHelper.safeRelease(sample);
		}
	}

	public void interrupt() {
		super.interrupt();
		_end = true;
	}

	public void togglePause() {
		synchronized (_pauseLock) {
			if (_paused) {
				_paused = false;
				_eos = false;
				_pauseLock.notifyAll();
			} else {
				_paused = true;
			}
		}
	}

	public boolean isPaused() {
		return _paused;
	}

	/**
	 * Wakes the loop only if it was parked at end of stream while unpaused. A paused thread picks
	 * up the new position when it resumes.
	 */
	public void setPosition(Time newPosition) {
		synchronized (_renderer) {
			_newTime = newPosition;
		}
		boolean wasEos = _eos;
		_eos = false;
		synchronized (_pauseLock) {
			if (wasEos && !_paused) {
				_pauseLock.notifyAll();
			}
		}
	}

	public void addPlaybackControlListener(IPlaybackControl.PlaybackControlListener listener) {
		synchronized (_playbackControlListener) {
			_playbackControlListener.add(listener);
		}
	}

	public void removePlaybackControlListener(IPlaybackControl.PlaybackControlListener listener) {
		synchronized (_playbackControlListener) {
			_playbackControlListener.remove(listener);
		}
	}
}
