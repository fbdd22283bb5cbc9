/*
 * Crossfades two sources using the base two passes into one target. Both passes use the same
 * alpha-blending shader: pass 0 draws source 0 with one minus the indicated value, and pass 1
 * draws source 1 with the value itself. The blending that the base begin enables mixes the second
 * draw over the first.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.AlphaBlendingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class AlphaTransition extends AbstractVideoTransition {
    
    /************************************************** Plumbing ***************************************************/
    private AlphaBlendingShader _shader = new AlphaBlendingShader( _context, 0 );
    
    /***********************************************************************************************************
     *
     * Default constructor passing a linear indicator
     *
     * @param context The context to use for shader creation
     *
     ***********************************************************************************************************/
    public AlphaTransition(Context context) {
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
    public AlphaTransition(Context context, IIndicator indicator) {
        super( context, indicator );
    }
    
    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public VideoTransition getID() {
        return VideoTransition.ALPHA;
    }

    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public void create() {
        if( _shader != null ) {
            // Creates the single shader instance that getShaderProgram reuses for both passes.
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
            // Without an indicator the raw value from _value is used.
            val = _value.getValue();
        } else {
            val = _indicator.indicate( _value.getValue() );
        }

        if (pass == 0) {
            // Example: an indicated value of 0.25 gives pass 0 the value 0.75 and pass 1 the value
            // 0.25. The shader instance is shared, so the value set here holds until the next
            // call.
            _shader.setValue( 1f - val );
        } else {
            _shader.setValue( val );
        }
        
        return _shader;
    }
}
