package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass1;
import com.dravalor.android.renderengine.effects.shader.BoxBlurShaderPass2;
import com.dravalor.android.renderengine.effects.shader.HDRShader;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;

/**
 * Enhance the local contrast of an image
 * using a box blurred image layer
 */
public class HDR extends Abstract3PassWith2BoxBlurEffect
{
    /**
     * Constructor
     *
     * @param context context for accessing files within the assets folder
     * @param mesh    flag passed to the first and the last shader program
     */
    public HDR( Context context, boolean mesh )
    {
        super();
        // Shader order fixes the pass indices: 0 and 1 blur, and 2 is the HDR shader. Only the
        // first pass and the HDR shader receive the mesh flag; the second blur pass always gets
        // false.
        BoxBlurShaderPass1 boxBlurShaderPass1 = new BoxBlurShaderPass1( context, new boolean[] { mesh },
                HDREffect.HDR_BOX_BLUR_PASS1_PARAMETER_BOX_SIZE.getDefaultValue() );
        addShader( boxBlurShaderPass1 );
        BoxBlurShaderPass2 boxBlurShaderPass2 = new BoxBlurShaderPass2( context, new boolean[] { false },
                HDREffect.HDR_BOX_BLUR_PASS2_PARAMETER_BOX_SIZE.getDefaultValue() );
        addShader( boxBlurShaderPass2 );
        HDRShader fragShader = new HDRShader( context, new boolean[] { mesh, false } );
        addShader( fragShader );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        // Only the three HDR parameters reach shader 2. Box sizes are not forwarded here, so the
        // blur passes keep the defaults given at construction.
        getShader().get( 2 ).updateParameter( description.getEffectParameter( HDREffect.HDR_PARAMETER_EFFECT_STRENGTH ) );
        getShader().get( 2 ).updateParameter( description.getEffectParameter( HDREffect.HDR_PARAMETER_GAMMA ) );
        getShader().get( 2 ).updateParameter( description.getEffectParameter( HDREffect.HDR_PARAMETER_GRAPH ) );
    }
}
