package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Model class holding parameters for changing the shader color combination
 */
public class ImBlueEffect extends AbstractIEffect
{
    /** {@link EffectParameterDescription} for combining effect with source */
    public static final EffectParameterDescription<Float> IM_BLUE_PARAMETER_STRENGTH = new EffectParameterDescription<Float>(
            EffectNumber.RB_SWITCH, Float.class, EffectParameter.IM_BLUE_STRENGTH, "Strength", 0f, 1f, 100, 0f, 0f );



    /**
     * Constructor
     */
    public ImBlueEffect()
    {
        // Each model builds its own description around the shared strength descriptor.
        super( new ImBlueDescription() );
    }


    /**
     * {@inheritDoc}
     *
     * @return effect id
     */
    @Override
    public EffectNumber getID()
    {
        // The ID is RB_SWITCH, the entry that creates ImBlueEffect; the strength descriptor is
        // keyed to it too.
        return EffectNumber.RB_SWITCH;
    }


    /**
     * Effect description containing the strength parameter
     */
    private final static class ImBlueDescription extends AbstractEffectDescription
    {
        /**
         * Constructor
         */
        public ImBlueDescription()
        {
            // One parameter is added below.
            super( 1 );
            addEffectParameterDescription( IM_BLUE_PARAMETER_STRENGTH );
        }
    }
}
