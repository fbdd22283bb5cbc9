/*
 * Concrete description whose two constructors only forward to AbstractEffectDescription, one with
 * a parameter count and one without.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;

public class EffectDescription extends AbstractEffectDescription
{
  public EffectDescription(int numberOfParameters)
  {
    super(numberOfParameters);
  }

  public EffectDescription()
  {
  }
}
