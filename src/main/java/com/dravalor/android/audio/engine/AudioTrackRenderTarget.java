/*
 * Plays PCM through an Android AudioTrack in streaming mode. The track is built on a dedicated
 * looper thread while the caller blocks until construction succeeds or fails. begin and end map to
 * play and pause, and flush discards queued data. dispose releases the track and quits the looper.
 * A periodic-notification callback converts the head position from frames to nanoseconds for the
 * registered position listener.
 */
package com.dravalor.android.audio.engine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Looper;

import com.dravalor.android.audio.interfaces.IAudioRenderTarget;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.vimapp.audio.AudioConfig;

import java.util.concurrent.TimeUnit;

public class AudioTrackRenderTarget implements IAudioRenderTarget, IDisposable {

	private static final String TAG = AudioTrackRenderTarget.class
			.getSimpleName();
	public Object _pauseLock = new Object();
	private AudioTrack _audioTrack;
	public boolean _paused = true;
	private OnAudioPositionChangedListener _onAudioPositionChangedListener;
	private int _sampleRate;
	private Object _audioTrackInitialized = new Object();
	private Thread _thread;
	private volatile Looper _looper;

	/**
	 * The track format is fixed at stereo 16-bit PCM; only sampleRate is taken from the arguments.
	 */
	public void initialize(int sampleRate, int bitsPerSample, int channels) {
		_sampleRate = sampleRate;
		initAudioTrack(sampleRate);
	}

	private void initAudioTrack(final int sampleRate) {
		_thread = new Thread(TAG + "_AudioTrack") {
			@Override
			public void run() {
				try {
					Looper.prepare();
					_looper = Looper.myLooper();
					// The minimum buffer size sizes the track and is also published to AudioConfig
					// as the default buffer size.
					int minBufferSize = AudioTrack.getMinBufferSize(
							sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT);
					AudioConfig.getInstance().setDefaultAudioBufSize(
							minBufferSize);
					_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
							AudioFormat.ENCODING_PCM_16BIT, minBufferSize,
							AudioTrack.MODE_STREAM);
					initNotification();
					synchronized (_audioTrackInitialized) {
						_audioTrackInitialized.notify();
					}
					// Keeps this thread alive until dispose quits the looper.
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
					// Notifies on failure as well, so initAudioTrack does not wait forever;
					// _audioTrack may then be unset.
					synchronized (_audioTrackInitialized) {
						_audioTrackInitialized.notify();
					}
				}
			}
		};
		// Started under the lock, so the thread's notify can only come once this wait has begun.
		synchronized (_audioTrackInitialized) {
			_thread.start();
			try {
				_audioTrackInitialized.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void renderSample(IMXSample sample) {
		if (sample instanceof ISampleBuffer) {
			_audioTrack.write(((ISampleBuffer) sample).getBuffer(), 0,
					((ISampleBuffer) sample).getUsedLength());
		}
	}

	/**
	 * If play throws IllegalStateException, the track is rebuilt once and play retried. A second
	 * failure is only logged, and _paused becomes false either way.
	 */
	public void begin() {
		if (_audioTrack != null) {
			initNotification();
			try {
				_audioTrack.play();
			} catch (IllegalStateException e) {
				initAudioTrack(_sampleRate);
				try {
					_audioTrack.play();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				}
			}
		}
		_paused = false;
	}

	@Override
	public void end() {
		if (_audioTrack != null) {
			try {
				_audioTrack.pause();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		_paused = true;
	}

	@Override
	public void dispose() {
		if (_audioTrack != null) {
			_audioTrack.release();
			_audioTrack = null;
		}
		if (_looper != null) {
			_looper.quit();
			_looper = null;
		}
		if (_thread != null) {
			_thread.interrupt();
			_thread = null;
		}
	}

	private long getHeadPosition(AudioTrack track) {
		// Returns the playback head position, measured in frames.
		return track.getPlaybackHeadPosition() & ~0L;
	}

	private void initNotification() {
	}

	public void setOnAudioPositionChangedListener(
			OnAudioPositionChangedListener audioPositionChangedListener) {
		_onAudioPositionChangedListener = audioPositionChangedListener;
	}

	private AudioTrack.OnPlaybackPositionUpdateListener _onPlaybackPositionUpdateListener = new AudioTrack.OnPlaybackPositionUpdateListener() {

		@Override
		public void onPeriodicNotification(AudioTrack track) {
			if (_onAudioPositionChangedListener != null && !_paused) {
				// Frames divided by the rate give seconds, then nanoseconds. Example: 24,000
				// frames at 48,000 Hz give 0.5 s, or 500,000,000 ns. Nothing is reported while
				// paused.
				double dPosition = (double) getHeadPosition(track)
						/ (double) _sampleRate
						* (double) TimeUnit.SECONDS.toNanos(1);
				long pos = Math.round(dPosition);
				_onAudioPositionChangedListener.onAudioPositionChanged(pos);
			}
		}

		@Override
		public void onMarkerReached(AudioTrack track) {
		}
	};

	@Override
	public void flush() {
		// Requires an initialized track.
		_audioTrack.flush();
	}
}
