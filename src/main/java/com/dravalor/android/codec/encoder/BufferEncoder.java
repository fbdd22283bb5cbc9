/*
 * Encodes raw audio and video buffers with MediaCodec encoders and muxes the result into an MPEG-4
 * file. The caller sets the target and one format per media type, then calls prepare() and
 * start(), then feeds buffers through fillInputBuffer from its own thread. start() launches two
 * threads that share _provider and _muxerLock: the drain thread pulls encoded output and registers
 * tracks, and the muxer thread waits until every track exists and then writes samples. close()
 * queues end of stream on each codec, and the muxer thread releases everything once its sample
 * loop ends.
 */
package com.dravalor.android.codec.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.enums.EncoderState;
import com.dravalor.android.codec.helper.ByteBufferProvider;
import com.dravalor.android.codec.helper.CodecState;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.codec.helper.Sample;
import com.dravalor.android.logging.Debug;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Encodes audio and video through MediaCodec encoders into an MP4 file at the data target. Input
 * comes as buffers through fillInputBuffer. A drain thread copies the encoded output into a
 * ByteBufferProvider, and a muxer thread writes it once every track's format is known. close()
 * signals the end of the streams; EVERYTHING_SHUT_DOWN follows when the muxer has stopped.
 */
public class BufferEncoder {

	public interface OnEncoderCompletionListener {
		void onCompletion(CodecCompletionState state);
	}

	public interface OnEncoderErrorListener {
		void onEncoderError(CodecError error, String reason);
	}

	public interface OnEncoderBufferReleasedListener {
		void onBufferReleased(CodecDataType type, MediaCodec.BufferInfo info);
	}

	private static final String TAG = BufferEncoder.class.getSimpleName();
	/**
	 * Used for both input and output dequeues, so one drain pass waits at most 10 ms per codec
	 * that has nothing ready.
	 */
	private static final long DEQUEUE_TIMEOUT_US = 10000;
	/**
	 * A codec that got its end of stream but delivers no end-of-stream buffer within this time
	 * counts as ended.
	 */
	private static final long EOS_TIMEOUT_MS = 2000;

	private OnEncoderCompletionListener _onCompletionListener;
	private OnEncoderErrorListener _onErrorListener;
	private OnEncoderBufferReleasedListener _onBufferReleasedListener;

	/**
	 * Volatile because the caller's thread, the drain thread and the muxer thread all read it and
	 * release() writes it.
	 */
	private volatile EncoderState _state = EncoderState.UNINITIALIZED;
	private String _dataTarget;
	private CodecState _audioState;
	private CodecState _videoState;
	private MediaMuxer _muxer;
	/**
	 * Written by the drain thread and read by the muxer thread; created in prepare_prestart, so
	 * start() must follow prepare().
	 */
	private ByteBufferProvider _provider;
	/**
	 * Guards the muxer's track setup and the two flags below; the muxer thread waits on it until
	 * one of them turns true.
	 */
	private final Object _muxerLock = new Object();
	private boolean _muxerStarted;
	private boolean _drainFinished;

	public void setOnEncoderCompletionListener(OnEncoderCompletionListener listener) {
		_onCompletionListener = listener;
	}

	public void setOnEncoderErrorListener(OnEncoderErrorListener listener) {
		_onErrorListener = listener;
	}

	public void setOnEncoderBufferReleasedListener(OnEncoderBufferReleasedListener listener) {
		_onBufferReleasedListener = listener;
	}

	public void setDataTarget(String path) {
		_dataTarget = path;
	}

	/**
	 * Creates the encoder for the format's MIME type; audio/ and video/ types each take one.
	 */
	public boolean setMediaFormat(MXMediaFormat format) {
		String mime = format.getMimeType();
		// For example "audio/mp4a-latm" gives AUDIO, "video/avc" gives VIDEO, and null or any
		// other prefix gives NONE.
		CodecDataType type = mime == null ? CodecDataType.NONE : mime.startsWith("audio/") ? CodecDataType.AUDIO : mime.startsWith("video/") ? CodecDataType.VIDEO : CodecDataType.NONE;
		if (type == CodecDataType.NONE) {
			error(CodecError.INVALID_PARAMETER, "No audio or video MIME type: " + mime);
			return false;
		}
		CodecState state = new CodecState();
		try {
			state.setMediaCodec(MediaCodec.createEncoderByType(mime), type);
		} catch (Exception e) {
			error(CodecError.MEDIA_CODEC_CREATION_FAILED, "Failed to create encoder for " + mime + ": " + e);
			return false;
		}
		state.setInputFormat(format);
		if (type == CodecDataType.AUDIO) {
			_audioState = state;
		} else {
			_videoState = state;
		}
		// Set after either format, so a single audio or video format is enough to prepare an
		// encoder with one track.
		_state = EncoderState.INITIALIZED;
		return true;
	}

	public CodecState getCodecState(CodecDataType type) {
		return type == CodecDataType.AUDIO ? _audioState : type == CodecDataType.VIDEO ? _videoState : null;
	}

	public boolean prepare() {
		// Codecs are configured before the muxer is created; if configuration fails, no file is
		// opened and the state stays PREPARING.
		return prepare_configure() && prepare_prestart();
	}

	protected boolean prepare_configure() {
		_state = EncoderState.PREPARING;
		for (CodecState state : getCodecStates()) {
			try {
				state.getMediaCodec().configure(state.getInputFormat().getMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			} catch (Exception e) {
				error(CodecError.MEDIA_CODEC_CONFIGURATION_FAILED, "Failed to configure " + state.getCodecDataType() + " encoder: " + e);
				return false;
			}
		}
		_state = EncoderState.ENCODERS_PREPARED;
		return true;
	}

	protected boolean prepare_prestart() {
		try {
			_muxer = new MediaMuxer(_dataTarget, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (Exception e) {
			error(CodecError.INVALID_PARAMETER, "Failed to create muxer for " + _dataTarget + ": " + e);
			return false;
		}
		_provider = new ByteBufferProvider();
		_state = EncoderState.FULLY_PREPARED;
		return true;
	}

	public boolean isPrepared() {
		return _state == EncoderState.FULLY_PREPARED || _state == EncoderState.RUNNING;
	}

	public void start() {
		if (_state != EncoderState.FULLY_PREPARED) {
			error(CodecError.WRONG_STATE, "start() in state " + _state);
			return;
		}
		// Only FULLY_PREPARED reaches this point, so _muxer and _provider exist before the threads
		// below use them.
		for (CodecState state : getCodecStates()) {
			try {
				state.getMediaCodec().start();
			} catch (Exception e) {
				error(CodecError.MEDIA_CODEC_START_FAILED, "Failed to start " + state.getCodecDataType() + " encoder: " + e);
				return;
			}
		}
		_state = EncoderState.RUNNING;
		// The threads start only after every codec has started, since the drain thread begins
		// dequeuing at once.
		new Thread(_drainRunner, TAG + " drain").start();
		new Thread(_muxerRunner, TAG + " muxer").start();
	}

	/**
	 * Queues data from data.position() + info.offset, at most info.size bytes, into one input
	 * buffer. Returns the bytes taken (0 while no input buffer is free), or -1 when the encoder
	 * does not run or fails. A null data with the end-of-stream flag queues the end of stream.
	 */
	public int fillInputBuffer(ByteBuffer data, MediaCodec.BufferInfo info, CodecDataType type) {
		CodecState state = getCodecState(type);
		// Input after this codec's end of stream is refused, as is input once close() has moved
		// the state to CLOSING.
		if (state == null || _state != EncoderState.RUNNING || state.isEosSet()) {
			return -1;
		}
		try {
			MediaCodec codec = state.getMediaCodec();
			int index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
			if (index < 0) {
				return 0;
			}
			// The input buffer array is fetched once, on the first free buffer, and reused by
			// index afterwards.
			if (state.getInputBuffer() == null) {
				state.setInputBuffer(codec.getInputBuffers());
			}
			ByteBuffer input = state.getInputBuffer(index);
			input.clear();
			int size = 0;
			if (data != null) {
				// The duplicate has its own position and limit, so the caller's buffer position
				// stays as it was.
				ByteBuffer source = data.duplicate();
				source.position(data.position() + info.offset);
				// For example, offset 4, size 5000, 6000 bytes from position 0 and an input
				// capacity of 4096 give source position 4 and size min(5000, 5996, 4096) = 4096.
				size = Math.min(Math.min(info.size, source.remaining()), input.capacity());
				source.limit(source.position() + size);
				input.put(source);
			}
			// The end-of-stream flag goes out only with the last byte: in the 4096-of-5000 case it
			// is cleared, and the caller must queue the remaining 904 bytes with the flag again.
			int flags = (data == null || size == info.size) ? info.flags : info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM;
			codec.queueInputBuffer(index, 0, size, info.presentationTimeUs, flags);
			state.setLastSampleTime(info.presentationTimeUs);
			if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
				// Marks the time so the drain thread can give up on this codec after
				// EOS_TIMEOUT_MS.
				state.setEosSet(true, System.currentTimeMillis());
			}
			return size;
		} catch (Exception e) {
			error(CodecError.MEDIA_CODEC_QUEUE_INPUTBUFFER_FAILED, type + ": " + e);
			return -1;
		}
	}

	public void signalEndOfInputStream(CodecDataType type) {
		CodecState state = getCodecState(type);
		if (state != null && !state.isEosSet()) {
			signalEndOfInputStream(state);
		}
	}

	/**
	 * Queues an empty end-of-stream buffer.
	 */
	public void signalEndOfInputStream(CodecState state) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		// Uses the last queued time so the end marker does not go back in time; it is never below
		// 0.
		info.set(0, 0, Math.max(0, state.getLastSampleTime()), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
		// Spins while no input buffer is free (result 0); a result of -1, a state change or an end
		// of stream already queued ends the loop.
		while (_state == EncoderState.RUNNING && fillInputBuffer(null, info, state.getCodecDataType()) == 0 && !state.isEosSet()) {
			// no input buffer free yet
		}
		// Set even when the loop gave up, so no more input is accepted and the drain thread's
		// timeout can end this codec.
		state.setEosSet(true, System.currentTimeMillis());
	}

	/**
	 * Ends every stream that is not ended yet. A running encoder shuts down on its own threads
	 * and reports EVERYTHING_SHUT_DOWN there; any other one is released at once.
	 */
	public void close() {
		// The signals go through fillInputBuffer, which only works while RUNNING, so CLOSING is
		// set afterwards; a second close() then does nothing.
		if (_state == EncoderState.RUNNING) {
			for (CodecState state : getCodecStates()) {
				if (!state.isEosSet()) {
					signalEndOfInputStream(state);
				}
			}
			_state = EncoderState.CLOSING;
		} else if (_state != EncoderState.CLOSING && _state != EncoderState.UNINITIALIZED) {
			// Not running means no threads exist yet, so codecs and muxer are released on the
			// caller's thread.
			release();
		}
	}

	private ArrayList<CodecState> getCodecStates() {
		// A new list every call, audio first; the drain thread removes entries from its own copy
		// without touching the fields.
		ArrayList<CodecState> states = new ArrayList<CodecState>(2);
		if (_audioState != null) {
			states.add(_audioState);
		}
		if (_videoState != null) {
			states.add(_videoState);
		}
		return states;
	}

	private void error(CodecError error, String reason) {
		Debug.e(TAG, error + ": " + reason);
		if (_onErrorListener != null) {
			_onErrorListener.onEncoderError(error, reason);
		}
	}

	private void complete(CodecCompletionState state) {
		if (_onCompletionListener != null) {
			_onCompletionListener.onCompletion(state);
		}
	}

	private void release() {
		for (CodecState state : getCodecStates()) {
			try {
				// stop() may throw on a codec that never started; the error is logged and release
				// still runs.
				state.getMediaCodec().stop();
			} catch (Exception e) {
				Debug.w(TAG, e);
			}
			state.getMediaCodec().release();
		}
		_audioState = null;
		_videoState = null;
		if (_muxer != null) {
			try {
				// The muxer is stopped only after start() succeeded; a muxer that never started is
				// only released.
				if (_muxerStarted) {
					_muxer.stop();
				}
			} catch (Exception e) {
				Debug.w(TAG, e);
			}
			_muxer.release();
			_muxer = null;
		}
		// Reported last, after codecs and muxer are released; when the encoder was running this
		// happens on the muxer thread.
		_state = EncoderState.UNINITIALIZED;
		complete(CodecCompletionState.EVERYTHING_SHUT_DOWN);
	}

	/**
	 * Adds the track to the muxer and the provider, and starts the muxer once every codec has one.
	 */
	private void addTrack(CodecState state, MediaFormat format) {
		// Held while tracks are added so the muxer thread sees _muxerStarted only after every
		// addTrack has finished.
		synchronized (_muxerLock) {
			state.setOutputFormat(new MXMediaFormat(format, state.getCodecDataType() + "OutputFormat"));
			state.setTrackIndex(_muxer.addTrack(format));
			MXMediaFormat input = state.getInputFormat();
			// Video uses the frame rate; audio divides the sample rate by 1024, so 48000 Hz gives
			// 46.875 and is passed on as 46.
			float rate = state.isVideo() ? input.getFrameRate() : input.getSampleRate() / 1024f;
			if (input.getBitRate() > 0 && rate >= 1) {
				_provider.addTrack(input.getBitRate(), (int) rate, state.getTrackIndex());
			} else {
				_provider.addTrack(65536, state.getTrackIndex());
			}
			// The muxer starts only once every codec holds a non-negative track index; until then
			// this returns without starting it.
			for (CodecState s : getCodecStates()) {
				if (s.getTrackIndex() < 0) {
					return;
				}
			}
			_muxer.start();
			_muxerStarted = true;
			_muxerLock.notifyAll();
		}
	}

	private final Runnable _drainRunner = new Runnable() {
		@Override
		public void run() {
			// Codecs leave this list as their streams end; the loop runs until none are left.
			ArrayList<CodecState> running = getCodecStates();
			try {
				while (!running.isEmpty()) {
					// Walks backwards so remove(i) does not shift the entries still to be visited.
					for (int i = running.size() - 1; i >= 0; --i) {
						if (drain(running.get(i))) {
							CodecState state = running.remove(i);
							state.setEosReached(true);
							// A codec that ended without ever reporting a format has no track, so
							// the provider gets no end marker for it.
							if (state.getTrackIndex() >= 0) {
								_provider.setEndOfSample();
							}
							complete(state.isAudio() ? CodecCompletionState.LAST_AUDIO_BUFFER_PROCESSED : CodecCompletionState.LAST_VIDEO_BUFFER_PROCESSED);
						}
					}
				}
			} catch (Exception e) {
				error(CodecError.MEDIA_CODEC_DEQUEUE_OUTPUTBUFFER_FAILED, e.toString());
				// After a failure, every codec still listed gets its end marker, as in the normal
				// path.
				for (CodecState state : running) {
					if (state.getTrackIndex() >= 0) {
						_provider.setEndOfSample();
					}
				}
			}
			// Wakes the muxer thread even when no track was ever added, so it does not wait
			// forever.
			synchronized (_muxerLock) {
				_drainFinished = true;
				_muxerLock.notifyAll();
			}
		}

		/**
		 * Takes one output of the codec; true once its stream has ended.
		 */
		private boolean drain(CodecState state) {
			MediaCodec codec = state.getMediaCodec();
			MediaCodec.BufferInfo info = state.getBufferInfo();
			// Each pass returns one event: a format change, a buffer change, an output buffer, or
			// nothing within the timeout.
			int index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				addTrack(state, codec.getOutputFormat());
			} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				state.setOutputBuffer(codec.getOutputBuffers());
			} else if (index >= 0) {
				// The output buffer array is fetched lazily and refreshed on
				// INFO_OUTPUT_BUFFERS_CHANGED.
				if (state.getOutputBuffer() == null) {
					state.setOutputBuffer(codec.getOutputBuffers());
				}
				// codec config data reaches the muxer through the output format
				if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && state.getTrackIndex() >= 0) {
					// Empty buffers, codec config and output that arrives before the track exists
					// are dropped; the data is handed over before the buffer goes back to the
					// codec below.
					_provider.provideByteBuffer(state.getOutputBuffer(index), info, state.getTrackIndex());
				}
				codec.releaseOutputBuffer(index, false);
				if (_onBufferReleasedListener != null) {
					_onBufferReleasedListener.onBufferReleased(state.getCodecDataType(), info);
				}
				// Only a buffer with the end-of-stream flag ends the stream; other buffers keep
				// the codec in the loop.
				return (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
			} else if (state.isEosSet() && System.currentTimeMillis() - state.getEosSetTime() > EOS_TIMEOUT_MS) {
				// Reached only when no buffer came within the dequeue timeout and end of stream
				// was queued more than 2000 ms ago.
				Debug.w(TAG, state.getCodecDataType() + " encoder gave no end of stream, stopping it");
				return true;
			}
			return false;
		}
	};

	private final Runnable _muxerRunner = new Runnable() {
		@Override
		public void run() {
			boolean started;
			synchronized (_muxerLock) {
				// Waits for either the muxer start or the drain thread's end; an interrupt stops
				// the wait early.
				while (!_muxerStarted && !_drainFinished) {
					try {
						_muxerLock.wait();
					} catch (InterruptedException e) {
						break;
					}
				}
				// Read under the lock, so the write loop below only runs after _muxer.start() has
				// returned.
				started = _muxerStarted;
			}
			if (started) {
				Sample sample;
				try {
					// Each sample is released only after it is written, and the loop ends when the
					// provider has no more samples.
					while ((sample = _provider.getNextSample()) != null) {
						_muxer.writeSampleData(sample.getTrackIndex(), sample.getByteBuffer(), sample.getBufferInfo());
						_provider.releaseCurrentSample();
					}
				} catch (Exception e) {
					error(CodecError.INVALID_PARAMETER, "Failed to write sample to muxer: " + e);
				}
			} else {
				error(CodecError.NO_OUTPUT_BUFFER_FORMAT_AVAILABLE, "Encoders ended before their output formats were known");
			}
			// Sent on every path, even after a failed write or when the muxer never started,
			// before release() reports EVERYTHING_SHUT_DOWN.
			complete(CodecCompletionState.LAST_BUFFERS_PROCESSED);
			release();
		}
	};
}
