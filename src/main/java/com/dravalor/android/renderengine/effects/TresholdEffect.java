/*
 * Declares the threshold effect's single float parameter, color mix, and registers it in a private
 * description passed to the base class; getID reports EffectNumber.TRESHOLD. The Treshold render
 * effect looks up this same constant in updateEffectParameter to forward its value to the shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Describes the Treshold effect to the application.
 */
public class TresholdEffect extends AbstractIEffect {
	// - PUBLIC -------------------------------------------------------------------------------------
    public static final EffectParameterDescription<Float> TRESHOLD_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(EffectNumber.TRESHOLD, Float.class, EffectParameter.TRESHOLD_COLOR_MIX, "Color Mix", 0.0f, 1.0f, 255, 0.5f, 0.5f);
    // Constructor
    public TresholdEffect() {
        // Each instance gets a new description holding the shared static constant.
        super(new TresholdDescription());
    }

    @Override
    public EffectNumber getID() {
        return EffectNumber.TRESHOLD;
    }

    // - PRIVATE CLASSES ----------------------------------------------------------------------------

    /**
     * Describes the TresholdEffect Parameters for easier referencing
     */
    private final static class TresholdDescription extends AbstractEffectDescription {
        //Constructor
        public TresholdDescription() {
            // The count 1 matches the single parameter registered below.
            super(1);
            addEffectParameterDescription(TRESHOLD_PARAMETER_COLOR_MIX);
        }
    }
}
