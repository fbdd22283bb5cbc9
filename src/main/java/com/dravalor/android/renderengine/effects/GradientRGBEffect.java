/*
 * Models the two-color gradient effect with two shared static descriptors, Color Mix and Colors,
 * both tagged with EffectNumber.GRADIENT_BLUE_RED. Each new model registers them through a private
 * description. GradientRGB.updateEffectParameter reads both back by these same constants to update
 * its single shader.
 */
package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Model class define the GradientRGB effect
 */
public class GradientRGBEffect extends AbstractIEffect
{
    /** {@link EffectParameterDescription} for combining effect with source */
    public static final EffectParameterDescription<Float> GRADIENT_R_G_B_PARAMETER_COLOR_MIX = new EffectParameterDescription<Float>(
            EffectNumber.GRADIENT_BLUE_RED, Float.class, EffectParameter.GRADIENT_R_G_B_COLOR_MIX, "Color Mix", 0f, 1f,  511, 0.5f, 0.5f );

    /** Selection {@link EffectParameterDescription} for choosing a new gradient */
    public static final EffectParameterDescription<Float> GRADIENT_R_G_B_PARAMETER_COLORS = new EffectParameterDescription<Float>(
            EffectNumber.GRADIENT_BLUE_RED, Float.class, EffectParameter.GRADIENT_R_G_B_COLORS, "Colors", 0f, 1f, 5, 0f, 0f );



    /**
     * Constructor
     */
    public GradientRGBEffect()
    {
        super( new TresholdDescription() );
    }


    /**
     * {@inheritDoc}
     *
     * @return effect ID
     */
    @Override
    public EffectNumber getID()
    {
        // Returns GRADIENT_BLUE_RED, the same enum element that both descriptors carry, so the
        // model and its parameters resolve to one effect type.
        return EffectNumber.GRADIENT_BLUE_RED;
    }


    /**
     * Effect description containing the two {@link EffectParameterDescription}
     */
    private final static class TresholdDescription extends AbstractEffectDescription
    {
        public TresholdDescription()
        {
            super( 2 );
            // Color Mix is added before Colors, and GradientRGB.updateEffectParameter requests
            // them in the same order.
            addEffectParameterDescription( GradientRGBEffect.GRADIENT_R_G_B_PARAMETER_COLOR_MIX );
            addEffectParameterDescription( GradientRGBEffect.GRADIENT_R_G_B_PARAMETER_COLORS );
        }
    }
}
