/*
 * Model side of the brightness effect: one strength parameter, registered in a nested description
 * and reported under the BRIGHTNESS key that the factory maps to the Brightness engine.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class BrightnessEffect extends AbstractIEffect
{
  /**
   * Unlike the blur parameters, this one is built with 200 in place of 100 and with 0.5f for both
   * of the last two arguments.
   */
  public static final EffectParameterDescription<Float> BRIGHTNESS_PARAMETER_STRENGTH = new EffectParameterDescription<>(EffectNumber.BRIGHTNESS, Float.class,
                                                                                                                          EffectParameter.BRIGHTNESS_STRENGTH,
                                                                                                                          "Strength", 0.0f, 1.0f, 200, 0.5f,
                                                                                                                          0.5f);

  public BrightnessEffect()
  {
    super(new BrightnessDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.BRIGHTNESS;
  }

  static final class BrightnessDescription extends AbstractEffectDescription
  {
    public BrightnessDescription()
    {
      // One slot for the single parameter added below.
      super(1);
      addEffectParameterDescription(BRIGHTNESS_PARAMETER_STRENGTH);
    }
  }
}
