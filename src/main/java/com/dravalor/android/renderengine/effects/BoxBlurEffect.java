/*
 * Describes the box blur effect's two adjustable parameters, one per blur pass, and exposes them
 * through a nested description that the base class receives at construction. getID reports
 * BOXBLUR, the same key the factory switches on to build the BoxBlur rendering engine.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class BoxBlurEffect extends AbstractIEffect
{
  /**
   * Parameter for the first pass; apart from its parameter key and label it uses the same trailing
   * arguments as the second-pass parameter. Being static and final, this one instance is shared by
   * every description that adds it.
   */
  public final static EffectParameterDescription<Float> BOX_BLUR_PASS1_PARAMETER_BOX_SIZE = new EffectParameterDescription<>(EffectNumber.BOXBLUR, Float.class,
                                                                                                                                    EffectParameter.BOX_BLUR_PASS1_BOX_SIZE,
                                                                                                                                    "X Parameter Box Size", 0.0f,
                                                                                                                                    1.0f, 100, 0f, 0f);
  public final static EffectParameterDescription<Float> BOX_BLUR_PASS2_PARAMETER_BOX_SIZE = new EffectParameterDescription<>(EffectNumber.BOXBLUR, Float.class,
                                                                                                                                    EffectParameter.BOX_BLUR_PASS2_BOX_SIZE,
                                                                                                                                    "Y Parameter Box Size", 0.0f,
                                                                                                                                    1.0f, 100, 0f, 0f);

  public BoxBlurEffect()
  {
    super(new BoxBlurDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.BOXBLUR;
  }


  static final class BoxBlurDescription extends AbstractEffectDescription
  {
    public BoxBlurDescription()
    {
      // The count of 2 matches the two descriptions added below; keep the number and the add calls
      // in step when a parameter is added or removed.
      super(2);
      addEffectParameterDescription(BOX_BLUR_PASS1_PARAMETER_BOX_SIZE);
      addEffectParameterDescription(BOX_BLUR_PASS2_PARAMETER_BOX_SIZE);
    }
  }
}
