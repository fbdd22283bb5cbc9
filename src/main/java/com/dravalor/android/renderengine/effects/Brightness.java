/*
 * Brightness engine with a single shader pass; updateEffectParameter copies the one strength value
 * from an effect description into that shader.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BrightnessShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Brightness extends AbstractEffect
{
  public Brightness(Context context, boolean sourceIsExternal)
  {
    // Index 0 in updateEffectParameter refers to this shader, the only one added.
    addShader(new BrightnessShader(context, new boolean[] { sourceIsExternal }));
  }

  @Override
  public void updateEffectParameter(IEffectDescription effectDescription)
  {
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(BrightnessEffect.BRIGHTNESS_PARAMETER_STRENGTH));
  }
}
