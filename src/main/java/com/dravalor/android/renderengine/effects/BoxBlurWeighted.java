/*
 * Runs a weighted box blur as two shader passes, where the first pass reads the caller's source
 * and the second is built for a non-external texture. Parameter updates are routed to each pass by
 * list index. Whenever a pass gets its target, that pass is told the target's width (first pass)
 * or height (second pass).
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurWeightedShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurWeightedShaderPass2;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.renderengine.ogles.textures.TextureHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.mxmath.CDblRect;

public class BoxBlurWeighted extends AbstractEffect
{
  public BoxBlurWeighted(Context context, boolean sourceIsExternal, FramebufferManager fbManager)
  {
    // Order matters: index 0 is the first pass and index 1 the second, and both
    // updateEffectParameter and setTarget rely on that. The second pass always gets false, so only
    // the first follows sourceIsExternal.
    addShader(new BoxBlurWeightedShaderPass1(context, new boolean[] { sourceIsExternal }));
    addShader(new BoxBlurWeightedShaderPass2(context, new boolean[] { false }));
  }

  @Override
  public void updateEffectParameter(IEffectDescription effectDescription)
  {
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(BoxBlurWeightedEffect.BOX_BLUR_WEIGHTED_PASS1_PARAMETER_SIZE_MULTIPLIER));
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(BoxBlurWeightedEffect.BOX_BLUR_WEIGHTED_PASS1_PARAMETER_STRENGTH));
    getShader().get(1).updateParameter(effectDescription.getEffectParameter(BoxBlurWeightedEffect.BOX_BLUR_WEIGHTED_PASS2_PARAMETER_SIZE_MULTIPLIER));
    getShader().get(1).updateParameter(effectDescription.getEffectParameter(BoxBlurWeightedEffect.BOX_BLUR_WEIGHTED_PASS2_PARAMETER_STRENGTH));
  }
  

  @Override
  public void setTarget(int passCounter, ITexture target)
  {
    super.setTarget(passCounter, target);

    ShaderProgram sp = getShader().get(passCounter);
    CDblRect rcTarget = TextureHelper.getTextureRect(target);
    // The instanceof checks pick the axis: for a 1920x1080 target the first pass gets 1920 and the
    // second gets 1080, with any fractional part dropped by the int cast.
    if (sp instanceof BoxBlurWeightedShaderPass1)
      ((BoxBlurWeightedShaderPass1) sp).setDimension((int) rcTarget.Width());
    if (sp instanceof BoxBlurWeightedShaderPass2)
      ((BoxBlurWeightedShaderPass2) sp).setDimension((int) rcTarget.Height());
  }
}
