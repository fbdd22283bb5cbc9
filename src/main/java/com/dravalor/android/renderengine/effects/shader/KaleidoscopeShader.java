/*
 * Draws a kaleidoscope effect whose piece count comes from a parameter mapped onto a fixed table
 * of values. Besides the effect parameter, it needs the frame size from setDimensions() and an
 * optional scale from setScale(). render() dereferences the dimensions, so setDimensions() has to
 * be called before the first render(). Each frame, render() uploads the mesh data, the mapped
 * piece count, width, height and scale, then binds textures and draws.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class KaleidoscopeShader extends ShaderProgram {
	
    private int 				_mvpHandle 					= -1;
    private int 				_positionHandle 			= -1;
    private int 				_textureHandle 				= -1;
    private int 				_effectParamHandle 			= -1;
    /**
     * Handles for shader inputs that are not user parameters: width, height and scale.
     */
    private int            		_effectParamHandleIntern1   = -1;
    private int            		_effectParamHandleIntern2   = -1;
    private int            		_effectParamHandleIntern3   = -1;
    
    private Dimensions			_dimensions					= null;
    /**
     * Stays 1 when setScale() is never called.
     */
    private float               _scale                      = 1.f;
    
    private float[]				_parameter					= null;   
    private Context 			_context 					= null;

    public KaleidoscopeShader(Context context, boolean[] externalTexture) {
    	super(externalTexture);
    	_context = context;
        _parameter = new float[1];
    }
	
    @Override
	public void create() {
    	
        try {
     	    	     	
        	loadShader(_context, R.raw.vs_output, R.raw.fs_kaleidoscope);
        } 
        catch (IOException e) {
            throw new RuntimeException("Could not create " + KaleidoscopeShader.class.getSimpleName(), e);
        }
        
        _positionHandle 	 = getAttribLocation(getShaderID(), "aPosition");						
        _mvpHandle 			 = getUniformLocation(getShaderID(), "uMVPMatrix");					
        _textureHandle 		 = getAttribLocation(getShaderID(), "aTextureCoord");		
        _effectParamHandle   = getUniformLocation(getShaderID(), "param_Kaleidoscope_pieces");		
        _effectParamHandleIntern1  = getUniformLocation(getShaderID(), "param_Kaleidoscope_width");
        _effectParamHandleIntern2  = getUniformLocation(getShaderID(), "param_Kaleidoscope_height");
        _effectParamHandleIntern3  = getUniformLocation(getShaderID(), "param_Kaleidoscope_scale");
    }   
    
    public void setDimensions(Dimensions dim) {
    	_dimensions = dim;
    }
    
    public void setScale(float scale) {
    	_scale = scale;
    }

	@Override
	public void render(Mesh mesh) {

		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);
	
		// The parameter is scaled by 10 and rounded to pick a table entry. For example, 0.34 gives
		// round(3.4) = 3, which maps to 12 pieces, and 0.25 also gives 3 because Math.round rounds
		// halves up.
		int rounded = Math.round(_parameter[0]*10);
		float pieces = 4.f;
		
		// The table grows by 2, 2, 4, 6, 8, 10, 12, 14, 16 and 18 between entries. A rounded value
		// outside 0..10 matches no case and keeps the default of 4 pieces; this happens for a
		// parameter at or above 1.05 or below -0.05.
		switch (rounded) {
			case 0: pieces = 4.f;break;
			case 1: pieces = 6.f;break;
			case 2: pieces = 8.f;break;
			case 3: pieces = 12.f;break;
			case 4: pieces = 18.f;break;
			case 5: pieces = 26.f;break;
			case 6: pieces = 36.f;break;
			case 7: pieces = 48.f;break;
			case 8: pieces = 62.f;break;
			case 9: pieces = 78.f;break;
			case 10: pieces = 96.f;break;
		}

		GLES20.glUniform1f(_effectParamHandle, pieces);
		// Width and height are sent as floats; if _dimensions is still null, this line throws
		// NullPointerException.
		GLES20.glUniform1f(_effectParamHandleIntern1, _dimensions.getWidth());
		GLES20.glUniform1f(_effectParamHandleIntern2, _dimensions.getHeight());
		GLES20.glUniform1f(_effectParamHandleIntern3, _scale);
		mesh.bindAllTextures();

		// draw 
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");		
	}
	
    @Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
    	if(effectParameter.getID().equals(EffectParameter.KALEIDOSCOPE_PIECES)) {
    		_parameter[0] = (Float) effectParameter.getCurrentValue();
    	} 
    }
}
