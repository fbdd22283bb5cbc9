/*
 * Declares the four parameters of the weighted box blur, a size multiplier and a strength for each
 * of the two passes, and registers them in a nested description handed to the base class. The
 * BoxBlurWeighted engine reads values through these same static descriptions to push them into its
 * pass shaders, so these objects act as the lookup keys shared by model and engine. getID reports
 * BOXBLURWEIGHTED, the key the factory switches on to build that engine.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class BoxBlurWeightedEffect extends AbstractIEffect
{
  /**
   * First-pass size multiplier, sent by BoxBlurWeighted to shader index 0 together with the
   * first-pass strength.
   */
  public final static EffectParameterDescription<Float> BOX_BLUR_WEIGHTED_PASS1_PARAMETER_SIZE_MULTIPLIER = new EffectParameterDescription<>(EffectNumber.BOXBLURWEIGHTED,
                                                                                                                                             Float.class,
                                                                                                                                             EffectParameter.BOX_BLUR_WEIGHTED_PASS1_SIZE_MULTIPLIER,
                                                                                                                                             "X Parameter Box Size",
                                                                                                                                             0.0f, 1.0f, 100, 0f, 0f);
  /**
   * First-pass strength; all four parameters share the same trailing constructor arguments, so
   * they are configured alike and differ only in key and label.
   */
  public final static EffectParameterDescription<Float> BOX_BLUR_WEIGHTED_PASS1_PARAMETER_STRENGTH        = new EffectParameterDescription<>(EffectNumber.BOXBLURWEIGHTED,
                                                                                                                                             Float.class,
                                                                                                                                             EffectParameter.BOX_BLUR_WEIGHTED_PASS1_STRENGTH,
                                                                                                                                             "X Parameter strength", 0.0f,
                                                                                                                                             1.0f, 100, 0f, 0f);
  /**
   * Second-pass size multiplier, sent by BoxBlurWeighted to shader index 1 along with the
   * second-pass strength below.
   */
  public final static EffectParameterDescription<Float> BOX_BLUR_WEIGHTED_PASS2_PARAMETER_SIZE_MULTIPLIER = new EffectParameterDescription<>(EffectNumber.BOXBLURWEIGHTED,
                                                                                                                                             Float.class,
                                                                                                                                             EffectParameter.BOX_BLUR_WEIGHTED_PASS2_SIZE_MULTIPLIER,
                                                                                                                                             "Y Parameter Box Size",
                                                                                                                                             0.0f, 1.0f, 100, 0f, 0f);
  /**
   * Second-pass strength, the last of the four values the engine routes to its shaders, and the
   * second one sent to index 1.
   */
  public final static EffectParameterDescription<Float> BOX_BLUR_WEIGHTED_PASS2_PARAMETER_STRENGTH        = new EffectParameterDescription<>(EffectNumber.BOXBLURWEIGHTED,
                                                                                                                                             Float.class,
                                                                                                                                             EffectParameter.BOX_BLUR_WEIGHTED_PASS2_STRENGTH,
                                                                                                                                             "Y Parameter Strength", 0.0f,
                                                                                                                                             1.0f, 100, 0f, 0f);

  /**
   * Each instance builds its own description object, while the parameter descriptions inside it
   * are the shared static ones.
   */
  public BoxBlurWeightedEffect()
  {
    super(new BoxBlurWeightedDescription());
  }

  @Override
  public EffectNumber getID()
  {
    return EffectNumber.BOXBLURWEIGHTED;
  }


  static final class BoxBlurWeightedDescription extends AbstractEffectDescription
  {
    public BoxBlurWeightedDescription()
    {
      // The 4 passed up equals the number of descriptions added next; they are added pass 1 before
      // pass 2, with the size multiplier before the strength in each pass.
      super(4);
      addEffectParameterDescription(BOX_BLUR_WEIGHTED_PASS1_PARAMETER_SIZE_MULTIPLIER);
      addEffectParameterDescription(BOX_BLUR_WEIGHTED_PASS1_PARAMETER_STRENGTH);
      addEffectParameterDescription(BOX_BLUR_WEIGHTED_PASS2_PARAMETER_SIZE_MULTIPLIER);
      addEffectParameterDescription(BOX_BLUR_WEIGHTED_PASS2_PARAMETER_STRENGTH);
    }
  }

}
