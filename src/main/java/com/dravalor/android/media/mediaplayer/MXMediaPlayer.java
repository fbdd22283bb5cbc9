package com.dravalor.android.media.mediaplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.os.AsyncTask;
import android.view.SurfaceHolder;

import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.enums.DecoderMode;
import com.dravalor.android.codec.enums.DecoderState;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;

import java.nio.ByteBuffer;

/**
 * Wraps a Decoder and plays its PCM audio through an AudioTrack fed by a background task. Video is
 * rendered by the decoder to the display surface.
 */
public class MXMediaPlayer {
	private static final String TAG = MXMediaPlayer.class.getSimpleName();
	
	/* Interfaces to help communicate with the media player */
	public interface OnPreparedListener{
		public void onPepared();
	}
	
	public interface OnStateChangedListener{
		public void onPlaybackStateChanged(boolean isPlaying);
	}
	
	public interface OnCompletionListener{
		public void onCompletion();
		public void onEndReached();
	}
	
	public interface OnSeekCompleteListener{
		public void onSeekComplete(long currentPosition);
	}
	
	public interface OnErrorListener{
		public boolean onError(CodecError error, String errorMessage);
	}
	
	/* Integers that hold the video size */
	private int _videoWidth, _videoHeight;
	/**
	 * Set when the decoder reports its last buffers processed. start() then restarts from 0
	 * instead of resuming.
	 */
	private boolean _isWaiting = false;
	private SurfaceHolder _surfaceHolder = null;
	private Decoder _decoder = null;
	private AudioTrack _audioTrack = null;
	private AsyncTask<String, String, String> _audioTask = null;
	private ByteBuffer _audioByteBuffer = null;
	private byte[] _audioBuffer = null;
	private OnPreparedListener _onPreparedListener = null;
	private OnStateChangedListener _onStartPlayingListener = null;
	private OnCompletionListener _onCompletionListener = null;
	private OnSeekCompleteListener _onSeekCompleteListener = null;
	private OnErrorListener _onErrorListener = null;
	
	private String _path;
	
	private Decoder.OnDecoderStateChangedListener _onDecoderStateChangedListener = new Decoder.OnDecoderStateChangedListener() {
		
		@Override
		public void onStateChanged(DecoderState state) {
			switch (state) {
				case RUNNING:
					if (_onStartPlayingListener != null)
						_onStartPlayingListener.onPlaybackStateChanged(true);
					break;
				case PAUSED:
					if (_audioTrack != null)
						_audioTrack.pause();
					if (_onStartPlayingListener != null)
						_onStartPlayingListener.onPlaybackStateChanged(false);
					break;
				case SEEKING:
					if (_audioTrack != null){
						// Pausing and flushing drops audio queued before the seek, so it is not
						// heard at the new position.
						_audioTrack.pause();
						_audioTrack.flush();
					}
					break;
				case UNINITIALIZED:
					// Releases the track and wakes the audio task, so its loop finds the track
					// null and ends.
					killAudioTrack();
					break;
				case PREPARED:
					if (_onPreparedListener != null)
						_onPreparedListener.onPepared();
					
				default:
					break;
			}
		}
	};
	
	Decoder.OnSeekOperationListener _onSeekOperationListener = new Decoder.OnSeekOperationListener() {
		
		@Override
		public void onSeekStart(long seekFrom) {
			
		}
		
		@Override
		public void onSeekPrepared(long seekTo) {
			
		}
		
		@Override
		public void onSeekEnd(long seekedTo) {
			if (_onSeekCompleteListener != null)
				_onSeekCompleteListener.onSeekComplete(seekedTo);
		}
	};
	
	Decoder.OnVideoFrameReadyListener _onVideoFrameReadyListener = new Decoder.OnVideoFrameReadyListener() {
		
		@Override
		public void onVideoFrameReady(MediaCodec.BufferInfo bufferInfo) {
			// With video, audio is started or resumed on a rendered frame, but not while the
			// decoder is pausing or paused.
			if (_audioTrack != null && (_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED || _audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
					&& !_decoder.getDecoderState().equals(DecoderState.PAUSING)
					&& !_decoder.getDecoderState().equals(DecoderState.PAUSED)) {
				_audioTrack.play();
			}
		}
	};
	
	Decoder.OnAudioSampleReadyListener _onAudioSampleReadyListener = new Decoder.OnAudioSampleReadyListener() {
		
		@Override
		public void onAudioSampleReady(MediaCodec.BufferInfo bufferInfo) {
			if (_audioTrack != null && bufferInfo.size > 0) {
				// Without video there is no frame callback, so the audio sample itself starts
				// playback.
				if ((_audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED || _audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED )
						&& !_decoder.hasVideo()){
					_audioTrack.play();
				}
				// The byte array is reused across samples and reallocated whenever the sample size changes.
				if (_audioBuffer == null || _audioBuffer.length != bufferInfo.size) {
					_audioBuffer = new byte[bufferInfo.size];
				}

				// Copies decoded PCM out of the codec output buffer, then clears that buffer for
				// reuse. This relies on onOutputBufferChanged having set _audioByteBuffer first.
				_audioByteBuffer.get(_audioBuffer);
				_audioByteBuffer.clear();
				// wake the audio task waiting for the next sample
				synchronized (_audioTrack) {
					_audioTrack.notify();
				}
			}
		}
	};
	
	Decoder.OnOutputFormatChangedListener _onOutputFormatChangedListener = new Decoder.OnOutputFormatChangedListener() {
		
		@Override
		public void onOutputFormatChanged(CodecDataType codecDataType,
				MXMediaFormat outputFormat) {
			if (codecDataType.equals(CodecDataType.AUDIO)) {
				// Any channel count other than 1 is played as stereo.
				int channelConfiguration = (outputFormat.getChannelCount() == 1) ? AudioFormat.CHANNEL_OUT_MONO
						: AudioFormat.CHANNEL_OUT_STEREO;
				_audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						outputFormat.getSampleRate(), channelConfiguration,
						AudioFormat.ENCODING_PCM_16BIT, AudioTrack
								.getMinBufferSize(outputFormat.getSampleRate(),
										channelConfiguration, AudioFormat.ENCODING_PCM_16BIT),
						AudioTrack.MODE_STREAM);

				// Audio pump: requests one sample, waits on the track's monitor until a sample
				// callback or killAudioTrack notifies, then writes the buffer. It ends once the
				// track or the decoder is null.
				_audioTask = new AsyncTask<String, String, String>() {
					@Override
					protected String doInBackground(String... arg0) {
						while (_audioTrack != null && _decoder != null) {
							// The request is made under the lock. A sample callback on another
							// thread therefore blocks until wait() releases the monitor, so its
							// notify cannot come before the wait.
							synchronized (_audioTrack) {
								try {
									_decoder.getNextSample(CodecDataType.AUDIO);
									_audioTrack.wait();
								} catch (InterruptedException e) {
									Debug.e(TAG, e);
								}
							}
							// Re-checked because killAudioTrack may have nulled the track during
							// the wait.
							if (_audioTrack != null)
								_audioTrack.write(_audioBuffer, 0,
										_audioBuffer.length);
						}
						return null;
					}
				};
				// Runs on the thread pool so this long-lived loop does not hold up AsyncTask's
				// default serial executor.
				_audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}
		
		@Override
		public void onOutputBufferChanged(CodecDataType codecDataType,
				ByteBuffer outputBuffer) {
			// Only the audio output buffer is kept. onAudioSampleReady reads from it.
			if (codecDataType.equals(CodecDataType.AUDIO))
				_audioByteBuffer = outputBuffer;
			
		}
	};
	
	Decoder.OnDecoderCompletionListener _onDecoderCompletionListener = new Decoder.OnDecoderCompletionListener() {
		
		@Override
		public void onCompletion(CodecCompletionState completionState) {
			if (completionState.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN)){
				if (_onCompletionListener != null){
					_onCompletionListener.onCompletion();
				}
			}
			else if (completionState.equals(CodecCompletionState.LAST_BUFFERS_PROCESSED)){
				// Makes the next start() replay from the beginning.
				_isWaiting = true;
				if (_onCompletionListener != null){
					_onCompletionListener.onEndReached();
				}
			}
		}
	};
	
	Decoder.OnDecoderErrorListener _onDecoderErrorListener = new Decoder.OnDecoderErrorListener() {
		
		@Override
		public void onDecoderError(CodecError codecError, String message) {
			if (_onErrorListener != null)
				_onErrorListener.onError(codecError, message);
		}
	};
	/**
	 * Add an OnPreparedListener
	 * @param onPreparedListener - to add
	 */
	public void setOnPreparedListener(OnPreparedListener onPreparedListener){
		_onPreparedListener = onPreparedListener;
	}
	
	/**
	 * Add an OnCompletionListener
	 * @param onCompletionListener - to add
	 */
	public void setOnCompletionListener(OnCompletionListener onCompletionListener){
		_onCompletionListener = onCompletionListener;
	}
	
	/**
	 * Add an OnStateListener
	 * @param onStateChangedListener - to add
	 */
	public void setOnStartPlayingListener(OnStateChangedListener onStateChangedListener){
		_onStartPlayingListener = onStateChangedListener;
	}
	
	/**
	 * Add an OnSeekCompletedListener
	 * @param onSeekCompleteListener - to add
	 */
	public void setOnSeekCompletedListener(OnSeekCompleteListener onSeekCompleteListener){
		_onSeekCompleteListener = onSeekCompleteListener;
	}
	
	/**
	 * Add an OnErrorListener
	 * @param onErrorListener - to add
	 */
	public void setOnErrorListener(OnErrorListener onErrorListener){
		_onErrorListener = onErrorListener;
	}
	
	/**
	 * Set the path of the video to be decoded
	 * @param path
	 */
	public void setDataSource(String path) {
		this._path = path;
	}
	
	/**
	 * Set SurfaceHolder to output video
	 * @param surfaceHolder - To be associated with the media player
	 */
	public void setDisplay(SurfaceHolder surfaceHolder) {
		_surfaceHolder = surfaceHolder;
	}
	
	/**
	 * Prepare the player to start playing a video
	 * @param hasVideo - Whether video should be decoded
	 * @param hasAudio - Whether audio should be decoded
	 * @return true if okay, false otherwise
	 */
	public boolean prepare(boolean hasVideo, boolean hasAudio) {
		// Any earlier decoder is closed first, so only one decoder drives these callbacks.
		if (_decoder != null) {
			_decoder.close();
			_decoder = null;
		}
		boolean prepared = false;
		_decoder = new Decoder();
		_decoder.setOnAudioSampleReadyListener(_onAudioSampleReadyListener);
		_decoder.setOnVideoFrameReadyListener(_onVideoFrameReadyListener);
		_decoder.setOnOutputFormatChangedListener(_onOutputFormatChangedListener);
		_decoder.setOnDecoderStateChangedListener(_onDecoderStateChangedListener);
		_decoder.setOnDecoderCompletionListener(_onDecoderCompletionListener);
		_decoder.setOnDecoderErrorListener(_onDecoderErrorListener);
		// Both flags give ALL and video alone gives VIDEO_ONLY. Anything else, including both
		// false, gives AUDIO_ONLY.
		if (_decoder.setDataSource(_path, (hasVideo && hasAudio) ? DecoderMode.ALL : (hasVideo ? DecoderMode.VIDEO_ONLY : DecoderMode.AUDIO_ONLY))) {
			// setDisplay must have been called with a holder first.
			_decoder.setSurface(_surfaceHolder.getSurface());
			_decoder.setAutomaticMode(true, false);
			prepared = _decoder.prepare();
			// Without a video format, the previous width and height are kept.
			if (_decoder.getCodecInputFormat(CodecDataType.VIDEO) != null){
				_videoWidth = _decoder.getCodecInputFormat(CodecDataType.VIDEO).getWidth();
				_videoHeight = _decoder.getCodecInputFormat(CodecDataType.VIDEO).getHeight();
			}
		}
		return prepared;
	}
	
	/**
	 * Start playing the media
	 */
	public void start() {
		if (_isWaiting){
			// After the end was reached, this is a precise seek to 0 that plays afterwards.
			seekTo(0, true, true);
		} else if (_decoder != null)
			_decoder.start();
	}
	
	/**
	 * Checks if the media player is playing
	 * @return true if playing, false otherwise
	 */
	public boolean isPlaying() {
		return _decoder != null ? _decoder.isRunning() : false;
	}
	
	/**
	 * Checks if the media player is seeking
	 * @return true if seeking, false otherwise
	 */
	public boolean isSeeking() {
		return _decoder != null ? _decoder.isSeeking() : false;
	}
	
	/**
	 * Pause the media player
	 */
	public void pause() {
		if (_decoder != null) {
			_decoder.pause();
		}
	}
	
	/**
	 * Dispose the media player
	 */
	public void close() {
		if (_decoder != null) {
			_decoder.close();
			_decoder = null;
		}
	}
	
	/**
	 * Get the width of the current video
	 * @return Integer with the video width [px]
	 */
	public int getVideoWidth() {
		return _videoWidth;
	}
	
	/**
	 * Get the height of the current video
	 * @return Integer with the video height [px]
	 */
	public int getVideoHeight() {
		return _videoHeight;
	}
	
	/**
	 * Get the duration of the current video
	 * @return Integer with the duration [ms]
	 */
	public int getDuration() {
		// Prefers the video duration and uses audio only when there is no video format. Returns 0
		// when not prepared. For example, 12,345,678 us gives 12345 ms.
		if (_decoder != null && _decoder.isPrepared()) {
			if (_decoder.getCodecInputFormat(CodecDataType.VIDEO) != null) {
				if (_decoder.getCodecInputFormat(CodecDataType.VIDEO) != null) {
					return (int) (_decoder.getCodecInputFormat(CodecDataType.VIDEO)
							.getDurationUs() / 1000);
				}
			} else if (_decoder.getCodecInputFormat(CodecDataType.AUDIO) != null) {
				return (int) (_decoder.getCodecInputFormat(CodecDataType.AUDIO)
						.getDurationUs() / 1000);
			}
		}
		return 0;
	}
	
	/**
	 * Seek to position in media
	 * @param msec - To seek to [ms]
	 * @param precise - Whether the seek should be precise
	 * @param playAfter - Whether the media player should start playing after seeking
	 * @return true if okay, false otherwise
	 */
	public boolean seekTo(int msec, boolean precise, boolean playAfter) {
		boolean success = false;
		if (_decoder != null){
			// Clears the end-reached flag only when a decoder exists.
			_isWaiting = false;
			// Milliseconds to microseconds, e.g. 1500 becomes 1,500,000. This is long arithmetic,
			// so any int msec converts without overflow.
			success = _decoder.seekToPrevious(msec * 1000L, precise, playAfter);
		}
		return success;
	}
	
	/**
	 * Get current position in media
	 * @return Integer with the current position [ms]
	 */
	public int getCurrentPosition() {
		// Truncating division, e.g. 2,999 us gives 2 ms.
		return _decoder != null ? (int) (_decoder.getCurrentPositionUs() / 1000) : 0;
	}
	
	/**
	 * Kill the media player audio track
	 */
	private void killAudioTrack() {
		// The track is paused and flushed before release. notify must run before the field is
		// nulled, because the lock is the track object itself. Nulling ends the audio task's loop.
		if (_audioTrack != null) {
			_audioTrack.pause();
			_audioTrack.flush();
			_audioTrack.release();
			synchronized (_audioTrack) {
				_audioTrack.notify();
			}
			_audioTrack = null;
		}
	}
}
