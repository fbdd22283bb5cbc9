/*
 * Clap-style blend of two sources on the three-pass scheme of AbstractVideoTransitionSinglePass.
 * Passes 0 and 1 copy each source into its own intermediate target without a program from this
 * class. Pass 2 feeds both intermediates, source 0 first, to the clap shader along with the
 * indicated animated value.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ClapBlendingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class ClapBlending extends AbstractVideoTransitionSinglePass {
    
    /************************************************** Plumbing ***************************************************/
    private ClapBlendingShader _shader = new ClapBlendingShader( _context, 0 );
    
    /***********************************************************************************************************
     *
     * Default constructor passing a linear indicator
     *
     * @param context The context to use for shader creation
     *
     ***********************************************************************************************************/
    public ClapBlending(Context context) {
        // Uses the linear indicator as the default mapping.
        this( context, Indicator.LINEAR.get() );
    }
    
    /***********************************************************************************************************
     *
     * Constructor passing a specific indicator
     *
     * @param context The context to use for shader creation
     * @param indicator The indicator to use for affecting the animated value
     *
     ***********************************************************************************************************/
    public ClapBlending(Context context, IIndicator indicator) {
        super( context, indicator );
    }
    
    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public VideoTransition getID() {
        return VideoTransition.CLAP;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public void create() {
        if( _shader != null ) {
            // Creates the single shader instance that pass 2 returns on each frame.
            _shader.create();
        }
    }
    
    /***********************************************************************************************************
     *
     * @see IVideoTransition#getShaderProgram(int)
     *
     ***********************************************************************************************************/
    public ShaderProgram getShaderProgram(int pass) {
        float val = 0f;
        if (_indicator == null) {
            val = _value.getValue();
        } else {
            // The raw value is mapped through the indicator when one was given.
            val = _indicator.indicate( _value.getValue() );
        }
        
        // The copy passes get null; only pass 2 receives the shader with the current value.
        if( pass != 0 && pass != 1 )
        {
            _shader.setValue( val );
            return _shader;
        }
        
        return null;
    }
}
