/*
 * Model side of the contrast effect: one strength parameter held in a private nested description
 * and reported under CONTRAST, the key the factory switches on to build the Contrast engine.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class ContrastEffect extends AbstractIEffect
{
  /**
   * The Contrast engine looks up its value with this same static instance, so model and engine
   * share it as the key. It has the same trailing arguments as the brightness strength, 200 and
   * then 0.5f twice.
   */
  public final static EffectParameterDescription<Float> CONTRAST_PARAMETER_STRENGTH = new EffectParameterDescription<>(EffectNumber.CONTRAST,
                                                                                                                                Float.class,
                                                                                                                                EffectParameter.CONTRAST_STRENGTH,
                                                                                                                                "Strength",
                                                                                                                                0.0f, 1.0f, 200, 0.5f, 0.5f);

  public ContrastEffect()
  {
    super(new ContrastDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.CONTRAST;
  }

  private static final class ContrastDescription extends AbstractEffectDescription
  {
    public ContrastDescription()
    {
      // One slot, matching the single description added below.
      super(1);
      addEffectParameterDescription(CONTRAST_PARAMETER_STRENGTH);
    }
  }


}
