/*
 * Encodes rendered playback into a file at a configured path, acting as the video render target,
 * audio render target and presentation-time listener of one playback. Video frames are drawn by a
 * TargetRenderer and handed on through the encoder's EGL manager. Audio sample buffers are copied
 * into the encoder's audio input with computed timestamps. setPresentationTime records the video
 * clock and wakes audio threads blocked in renderSample, which keeps audio at most five seconds
 * ahead of video. The constructor configures and prepares the encoder, initialize() starts it and
 * endEncoder() begins its shutdown, while completion and error events are forwarded to registered
 * listeners.
 */
package com.dravalor.moviedroid.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;

import com.dravalor.android.audio.interfaces.IAudioRenderTarget;
import com.dravalor.android.codec.encoder.BufferEncoder.OnEncoderCompletionListener;
import com.dravalor.android.codec.encoder.BufferEncoder.OnEncoderErrorListener;
import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.egl.manager.SwapBuffersCommand;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.interfaces.ISurfaceRenderer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.target.interfaces.IPresentationTimeListener;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.android.vimapp.audio.AudioConfig;
import com.dravalor.mxmath.Ratio;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@TargetApi(18)
public class EncodeTarget implements IRenderTarget, IPresentationTimeListener, IAudioRenderTarget {

    public static interface OnVideoEncodingFinishedListener {
        public void onEncodingFinished();
    }

    private static final boolean DISABLE_AUDIO = false;
    private static final String TAG = EncodeTarget.class.getSimpleName();
    /**
     * Static, so one lock and one wait/notify channel is shared by every EncodeTarget in the
     * process.
     */
    private static final Object _blockAudio = new Object();
    /**
     * Largest lead, in milliseconds, that audio may have over the last video presentation time
     * before renderSample blocks.
     */
    private static final long MAX_AVOFFSET_MILLIS = 5000;

    private boolean _initialized = false;

    private ISurfaceRenderer _renderer;
    private final ArrayList<OnVideoEncodingFinishedListener> _videoEncodingFinishedListeners = new ArrayList<OnVideoEncodingFinishedListener>();
    private final ArrayList<OnEncoderErrorListener> _videoEncoderErrorListeners = new ArrayList<OnEncoderErrorListener>();

    /**
     * Volatile because dispose() may run while another thread sits in the audio wait loop, which
     * rechecks this flag at least once per second.
     */
    private volatile boolean _closed = false;

    private int _width;
    private int _height;
    private String _path;

    /**
     * Nanoseconds, as renderSample converts it with NANOSECONDS; volatile because the video side
     * writes it and the audio side reads it.
     */
    private volatile long _videoTime = 0;
    /**
     * Microseconds; only used to warn when two consecutive samples carry the same timestamp.
     */
    private long _audioTime = 0;

    private int _channels;
    private int _sampleRate;
    private int _bitsPerSample;
    

    private SurfaceEncoderWithEGLManager _encoder = new SurfaceEncoderWithEGLManager();

    /**
     * Wires encoder completion and error events to this target's listener lists, copies size, path
     * and audio layout from the configuration, then configures and prepares the encoder, throwing
     * if any step fails.
     */
    public EncodeTarget(Context context, EncodeTargetConfiguration configuration) throws Exception {
        _renderer = new TargetRenderer(context);

        this._encoder.setOnEncoderCompletionListener(new OnEncoderCompletionListener() {

            @Override
            public void onCompletion(CodecCompletionState status) {

                // Only the final shut-down state reaches the listeners; every other completion
                // state is ignored.
                if (status.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN)) {
                    for (OnVideoEncodingFinishedListener listener : _videoEncodingFinishedListeners) {
                        if (listener != null) {
                            listener.onEncodingFinished();
                        }
                    }
                }
            }
        });

        this._encoder.setOnEncoderErrorListener(new OnEncoderErrorListener() {

            @Override
            public void onEncoderError(CodecError error, String reason) {
                for (OnEncoderErrorListener listener : EncodeTarget.this._videoEncoderErrorListeners) {
                    if (listener != null) {
                        listener.onEncoderError(error, reason);
                    }
                }

            }
        });

        this._encoder.setDataTarget(configuration.getTargetPath());
        _width = configuration.getTargetVideoFormat().getWidth();
        _height = configuration.getTargetVideoFormat().getHeight();
        _path = configuration.getTargetPath();
        _channels = configuration.getTargetAudioFormat().getChannelCount();
        _sampleRate = configuration.getTargetAudioFormat().getSampleRate();
        // Sample size is fixed at 16 bits and only feeds the duration calculation in renderSample.
        _bitsPerSample = 16;
        Debug.i(TAG, "PATH: " + _path);
        // Switches the caller's video format object to surface input, since frames arrive through
        // EGL rather than through byte buffers.
        configuration.getTargetVideoFormat().setColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        boolean success = false;
        // The audio format is set first and the video format only if that succeeded; a failed step
        // or a failed prepare() throws, so no EncodeTarget exists with a partly configured
        // encoder.
        if (configuration.getTargetAudioFormat() != null) {
            success = this._encoder.setMediaFormat(configuration.getTargetAudioFormat());
        }
        if (success && configuration.getTargetVideoFormat() != null) {
            success = this._encoder.setMediaFormat(configuration.getTargetVideoFormat());
        }
        if (!success || !this._encoder.prepare()) {
            throw new Exception("Error while initializing encoder!");
        }
    }

    @Override
    public void initialize() {
        // The renderer is created and sized before the encoder starts, and isInitialized() reports
        // true only after all three steps.
        this._renderer.create();
        this._renderer.resize(_width, _height);
        this._encoder.start();
        _initialized = true;
    }

    @Override
    public void bind() {
    }

    @Override
    public void setPresentationTime(Time presentationTime) {
        // Updating the time and calling notifyAll under the shared lock lets waiting audio threads
        // re-check their offset against the new value at once.
        synchronized (_blockAudio) {
            _videoTime = presentationTime.getPosition();
            this._encoder.setPresentationTime(_videoTime);
            _blockAudio.notifyAll();
        }
    }

    public void dispose() {
        try {
            // The _closed guard turns repeated calls into no-ops; exceptions are printed, not
            // rethrown.
            if (!_closed) {
                _closed = true;
                _renderer.dispose();
                _encoder.dispose();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getEncodePath() {
        return _path;
    }

    @Override
    public boolean isInitialized() {
        return _initialized;
    }

    @Override
    public void renderTexture(ITexture texture) {
        this._renderer.render(texture);
        // After drawing, a SwapBuffersCommand is queued on the encoder's EGL manager; if there is
        // no manager or the weak reference was cleared, the frame is drawn but no swap is queued.
        WeakReference<IEGLManager> egl = this._encoder.getEGLManager();
        if (egl != null && egl.get() != null) {
            egl.get().pushCommand(new SwapBuffersCommand());
        }
    }

    @Override
    public void resize(int width, int height, Ratio trueRatio) {
        // Only the renderer is resized; the encoder keeps the size it was prepared with.
        this._renderer.resize(width, height);
    }

    @Override
    public void initialize(int sampleRate, int bitsPerSample, int numChannels) {
    }

    @Override
    public void renderSample(IMXSample sample) {
        // Samples that are not ISampleBuffer are ignored.
        if (sample instanceof ISampleBuffer) {
            ISampleBuffer buffer = (ISampleBuffer) sample;
            // Sample positions are in nanoseconds, while encoder timestamps are in microseconds.
            long time = TimeUnit.NANOSECONDS.toMicros(sample.getPosition().getPosition());

            if ((time == _audioTime) && (_audioTime != 0)) {
                Debug.w(TAG, "sample with sampe timestamp: " + _audioTime);
            }

            _audioTime = time;

            // keep audio from running too far ahead of the video
            synchronized (_blockAudio) {
                // Example: audio at 7,000,000 µs with video at 1,000,000,000 ns (1,000,000 µs)
                // gives an offset of 6,000,000 µs, above the 5,000,000 µs limit. The thread then
                // waits up to 1 s, or until setPresentationTime notifies, and re-checks. The loop
                // also ends once the target is closed.
                while (!_closed) {
                    long maxOffset = TimeUnit.MILLISECONDS.toMicros(MAX_AVOFFSET_MILLIS);
                    long offset = time - TimeUnit.NANOSECONDS.toMicros(_videoTime);

                    if (maxOffset >= offset) {
                        break;
                    } else {
                        try {
                            _blockAudio.wait(1000);
                            Debug.v(TAG, "block audio, offset " + TimeUnit.MICROSECONDS.toMillis(offset) + " ms is greater than " + MAX_AVOFFSET_MILLIS + " ms \n\t -> audio timestamp: " + TimeUnit.MICROSECONDS.toMillis(time) + " ms, video timestamp: "
                                    + TimeUnit.NANOSECONDS.toMillis(_videoTime) + " ms");
                        } catch (InterruptedException e) {
                            Debug.w(TAG, e);
                            // An interrupt drops this sample without encoding it.
                            return;
                        }

                    }
                }
            }

            // A target closed while the thread waited skips encoding this sample.
            if (!_closed) {
                ByteBuffer dat = ByteBuffer.wrap(buffer.getBuffer(), 0, buffer.getUsedLength());
                int pos = 0;
                int len = buffer.getUsedLength();
                // fillInputBuffer may take only part of the data, so the rest is re-wrapped from
                // the new offset. The timestamp is advanced by the duration AudioConfig computes
                // for the consumed bytes, using this target's sample rate, channel count and
                // 16-bit samples.
                while (len > 0) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                    info.presentationTimeUs = time;
                    info.size = len;

                    int bytesRead = this._encoder.fillInputBuffer(dat, info, CodecDataType.AUDIO);

                    // A negative result stops feeding, and the remaining bytes of this sample are
                    // dropped.
                    if (bytesRead < 0) {
                        return;
                    } else {
                        len -= bytesRead;
                        pos += bytesRead;
                        long nanos = AudioConfig.calcNanosFromBufSize(bytesRead, this._sampleRate, this._bitsPerSample, this._channels);
                        time += TimeUnit.NANOSECONDS.toMicros(nanos);
                        dat = ByteBuffer.wrap(buffer.getBuffer(), pos, len);
                    }
                }
            }
        }
    }

    @Override
    public void begin() {
    }

    @Override
    public void end() {
    }

    @Override
    public void flush() {
    }

    /**
     * Adding an already registered listener has no effect; the same holds for error listeners.
     */
    public void addOnEncodingFinishedListener(OnVideoEncodingFinishedListener listener) {
        if (!this._videoEncodingFinishedListeners.contains(listener)) {
            this._videoEncodingFinishedListeners.add(listener);
        }
    }

    public void removeOnEncodingFinishedListener(OnVideoEncodingFinishedListener listener) {
        this._videoEncodingFinishedListeners.remove(listener);
    }

    public void addOnEncoderErrorListener(OnEncoderErrorListener listener) {
        if (!this._videoEncoderErrorListeners.contains(listener)) {
            this._videoEncoderErrorListeners.add(listener);
        }
    }

    public void removeOnEncoderErrorListener(OnEncoderErrorListener listener) {
        this._videoEncoderErrorListeners.remove(listener);
    }

    /**
     * 
     * Returns the current EGLManager associated with the underlying Encoder. Returns null if no EGLManager is available
     * 
     */
    @Override
    public WeakReference<IEGLManager> getEGLManager() {
        return this._encoder != null ? this._encoder.getEGLManager() : null;
    }

    /**
     * 
     * Starts the shutdown process for the encoder. This has to be called in order to complete the .mp4 file
     * 
     */
    public void endEncoder() {
        this._encoder.close();
    }

    @Override
    public void setOnAudioPositionChangedListener(OnAudioPositionChangedListener audioPositionChangedListener) {
    }
}
