package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.FlipShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Effect flipping the rendered texture using the {@link FlipShader}
 */
public class Flip extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context context used to load the shader programs
     * @param mesh flag passed to the shader program
     */
    public Flip( Context context , boolean mesh )
    {
        super();
        // This is the only shader, so it sits at index 0; the mesh flag is passed as a one-element
        // array.
        FlipShader fragShader = new FlipShader( context, new boolean[] { mesh } );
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
        // Index 0 is the FlipShader added in the constructor.
        getShader().get( 0 ).updateParameter( description.getEffectParameter( FlipEffect.FLIP_PARAMETER_VALUE ) );
    }
}
