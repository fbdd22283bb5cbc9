/*
 * Decodes a video file through the base class's decoder into an OpenGL texture fed by a
 * SurfaceTexture, and returns frames by presentation position. Two slots form a window:
 * _currentFrame is what getSample returns and _nextFrame holds the frame decoded after it. A
 * request inside the window is answered at once, a short step ahead is met by decoding forward,
 * and anything else triggers a seek and a refill of both slots. Decoder hooks build the texture
 * and Surface before the decoder starts, hand the Surface to the decoder, and latch each decoded
 * image into the texture under the GL lock. A frame-available callback calls unlockWait to release
 * the wait for the next sample.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.renderengine.GLLock;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.ICopyTexture;
import com.dravalor.android.renderengine.interfaces.IRenderEngineLock;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.VideoTexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;
import com.dravalor.android.vimapp.video.VideoConfig;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.MxMath;
import com.dravalor.mxmath.Ratio;

import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class VideoStream extends DecoderStreamBase implements IVideoStream {
  /**
   * The lock, condition and flag below let initTextures block until the shared handler thread has
   * created the SurfaceTexture; _handlerInit is only read or written while _handlerLock is held.
   */
  private static final ReentrantLock _handlerLock = new ReentrantLock();
  private static final Condition _handlerDone = _handlerLock.newCondition();
  private static HandlerThread _handlerThread;
  private static boolean _handlerInit;
  private static Handler _handler;
  private final VideoFrame _currentFrame = new VideoFrame();
  private final VideoFrame _nextFrame = new VideoFrame();
  /**
   * A 4x4 matrix that is refilled from the SurfaceTexture on every decoded sample and copied into
   * the video texture.
   */
  private final float[] _translationMatrix = new float[16];
  private SurfaceTexture _surfaceTexture;
  private Surface _surface;
  private ITexture _videoTexture;
  private Ratio _asr;
  private Ratio _framerate;
  private int _width;
  private int _height;
  private long _duration;
  /**
   * Texture size starts as the stream size from init and then follows the mixer's frame as fitted
   * in getSample.
   */
  private int _textureWidth;
  private int _textureHeigth;
  private IVideoMixer.VideoData _videoData;
  /**
   * One updateTexImage failure is tolerated: the counter goes 1 to 0 and the sample is skipped,
   * and a second failure in a row (0, not above 0) flushes the stream; any success sets it back to
   * 1.
   */
  private int _updateTexImageRetryCounter = 1;

  public VideoStream() {
    super(CodecDataType.VIDEO);
    // The first instance starts the handler thread, and every later instance reuses it and its
    // handler.
    if (_handlerThread == null) {
      _handlerThread = new HandlerThread("SurfaceTextureCallbackThread");
      _handlerThread.start();
      _handler = new Handler(_handlerThread.getLooper());
    }
    MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
  }

  public boolean init(final String filenameUrl,
                      final int width,
                      final int heigth,
                      final int frNum,
                      final int frDen,
                      final int asrNum,
                      final int asrDen,
                      final long duration,
                      final long nativeInitInfos) {
    // No decoder is opened here; it is created and started on the first sample request through
    // checkDecoderState.
    _filename = filenameUrl;
    _textureWidth = width;
    _width = width;
    _textureHeigth = heigth;
    _height = heigth;
    _framerate = new Ratio(frNum, frDen);
    _asr = new Ratio(asrNum, asrDen);
    _duration = duration;
    return true;
  }

  @Override
  public synchronized IMXSample getSample(long preferredPosotion, final IVideoMixer.VideoData videoData) {
    _videoData = videoData;
    // The texture size is the rectangle MxMath fits into the mixer's frame at this stream's aspect
    // ratio, truncated to whole pixels.
    final CDblRect tmpRect = MxMath.GetFixedAspectRatioRect(new CDblRect(0, 0, videoData.getWidth(), videoData.getHeight()),
                                                            _asr.asDouble());
    final int tmpTextureWidth = (int) tmpRect.Width();
    final int tmpTextureHeigth = (int) tmpRect.Height();
    // The texture is rebuilt only when it exists and the fitted size changed. With a live decoder
    // the SurfaceTexture is detached first and kept, so initTextures can reattach it to a new
    // texture id; without a decoder everything is closed.
    if (_videoTexture != null && (tmpTextureWidth != _textureWidth || tmpTextureHeigth != _textureHeigth)) {
      if (_decoder != null) {
        // detach the surface-texture before the video-texture is released
        detachSurfaceTexture();
        RefCountHelper.safeRelease(_videoTexture);
        _videoTexture = null;
      } else {
        closeTextures();
      }
      Debug.i(_tag, "Recreating Texture due to change in width or height");
    }
    // The new size is stored after the check, so the next call compares against the size now in
    // use.
    _textureWidth = tmpTextureWidth;
    _textureHeigth = tmpTextureHeigth;
    return getSample(preferredPosotion);
  }

  @Override
  public synchronized IMXSample getSample(final long requestPosition) {
    Debug.d(_tag, "getSample() called on position: " + TimeUnit.NANOSECONDS.toMillis(requestPosition) + " ms (" + _textureWidth + "x" + _textureHeigth + ")");

    // An empty next slot, on the first call or after a flush, is filled by decoding two frames
    // before the position checks.
    if (_nextFrame.isClear()) {
      refreshFrameQueue(requestPosition);
    }

    // A request earlier than the position that filled the current slot needs a backward seek; a
    // cleared slot has request position -1, so it never triggers one.
    if (requestPosition < _currentFrame.getRequestPosition()) {
      if (seekToPrevious(requestPosition)) {
        refreshFrameQueue(requestPosition);
      }
    } else if (requestPosition >= _nextFrame.getPosition() && !endOfStream()) {
      boolean doSeek = true;
      double tmpFramerate;
      if (_videoData != null) {
        tmpFramerate = _videoData.getFramerate().asDouble();
      } else {
        tmpFramerate = VideoConfig.getDefaultVideoFrameRate().asDouble();
      }

      // If the desired position lies no more than 1.1 frame deltas after the next frame position simply get the next frames.
      // Otherwise seek forward.
      if (requestPosition <= _nextFrame.getPosition() + TimeUnit.MILLISECONDS.toNanos((long) (1100d / tmpFramerate))) {
        // at most 5 times, get the next frame until the next frame lies after the requested position.
        for (int i = 0; i < 5; i++) {
          getNextSample(requestPosition);
          if (requestPosition < _nextFrame.getPosition() || endOfStream()) {
            doSeek = false;
            break;
          }
        }
      }

      if (doSeek) {
        // Only a seek the decoder accepted refills the window from the new position.
        if (seekToNext(requestPosition)) {
          refreshFrameQueue(requestPosition);
        }
      }
    }

    // The caller gets its own reference through RefCountHelper.assign, separate from the one
    // _currentFrame keeps.
    return RefCountHelper.assign(null, _currentFrame.getTexture());
  }

  private void refreshFrameQueue(final long requestPosition) {
    Debug.d(_tag, "refreshFrameQueue()");
    // get next sample 2 times and assign the next frame values to current frame values
    getNextSample(requestPosition);
    getNextSample(-1);
  }

  private void getNextSample(final long position) {
    ITexture tmpTexture = null;
    if (!endOfStream()) {
      try {
        // The frame slots take their own references through assign, so the local reference is
        // released in finally whether or not it was stored.
        tmpTexture = getSampleFromDecoder();

        if (tmpTexture != null) {
          // The next frame becomes the current frame, the new sample becomes the next frame.
          _currentFrame.assign(_nextFrame);
          // Decoder time is in microseconds and is converted to nanoseconds to match the request
          // positions.
          _nextFrame.assignFrame(tmpTexture, TimeUnit.MICROSECONDS.toNanos(getCurrentDecoderTime()), position);
        }
      } finally {
        RefCountHelper.safeRelease(tmpTexture);
        Debug.v(_tag, "getNextSample() called: current Frame: " + TimeUnit.NANOSECONDS.toMillis(_currentFrame.getPosition())
                      + ", next Frame: " + TimeUnit.NANOSECONDS.toMillis(_nextFrame.getPosition()));
      }
    }
  }

  private ITexture getSampleFromDecoder() {
    // The start time is used only for the decode-time log line.
    long timestamp = System.nanoTime();
    ITexture returnSample = null;
    ITexture sample = null;
    boolean waitSuccessfull = false;
    try {
      if (checkDecoderState()) {
        if (!endOfStream()) {
          // No wait is attempted once the stream has ended or the decoder could not be started, so
          // null is returned.
          waitSuccessfull = getNextSampleAndWait();
        }
      }

      if (waitSuccessfull) {
        // Every decoded image lands in the single _videoTexture, so a copy keeps a stored frame
        // from being overwritten by the next one when the render engine can copy.
        sample = copyTexture(_videoTexture);
        // Check if this sample contains translation matrix information.
        if (_videoTexture instanceof VideoTexture && _videoTexture.getTextureTranslationMatrix() == null) {
          detachSurfaceTexture();
          closeTextures();
        } else {
          returnSample = RefCountHelper.assign(returnSample, sample);
          Debug.v(_tag, "Decode time " + TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timestamp) + " ms");
        }
      }
    } finally {
      RefCountHelper.safeRelease(sample);
    }
    return returnSample;
  }

  /**
   * Tries to start the decoder if it is not running. If it still is not running, the whole stream
   * is flushed and false is returned so callers skip decoding or seeking.
   */
  private boolean checkDecoderState() {
    boolean success = true;
    if (!isDecoderRunning()) {
      startDecoder();
    }
    if (!isDecoderRunning()) {
      Debug.e(_tag, "Decoder start failed!");
      internalFlush();
      success = false;
    }
    return success;
  }

  private boolean isDecoderRunning() {
    // A seek in progress counts as running, so checkDecoderState does not restart the decoder in
    // the middle of a seek.
    return _decoder != null && (_decoder.isRunning() || _decoder.isSeeking());
  }

  private void startDecoder() {
    if (_decoder == null) {
      Debug.i(_tag, "Decoder not initialized -> initializing a new Decoder");
      if (!initDecoder(_filename)) {
        Debug.e(_tag, "Decoder initialization failed");
        // After a failed init the stream is flushed; checkDecoderState then sees no decoder and
        // reports failure.
        internalFlush();
        return;
      }
    }
    if (!isDecoderRunning()) {
      Debug.i(_tag, "Decoder not started -> starting Decoder");
      _decoder.start();
    }
  }

  private ITexture copyTexture(final ITexture sample) {
    ITexture returnSample = RefCountHelper.assign(null, sample);
    // A copy is made only when the mixer's render engine implements ICopyTexture; otherwise the
    // result is just another reference to the input texture. The copy runs under the GL lock.
    if (sample != null && _videoData != null && _videoData.getRenderEngine() instanceof ICopyTexture) {
      ITexture tmpSample = null;
      lock();
      try {
        tmpSample = ((ICopyTexture) _videoData.getRenderEngine()).copy(sample);
      } finally{
        unlock();
      }
      if (tmpSample != null) {
        tmpSample.setFlags(EnumSet.of(IMXSample.Flag.CACHABLE));
      }
      // assign swaps the reference held on the input for one on the copy, and the local copy
      // reference is then dropped, so only the returned reference remains.
      returnSample = RefCountHelper.assign(returnSample, tmpSample);
      RefCountHelper.safeRelease(tmpSample);
    }
    return returnSample;
  }

  private boolean seekToPrevious(final long position) {
    boolean tmpReturn = true;
    // The end-of-stream state is checked and cleared for the target before seeking back, because a
    // stream that already ended can still seek backward. Positions go to the decoder in
    // microseconds.
    if (checkDecoderState() && checkAndClearEndOfStream(position)) {
      Debug.i(_tag, "seek backward (" + TimeUnit.MICROSECONDS.toMillis(getCurrentDecoderTime()) + " ms -> " + TimeUnit.NANOSECONDS.toMillis(position)
                    + " ms)");
      if (_decoder.seekToPrevious(TimeUnit.NANOSECONDS.toMicros(position), true, true)) {
        waitForSeekStart();
      } else {
        tmpReturn = false;
      }
    } else {
      tmpReturn = false;
    }
    return tmpReturn;
  }

  private boolean seekToNext(final long position) {
    boolean tmpReturn = true;
    if (checkDecoderState() && !endOfStream()) {
      Debug.i(_tag, "seek forward (" + TimeUnit.MICROSECONDS.toMillis(getCurrentDecoderTime()) + " ms -> " + TimeUnit.NANOSECONDS.toMillis(position)
                    + " ms)");
      // Returns true only when the decoder accepted the seek and it has started, so the caller
      // refills the window.
      if (_decoder == null || !_decoder.seekToNext(TimeUnit.NANOSECONDS.toMicros(position), true, true)) {
        tmpReturn = false;
      } else {
        waitForSeekStart();
      }
    } else {
      tmpReturn = false;
    }
    return tmpReturn;
  }

  /**
   * Runs under the GL lock because it creates a GL texture. It does nothing if a texture already
   * exists, and clears both frame slots because their frames belong to the old texture.
   */
  private void initTextures() {
    if (_videoTexture != null) {
      // nothing to do
      return;
    }
    lock();
    try {
      Debug.v(_tag, "initTextures()");
      final VideoTexture tmpTexture = new VideoTexture();
      tmpTexture.create();
      tmpTexture.setSize(_textureWidth, _textureHeigth);
      _videoTexture = tmpTexture;

      _currentFrame.clear();
      _nextFrame.clear();

      // A SurfaceTexture kept by a size change is reattached to the new texture id instead of
      // being rebuilt.
      if (_surfaceTexture != null) {
        _surfaceTexture.attachToGLContext(_videoTexture.getTextureID());
        return;
      }
      // create the surface-texture on the handler thread and wait until it is done
      final Message msg = Message.obtain(_handler, new Runnable() {
        @Override
        public void run() {
          _surfaceTexture = new SurfaceTexture(_videoTexture.getTextureID());
          _surfaceTexture.setOnFrameAvailableListener(_onFrameAvailableListener);
          _surface = new Surface(_surfaceTexture);
          _handlerLock.lock();
          try {
            _handlerInit = true;
            _handlerDone.signalAll();
          } finally {
            _handlerLock.unlock();
          }
        }
      });
      // The flag is reset and the message sent while _handlerLock is held, so the signal cannot
      // arrive before the wait starts. The loop also absorbs spurious wakeups. The GL lock stays
      // held for the whole wait.
      _handlerLock.lock();
      try {
        _handlerInit = false;

        msg.sendToTarget();
        while (!_handlerInit) {
          _handlerDone.await();
        }
      } catch (InterruptedException e) {
        // On interruption the wait ends early, and the SurfaceTexture and Surface may not exist
        // yet.
        e.printStackTrace();
      } finally {
        _handlerLock.unlock();
      }
    } finally {
      unlock();
    }
  }

  /**
   * Detaching unbinds the SurfaceTexture from its GL texture, so that texture can be released
   * while the SurfaceTexture stays usable.
   */
  private void detachSurfaceTexture() {
    lock();
    try {
      if (_surfaceTexture != null) {
        _surfaceTexture.detachFromGLContext();
      }
    } finally {
      unlock();
    }
  }

  /**
   * Drops the Surface and SurfaceTexture references, releases the video texture, and clears both
   * frame slots, which releases their textures.
   */
  private void closeTextures() {
    _surface = null;
    _surfaceTexture = null;
    RefCountHelper.safeRelease(_videoTexture);
    _videoTexture = null;
    _currentFrame.clear();
    _nextFrame.clear();
  }

  /**
   * Closes the decoder, textures and wait state together, so the next sample request starts from
   * scratch.
   */
  private void internalFlush() {
    if (closeDecoder()) {
      Debug.d(_tag, "Flushing reader for file " + _filename);
    }
    closeTextures();
    closeWait();
  }

  private final MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
    @Override
    public void onDestroyGL() {
      // Loss of the GL context makes the textures unusable, so the stream is fully flushed.
      flush();
    }

    public String toString() {
      return getName();
    }
  };

  private final SurfaceTexture.OnFrameAvailableListener _onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
    @Override
    public void onFrameAvailable(final SurfaceTexture aSurfaceTexture) {
      // Each frame the decoder renders into the Surface releases the wait used by
      // getNextSampleAndWait.
      unlockWait();
    };
  };

  @Override
  protected void onBeforeInitDecoder() {
    super.onBeforeInitDecoder();
    // Textures and the Surface are created before the decoder, so onInitDecoder has a Surface to
    // hand over.
    initTextures();
  }

  @Override
  protected void onInitDecoder(final Decoder aDecoder) {
    super.onInitDecoder(aDecoder);
    if (aDecoder != null) {
      aDecoder.setSurface(_surface);
    }
  }

  @Override
  protected boolean onDecoderSampleReady() {
    super.onDecoderSampleReady();

    // Without a SurfaceTexture there is nothing to latch, and false reports that no sample is
    // ready.
    if (_surfaceTexture == null) {
      return false;
    }
    lock();
    try {
      // updateTexImage and the matrix read touch GL state, so they run under the GL lock.
      _surfaceTexture.updateTexImage();
      _surfaceTexture.getTransformMatrix(_translationMatrix);

      // The transform matrix is stored through whichever setter the texture type offers, and
      // getSampleFromDecoder checks it later.
      if (_videoTexture instanceof VideoTexture) {
        ((VideoTexture) _videoTexture).setTranslationMatrix(_translationMatrix);
      } else if (_videoTexture instanceof IFramebufferTexture) {
        ((IFramebufferTexture) _videoTexture).setTextureTranslationMatrix(_translationMatrix);
      }

      _updateTexImageRetryCounter = 1;

      return true;
    } catch (Exception e) {
      if (_updateTexImageRetryCounter-- > 0) {
        Debug.e(_tag, "UpdateTexImage failed -> " + Thread.currentThread().getId() + " | retry");
        return false;
      } else {
        Debug.e(_tag, "UpdateTexImage failed -> " + Thread.currentThread().getId() + " | stop decoder");
        internalFlush();
        return false;
      }
    } finally {
      unlock();
    }

  }

  private void lock() {
      IRenderEngineLock lock = GLLock.getInstance();
    // When no GL lock instance is available, lock and unlock do nothing.
    if (lock != null) {
      lock.lock();
    }
  }

  private void unlock() {
      IRenderEngineLock lock = GLLock.getInstance();
    if (lock != null) {
      lock.unlock();
    }
  }

  private String getName() {
    return _tag + "(" + _filename + ")";
  }

  @Override
  public Ratio getAspectRatio() {
    return _asr;
  }

  @Override
  public Ratio getFramerate() {
    return _framerate;
  }

  @Override
  public CSize getFrameRes(CSize renderRes) {
    return new CSize(_width, _height);
  }

  @Override
  public long getDuration() {
    return _duration;
  }

  @Override
  public String getUniqueID() {
    // The hash code is the ID, so two instances on the same file still have different IDs.
    return Integer.toString(hashCode());
  }

  @Override
  public synchronized void flush() {
    internalFlush();
  }

  @Override
  public void dispose() {
    Debug.v(_tag, "dispose");
    // Only the GL-destroy listener is removed; the decoder and textures are left to flush.
    MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
  }

  @Override
  public String toString() {
    return getName();
  }
}
