/*
 * Sizes the box-blur passes: the pass-0 input is scaled to a blur rect whose longer side is
 * BLUR_SIZE, and each box-blur shader is told the original size and its ratio to that rect.
 * setSource(0, ...) records both rects, and every later setSource and the blur viewport rely on
 * them.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.mxmath.CDblRect;

public abstract class AbstractBlurEffect extends AbstractEffect {
  protected CDblRect _blurRect;
  protected CDblRect _baseSourceRect;
  private static final int BLUR_SIZE = 512;

  /**
   * Keeps the aspect ratio and sets the longer side to BLUR_SIZE. For example, 1920x1080 gives
   * ratio 1.78 and a 512x288 rect, 1080x1920 gives 288x512, and a square takes the else branch as
   * 512x512.
   */
  protected CDblRect calcBlurRect(CDblRect sourceRect) {
    if (sourceRect.Width() > sourceRect.Height()) {
      float ratio = (float) ((float) sourceRect.Width() / sourceRect.Height());
      return new CDblRect(0, 0, BLUR_SIZE, BLUR_SIZE / ratio);
    } else {
      float ratio = (float) ((float) sourceRect.Height() / sourceRect.Width());
      return new CDblRect(0, 0, BLUR_SIZE / ratio, BLUR_SIZE);
    }
  }

  /**
   * Uses the pass-0 size on every pass, so for example a 1920-wide input over a 512-wide blur rect
   * gives the pass-1 shader a factor of 3.75. Shaders of any other type are left untouched.
   */
  protected void setShaderBlurDimensions(final int passCounter, CDblRect sourceRect) {
    final ShaderProgram sp = getShader().get(passCounter);
    if (sp instanceof BoxBlurShaderPass1) {
      ((BoxBlurShaderPass1)sp).setDimension((int) sourceRect.Width(), (float) ((float)sourceRect.Width() / _blurRect.Width()));
    } else if (sp instanceof BoxBlurShaderPass2) {
      ((BoxBlurShaderPass2)sp).setDimension((int) sourceRect.Height(), (float) ((float)sourceRect.Height() / _blurRect.Height()));
    }
  }

  protected int[] calcBlurViewport(CDblRect sourceRect) {
    int[] viewport = {0, 0, (int) Math.round(sourceRect.Width()), (int) Math.round(sourceRect.Height())};
    return viewport;
  }

  @Override
  public void setSource(int passCounter, ITexture source) {
    super.setSource(passCounter, source);
    if (passCounter == 0) {
      CDblRect sourceRect = new CDblRect(0, 0, source.getWidth(), source.getHeight());
      _blurRect = calcBlurRect(sourceRect);
      _baseSourceRect = new CDblRect(0, 0, source.getWidth(), source.getHeight());
    }
    setShaderBlurDimensions(passCounter, _baseSourceRect);
  }

}
