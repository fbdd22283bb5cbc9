/*
 * Joins chosen time ranges from one or more video files into a single H.264/AAC output file by
 * decoding each source and encoding it again. Callers configure it through the setters and
 * addVideo, then start() runs _outputRunner on its own thread. That thread starts a
 * SurfaceEncoder, opens a Decoder for each VideoContainer that renders into an OutputSurface,
 * copies in-range frames to the encoder with new timestamps, and seeks from cut to cut. Audio
 * samples arrive through decoder callbacks and are retimed into the encoder; both paths share the
 * cut state and time offsets, and they meet at the _blockVideo monitor when a cut ends. When the
 * encoder completes, the file is registered in the media store and reported to the progress
 * listener.
 */
package com.dravalor.android.media.videomanipulator;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;

import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.encoder.BufferEncoder;
import com.dravalor.android.codec.encoder.SurfaceEncoder;
import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.enums.CodecType;
import com.dravalor.android.codec.enums.DecoderMode;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.media.videomanipulator.stuff.OutputSurface;
import com.dravalor.android.utilities.DatabaseUtilities;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MXVideoManipulator {

    private static final String TAG = MXVideoManipulator.class.getSimpleName();

    private static final String MIME_TYPE_VIDEO = "video/avc"; // H.264 Advanced Video
    private static final String MIME_TYPE_AUDIO = "audio/mp4a-latm"; // AAC Audio

    /** global context */
    private Context _context = null;

    /** core */
    private SurfaceEncoder _encoder = null;
    private OutputSurface _outputSurface = null;

    /** Listeners */
    private OnProgressChangedListener _onProgressChangedListener = null;
    private OnErrorListener _onErrorListener = null;

    /** Settings */
    private boolean _running = false;
    /**
     * Output file path; start() requires it, and a decoder error sets it back to null.
     */
    private String _targetPath = null;
    private int _videoBitrate = 0;
    private int _width = 0;
    private int _height = 0;
    private boolean _mute = false;
    /**
     * Frame offsets are multiplied by 1/_speed, held at no less than 0.1, and startDecoder resets
     * this to 1 whenever audio is decoded.
     */
    private float _speed = 1.0f;
    /**
     * Decoder audio output buffer received in onOutputBufferChanged and handed to the encoder with
     * each in-range audio sample.
     */
    private ByteBuffer _audioOutputBuffer = null;
    /**
     * Runs _outputRunner; setting its interrupt flag ends the frame loop.
     */
    private Thread _outputThread = null;


    /** Status data */
    private boolean _audioIsRunning = false;

    /** Run data */
    private ArrayList<VideoContainer> _videos = new ArrayList<VideoContainer>();

    /** Thread blocking */
    private final Object _blockVideo = new Object();

    /** tmp data */
    private Decoder _decoder = null;
    /**
     * Container whose cuts are being played; its cut list is consumed from the front.
     */
    private VideoContainer _container = null;
    /**
     * Active cut, read by both the frame loop and the audio callback to decide whether a time lies
     * in range (both bounds inclusive).
     */
    private VideoCut _currentCut = null;
    /**
     * Source start of the active cut in microseconds, subtracted from each frame or sample time to
     * get its offset within the cut.
     */
    private long _videoStartCut = 0l;
    private long _audioStartCut = 0l;
    /**
     * Output time already filled by earlier cuts: nanoseconds for video (frame offsets are
     * multiplied by 1000) and microseconds for audio; each new cut's offsets are added on top.
     */
    private long _videoCurrentTime = 0l;
    private long _audioCurrentTime = 0l;

    /**
     * Maps each MIME type to the capabilities of an encoder that supports it, filled by
     * initEncoderInfos during startEncoder.
     */
    HashMap<String, MediaCodecInfo.CodecCapabilities> _encoderInfos = new HashMap<String, MediaCodecInfo.CodecCapabilities>();

    public MXVideoManipulator(Context context) {
        this._context = context;
    }

    /**---------------------- LISTENERS ---------------------- */
    /**
     * Listener for progress and completion
     */
    public interface OnProgressChangedListener {
        /**
         * callback if the progress should be changed
         *
         * @param current current presentation time us
         * @param max duration
         * @param progress progress in % (0.0 - 1.0)
         */
        public void onProgressChanged(long current, long max, float progress);

        /**
         * callback if the completion stage is reached. it returns the absolute target path
         *
         * @param absolutePath
         */
        public void onCompleted(String absolutePath);
    }

    /**
     * set the OnProgressChangedListener (also if the recorder is already initialized / running)
     *
     * @param pListener
     */
    public void setOnProgressChangedListener(OnProgressChangedListener pListener) {
        _onProgressChangedListener = pListener;
    }

    /**
     * some error callbacks for android (see CodecError enum)
     */
    public interface OnErrorListener {
        public void onError(CodecType type, CodecError error, String message);
    }

    /**
     * set the onErrorListener
     *
     * @param pListener
     */
    public void setOnErrorListener(OnErrorListener pListener) {
        _onErrorListener = pListener;
    }

    /**
     * set the video bitrate (only before initialization)
     *
     * @param pBitrate
     */
    public void setVideoBitrate(int pBitrate) {
        if(!_running || pBitrate <= 0) {
            _videoBitrate = pBitrate;
        }
    }

    /**
     * set the output width (only before initialization)
     *
     * @param pWidth
     */
    public void setOutputWidth(int pWidth) {
        if(!_running || pWidth < 16) {
            _width = pWidth;
        }
    }

    /**
     * set the output height (only before initialization)
     *
     * @param pHeight
     */
    public void setOutputHeight(int pHeight) {
        if(!_running || pHeight < 16) {
            _height = pHeight;
        }
    }

    /**
     * set mute flag (only before initialization)
     *
     * @param pMute
     */
    public void setMute(boolean pMute) {
        // When muted, the decoder reads only video and startEncoder adds no audio track.
        if(!_running) {
            _mute = pMute;
        }
    }

    /**
     * set the speed (only before initialization)
     *
     * @param pSpeed
     */
    public void setSpeed(float pSpeed) {
        if(!_running || !(pSpeed > 0.10)) {
            _speed = pSpeed;
        }
    }

    /**
     * Adds a video to the current run (only before initialization)
     *
     * @param pContainer
     */
    public void addVideo(VideoContainer pContainer) {
        // Containers are processed in insertion order and removed from this list as the output
        // thread opens them.
        if(!_running) {
            _videos.add(pContainer);
        }
    }

    /**
     * Set the target path (only before initialization)
     *
     * @param pTargetPath
     */
    public void setTargetPath(String pTargetPath) {
        if(!_running) {
            _targetPath = pTargetPath;
        }
    }

    /**
     * start the processing. after that there should not be made any changes on the object
     *
     * @return true -> everything works,
     */
    public boolean start() {
        // Checked here so that a missing path fails in the caller's thread before any codec is
        // created.
        if(_targetPath == null) {
            throw new NullPointerException("Target path not set correctly (null)");
        }

        // From here on the setters guarded by _running ignore their input.
        _running = true;

        _outputThread = new Thread(_outputRunner);
        _outputThread.start();

        // Returns as soon as the thread starts; encoder setup happens later on that thread, and if
        // it fails that thread calls stop().
        return true;
    }

    /**
     * Releases the encoder and its surface, closes the decoder, interrupts the output thread and
     * releases the output surface; each step is skipped when that object was never created, so
     * this can run at any stage.
     */
    public void stop() {
        if(_encoder != null) {
            _encoder.close();
            _encoder.destroySurface();
            _encoder = null;
        }

        if(_decoder != null) {
            _decoder.close();
        }

        if(_outputThread != null) {
            _outputThread.interrupt();
        }

        if(_outputSurface != null) {
            _outputSurface.release();
        }

        _running = false;
    }

    private void initEncoderInfos() {
        // Iterates from the last codec to the first, so when several encoders support a type, the
        // one listed earliest is put last and stays in the map.
        for(int i = MediaCodecList.getCodecCount() - 1; i >= 0; --i) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if(info.isEncoder()) {
                String[] supportedTypes = info.getSupportedTypes();
                for(String type : supportedTypes) {
                    try {
                        _encoderInfos.put(type, info.getCapabilitiesForType(type));
                    } catch(IllegalArgumentException e) {
                        // Types whose capabilities cannot be queried are skipped, and the scan
                        // goes on.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Wires the listeners and target, adds the track formats, then prepares and starts the
     * encoder; returns false at the first failing step.
     */
    private boolean startEncoder() {
        boolean success = false;
        _encoder = new SurfaceEncoder();
        _encoder.setOnEncoderCompletionListener(_onEncoderCompletionListener);
        _encoder.setOnEncoderErrorListener(_onEncoderErrorListener);
        _encoder.setOnEncoderBufferReleasedListener(_onEncoderBufferReleasedListener);
        _encoder.setDataTarget(_targetPath);

        initEncoderInfos();

        // Unless muted, the audio format has to be accepted before the video format is tried.
        if(_mute ? true : _encoder.setMediaFormat(createAudioFormat())) {
            success = _encoder.setMediaFormat(createVideoFormat());
        }

        if(success) {
            success = _encoder.prepare();
            if(success) {
                _encoder.start();
            }
        }

        return success;
    }

    /**
     * Returns null when the source cannot be set or prepared; the caller then moves on to the next
     * container.
     */
    private Decoder startDecoder(OutputSurface outputSurface,String path,boolean first) {
        Decoder decoder = new Decoder();
        decoder.setOnAudioSampleReadyListener(_onAudioSampleReadyListener);
        decoder.setOnVideoFrameReadyListener(_onVideoFrameReadyListener);
        decoder.setOnOutputFormatChangedListener(_onOutputFormatChangedListener);
        decoder.setOnDecoderCompletionListener(_onDecoderCompletionListener);
        decoder.setOnDecoderErrorListener(_onDecoderErrorListener);
        decoder.setOnSeekOperationListener(_onSeekOperationListener);
        if(decoder.setDataSource(path, _mute ? DecoderMode.VIDEO_ONLY : DecoderMode.ALL))  {
            if(!_mute) {
                // Audio times are not scaled by speed, so resetting it keeps video timestamps on
                // the same scale as the audio.
                _speed = 1.0f;
            }
            // With automatic mode off, each sample is requested explicitly through getNextSample
            // by the frame loop and the listeners below.
            decoder.setAutomaticMode(false,false);
            // Decoded frames land on the OutputSurface, from which drawImage copies them to the
            // encoder.
            decoder.setSurface(outputSurface.getSurface());
            if(!decoder.prepare()) {
                decoder = null;
            }
        } else {
            decoder = null;
        }
        return decoder;
    }

    private Runnable _outputRunner = new Runnable() {
        @Override
        public void run() {
            if(startEncoder()) {
                // The encoder's window surface shares the output surface's context and is made
                // current on this thread, where drawImage and swapBuffers are then called, so
                // setupSurface has to come first.
                _outputSurface = new OutputSurface(_width, _height);
                _outputSurface.setupSurface();

                _encoder.createSharedContextAndWindowSurface(_outputSurface.getContext());
                _encoder.makeCurrent();

                boolean first = true;
                // The loop ends when the thread is interrupted or after end of stream has been
                // signalled once every container is used up.
                while(!_outputThread.isInterrupted()) {
                    if(_decoder == null) {
                        // With no containers left, an empty end-of-stream audio buffer is queued,
                        // end of audio and video input is signalled, and the loop is left.
                        if(_videos.isEmpty()) {
                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                            _encoder.fillInputBuffer(null, info, CodecDataType.AUDIO);
                            _encoder.signalEndOfInputStream(CodecDataType.AUDIO);
                            _encoder.signalEndOfInputStream(CodecDataType.VIDEO);
                            break;
                        } else {
                            // Containers are removed as they are tried, so one that fails to open
                            // is dropped; the first that opens becomes current.
                            Iterator<VideoContainer> iterator = _videos.iterator();
                            while(iterator.hasNext()) {
                                _container = iterator.next();
                                Debug.d(TAG, "New Container -> " + _container.toString());
                                iterator.remove();
                                _decoder = startDecoder(_outputSurface, _container.getPath(),first);
                                if(_decoder != null) {
                                    first=false;
                                    _decoder.start();
                                    // The constructor of VideoContainer adds one cut, so the list
                                    // holds at least that one unless it has been emptied before.
                                    _currentCut = _container.getPositions().remove(0);
                                    Debug.d(TAG, "Active cut -> " + _currentCut.toString());
                                    _videoStartCut = _audioStartCut = _currentCut.getStartPosition();
                                    // A cut at 0 needs no seek, so the first video sample is
                                    // requested directly; a seek leads to onSeekStart, which
                                    // requests samples for each track.
                                    if(_currentCut.getStartPosition() != 0) {
                                        _decoder.seekToClosest(_currentCut.getStartPosition(),true,true);
                                    } else {
                                        _decoder.getNextSample(CodecDataType.VIDEO);
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    /** wait for new frame */
                    _outputSurface.awaitNewImage(0);

                    if(_decoder != null && _encoder != null) {
                        // Source time in microseconds of the latest decoded video frame.
                        long current = _decoder.getCurrentBufferInfo(CodecDataType.VIDEO).presentationTimeUs;
                        // Frames in the inclusive cut range are drawn; the frame time is offset ×
                        // 1000 × max(0.1, 1/_speed) plus _videoCurrentTime. At speed 0.5 the
                        // factor is 2, so a frame 500,000 µs past the cut start, with
                        // _videoCurrentTime 0, gets 1,000,000,000 ns.
                        if(current >= _currentCut.getStartPosition() && current <= _currentCut.getEndPosition() && (_decoder.getCurrentBufferInfo(CodecDataType.VIDEO).flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0) {
                            /** copy content on surface to recorder -> render frame */
                            _outputSurface.drawImage();

                            /** set presentation time */
                            _encoder.setPresentationTime((long) (_videoCurrentTime + (current - _videoStartCut)*1000l * Math.max(0.1, 1.0 / _speed)));

                            /** swap the buffers */
                            _encoder.swapBuffers();

                            try {
                                // Pauses about one frame interval at the 30 fps set in
                                // createVideoFormat before requesting the next frame.
                                Thread.sleep(33);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restoring the interrupt flag lets the loop condition see it and
                                // end the loop.
                                Thread.currentThread().interrupt();
                            }

                            _decoder.getNextSample(CodecDataType.VIDEO);

                        } else {
                            Debug.e(TAG, "current cut end video position reached!");
                            // Waits while audio is still in the cut; onAudioSampleReady clears
                            // _audioIsRunning and notifies under this same lock.
                            synchronized (_blockVideo) {
                                if(_audioIsRunning) {
                                    try {
                                        Debug.e(TAG, "Wait for audio!!");
                                        _blockVideo.wait();
                                    } catch (InterruptedException e) {
                                        Debug.e(TAG,e);
                                    }
                                }
                            }
                            // The offset grows by the cut length in nanoseconds, scaled by the same
                            // speed factor as the frame times. Example: at speed 1, a cut starting
                            // at 1,000,000 µs that ends with current 3,033,000 adds 2,033,000,000.
                            _videoCurrentTime = _videoCurrentTime + (long) ((current - _videoStartCut)*1000l * Math.max(0.1, 1.0 / _speed));
                            // The audio offset is raised to the video offset in microseconds. For
                            // example, video at 2,033,000,000 ns becomes 2,033,000 µs and replaces
                            // an audio offset of 2,000,000.
                            if(_audioCurrentTime < (_videoCurrentTime / 1000l)) {
                                _audioCurrentTime = _videoCurrentTime / 1000l;
                            }

                            // Further cuts of the same file are reached by seeking the open
                            // decoder.
                            if(!_container.getPositions().isEmpty()) {
                                _currentCut = _container.getPositions().remove(0);
                                Debug.d(TAG, "Active cut -> " + _currentCut.toString());
                                _videoStartCut = _audioStartCut = _currentCut.getStartPosition();
                                _decoder.seekToClosest(_currentCut.getStartPosition(), true, true);
                            } else {
                                // After the last cut, the decoder is closed and set to null after
                                // a one-second pause, so the next iteration opens the next
                                // container or ends the stream.
                                _decoder.close();
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                _decoder = null;
                            }
                        }
                    }
                }
            } else {
                /** stop all */
                stop();
            }
        }

    };

    /** decoder specific */
    private Decoder.OnVideoFrameReadyListener _onVideoFrameReadyListener = new Decoder.OnVideoFrameReadyListener() {

        @Override
        public void onVideoFrameReady(MediaCodec.BufferInfo pInfo) {
            // Progress is measured against the current source file's duration, not the output's.
            if (_onProgressChangedListener != null && _decoder != null) {
                long duration = _decoder.getCodecInputFormat(CodecDataType.VIDEO).getDurationUs();
                // A zero duration is divided as 1. For example, 2,500,000 µs of 10,000,000 gives
                // 0.25.
                _onProgressChangedListener.onProgressChanged(pInfo.presentationTimeUs, duration, (float) ((double)pInfo.presentationTimeUs / (duration == 0 ? 1 : duration)));
            }
        }
    };

    /** encoder specific */
    private BufferEncoder.OnEncoderBufferReleasedListener _onEncoderBufferReleasedListener = new BufferEncoder.OnEncoderBufferReleasedListener() {

        @Override
        public void onBufferReleased(CodecDataType type, MediaCodec.BufferInfo info) {
            // Takes no action for either type.
            switch (type) {
                case VIDEO:
                    break;
                case AUDIO:
                    break;
            }
        }
    };

    private Decoder.OnAudioSampleReadyListener _onAudioSampleReadyListener = new Decoder.OnAudioSampleReadyListener() {

        @Override
        public void onAudioSampleReady(MediaCodec.BufferInfo info) {
            // Samples are forwarded only once the encoder is prepared and onOutputBufferChanged
            // has marked audio as running.
            if(_encoder != null && _encoder.isPrepared() && _audioIsRunning) {
                // In-range samples are shifted to the output timeline. For example, with
                // _audioCurrentTime 2,000,000 and cut start 5,000,000, a sample at 5,400,000
                // becomes 2,400,000.
                if(info.presentationTimeUs >= _currentCut.getStartPosition() && info.presentationTimeUs <= _currentCut.getEndPosition()) {
                    /** set presentation time */
                    info.presentationTimeUs = _audioCurrentTime + (info.presentationTimeUs - _audioStartCut);
                    _encoder.fillInputBuffer(_audioOutputBuffer, info, CodecDataType.AUDIO);
                    _decoder.getNextSample(CodecDataType.AUDIO);
                } else {
                    Debug.e(TAG, "current cut end audio position reached!");
                    // The first sample past the cut adds its offset. For example, a cut from
                    // 1,000,000 with a sample at 3,050,000 adds 2,050,000.
                    _audioCurrentTime = _audioCurrentTime + (info.presentationTimeUs - _audioStartCut);
                    // The flag is cleared and the frame loop woken under the lock it waits on.
                    synchronized (_blockVideo) {
                        _audioIsRunning = false;
                        _decoder.getNextSample(CodecDataType.AUDIO);
                        _blockVideo.notifyAll();
                    }
                }
            } else {
                // While audio is not marked running, samples are pulled and dropped so the audio
                // track keeps advancing.
                if(_encoder != null && _encoder.isPrepared() && !_audioIsRunning) {
                    _decoder.getNextSample(CodecDataType.AUDIO);
                } else {
                    // Before the encoder is prepared, the next sample is requested again after one
                    // second on a separate thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            _decoder.getNextSample(CodecDataType.AUDIO);
                        }
                    }).start();
                }
            }
        }
    };

    private Decoder.OnOutputFormatChangedListener _onOutputFormatChangedListener = new Decoder.OnOutputFormatChangedListener() {

        @Override
        public void onOutputFormatChanged(CodecDataType type, MXMediaFormat outputFormat) {
            // Requests an audio sample whichever track changed format.
            _decoder.getNextSample(CodecDataType.AUDIO);
        }

        @Override
        public void onOutputBufferChanged(CodecDataType type, ByteBuffer pBuffer) {
            // Only the audio buffer is kept; setting the running flag here is what lets
            // onAudioSampleReady feed the encoder.
            if(type.equals(CodecDataType.AUDIO)) {
                _audioIsRunning = true;
                Debug.d(TAG, "Set audio running!");
                _audioOutputBuffer = pBuffer;
            }
        }

    };

    private Decoder.OnDecoderCompletionListener _onDecoderCompletionListener = new Decoder.OnDecoderCompletionListener() {

        @Override
        public void onCompletion(CodecCompletionState state) {
            // Completion states are only logged here; the frame loop decides when the output ends.
            if(state.equals(CodecCompletionState.LAST_BUFFERS_PROCESSED)) {
                Debug.e(TAG,  "Last Buffers Processed!!!");
            } else if(state.equals(CodecCompletionState.LAST_AUDIO_BUFFER_PROCESSED)) {
                Debug.e(TAG, "Last AUDIO Processed!!!");
            } else if(state.equals(CodecCompletionState.LAST_VIDEO_BUFFER_PROCESSED)) {
                Debug.e(TAG, "Last VIDEO Processed!!!");
            }
        }

    };

    private Decoder.OnSeekOperationListener _onSeekOperationListener = new Decoder.OnSeekOperationListener() {

        @Override
        public void onSeekStart(long pSeekTo) {
            // After a seek, one sample is requested for each track present, so both tracks restart
            // from the new position.
            if(_decoder.hasAudio()) {
                _decoder.getNextSample(CodecDataType.AUDIO);
            }
            if(_decoder.hasVideo()) {
                _decoder.getNextSample(CodecDataType.VIDEO);
            }
        }

        @Override
        public void onSeekPrepared(long pSeekTo) {
        }

        @Override
        public void onSeekEnd(long pSeekedTo) {
        }

    };
    private BufferEncoder.OnEncoderCompletionListener _onEncoderCompletionListener = new BufferEncoder.OnEncoderCompletionListener() {

        @Override
        public void onCompletion(CodecCompletionState state) {
            // Registers the finished file with the media store and then reports its path.
            if(state.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN)) {
                if(_targetPath != null) {
                    DatabaseUtilities.insertMediaInMediaStore(_targetPath,0,_context.getContentResolver());
                }
                // After a decoder error _targetPath is null, so the media store step is skipped
                // and onCompleted receives null.
                if(_onProgressChangedListener != null && state.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN)) {
                    _onProgressChangedListener.onCompleted(_targetPath);
                }
            }
        }
    };

    private Decoder.OnDecoderErrorListener _onDecoderErrorListener = new Decoder.OnDecoderErrorListener() {

        @Override
        public void onDecoderError(final CodecError pError, final String pMessage) {
            // Clearing the path keeps the encoder completion from registering the output in the
            // media store.
            _targetPath = null;
            if(_onErrorListener != null) {
                _onErrorListener.onError(CodecType.DECODER, pError, pMessage);
            } else {
                // Without a listener, the dialog is posted to the main looper, because Android
                // views must be created on the main thread.
                Handler handler = new Handler(_context.getMainLooper());
                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("Decoder error!");
                        builder.setMessage(pError.name() + "\n" + pMessage);
                        builder.create().show();
                    }
                };
                handler.post(runner);
            }
        }
    };

    private BufferEncoder.OnEncoderErrorListener _onEncoderErrorListener = new BufferEncoder.OnEncoderErrorListener() {

        @Override
        public void onEncoderError(final CodecError pError, final String pMessage) {
            // Same reporting as for decoder errors, but the target path is kept.
            if(_onErrorListener != null) {
                _onErrorListener.onError(CodecType.ENCODER, pError, pMessage);
            } else {
                Handler handler = new Handler(_context.getMainLooper());
                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                        builder.setTitle("Encoder error!");
                        builder.setMessage(pError.name() + "\n" + pMessage);
                        builder.create().show();
                    }
                };
                handler.post(runner);
            }
        }
    };

    private MXMediaFormat createAudioFormat() {
        // AAC-LC audio at 48 kHz, two channels and 128 kbit/s.
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE_AUDIO, 48000, 2);

        MXMediaFormat format = new MXMediaFormat(audioFormat, "AudioInputFormat");

        format.setBitRate(128000);

        format.setAACProfile(MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        return format;
    }

    private MXMediaFormat createVideoFormat() {
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO, _width, _height);

        MXMediaFormat format = new MXMediaFormat(videoFormat, "VideoInputFormat");
        // Frames come through the encoder's input surface, so the surface color format is used;
        // the bitrate comes from setVideoBitrate, at 30 fps with one key frame per second.
        format.setColorFormat(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setBitRate(_videoBitrate);
        format.setFrameRate(30.0f);
        format.setIFrameInterval(1);

        return format;
    }
}
