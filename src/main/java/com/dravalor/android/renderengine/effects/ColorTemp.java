/*
 * Color temperature engine with a single shader, whose one strength parameter is copied from the
 * effect description on each updateEffectParameter call.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ColorTempShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class ColorTemp extends AbstractEffect
{
  public ColorTemp(Context context, boolean sourceIsExternal)
  {
    addShader(new ColorTempShader(context, new boolean[] { sourceIsExternal }));
  }

  @Override
  public void updateEffectParameter(IEffectDescription effectDescription)
  {
    // Index 0 is the only shader the constructor adds.
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(ColorTempEffect.COLOR_TEMP_PARAMETER_STRENGTH));
  }
}
