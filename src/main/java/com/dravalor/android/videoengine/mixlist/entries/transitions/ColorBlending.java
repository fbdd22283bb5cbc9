/*
 * Blends two sources by color using the base two-pass scheme. Both passes use one shader instance
 * with the same indicated value and tell it the current pass through setImageNr. Source 0, then
 * source 1, is drawn into _targets[0], with alpha blending from the base begin mixing them.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;

import com.dravalor.android.renderengine.effects.shader.ColorBlendingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class ColorBlending extends AbstractVideoTransition {
    
    /************************************************** Plumbing ***************************************************/
    ColorBlendingShader _shader = new ColorBlendingShader( _context, 0 );
    
    /***********************************************************************************************************
     *
     * Default constructor passing a linear indicator
     *
     * @param context The context to use for shader creation
     *
     ***********************************************************************************************************/
    public ColorBlending(Context context) {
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
    public ColorBlending( Context context, IIndicator indicator) {
        super( context, indicator );
    }
    
    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public VideoTransition getID() {
        return VideoTransition.COLOR;
    }
    
    /***********************************************************************************************************
     *
     *
     * {@inheritDoc}
     *
     ***********************************************************************************************************/
    public void create() {
        if( _shader != null ) {
            // Creates the shader instance shared by both passes.
            _shader.create();
        }
    }
    
    /***********************************************************************************************************
     *
     * @see IVideoTransition#getShaderProgram(int)
     *
     ***********************************************************************************************************/
    public ShaderProgram getShaderProgram(int pass) {
        // Same fallback as the other transitions: the raw value is used when there is no
        // indicator.
        final float val = _indicator == null ? _value.getValue() : _indicator.indicate( _value.getValue() );

        _shader.setValue(val);
        // The pass number tells the shader which source it is drawing, 0 or 1, matching the order
        // in which the base setupTextures binds them.
        _shader.setImageNr(pass);
        
        return _shader;
    }
}
