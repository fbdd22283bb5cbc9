package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Model class define the GrayScale effect
 */
public class GrayScaleEffect extends AbstractIEffect
{
    /** {@link EffectParameterDescription} for combining effect with source */
    public static final EffectParameterDescription<Float> GRAYSCALE_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(
            EffectNumber.GRAYSCALE, Float.class, EffectParameter.GRAYSCALE_COLOR_MIX, "Color Mix", 0f, 1f,  149, 0f, 0f );


    /**
     * Constructor
     */
    public GrayScaleEffect()
    {
        // Each model builds its own description from the shared static descriptor, which GrayScale
        // also uses to read the value.
        super( new GrayScaleDescription() );
    }


    /**
     * {@inheritDoc}
     *
     * @return effect ID
     */
    @Override
    public EffectNumber getID()
    {
        // Must match the GRAYSCALE entry that creates this class.
        return EffectNumber.GRAYSCALE;
    }


    /**
     * Effect description containing the color mix {@link EffectParameterDescription}
     */
    private final static class GrayScaleDescription extends AbstractEffectDescription
    {
        public GrayScaleDescription()
        {
            // One parameter description follows.
            super( 1 );
            addEffectParameterDescription( GrayScaleEffect.GRAYSCALE_PARAMETER_COLOR_MIX );
        }
    }
}
