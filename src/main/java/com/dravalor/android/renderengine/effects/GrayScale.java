package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.GrayScaleShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Model class revealing the grayscale effect
 */
public class GrayScale extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context context for accessing files within the assets folder
     * @param mesh    flag passed to the shader program
     */
    public GrayScale( Context context, boolean mesh )
    {
        super();
        // This is the only shader, at index 0; mesh is wrapped in a one-element flag array.
        GrayScaleShader fragShader = new GrayScaleShader( context, new boolean[] { mesh } );
        addShader( fragShader );
    }


    /**
     * Update the color mix parameter
     *
     * @param description   effect description storing the new filter values
     */
    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        // Forwards the color mix to the shader at index 0.
        getShader().get( 0 ).updateParameter( description.getEffectParameter( GrayScaleEffect.GRAYSCALE_PARAMETER_COLOR_MIX ) );
    }
}
