/*
 * Consumes samples: pops them from the shared queue, writes buffer-backed ones to the render
 * target, and tells listeners each rendered position or the end of stream. It starts paused and is
 * driven by togglePause. After actually waiting for unpause, it calls begin on the target before
 * the next write. Each popped sample is released after handling, whatever branch it took.
 */
package com.dravalor.android.audio.engine;

import com.dravalor.android.audio.interfaces.IAudioRenderTarget;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.SampleQueue;
import com.dravalor.android.videoengine.interfaces.IPlaybackControl;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

import java.util.ArrayList;

final class AudioOutThread extends Thread {

	private static final String TAG = AudioOutThread.class.getSimpleName();
	private SampleQueue _queue;
	private IAudioRenderTarget _audioRenderTarget;
	private Object _pauseLock;
	private boolean _paused;
	private boolean _end;
	private ArrayList<IPlaybackControl.PlaybackControlListener> _playbackControlListener = new ArrayList<IPlaybackControl.PlaybackControlListener>();
	private Object _startSignal = new Object();

	public AudioOutThread(SampleQueue queue,
			IAudioRenderTarget audioRenderTarget) {
		super(TAG);
		_queue = queue;
		_audioRenderTarget = audioRenderTarget;
		_pauseLock = new Object();
		_paused = true;
		_end = false;
	}

	public void setRenderTarget(IAudioRenderTarget audioRenderTarget) {
		_audioRenderTarget = audioRenderTarget;
	}

	@Override
	public void run() {
		while (!_end) {
			try {
				// Set only when the loop really waited, so begin is not repeated for every sample.
				boolean wasPaused = false;
				synchronized (_pauseLock) {
					while (_paused && !_end) {
						_pauseLock.wait();
						wasPaused = true;
					}
				}
				IMXSample sample = _queue.pop();
				if (sample != null) {
					boolean eos = false;
					synchronized (_playbackControlListener) {
						for (IPlaybackControl.PlaybackControlListener l : _playbackControlListener) {
							eos |= l.isEndOfStream(sample.getPosition());
						}
					}
					// End of stream comes either from a listener checking this sample's position
					// or from the flag set by the producer.
					eos = eos || (sample.getFlags() != null
							&& sample.getFlags().contains(
									IMXSample.Flag.END_OF_STREAM));
					// Samples that are not ISampleBuffer, or that arrive while no target is set,
					// are not written but are still released below.
					if (!eos && sample instanceof ISampleBuffer
							&& _audioRenderTarget != null) {
						if (wasPaused) {
							_audioRenderTarget.begin();
						}
						_audioRenderTarget.renderSample(sample);

						synchronized (_playbackControlListener) {
							for (IPlaybackControl.PlaybackControlListener listener : _playbackControlListener) {
								listener.onRendered(sample.getPosition());
							}
						}
					} else if (eos) {
						synchronized (_playbackControlListener) {
							for (IPlaybackControl.PlaybackControlListener listener : _playbackControlListener) {
								listener.onEndOfStream();
							}
						}
					}
				}
				RefCountHelper.safeRelease(sample);
			} catch (InterruptedException e) {
				_end = true;
			}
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
				_pauseLock.notifyAll();
			} else {
				_paused = true;
			}
		}
	}

	public boolean isPaused() {
		return _paused;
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

	/**
	 * Waits on the start signal for at most 500 ms, returning on timeout or notify. Interruption
	 * is only logged. The clock thread uses this as a bounded pause after unpausing.
	 */
	public void waitForStart() {
		synchronized (_startSignal) {
			try {
				_startSignal.wait(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
