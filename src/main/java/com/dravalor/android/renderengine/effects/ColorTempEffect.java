/*
 * Model side of color temperature: one strength parameter in a private nested description,
 * reported under COLORTEMPERATURE, which the factory maps to the ColorTemp engine.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class ColorTempEffect extends AbstractIEffect
{
  /**
   * Built with the same trailing arguments as the brightness and contrast strengths: 200, then
   * 0.5f twice.
   */
  public static final EffectParameterDescription<Float> COLOR_TEMP_PARAMETER_STRENGTH = new EffectParameterDescription<>(EffectNumber.COLORTEMPERATURE, Float.class,
                                                                                                                          EffectParameter.COLOR_TEMP_STRENGTH,
                                                                                                                          "Strength", 0.0f,
                                                                                                                          1.0f, 200, 0.5f, 0.5f);

  public ColorTempEffect()
  {
    super(new ColorTempDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.COLORTEMPERATURE;
  }

  /**
   * Private, unlike the box blur descriptions, so only this class can create it.
   */
  private static final class ColorTempDescription extends AbstractEffectDescription
  {
    public ColorTempDescription()
    {
      // One slot for the single parameter.
      super(1);
      addEffectParameterDescription(COLOR_TEMP_PARAMETER_STRENGTH);
    }
  }

}
