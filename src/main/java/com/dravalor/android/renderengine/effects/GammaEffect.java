/*
 * Models the gamma effect as a single Strength parameter, held in a shared static descriptor
 * tagged with EffectNumber.GAMMA and EffectParameter.GAMMA_STRENGTH. Each new model registers that
 * descriptor through its own description, and Gamma.updateEffectParameter looks up the same
 * constant to feed its shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Model class of the gamma effect
 */
public class GammaEffect extends AbstractIEffect
{
    /** Reference to the gamma strength {@link EffectParameterDescription} */
    public static final EffectParameterDescription<Float> GAMMA_PARAMETER_STRENGTH = new EffectParameterDescription<Float>(
            EffectNumber.GAMMA, Float.class, EffectParameter.GAMMA_STRENGTH, "Strength", 0f, 1f, 200, 0.5f, 0.5f );


    /**
     * Constructor
     */
    public GammaEffect()
    {
        // Each model gets a fresh description instance, but the descriptor it registers is the one
        // static object shared by all instances.
        super( new BrightnessDescription() );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public EffectNumber getID()
    {
        return EffectNumber.GAMMA;
    }


    /**
     * Effect description of the gamma effect
     */
    private final static class BrightnessDescription extends AbstractEffectDescription
    {
        /**
         * Constructor
         */
        public BrightnessDescription()
        {
            super( 1 );
            addEffectParameterDescription( GAMMA_PARAMETER_STRENGTH );
        }
    }
}
