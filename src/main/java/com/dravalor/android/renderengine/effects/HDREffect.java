package com.dravalor.android.renderengine.effects;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.AbstractEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

/**
 * Model class providing parameters for the
 * {@link HDR} Shader Program
 */
public class HDREffect extends AbstractIEffect
{
    /** Reference to the x-size of the box blur filter parameter description */
    public static final EffectParameterDescription<Float> HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(
            EffectNumber.HDR, Float.class, EffectParameter.BOX_BLUR_PASS1_BOX_SIZE, "X Parameter Box Size", 0f, 1f, 100, 0.15f, 0.15f );

    /** Reference to the y-size of the box blur filter parameter description */
    public static final EffectParameterDescription<Float> HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE = new EffectParameterDescription<Float>(
            EffectNumber.HDR, Float.class, EffectParameter.BOX_BLUR_PASS2_BOX_SIZE, "Y Parameter Box Size", 0f, 1f, 100, 0.15f, 0.15f );

    /** Reference to the combination strength {@link EffectParameterDescription} */
    public static final EffectParameterDescription<Float> HDR_PARAMETER_EFFECT_STRENGTH = new EffectParameterDescription<Float>(
            EffectNumber.HDR, Float.class, EffectParameter.HDR_EFFECT_STRENGTH, "HDR Strength", 0f, 1f, 200, 0.2f, 0.2f );

    /** Reference to the gamma correction {@link EffectParameterDescription} */
    public static final EffectParameterDescription<Float> HDR_PARAMETER_GAMMA = new EffectParameterDescription<Float>(
            EffectNumber.HDR, Float.class, EffectParameter.HDR_GAMMA, "HDR Gamma", 0f, 1f, 100, 0.54f, 0.54f );

    /** Reference to the details enhancement {@link EffectParameterDescription} */
    public static final EffectParameterDescription<Float> HDR_PARAMETER_GRAPH = new EffectParameterDescription<Float>(
            EffectNumber.HDR, Float.class, EffectParameter.HDR_GRAPH, "HDR Graph", 0f, 1f, 100, 0.2f, 0.2f );


    /**
     * Constructor
     */
    public HDREffect()
    {
        // Each model gets its own description; the parameter descriptors themselves are shared
        // statics that HDR also reads directly.
        super( new HDRDescription() );
    }


    /**
     * {@inheritDoc}
     *
     * @return effect ID
     */
    @Override
    public EffectNumber getID()
    {
        // Must match the HDR entry that creates this model; all five descriptors above are keyed
        // to it.
        return EffectNumber.HDR;
    }


    /**
     * Effect description of the HDR filter
     */
    private final static class HDRDescription extends AbstractEffectDescription
    {
        /**
         * Constructor
         */
        public HDRDescription()
        {
            // Five parameters are registered in this order: the two box sizes, then strength,
            // gamma and graph. The box size descriptors supply the 0.15 defaults that HDR passes
            // to its blur shaders when constructed.
            super( 5 );
            addEffectParameterDescription( HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE );
            addEffectParameterDescription( HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE );
            addEffectParameterDescription( HDR_PARAMETER_EFFECT_STRENGTH );
            addEffectParameterDescription( HDR_PARAMETER_GAMMA );
            addEffectParameterDescription( HDR_PARAMETER_GRAPH );
        }
    }
}
