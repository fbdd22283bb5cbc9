package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.GammaShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Adjust Gamma value of render pipeline
 */
public class Gamma extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context context used to load the shader programs
     * @param isSketch flag passed to the shader program
     */
    public Gamma( Context context , boolean isSketch )
    {
        super();
        // Single shader at index 0; isSketch is handed over as a one-element flag array.
        GammaShader fragShader = new GammaShader( context, new boolean[] { isSketch } );
        addShader( fragShader );
    }

    /**
     * {@inheritDoc}
     *
     * @param description effect description storing the new filter values
     */
    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        // Only the strength parameter is forwarded, to the GammaShader at index 0.
        getShader().get( 0 ).updateParameter( description.getEffectParameter( GammaEffect.GAMMA_PARAMETER_STRENGTH ) );
    }
}
