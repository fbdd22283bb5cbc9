/*
 * Decodes an audio file on demand and returns chunks of WANTED_SAMPLE_LENGTH_BYTES in the default
 * engine format for engine time positions given in nanoseconds. getSample asks the
 * InputSampleQueue whether it can serve a position. If it cannot, getSample pulls more decoded
 * data or seeks the decoder backward or forward, resamples the current decoded chunk, pushes it to
 * the queue and asks again. Decoder listeners copy each output buffer into _currentAudioSample and
 * update the current byte position, which the seek and play-forward helpers read. Preloading opens
 * the decoder by fetching position zero; flush, unload and dispose otherwise close the decoder.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import android.media.MediaCodec;

import com.dravalor.android.audio.InputSampleQueue;
import com.dravalor.android.audio.SampleTime;
import com.dravalor.android.audio.sample.AudioSample;
import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.DecoderState;
import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IAudioStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPreloadableStream;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.vimapp.audio.AudioConfig;
import com.dravalor.moviedroid.vimapp.Resampler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class AudioStream extends DecoderStreamBase implements IAudioStream, IPreloadableStream, IDisposable
{
    /**
     * Set by preload after it has fetched position zero, and cleared by every getSample, unload
     * and dispose; while it is set, flush leaves the decoder open.
     */
    boolean _preloaded;
    /**
     * True only while preload runs, and guarded by _preloadLock, so flush can return at once
     * instead of waiting on this stream's monitor.
     */
    boolean _preload;
    private Object _preloadLock = new Object();
    /**
     * Set before each decoder seek and cleared when the decoder reports RUNNING; while it is set,
     * decoded buffers are dropped instead of copied.
     */
    private boolean _seeking;
    /**
     * Microseconds subtracted from every seek target. It grows by 1000 each time a seek lands
     * after the wanted byte position and is never reset here, so later seeks also start that much
     * earlier.
     */
    private long _seekOffset;

    /**
     * Holds data that has already passed through resample, so its positions count samples at the
     * default rate.
     */
    private InputSampleQueue _queue;

    /**
     * Most recent decoded chunk, still in the source format. It is replaced by each decoded
     * buffer, consumed by resampleAnPush, and released at the end of getSample.
     */
    private AudioSample _currentAudioSample;

    /**
     * Decoder output buffer handed over by onOutputBufferChanged; onAudioSampleReady reads decoded
     * bytes from it.
     */
    private ByteBuffer _audioByteBuffer;
    private static int _instanceCount = 0;

    private static final int WANTED_SAMPLE_LENGTH_BYTES = AudioConfig.getInstance().getDefaultAudioBufSize();

    private AudioSample _lastOriginalSample;
    /**
     * Start of the current decoded chunk in source-format bytes, derived from the decoder
     * timestamp; the seek helpers compare it with the wanted byte position.
     */
    private int _currentPosInBytes;
    /**
     * Byte length of the current decoded chunk as reported by the decoder.
     */
    private int _currentLengthInBytes;

    /**
     * Compared directly with the nanosecond position in getSample, so it must be given to init in
     * the same unit.
     */
    private long _duration;

    private int _channels;
    private int _bitsPerSample;
    private int _sampleRate;

    /**
     * Null when the source already matches the default format; resample then passes samples
     * through unchanged.
     */
    private Resampler _resampler;

    public AudioStream()
    {
        super(CodecDataType.AUDIO);
        // The running counter gives each instance a distinct log tag.
        _tag = AudioStream.class.getSimpleName() + _instanceCount++;
    }

    /**
     * Must run before getSample, because it creates the queue. It always returns true.
     */
    public boolean init(String fileName, int sampleRate, int bitsPerSample, int channels, long duration, long nativeInitData)
    {
        _filename = fileName;
        _sampleRate = sampleRate;
        _bitsPerSample = bitsPerSample;
        _channels = channels;
        _duration = duration;

        boolean retVal = true;

        // resample to 48 kHz, stereo, 16 bit if the source differs
        if (_sampleRate != AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE || _channels != AudioConfig.DEFAULT_AUDIO_CHANNELS || _bitsPerSample != AudioConfig.DEFAULT_AUDIO_BITS_PER_SAMPLE)
        {
            _resampler = new Resampler(sampleRate, AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, _channels, AudioConfig.DEFAULT_AUDIO_CHANNELS, bitsPerSample, AudioConfig.DEFAULT_AUDIO_BITS_PER_SAMPLE);
        }

        // The queue is built for the default format whatever the source format is, because
        // everything pushed to it goes through resample first.
        _queue = new InputSampleQueue(_tag, 20, AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, AudioConfig.DEFAULT_AUDIO_BITS_PER_SAMPLE, AudioConfig.DEFAULT_AUDIO_CHANNELS);

        return retVal;
    }

    @Override
    public IMXSample getSample(long position)
    {
        synchronized (this)
        {
            // Expressed in source-format bytes, so it can be compared with _currentPosInBytes
            // during seeks.
            long posInBytes = calcBufSizeFromNanos(position);
            long posInSamplesDefaultRate = AudioConfig.calcSamplesFromNanos(position, AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE);

            // An odd count is rounded up by one, so 4801 becomes 4802 while 4800 stays unchanged.
            posInSamplesDefaultRate += posInSamplesDefaultRate % 2; // ensure that the sample position is even

            // Converts nanoseconds to decoder microseconds, for example 2,000,000,000 ns to
            // 2,000,000 us.
            long decoderPos = getDecoderTimeFromEngineTime(position);

            // The integer division happens before widening, so 1,999,999 ns is logged as 1.0 ms.
            double posInMillis = position / 1000000L;

            Debug.d(_tag, "getSample for local pos: " + posInMillis + " ms, " + posInSamplesDefaultRate + " samples");

            IMXSample sample = null;

            // A position past the duration skips all decoding, and the call returns null.
            if (position <= getDuration())
            {

                // The decoder is opened lazily; if opening fails, _decoder stays null and the call
                // returns null.
                if (_decoder == null)
                {
                    initDecoder(_filename);
                }

                if (null != _decoder)
                {
                    if (!_decoder.isRunning())
                        _decoder.start();

                    boolean loop;

                    // The loop repeats only after a step has pushed new data, so each pass asks
                    // the queue again with more data available.
                    do
                    {
                        loop = false;

                        switch (_queue.checkBuffer(posInSamplesDefaultRate, WANTED_SAMPLE_LENGTH_BYTES))
                        {
                            case Succeeded:

                                sample = _queue.getBuffer(position, posInSamplesDefaultRate, WANTED_SAMPLE_LENGTH_BYTES);
                                break;

                            // More data is pulled only when checkAndClearEndOfStream allows it.
                            // The loop stops with a null result when the stream has ended or no
                            // next sample arrives.
                            case NeedMore:

                                // we need more data. push the last original sample to resample buffer.
                                if (checkAndClearEndOfStream(decoderPos))
                                {
                                    if ((!endOfStream() && getNextSampleAndWait()))
                                    {
                                        resampleAnPush();
                                        loop = true;
                                    }
                                }

                                break;

                            // After a successful seek the queue is cleared, so data from the old
                            // position is not mixed with the new one. The sample that
                            // playToCorrectPosition stopped on is then pushed.
                            case SeekBackward:

                                if (checkAndClearEndOfStream(decoderPos))
                                {
                                    loop = seekBackward(posInBytes, decoderPos);

                                    if (loop)
                                    {
                                        _queue.clear();
                                        resampleAnPush();
                                    }
                                }

                                break;

                            // Works like the backward case, except that seekForward may itself
                            // fall back to a backward seek when it overshoots.
                            case SeekForward:

                                if (checkAndClearEndOfStream(decoderPos))
                                {
                                    loop = seekForward(posInBytes, decoderPos);

                                    if (loop)
                                    {
                                        _queue.clear();
                                        resampleAnPush();
                                    }
                                }

                                break;
                            // Any other status ends the loop and leaves sample null.
                            default:
                                break;
                        }
                    }
                    while (loop);
                }
            }

            // before return nullify the mark flag
            // after extraction of sample from asset
            // the flag will be switched on from outside
            _preloaded = false;

            // release self held reference
            RefCountHelper.safeRelease(_currentAudioSample);
            _currentAudioSample = null;

            // Null when the position is past the duration, no decoder could be opened, or the
            // queue could not be filled.
            return sample;
        }
    }

    /**
     * Does nothing when no decoded sample is pending.
     */
    public void resampleAnPush()
    {
        if (_currentAudioSample != null)
        {
            AudioSample sample = resample(_currentAudioSample);

            // When the queue reports an end position other than -1, the sample is restamped there,
            // so it continues directly after the queued data in default-rate samples.
            if (_queue.getEndPositionSamples() != -1)
            {
                sample.setPosition(new SampleTime(AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, _queue.getEndPositionSamples()));
            }

            // Both references are released once the queue holds the sample.
            _queue.push(sample);

            // release this reference
            RefCountHelper.safeRelease(sample);

            // release reference of current sample
            RefCountHelper.safeRelease(_currentAudioSample);

            _currentAudioSample = null;
        }
    }

    /**
     * Returns a sample that the caller must release: either a new default-format buffer or the
     * input itself.
     */
    private AudioSample resample(AudioSample sample)
    {
        // Starts as a reference to the input through RefCountHelper.assign, which is what gets
        // returned when there is no resampler or the input is null.
        AudioSample outSample = RefCountHelper.assign(null, sample);

        if (null != _resampler && null != sample)
        {
            // Counts frames, for example 4096 bytes of 16-bit stereo gives 4096 / (2 * 2) = 1024.
            int inputSampleCount = sample.getUsedLength() / (((_bitsPerSample / 8) * _channels));
            int outBufferSize = _resampler.getOutBufferSize(inputSampleCount);

            // Drops the reference taken on the input before a fresh output buffer replaces it.
            RefCountHelper.safeRelease(outSample);

            outSample = new AudioSample(outBufferSize);

            // Zero filling leaves any bytes the resampler does not write silent.
            Arrays.fill(outSample.getBuffer(), (byte) 0);

            int outSamples = _resampler.resample(sample.getBuffer(), outSample.getBuffer(), inputSampleCount);
            // For example, 1024 output frames give a used length of 4096 bytes.
            outBufferSize = outSamples * 4; // 16 bit stereo: 4 bytes per sample frame
            outSample.setUsedLength(outBufferSize);

            // The input's source-rate position is kept; resampleAnPush may restamp it.
            outSample.setPosition(sample.getPosition());

            // The duration is recomputed from the output size in the default format.
            long newDuration = AudioConfig.calcNanosFromBufSize(outBufferSize, AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, AudioConfig.DEFAULT_AUDIO_BITS_PER_SAMPLE, AudioConfig.DEFAULT_AUDIO_CHANNELS);
            outSample.setDuration(new Time(newDuration));

        }

        return outSample;
    }

    /**
     * Returns true once the decoder has reached the wanted byte position, even if the corrective
     * backward seek inside fails.
     */
    private boolean seekForward(long posInBytes, long decoderPos)
    {
        boolean retVal = false;

        // The target is clamped at zero; for example a decoderPos of 500 us with an offset of 1000
        // us seeks to 0.
        long seekpos = Math.max(decoderPos - _seekOffset, 0);

        // Set before the seek, so buffers decoded before the seek lands are dropped.
        _seeking = true;

        boolean success = null == _decoder ? false : _decoder.seekToNext(seekpos, true, true);

        // On failure the pending decoded sample is released and the method returns false.
        if (!success)
        {
            Debug.e(_tag, "seek forward to position " + seekpos + " failed");
            closeSample();
        }
        else
        {
            waitForSeekStart();

            Debug.d(_tag, "seek to next position " + seekpos + " us");

            success = playToCorrectPosition(posInBytes);

            if (success)
            {
                // if we missed the wanted position (misinterpreted seek hit mainly for position 0), adjust the seek positon and seek backwards in the file
                if (_currentPosInBytes > posInBytes)
                {
                    _seekOffset += 1000; // reduce seek position at 1 millis
                    // The result is ignored, so a failed correction still reports success.
                    seekBackward(posInBytes, decoderPos); // returns success
                }

                retVal = true;
            }
        }
        return retVal;
    }

    /**
     * Repeats seeks, each starting 1 ms earlier than the last, until the decoded chunk starts at
     * or before the wanted byte position. The loop also ends when a seek or decode fails or
     * position zero is reached.
     */
    private boolean seekBackward(long posInBytes, long decoderPos)
    {
        boolean retVal = false;
        boolean loop;

        // seek backwards in file
        do
        {
            // For example, with decoderPos 500000 us the first try seeks to 500000 and the next to
            // 499000 once the offset has grown by 1000.
            long seekpos = Math.max(decoderPos - _seekOffset, 0);

            _seeking = true;

            loop = null == _decoder ? false : _decoder.seekToPrevious(seekpos, true, true);

            // On failure the pending sample is released, and the loop ends with the result of any
            // earlier successful pass.
            if (!loop)
            {
                Debug.e(_tag, "seek backward to position " + seekpos + " failed");
                closeSample();
            }
            else
            {
                waitForSeekStart();

                Debug.d(_tag, "seek to previous position " + seekpos + " us");

                loop = playToCorrectPosition(posInBytes);

                if (loop)
                {
                    // if we hit the very beginning of the track and the requested pos is not reached

                    if (0 == seekpos && posInBytes < _currentPosInBytes)
                    {
                        // append till requested position
                        if (createNewSample(_currentPosInBytes))
                        {
                            // Replaces the decoded chunk with silence covering the gap: if the
                            // first chunk starts at byte 3840, a 3840-byte zero sample is stamped
                            // at position 0.
                            Arrays.fill(_currentAudioSample.getBuffer(), (byte) 0);

                            _currentAudioSample.setPosition(new Time(0));
                            _currentAudioSample.setDuration(new Time(calcEngineTimeFromBufSize(_currentPosInBytes)));
                        }

                        // we have reached the beginning, no more seek is needed
                        loop = false;
                    }
                    else if (posInBytes < _currentPosInBytes)
                        _seekOffset += 1000; // reduce seek position at 1 millis


                    // Set once any seek has been followed by successful decoding.
                    retVal = true;
                }
            }
        }
        while (posInBytes < _currentPosInBytes && loop); // while the position hasn't been reached do...

        return retVal;
    }

    /**
     * Pulls decoded chunks until the current one ends at or past the wanted byte. For example,
     * with 4096-byte chunks and a wanted byte of 19200, it stops on the chunk at 16384, which ends
     * at 20480. Returns false if the stream ends first.
     */
    private boolean playToCorrectPosition(long posInBytes)
    {
        boolean hasSample;

        int iterations = 0;
        do
        {
            hasSample = !endOfStream();

            if (hasSample)
            {
                hasSample = getNextSampleAndWait();

                // Logs only from the second iteration on.
                if (iterations++ > 0)
                    Debug.d(_tag, "playToCorrectPosition " + iterations);
            }
        }
        while (hasSample && _currentPosInBytes + _currentLengthInBytes < posInBytes);

        return hasSample;
    }

    /**
     * Uses the source format, not the default output format.
     */
    private long calcBufSizeFromNanos(long nanos)
    {
        return AudioConfig.calcBufSizeFromNanos(nanos, _sampleRate, _bitsPerSample, _channels);
    }

    private long getDecoderTimeFromEngineTime(long engineTime)
    {
        return engineTime / 1000L;
    }

    /**
     * Turns decoder microseconds back into engine nanoseconds.
     */
    private long getEngineTimeFromDecoderTime(long decoderTime)
    {
        return 1000 * decoderTime;
    }

    /**
     * Turns source-format bytes into engine nanoseconds.
     */
    private long calcEngineTimeFromBufSize(int bufSize)
    {
        return AudioConfig.calcNanosFromBufSize(bufSize, _sampleRate, _bitsPerSample, _channels);
    }

    /**
     * Closes the decoder unless a preload is running or the stream is marked as preloaded.
     */
    public void flush()
    {
        // while a preload is in progress, dont flush
        synchronized (_preloadLock)
        {
            if (_preload)
                return;
        }

        synchronized (this)
        {
            // if sample is marked as preloaded, dont flush it
            if (!_preloaded)
            {
                // The result only controls the log line; closeWait runs either way.
                if (closeDecoder())
                {
                    Debug.d(_tag, "flushing reader for file " + _filename);
                }

                closeWait();
            }
        }
    }

    @Override
    public int getSampleRate()
    {
        return _sampleRate;
    }

    @Override
    public int getChannelCount()
    {
        return _channels;
    }

    @Override
    public int getBitsPerSample()
    {
        return _bitsPerSample;
    }

    @Override
    public long getDuration()
    {
        return _duration;
    }

    private void closeSample()
    {
        if (_currentAudioSample != null)
        {
            _currentAudioSample.release();

            _currentAudioSample = null;
        }
    }

    /**
     * The current sample is released first, so after a failed allocation _currentAudioSample is
     * null and the method returns false.
     */
    private boolean createNewSample(int bytes)
    {
        closeSample();

        boolean created = false;
        try
        {
            _currentAudioSample = new AudioSample(bytes);
            created = true;
        }
        catch (Exception allocExcept)
        {
        }
        return created;
    }

    /**
     * Disposes after the superclass finalizer runs, so the queue is released even if dispose was
     * never called.
     */
    @Override
    protected void finalize() throws Throwable
    {
        Debug.d(_tag, "finalizing " + _tag);

        super.finalize();

        dispose();
    }

    /**
     * Clearing _seeking on RUNNING ends the dropping of buffers that a seek started.
     */
    private Decoder.OnDecoderStateChangedListener _onDecoderStateChangedListener = new Decoder.OnDecoderStateChangedListener()
    {
        @Override
        public void onStateChanged(DecoderState newState)
        {
            Debug.d(_tag, "onStateChanged " + newState.toString());

            if (newState == DecoderState.RUNNING)
                _seeking = false;
        }
    };

    private Decoder.OnOutputFormatChangedListener _onOutputFormatChangedListener = new Decoder.OnOutputFormatChangedListener()
    {

        @Override
        public void onOutputFormatChanged(CodecDataType type, MXMediaFormat outputFormat)
        {
            if (type.equals(CodecDataType.AUDIO))
                Debug.d(_tag, outputFormat.toString());
        }

        @Override
        public void onOutputBufferChanged(CodecDataType type, ByteBuffer buffer)
        {
            if (type.equals(CodecDataType.AUDIO))
            {
                // Must be set before sample callbacks arrive, because onAudioSampleReady copies
                // from this buffer.
                _audioByteBuffer = buffer;
            }
        }
    };

    private Decoder.OnAudioSampleReadyListener _onAudioSampleReadyListener = new Decoder.OnAudioSampleReadyListener()
    {

        @Override
        public void onAudioSampleReady(MediaCodec.BufferInfo info)
        {
            // While seeking, each buffer is skipped and the next one requested, so the decoder
            // keeps producing without a flush.
            if (_seeking)
            {
                // avoid flushing of queues we drop samples here
                Debug.w(_tag, "drop sample " + info.presentationTimeUs / 1000 + " ms");

                _decoder.getNextSample(CodecDataType.AUDIO);
            }
            else
            {
                // set the current decoder time
                setCurrentDecoderTime(info.presentationTimeUs);

                // The decoder time in microseconds is converted to nanoseconds, then to
                // source-format bytes.
                _currentPosInBytes = (int) calcBufSizeFromNanos(getEngineTimeFromDecoderTime(getCurrentDecoderTime()));

                // Recorded even for an empty buffer, so playToCorrectPosition still sees where the
                // chunk ends.
                _currentLengthInBytes = info.size;

                // For an empty buffer or a failed allocation no sample is created and unlockWait
                // is not called.
                if (info.size > 0)
                {
                    if (createNewSample(info.size))
                    {
                        ((Buffer) _audioByteBuffer).position(info.offset);
                        // Copies info.size bytes starting at info.offset. The casts bind to
                        // Buffer.position and Buffer.clear rather than the ByteBuffer overrides
                        // found only in newer Java releases.
                        _audioByteBuffer.get(_currentAudioSample.getBuffer(), 0, info.size);
                        ((Buffer) _audioByteBuffer).clear();

                        // Position and duration are in source-rate samples, because the data has
                        // not been resampled yet.
                        _currentAudioSample.setPosition(new SampleTime(_sampleRate, AudioConfig.calcSamplesFromNanos(getEngineTimeFromDecoderTime(getCurrentDecoderTime()), _sampleRate)));
                        _currentAudioSample.setDuration(new SampleTime(_sampleRate, AudioConfig.calcSamplesFromBufSize(info.size, _bitsPerSample, _channels)));

                        // Called only after the bytes and time stamps are set, so a waiter sees a
                        // complete sample.
                        unlockWait();
                    }
                }
            }
        }
    };

    /**
     * Registers the three listeners after the base setup; a null decoder gets none.
     */
    protected void onInitDecoder(Decoder decoder)
    {
        super.onInitDecoder(decoder);

        if (decoder != null)
        {
            decoder.setOnOutputFormatChangedListener(_onOutputFormatChangedListener);
            decoder.setOnAudioSampleReadyListener(_onAudioSampleReadyListener);
            decoder.setOnDecoderStateChangedListener(_onDecoderStateChangedListener);
        }
    }

    @Override
    protected boolean onDecoderSampleReady()
    {
        return super.onDecoderSampleReady();
    }

    /**
     * Opens the decoder ahead of use by fetching position zero and marks the stream so flush
     * leaves it open until the next getSample.
     */
    @Override
    public void preload()
    {
        synchronized (_preloadLock)
        {
            _preload = true;
        }

        synchronized (this)
        {
            // An already open decoder leaves the mark unchanged.
            if (_decoder == null)
            {
                Debug.d(_tag, "preload " + _filename);

                // The fetched sample is discarded. getSample clears _preloaded, so the mark is set
                // only afterwards.
                getSample(0);

                _preloaded = true;
            }
        }

        synchronized (_preloadLock)
        {
            _preload = false;
        }
    }

    /**
     * Clears the preload mark first, so flush closes the decoder unless a preload is running.
     */
    @Override
    public void unload()
    {
        synchronized (this)
        {
            _preloaded = false;
            flush();
        }
    }

    /**
     * Reports whether a decoder is open, which is also true after an ordinary getSample.
     */
    @Override
    public boolean isPreloaded()
    {
        return _decoder != null;
    }

    @Override
    public void dispose()
    {
        if (_lastOriginalSample != null)
        {
            _lastOriginalSample.release();
        }

        _preloaded = false;
        flush();

        // Afterwards _queue is null, so init must run again before getSample.
        if (_queue != null)
        {
            _queue.dispose();
            _queue = null;
        }
    }

    /**
     * The file name serves as the id, so streams on the same file share it.
     */
    @Override
    public String getUniqueID()
    {
        return _filename;
    }
}
