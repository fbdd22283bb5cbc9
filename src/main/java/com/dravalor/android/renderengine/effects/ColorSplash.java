/*
 * Color splash engine with one shader; updateEffectParameter forwards the color offset, hue width
 * and accuracy tolerance values from the description to it.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ColorSplashShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class ColorSplash extends AbstractEffect
{

  public ColorSplash(Context context, boolean sourceIsExternal)
  {
    addShader(new ColorSplashShader(context, new boolean[] { sourceIsExternal }));
  }

  @Override
  public void updateEffectParameter(IEffectDescription effectDescription)
  {
    // All three values go to shader index 0, the only shader, in the same order in which
    // ColorSplashEffect registers them.
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(ColorSplashEffect.COLOR_SPLASH_PARAMETER_COLOR_OFFSET));
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(ColorSplashEffect.COLOR_SPLASH_PARAMETER_HUE_WIDTH));
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(ColorSplashEffect.COLOR_SPLASH_PARAMETER_ACCURACY_TOLERANCE));
  }
}
