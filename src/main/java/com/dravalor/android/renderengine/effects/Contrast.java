/*
 * Contrast engine with one shader pass; updateEffectParameter copies the single strength value
 * from the effect description into it.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ContrastShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

public class Contrast extends AbstractEffect
{

  public Contrast(Context context, boolean sourceIsExternal)
  {
    addShader(new ContrastShader(context, new boolean[] { sourceIsExternal }));
  }

  @Override
  public void updateEffectParameter(IEffectDescription effectDescription)
  {
    // The only shader is at index 0, since the constructor adds exactly one.
    getShader().get(0).updateParameter(effectDescription.getEffectParameter(ContrastEffect.CONTRAST_PARAMETER_STRENGTH));
  }
}
