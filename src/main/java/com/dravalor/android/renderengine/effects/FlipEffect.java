package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Effect model providing parameters for the {@link Flip} effect
 */
public class FlipEffect extends AbstractIEffect
{
    /** {@link EffectParameterDescription} of the flip value */
    public static final EffectParameterDescription<Float> FLIP_PARAMETER_VALUE = new EffectParameterDescription<Float>(
            EffectNumber.FLIP, Float.class, EffectParameter.FLIP_VALUE, "Flip value", 0f, 1f, 3, 0f, 0f );



    /**
     * Constructor
     */
    public FlipEffect()
    {
        // Each model gets its own description instance, built from the shared static parameter
        // descriptor.
        super( new FlipDescription() );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public EffectNumber getID()
    {
        // Must match the FLIP entry, which creates this class.
        return EffectNumber.FLIP;
    }



    /**
     * Effect description of the flip effect
     */
    private final static class FlipDescription extends AbstractEffectDescription
    {
        /**
         * Constructor
         */
        public FlipDescription()
        {
            // Passed the count of parameter descriptions added below, which is one.
            super( 1 );
            addEffectParameterDescription( FLIP_PARAMETER_VALUE );
        }
    }
}
