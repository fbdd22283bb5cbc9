/*
 * Builds a blur effect whose first two passes render into a downscaled blur rect and whose last
 * pass gets both the blurred texture and the original pass-0 input. setSource(0, ...) keeps an
 * extra reference to that input in _baseSource. setupMesh binds it on the last pass, and
 * releaseTextures for the last pass drops it.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.renderengine.effects.shader.AbstractFlipHandlingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.mxmath.CDblRect;

public abstract class Abstract3PassWith2BoxBlurEffect extends AbstractBlurEffect {
  /**
   * Reference to the pass-0 input, kept until releaseTextures runs for the last pass.
   */
  private ITexture _baseSource;

  @Override
  public CDblRect calcTargetRect(int passCounter, CDblRect sourceRect, CDblRect targetRect) {
    switch (passCounter) {
    case 0:
    case 1:
      return calcBlurRect(sourceRect);
    default:
      return super.calcTargetRect(passCounter, sourceRect, targetRect);

    }
  }

  @Override
  public void setSource(int passCounter, ITexture source) {
    super.setSource(passCounter, source);
    if (passCounter == 0)
      _baseSource = RefCountHelper.assign(_baseSource, source);

  }

  @Override
  public void releaseTextures(int passCount) {
    super.releaseTextures(passCount);
    if (passCount == getShader().size() - 1) {
      RefCountHelper.safeRelease(_baseSource);
      _baseSource = null;
    }
  }

  /**
   * Set by setupMesh only when the pass shader handles flips, and read by setTarget on the last
   * pass, so it carries the value from the most recent such setupMesh.
   */
  private boolean _flipped;

  @Override
  public void setupMesh(int passCounter, Mesh mesh) {
    // On the last pass the pass-0 input is added ahead of the current source, so the shader gets
    // the original before the blurred image.
    if (passCounter == getShader().size() - 1)
      mesh.addTexture(_baseSource);
    final float[] coords = mesh.addTexture(getSourceTexture());
    final ShaderProgram sp = getShader().get(passCounter);
    if (sp instanceof AbstractFlipHandlingShader) {
      _flipped = mesh.isFlippedTexure(coords);
      ((AbstractFlipHandlingShader) sp).setFlip(_flipped);
    }
  }

  @Override
  public void setTarget(int passCounter, ITexture target) {
    super.setTarget(passCounter, target);
    if (passCounter == getShader().size() - 1)
      if (_flipped)
        target.setTextureTranslationMatrix(GLESHelper.TEXTURE_FLIP_MATRIX.clone());
  }

  @Override
  public int[] getViewport(int passCounter, CDblRect sourceRect, CDblRect targetRect) {
    switch (passCounter) {
    case 0:
    case 1:
      // Blur viewports are the blur rect of the pass-0 input, as their targets are, so
      // setSource(0, ...) must run before this.
      return calcBlurViewport(_blurRect);
    default:
      return super.getViewport(passCounter, sourceRect, targetRect);
    }
  }


}
