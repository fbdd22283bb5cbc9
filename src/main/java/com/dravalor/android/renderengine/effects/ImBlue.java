package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ImBlueShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Effect applying the {@link ImBlueShader}
 * to swap colors of a texture
 */
public class ImBlue extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context The context involve this effect filter
     * @param mesh    flag passed to the shader program
     */
    public ImBlue( Context context, boolean mesh )
    {
        super();
        // Single shader at index 0, with mesh wrapped as a one-element flag array.
        ImBlueShader fragShader = new ImBlueShader( context, new boolean[] { mesh } );
        addShader( fragShader );
    }

    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        // Strength goes to the ImBlueShader at index 0.
        getShader().get( 0 ).updateParameter( description.getEffectParameter( ImBlueEffect.IM_BLUE_PARAMETER_STRENGTH ) );
    }
}
