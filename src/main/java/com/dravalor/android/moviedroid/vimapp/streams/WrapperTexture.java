/*
 * Wraps another ITexture, forwarding every texture call to it while keeping its own position,
 * flags and reference count. The constructor adds one reference to the wrapped texture and starts
 * its own count at 1. When release brings the count to zero or below, the wrapped texture is
 * released once and dropped. Callers can therefore hold and release the wrapper on their own,
 * while the wrapped texture lives until its other holders let go.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class WrapperTexture implements ITexture {
  private ITexture _origin;
  private Time _position;
  private EnumSet<IMXSample.Flag> _flags;
  /**
   * Starts at 1 for whoever constructs the wrapper, matching the single reference taken on the
   * wrapped texture.
   */
  private AtomicInteger _refCount = new AtomicInteger(1);

  public WrapperTexture(final ITexture origin) {
    _origin = origin;
    _origin.addRef();
    if (_origin.getPosition() != null) {
      // A new Time is made from the wrapped texture's position value, so the wrapper's position is
      // not the same object. A null position on the wrapped texture leaves the wrapper's position
      // null.
      _position = new Time(_origin.getPosition().getPosition());
    }
  }

  @Override
  public void setPosition(final Time position) {
    _position = position;
  }

  @Override
  public Time getPosition() {
    return _position;
  }

  @Override
  public EnumSet<IMXSample.Flag> getFlags() {
    return _flags;
  }

  @Override
  public void setFlags(final EnumSet<IMXSample.Flag> flags) {
    _flags = flags;
  }

  @Override
  public int addRef() {
    final int tmpRefCount = _refCount.incrementAndGet();
    return tmpRefCount;
  }

  @Override
  public int release() {
    final int tmpRefCount = _refCount.decrementAndGet();
    // Clearing _origin after the first release means further calls that bring the count to zero or
    // below do not release the wrapped texture again.
    if (tmpRefCount <= 0 && _origin != null) {
      _origin.release();
      _origin = null;
    }
    return tmpRefCount;
  }

  @Override
  public void create() {
    _origin.create();
  }

  @Override
  public void bind(int textureUnit) {
    _origin.bind(textureUnit);
  }

  @Override
  public int getWidth() {
    return _origin.getWidth();
  }

  @Override
  public int getHeight() {
    return _origin.getHeight();
  }

  @Override
  public int getTextureID() {
    return _origin.getTextureID();
  }

  @Override
  public boolean usingOGLESExtention() {
    return _origin.usingOGLESExtention();
  }

  @Override
  public float[] getTextureTranslationMatrix() {
    return _origin.getTextureTranslationMatrix();
  }

  @Override
  public Dimensions getRealDimensions() {
    return _origin.getRealDimensions();
  }

  @Override
  public void setTextureTranslationMatrix(float[] textureTranslationMatrix) {
    _origin.setTextureTranslationMatrix(textureTranslationMatrix);
  }
}
