/*
 * Base for multi-pass GPU effects that keep one ShaderProgram per pass in _shaders, indexed by the
 * pass counter. init or create runs loadShader to create the shaders, and dispose tears them down.
 * Two render protocols coexist. In the deprecated per-frame one, frameInit fills _targets from the
 * FramebufferManager, setupTextures binds one target per pass, getResult hands out the last bound
 * target, and frameDispose releases them. In the per-pass one, setSource and setTarget hold
 * counted references that setupMesh uses and that releaseTextures drops.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.renderengine.ROIHelper;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.MxMath;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractEffect implements IDisposable, IEffectEngine {
  private String _uniqueMediaKey;
  private LinkedList<ShaderProgram> _shaders = new LinkedList<ShaderProgram>();
  /**
   * True once loadShader has finished without an exception. It keeps the shaders from being
   * created twice and keeps dispose from disposing shaders that were never created.
   */
  private boolean _initialized = false;
  @Deprecated
  private Dimensions _sourceDimensions;
  @Deprecated
  private Dimensions _targetDimensions;
  @Deprecated
  private Dimensions _roiDimensions;
  private ITexture _sourceTexture;
  private ITexture _targetTexture;

  @Deprecated
  protected IFramebufferTexture _target = null;
  @Deprecated
  protected IFramebufferTexture[] _targets = null;
  @Deprecated
  protected ITexture _source = null;
  @Deprecated
  protected FramebufferManager _framebufferManager;

  public AbstractEffect() {
  }

  @Deprecated
  public AbstractEffect(FramebufferManager fbm) {
    this._framebufferManager = fbm;
  }

  protected void addShader(ShaderProgram shader) {
    _shaders.add(shader);
  }

  @Override
  @Deprecated
  public void frameInit() {
    Dimensions effectDim = this.getTargetDimensions();
    if (_targets != null && effectDim != null) {
      // Runs only when a subclass has already allocated _targets and target dimensions are set.
      // Each slot gets a framebuffer of the target size.
      for (int i = 0; i < _targets.length; i++) {
        _targets[i] = _framebufferManager.getFramebufferTexture(effectDim.getWidth(),
            effectDim.getHeight());
      }
    }
  }


  public boolean isInitialized() {
    return _initialized;
  }

  protected void loadShader() throws IOException {
    // If a create call throws, _initialized stays false, and the next call creates every shader
    // again, including ones already created.
    if (!_initialized) {
      Iterator<ShaderProgram> iter = _shaders.iterator();
      while (iter.hasNext()) {
        ShaderProgram shader = iter.next();
        shader.create();
      }
    }
    _initialized = true;
  }

  @Override
  public List<ShaderProgram> getShader() {
    return _shaders;
  }

  @Override
  @Deprecated
  public void create(Dimensions sourceDimensions, Dimensions targetDimension, String aKey) throws IOException {
    _sourceDimensions = sourceDimensions;
    _targetDimensions = targetDimension;
    _uniqueMediaKey = aKey;
    _roiDimensions = ROIHelper.getROIDimensions(sourceDimensions, targetDimension);

    loadShader();
  }

  @Override
  @Deprecated
  public Dimensions getEffectTargetDimensions() {
    return getSourceDimensions();
  }

  @Deprecated
  public void destroy() {
  }

  @Override
  public void dispose() {
    if (_initialized) {
      // Cleared before disposing so a second dispose, such as the one from finalize, does not
      // dispose the shaders again.
      _initialized = false;
      Iterator<ShaderProgram> iter = _shaders.iterator();
      while (iter.hasNext()) {
        ShaderProgram shader = iter.next();
        shader.dispose();
      }
    }

    destroy();
  }

  @Override
  @Deprecated
  public ITexture getResult() {
    if (_target != null) {
      // The caller receives its own reference and must release it.
      _target.addRef();
    }
    return _target;
  }

  /**
   * Releases the per-frame source reference and the target framebuffers.
   */
  @Override
  @Deprecated
  public final void frameDispose() {
    if (_source != null) {
      _source.release();
    }
    if (_targets != null) {
      for (int i = 0; i < _targets.length; i++) {
        _targets[i].release();
        _targets[i] = null;
      }
    }
    _source = null;
  }

  @Override
  @Deprecated
  public void setupTextures(int passCounter, ITexture src, Mesh mesh) {
    // Only the first pass of a frame takes a reference to the source, and frameDispose releases
    // it.
    if (_source == null) {
      _source = src;
      _source.addRef();
    }

    // Requires frameInit to have filled _targets, and each pass renders into its own slot.
    _target = _targets[passCounter];
    _target.bindAsTarget();
    mesh.addTexture(src);
  }

  @Deprecated
  public Dimensions getTargetDimensions() {
    return _targetDimensions;
  }

  @Deprecated
  public Dimensions getSourceDimensions() {
    return _sourceDimensions;
  }

  @Deprecated
  public Dimensions getROIDimensions() {
    return _roiDimensions;
  }

  public String getKey() {
    return _uniqueMediaKey;
  }

  @Override
  public void setSource(int passCounter, ITexture source) {
    _sourceTexture = RefCountHelper.assign(_sourceTexture, source);
  }

  @Override
  public void setTarget(int passCounter, ITexture target) {
    _targetTexture = RefCountHelper.assign(_targetTexture, target);
  }

  @Override
  protected void finalize() throws Throwable {
    // Finalization falls back to dispose, which the _initialized check turns into a shader no-op
    // after an explicit dispose.
    dispose();
    super.finalize();
  }

  @Override
  public CDblRect calcTargetRect(int passCounter, CDblRect sourceRect, CDblRect targetRect) {
    // Default: each pass renders at the size of the target rect it was given.
    return targetRect;
  }

  @Override
  public void releaseTextures(int passCounter) {
    // The pass counter is ignored here, and both held references are dropped on every call.
    RefCountHelper.safeRelease(_sourceTexture);
    _sourceTexture = null;
    RefCountHelper.safeRelease(_targetTexture);
    _targetTexture = null;
  }

  @Override
  public void init(String aKey) throws IOException {
    _uniqueMediaKey = aKey;
    loadShader();

  }

  @Override
  public void setupMesh(int passCounter, Mesh mesh) {
    mesh.addTexture(_sourceTexture);
  }

  protected ITexture getSourceTexture() {
    return _sourceTexture;
  }

  protected ITexture getTargetTexture() {
    return _targetTexture;
  }

  @Override
  public int[] getViewport(int passCounter, CDblRect sourceRect, CDblRect targetRect) {
    // Rounds the target rect to whole pixels, so a 639.6x360.4 rect gives {0, 0, 640, 360}.
    int[] viewport = {0, 0, (int) Math.round(MxMath.RectWidth(targetRect)), (int) Math.round(MxMath.RectHeight(targetRect))};
    return viewport;
  }

  @Override
  public boolean needRendering() {
    return true;
  }

  @Override
  public abstract void updateEffectParameter(IEffectDescription effectDesc);
}
