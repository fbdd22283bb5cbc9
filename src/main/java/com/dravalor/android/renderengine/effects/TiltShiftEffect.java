/*
 * Defines the tilt-shift effect's seven float parameters as static constants and registers them,
 * in declaration order, in a private description that the constructor hands to the base class.
 * Every constant is tagged with EffectNumber.TILT_SHIFT, the same value getID returns, and each
 * carries its own EffectParameter id. The two box-size constants reuse the BOX_BLUR_PASS1 and
 * BOX_BLUR_PASS2 ids rather than tilt-shift ones.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class TiltShiftEffect extends AbstractIEffect {

    // - PUBLIC -----------------------------------------------------------------------------------
    public static final EffectParameterDescription<Float> TILT_SHIFT_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.BOX_BLUR_PASS1_BOX_SIZE, "X Parameter Box Size", 0.0f, 1.0f, 100, 0.09f, 0.09f);
    /**
     * Apart from its EffectParameter id and label, this takes the same arguments as the pass-1 box
     * size above, ending in 0.09f, 0.09f.
     */
    public static final EffectParameterDescription<Float> TILT_SHIFT_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.BOX_BLUR_PASS2_BOX_SIZE, "Y Parameter Box Size", 0.0f, 1.0f, 100, 0.09f, 0.09f);
    public static final EffectParameterDescription<Float> TILT_SHIFT_PARAMETER_EFFECT_OFFSET = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.TILT_SHIFT_EFFECT_OFFSET, "Effect Offset", 0.0f, 1.0f, 302, 0.0f, 0.0f);
    /**
     * Both focus-level constants end in 0.0f, 0.0f, while the two fall-off rates below end in
     * 0.3f, 0.3f.
     */
    public static final EffectParameterDescription<Float> TILT_SHIFT_PARAMETER_TOP_FOCUS_LEVEL = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.TILT_SHIFT_TOP_FOCUS_LEVEL, "Top Focus Level", 0.0f, 1.0f, 100, 0.0f, 0.0f);
    public static final EffectParameterDescription<Float> TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_LEVEL = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.TILT_SHIFT_BOTTOM_FOCUS_LEVEL, "Top Focus Level", 0.0f, 1.0f, 100, 0.0f, 0.0f);
    public static final EffectParameterDescription<Float> TILT_SHIFT_PARAMETER_TOP_FOCUS_FALL_OFF_RATE = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.TILT_SHIFT_TOP_FOCUS_FALL_OFF_RATE, "Top Focus Fall Of Rate", 0.0f, 1.0f, 100, 0.3f, 0.3f);
    public static final EffectParameterDescription<Float> TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_FALL_OFF_RATE = new EffectParameterDescription<Float>(EffectNumber.TILT_SHIFT, Float.class, EffectParameter.TILT_SHIFT_BOTTOM_FOCUS_FALL_OFF_RATE, "Bottom Focus Fall Of Rate", 0.0f, 1.0f, 100, 0.3f, 0.3f);


    // Constructor
    public TiltShiftEffect() {
        // Each effect instance builds its own TiltShiftDescription, but that description registers
        // the shared static constants, not new parameter objects.
        super(new TiltShiftDescription());
    }

    @Override
    public EffectNumber getID() {
        // Matches the EffectNumber that every parameter constant above is created with.
        return EffectNumber.TILT_SHIFT;
    }

    // - PRIVATE CLASSES --------------------------------------------------------------------------

    /**
     * Describes the TiltShiftEffect Parameters for easier referencing
     */
    private final static class TiltShiftDescription extends AbstractEffectDescription {
        //Constructor
        public TiltShiftDescription() {
            // The 7 passed here equals the number of addEffectParameterDescription calls below;
            // TresholdDescription likewise passes 1 for its one parameter.
            super(7);
            addEffectParameterDescription(TILT_SHIFT_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE);
            addEffectParameterDescription(TILT_SHIFT_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE);
            addEffectParameterDescription(TILT_SHIFT_PARAMETER_EFFECT_OFFSET);
            addEffectParameterDescription(TILT_SHIFT_PARAMETER_TOP_FOCUS_LEVEL);
            addEffectParameterDescription(TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_LEVEL);
            addEffectParameterDescription(TILT_SHIFT_PARAMETER_TOP_FOCUS_FALL_OFF_RATE);
            addEffectParameterDescription(TILT_SHIFT_PARAMETER_BOTTOM_FOCUS_FALL_OFF_RATE);
        }
    }
}
