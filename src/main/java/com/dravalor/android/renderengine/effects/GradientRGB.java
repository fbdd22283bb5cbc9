package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.GradientRGBShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Model class revealing the two-color-gradient RGB-Effect
 */
public class GradientRGB extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context context for accessing files within the assets folder
     * @param mesh    flag passed to the shader program
     */
    public GradientRGB( Context context, boolean mesh )
    {
        super();
        // Single shader; both gradient parameters are sent to index 0.
        GradientRGBShader fragShader = new GradientRGBShader( context, new boolean[] { mesh } );
        addShader( fragShader );
    }


    /**
     * Update the two color parameters
     *
     * @param description   effect description storing the new filter values
     */
    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        // Both parameters go to the same shader: color mix first, then the color selection.
        getShader().get( 0 ).updateParameter( description.getEffectParameter( GradientRGBEffect.GRADIENT_R_G_B_PARAMETER_COLOR_MIX ) );
        getShader().get( 0 ).updateParameter( description.getEffectParameter( GradientRGBEffect.GRADIENT_R_G_B_PARAMETER_COLORS ) );
    }
}
