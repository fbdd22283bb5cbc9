/*
 * Declares the three color splash parameters and wraps them in a nested description passed to the
 * base class. Everything here, getID included, uses EffectNumber.XMAS, and the factory maps XMAS
 * to the ColorSplash engine. This model and that engine are therefore linked through that key
 * rather than through a key named after the effect.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class ColorSplashEffect extends AbstractIEffect
{
  /**
   * Color offset parameter, tagged with XMAS like its two siblings, which keeps every parameter of
   * this effect under the same number that getID reports.
   */
  public final static EffectParameterDescription<Float> COLOR_SPLASH_PARAMETER_COLOR_OFFSET       = new EffectParameterDescription<>(EffectNumber.XMAS,
                                                                                                                                      Float.class,
                                                                                                                                      EffectParameter.COLOR_SPLASH_COLOR_OFFSET,
                                                                                                                                      "Color Offset",
                                                                                                                                      0f, 1.0f, 100, 0f, 0f);
  /**
   * Hue width; apart from its key and label it differs from the color offset only in its last two
   * arguments, which are 0.103f each instead of 0f.
   */
  public final static EffectParameterDescription<Float> COLOR_SPLASH_PARAMETER_HUE_WIDTH          = new EffectParameterDescription<>(EffectNumber.XMAS,
                                                                                                                                      Float.class,
                                                                                                                                      EffectParameter.COLOR_SPLASH_HUE_WIDTH,
                                                                                                                                      "HUE Width",
                                                                                                                                      0f, 1.0f, 100, 0.103f, 0.103f);
  /**
   * Accuracy tolerance, with 0.072f as its last two arguments; ColorSplash forwards it last, after
   * the color offset and hue width.
   */
  public final static EffectParameterDescription<Float> COLOR_SPLASH_PARAMETER_ACCURACY_TOLERANCE = new EffectParameterDescription<>(EffectNumber.XMAS,
                                                                                                                                      Float.class,
                                                                                                                                      EffectParameter.COLOR_SPLASH_ACCURACY_TOLERANCE,
                                                                                                                                      "Acurracy Tolerance",
                                                                                                                                      0f, 1.0f, 100, 0.072f, 0.072f);

  public ColorSplashEffect()
  {
    super(new ColorSplashDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.XMAS;
  }


  static final class ColorSplashDescription extends AbstractEffectDescription
  {
    public ColorSplashDescription()
    {
      // Three slots for the three descriptions added below, in the same order that ColorSplash
      // reads them.
      super(3);
      addEffectParameterDescription(COLOR_SPLASH_PARAMETER_COLOR_OFFSET);
      addEffectParameterDescription(COLOR_SPLASH_PARAMETER_HUE_WIDTH);
      addEffectParameterDescription(COLOR_SPLASH_PARAMETER_ACCURACY_TOLERANCE);
    }
  }

}
