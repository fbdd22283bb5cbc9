/*
 * Drives audio playback by pairing a producer thread, which renders mixer output into a shared
 * sample queue, with a consumer thread that writes those samples to an optional render target. It
 * also acts as a clock generator: a high-priority clock thread, started in the constructor,
 * advances a timestamp by one rounded clock period per tick and wakes callers blocked in
 * waitForClock. The playback threads exist only between resumeActivity and pauseActivity. Listener
 * and render-target changes are therefore stored here and forwarded to the threads when they
 * exist. Playback pause and clock pause are separate flags, both guarded by _pauseLock.
 */
package com.dravalor.android.audio.engine;

import com.dravalor.android.audio.interfaces.IAudioRenderTarget;
import com.dravalor.android.audio.render.AudioRenderEngine;
import com.dravalor.android.renderengine.interfaces.IRenderEngine;
import com.dravalor.android.videoengine.SampleQueue;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.IClockGenerator;
import com.dravalor.android.videoengine.interfaces.IPlaybackControl;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioEngine implements IPlaybackControl, IClockGenerator {

	protected static final String TAG = AudioEngine.class.getSimpleName();
	private SampleQueue _queue;
	private ClockThread _clkThread;
	public Object _pauseLock = new Object();
	private Object _locker = new Object();
	private double _clockTime;
	private long _nextTimeStamp;
	private long _timeStamp;

	private IRenderEngine _renderer;
	private AudioInThread _audioInThread;
	private AudioOutThread _audioOutThread;
	private boolean _paused = true;
	private boolean _clockPaused = true;
	private IAudioRenderTarget _audioRenderTarget;
	private long _lastAudioRendererDiff;
	private long _audioRendererOffset;
	private boolean _firstNotification = true;
	private ArrayList<PlaybackControlListener> _playbackControlListener = new ArrayList<PlaybackControlListener>();
	private IMixer _mixer;

	public AudioEngine(IMixer mixer, int sampleRate, int bitsPerSample,
			int channelCount) {
		_mixer = mixer;
		_renderer = new AudioRenderEngine(sampleRate, bitsPerSample,
				channelCount);
		_queue = new SampleQueue(10);

		// The clock thread runs from construction but stays parked until togglePause clears
		// _clockPaused.
		_clkThread = new ClockThread();
		_clkThread.setPriority(10);
		_clkThread.start();
	}

	/**
	 * Both threads start in their own paused state, so nothing flows until pause() toggles them.
	 * Stored listeners are copied in so that registrations made while no threads existed still
	 * apply.
	 */
	private void start() {
		_audioInThread = new AudioInThread(_queue, _mixer, _renderer);
		if (_audioRenderTarget != null)
			_audioRenderTarget.begin();
		_audioOutThread = new AudioOutThread(_queue, _audioRenderTarget);
		for (PlaybackControlListener l : _playbackControlListener) {
			_audioOutThread.addPlaybackControlListener(l);
			_audioInThread.addPlaybackControlListener(l);
		}
		_audioInThread.start();
		_audioOutThread.start();
	}

	public void setRenderTarget(IAudioRenderTarget audioRenderTarget) {
		_audioRenderTarget = audioRenderTarget;
		if (_audioOutThread != null) {
			_audioOutThread.setRenderTarget(audioRenderTarget);
		}
		if (_audioRenderTarget != null) {
			_audioRenderTarget
					.setOnAudioPositionChangedListener(_onAudioPositionChangedListener);
		}
	}

	@Override
	public void play() {
	}

	/**
	 * Despite its name this is a toggle: each call flips both threads and _paused. Because _paused
	 * starts true, the first call resumes playback. The render target is ended only on the
	 * playing-to-paused transition.
	 */
	@Override
	public void pause() {
		if (_audioInThread != null)
			_audioInThread.togglePause();
		if (_audioOutThread != null)
			_audioOutThread.togglePause();
		if (!_paused && _audioRenderTarget != null)
			_audioRenderTarget.end();
		synchronized (_pauseLock) {
			_paused = !_paused;
			_pauseLock.notifyAll();
		}
		// Resuming re-arms the first-notification flag; pausing clears it.
		_firstNotification = _paused ? false : true;
	}

	public void clearQueue() {
		if (_queue != null) {
			_queue.clear();
		}
	}

	@Override
	public void stop() {
	}

	public boolean engineIsRunning() {
		return !_paused;
	}

	/**
	 * The queue is cleared only when a producer exists, so samples rendered for the old position
	 * are not played. The offset becomes the base for later position comparisons.
	 */
	@Override
	public void seek(Time value) {
		if (_audioInThread != null) {
			clearQueue();
			_audioInThread.setPosition(value);
		}
		if (_audioRenderTarget != null)
			_audioRenderTarget.flush();
		_audioRendererOffset = value.getPosition();
	}

	/**
	 * Converts the target's reported position into clock periods relative to the current
	 * timestamp. Example: offset 0, relative 50,000,000, _timeStamp 30,000,000 and _clockTime
	 * 10,000,000 give diff 2.
	 */
	private IAudioRenderTarget.OnAudioPositionChangedListener _onAudioPositionChangedListener = new IAudioRenderTarget.OnAudioPositionChangedListener() {
		public void onAudioPositionChanged(long relativePosition) {
			long diff = (long) ((_audioRendererOffset + relativePosition - _timeStamp) / _clockTime);
			if (Math.abs(diff) == 1 || diff == _lastAudioRendererDiff) {
			} else {
			}
			_lastAudioRendererDiff = diff;
			if (_firstNotification) {
				_firstNotification = false;
			}
		}
	};

	@Override
	public void addPlayPositionListener(PlaybackControlListener listener) {
		_playbackControlListener.add(listener);
		if (_audioOutThread != null) {
			_audioOutThread.addPlaybackControlListener(listener);
		}
		if (_audioInThread != null) {
			_audioInThread.addPlaybackControlListener(listener);
		}
	}

	@Override
	public void removePlayPositionListener(PlaybackControlListener listener) {
		_playbackControlListener.remove(listener);
		if (_audioOutThread != null) {
			_audioOutThread.removePlaybackControlListener(listener);
		}
		if (_audioInThread != null) {
			_audioInThread.removePlaybackControlListener(listener);
		}
	}

	public void resumeActivity() {
		start();
	}

	/**
	 * Interrupting also sets each thread's _end flag, so its run loop exits even if it is not
	 * waiting. The threads are then dropped and recreated by the next start().
	 */
	public void pauseActivity() {
		if (_audioInThread != null) {
			_audioInThread.interrupt();
			_audioInThread = null;
		}
		if (_audioOutThread != null) {
			_audioOutThread.interrupt();
			_audioOutThread = null;
		}
		if (_audioRenderTarget != null) {
			_audioRenderTarget.end();
		}
	}

	@Override
	public void togglePause() {
		synchronized (_pauseLock) {
			if (_clockPaused) {
				_clockPaused = !_clockPaused;
				_pauseLock.notifyAll();
			} else {
				_clockPaused = true;
			}
		}
	}

	@Override
	public long waitForClock() {
		synchronized (_locker) {
			try {
				_locker.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return -1;
			}
			return _timeStamp;
		}
	}

	/**
	 * Snaps the timestamp down to a multiple of the rounded clock period. Example: _clockTime
	 * 33,366,666.7 rounds to 33,366,667, so 100,000,000 becomes 2 × 33,366,667 = 66,733,334. The
	 * clock time must round to a nonzero value first, or the long division throws
	 * ArithmeticException.
	 */
	@Override
	public long setTimestamp(long timestamp) {
		long roundedClockTime = Math.round(_clockTime);
		synchronized (_locker) {
			_nextTimeStamp = (timestamp / roundedClockTime) * roundedClockTime;
			_timeStamp = _nextTimeStamp;
		}

		if (_audioInThread != null) {
			_audioInThread.setPosition(new Time(timestamp));
		}
		if (_audioRenderTarget != null) {
			_audioRenderTarget.flush();
		}
		// The renderer offset keeps the unrounded timestamp.
		_audioRendererOffset = timestamp;
		return _timeStamp;
	}

	@Override
	public void setClockTime(double clkTime) {
		_clockTime = clkTime;
	}

	@Override
	public double getClockTime() {
		return _clockTime;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isRunning() {
		return !_clockPaused;
	}

	@Override
	public long getTimestamp() {
		return _timeStamp;
	}

	@Override
	public void releaseWait() {
		synchronized (_locker) {
			_locker.notifyAll();
		}

	}

	/**
	 * Deadlines are absolute: each loop adds one period to time rather than sleeping a fixed
	 * amount, so oversleeping in one tick does not shift later ticks. A tick raises _nextTimeStamp
	 * and wakes waiters, sleeps to the deadline, then publishes _timeStamp.
	 */
	private class ClockThread extends Thread {
		private boolean _end;

		public ClockThread() {
			super(AudioEngine.class.getSimpleName() + "_"
					+ ClockThread.class.getSimpleName());
		}

		@Override
		public void run() {
			try {
				synchronized (_pauseLock) {
					while (_clockPaused && !_end) {
						_pauseLock.wait();
						// After unpausing, the thread waits up to 500 ms for the consumer's start
						// signal.
						_audioOutThread.waitForStart();
					}
				}
				long time = System.nanoTime()
						+ Math.round(_clockTime);
				while (!_end) {
					synchronized (_pauseLock) {
						while (_clockPaused && !_end) {
							_pauseLock.wait();
							_audioOutThread.waitForStart();
							// The deadline is reset after a pause so the loop does not race
							// through the periods missed while parked.
							time = System.nanoTime()
									+ Math.round(_clockTime);
						}
					}
					synchronized (_locker) {
						_nextTimeStamp += Math.round(_clockTime);
						_locker.notifyAll();
					}
					long timeToWait = time
							- System.nanoTime();
					// When already past the deadline, the thread does not sleep, letting it catch
					// up.
					if (timeToWait > 0) {
						TimeUnit.NANOSECONDS.sleep(timeToWait);
					}
					// Without a sleep no InterruptedException is thrown, so the interrupt flag is
					// checked explicitly.
					if (isInterrupted()) {
						_end = true;
					}
					time += Math.round(_clockTime);
					synchronized (_locker) {
						_timeStamp = _nextTimeStamp;
					}
				}
			} catch (InterruptedException e) {
				_end = true;
			}
		}

		@Override
		public void interrupt() {
			super.interrupt();
			_end = true;
		}
	}
}
