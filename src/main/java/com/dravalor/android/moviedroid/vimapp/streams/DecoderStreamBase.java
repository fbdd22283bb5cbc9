/*
 * Shared base for streams that pull audio or video from a Decoder one sample at a time and block
 * until it arrives. initDecoder or initDecoderAsync builds the Decoder in manual mode for the
 * constructor's data type. They wire its completion, seek and frame callbacks into this class and
 * create the AwaitSample that getNextSampleAndWait blocks on. The callbacks update the shared
 * end-of-stream flag and current decoder time, and onSeekStart wakes waitForSeekStart.
 * closeDecoder resets that state, while the AwaitSample is ended or released separately through
 * endWait, unlockWait and closeWait.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import android.media.MediaCodec;

import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.DecoderMode;
import com.dravalor.android.logging.Debug;
import com.dravalor.moviedroid.vimapp.AwaitSample;

public abstract class DecoderStreamBase {
	protected Decoder _decoder;
	protected String _tag;
	protected String _filename;

	/**
	 * Asks the decoder for the next sample of this stream's type, then blocks in AwaitSample.
	 * Returns false without waiting when no decoder exists.
	 */
	protected final boolean getNextSampleAndWait() {
		if (_decoder != null) {
			_decoder.getNextSample(_type);

			return _awaitSample.awaitSample();
		}

		return false;
	}

	protected final boolean endOfStream() {
		return _eos;
	}

	/**
	 * While at end of stream, returns false unless pos lies before the last decoded frame time; in
	 * that case it clears the flag so reading can resume. With decoder time 9000, pos 5000 clears
	 * it and returns true, while pos 9000 returns false.
	 */
	protected final boolean checkAndClearEndOfStream(long pos) {
		if (endOfStream()) {
			if (pos < _currentDecoderTime) {
				_eos = false;
			} else {
				return false;
			}
		}

		return true;
	}

	protected final boolean initDecoder(String filename) {
		boolean success = true;
		// The pre-init hook runs on every call, even when a decoder already exists.
		onBeforeInitDecoder();

		// An existing decoder is kept as is, and the call reports success without preparing it
		// again.
		if (_decoder == null) {
			_decoder = new Decoder();
			_awaitSample = new AwaitSample();
			_awaitSample.setOnSampleReadyListener(_onSampleReadyListener);
			_decoder.setOnDecoderCompletionListener(_onDecoderCompletionListener);
			_decoder.setOnSeekOperationListener(_onDecoderSeekOperationListener);
			_decoder.setOnVideoFrameReadyListener(_onVideoFrameReadyListener);
			// Any type other than VIDEO opens the source in audio-only mode.
			_decoder.setDataSource(filename, _type == CodecDataType.VIDEO ? DecoderMode.VIDEO_ONLY : DecoderMode.AUDIO_ONLY);
			_decoder.setAutomaticMode(false, false);
			// Subclasses configure the decoder here, after the listeners and data source are set
			// and before prepare.
			onInitDecoder(_decoder);
			success = _decoder.prepare();
		}

		return success;
	}

	protected final boolean initDecoderAsync(String filename, Decoder.OnDecoderPreparedListener listener) {
		boolean success = true;
		onBeforeInitDecoder();

		if (_decoder == null) {
			_decoder = new Decoder();
			_awaitSample = new AwaitSample();
			_awaitSample.setOnSampleReadyListener(_onSampleReadyListener);
			_decoder.setOnDecoderCompletionListener(_onDecoderCompletionListener);
			_decoder.setOnSeekOperationListener(_onDecoderSeekOperationListener);
			_decoder.setOnVideoFrameReadyListener(_onVideoFrameReadyListener);
			_decoder.setOnDecoderPreparedListener(listener);
			_decoder.setDataSource(filename, _type == CodecDataType.VIDEO ? DecoderMode.VIDEO_ONLY : DecoderMode.AUDIO_ONLY);
			_decoder.setAutomaticMode(false, false);
			onInitDecoder(_decoder);
			// Returns whether preparation could be started; its completion is reported through
			// listener.
			success = _decoder.prepareAsync();
		}

		return success;
	}

	protected void onInitDecoder(Decoder decoder) {

	}

	protected void onBeforeInitDecoder() {

	}

	protected boolean onDecoderSampleReady() {
		return true;
	}

	protected final boolean closeDecoder() {
		// Returns false when there is no decoder to close.
		boolean success = false;

		if (_decoder != null) {
			_decoder.close();
            _decoder = null;

			// Resets time and end-of-stream so a decoder created later starts fresh. The
			// AwaitSample is left for closeWait.
			_currentDecoderTime = 0L;
			_eos = false;
			success = true;
		}

		return success;
	}

	protected final void waitForSeekStart() {
		synchronized (_seekNotify) {
			// If onSeekStart has already set the flag, no wait happens. Clearing the flag
			// afterwards makes the next call wait for the next seek. An interrupt is logged and
			// treated as if the seek had started.
			if (!_startSeek) {
				try {
					_seekNotify.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			_startSeek = false;
		}
	}

	protected void finalize() throws Throwable {
		super.finalize();
		Debug.d(_tag, "finalize reader for file " + _filename);
	}

	protected final void endWait() {
        if (_awaitSample != null) {
            _awaitSample.endWait();
        }
	}

	protected final void unlockWait() {
        if (_awaitSample != null) {
            _awaitSample.unlockWait();
        }
	}

	protected final void closeWait() {
        if (_awaitSample != null) {
            _awaitSample.release();
            _awaitSample = null;
        }
	}

	protected final long getCurrentDecoderTime() {
		return _currentDecoderTime;
	}

	protected final void setCurrentDecoderTime(long time) {
		_currentDecoderTime = time;
	}

	/* PRIVATE */
	private CodecDataType _type;
	private long _currentDecoderTime;
	private boolean _eos;
	private Object _seekNotify = new Object();
	private boolean _startSeek = false;
	/**
	 * Created in initDecoder; null before that and after closeWait, and the wait helpers do
	 * nothing while it is null.
	 */
	private AwaitSample _awaitSample;

	public DecoderStreamBase(CodecDataType type) {
		_type = type;
		// The tag is the type's toString followed by "Stream" and is used for log output.
		_tag = new String(type.toString() + "Stream");
	}

	private Decoder.OnDecoderCompletionListener _onDecoderCompletionListener = new Decoder.OnDecoderCompletionListener() {

		@Override
		public void onCompletion(CodecCompletionState state) {
			Debug.v(_tag, "onCompletion " + state.toString());

			// Only the last buffer of this stream's own data type ends the stream. endWait then
			// releases any thread blocked in getNextSampleAndWait.
			if ((state == CodecCompletionState.LAST_VIDEO_BUFFER_PROCESSED && _type == CodecDataType.VIDEO) || (state == CodecCompletionState.LAST_AUDIO_BUFFER_PROCESSED && _type == CodecDataType.AUDIO)) {
				_eos = true;
				endWait();
			}
		}
	};

	private Decoder.OnSeekOperationListener _onDecoderSeekOperationListener = new Decoder.OnSeekOperationListener() {

		@Override
		public void onSeekStart(long seekTime) {
			synchronized (_seekNotify) {
				_startSeek = true;
				_seekNotify.notify();
			}
		}

		@Override
		public void onSeekPrepared(long seekTime) {
		}

		@Override
		public void onSeekEnd(long seekedTime) {
		}

	};

	private AwaitSample.OnSampleReadyListener _onSampleReadyListener = new AwaitSample.OnSampleReadyListener() {

		@Override
		public boolean onSampleReady() {
			// A subclass decides through onDecoderSampleReady what the AwaitSample receives; the
			// base returns true.
			return DecoderStreamBase.this.onDecoderSampleReady();
		}

	};

	private Decoder.OnVideoFrameReadyListener _onVideoFrameReadyListener = new Decoder.OnVideoFrameReadyListener() {

		@Override
		public void onVideoFrameReady(MediaCodec.BufferInfo info) {
			Debug.v(_tag, "onVideoFrameReady " + (info.presentationTimeUs / 1000) + " ms");
			// Stored in microseconds as MediaCodec gives it, so 1,500,000 is logged as 1500 ms.
			// checkAndClearEndOfStream compares against this value.
			_currentDecoderTime = info.presentationTimeUs;
		}
	};
}
