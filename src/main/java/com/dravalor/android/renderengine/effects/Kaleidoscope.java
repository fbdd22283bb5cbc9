package com.dravalor.android.renderengine.effects;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.KaleidoscopeShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

/**
 * Model class revealing the kaleidoscope effect
 */
public class Kaleidoscope extends AbstractEffect
{
    /**
     * Constructor
     *
     * @param context context for accessing files within the assets folder
     * @param mesh    flag passed to the shader program
     */
    public Kaleidoscope( Context context, boolean mesh )
    {
        super();
        KaleidoscopeShader fragShader = new KaleidoscopeShader( context, new boolean[] { mesh } );
        addShader( fragShader );
    }


    /**
     * Update the pieces parameter
     *
     * @param description   effect description storing the new filter values
     */
    @Override
    public void updateEffectParameter( IEffectDescription description )
    {
        getShader().get( 0 ).updateParameter( description.getEffectParameter( KaleidoscopeEffect.KALEIDOSCOPE_PARAMETER_PIECES ) );
    }


    /**
     * Empty override: the inherited destroy does not run for this effect.
     */
    @Override
    public void destroy()
    {
        // do nothing
    }


    /**
     * Passes the source dimensions and scale to the kaleidoscope shader
     */
    @Override
    public void setSource( int pass, ITexture texture )
    {
        // Base handling runs first; the shader then also needs the texture's size and scale.
        super.setSource( pass, texture );
        ShaderProgram shader = getShader().get( pass );
        // Only the kaleidoscope shader takes these values; the type check skips any other shader
        // at this pass.
        if( shader instanceof KaleidoscopeShader )
        {
            KaleidoscopeShader kscopeShader = (KaleidoscopeShader)shader;
            kscopeShader.setDimensions( new Dimensions( texture.getWidth(), texture.getHeight() ) );
            // The first entry of the texture translation matrix is used as the scale.
            kscopeShader.setScale( texture.getTextureTranslationMatrix()[ 0 ] );
        }
    }
}
