/*
 * Wraps a GL program built from the pencil vertex shader and the gradient RGB fragment shader, and
 * feeds it two float uniforms. create() loads the program and fetches its attribute and uniform
 * handles through getAttribLocation and getUniformLocation. updateParameter() stores incoming
 * effect values in _parameter. render() pushes the mesh data, those two floats and the mesh
 * textures before drawing. create() has to run before render(), because every handle stays -1
 * until then.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class GradientRGBShader extends ShaderProgram {
	
    private int 				_mvpHandle 					= -1;
    private int 				_positionHandle 			= -1;
    private int 				_textureHandle 				= -1;
    private int 				_effectParamHandle1 		= -1;
    private int 				_effectParamHandle2 		= -1;
    
    private Context 			_context 					= null;
    /**
     * Slot 0 holds the color-mix value and slot 1 the colors value. Both stay 0 until
     * updateParameter sets them, so render uploads 0 for any parameter not yet received.
     */
    private float[]				_parameter					= null; 
    
    public GradientRGBShader(Context context, boolean[] externalTexture) {
    	super(externalTexture);    	
    	_context = context;
        _parameter = new float[2];
    }
	
    @Override
	public void create() {
    	
        try {
        	loadShader(_context, R.raw.vs_pencil, R.raw.fs_gradient_r_g_b);
        } 
        catch (IOException e) {
            // An IOException while loading the shader sources is rethrown unchecked, so create()
            // fails outright instead of leaving the handles unresolved.
            throw new RuntimeException("Could not create " + GradientRGBShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");						
        _mvpHandle 			 = getUniformLocation(getShaderID(), "uMVPMatrix");					
        _textureHandle 		 = getAttribLocation(getShaderID(), "aTextureCoord");		
        _effectParamHandle1  = getUniformLocation(getShaderID(), "param_GradientRGB_color_mix");
        _effectParamHandle2  = getUniformLocation(getShaderID(), "param_GradientRGB_colors");
    }

	@Override
	public void render(Mesh mesh) {
		
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);
		
		// Parameters are uploaded on every render call, so a value changed by updateParameter
		// takes effect on the next draw.
		GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
		GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
		
		mesh.bindAllTextures();

		// draw image
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");		
	}
	
    @Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
    	
    	if(effectParameter.getID().equals(EffectParameter.GRADIENT_R_G_B_COLOR_MIX)) {
    		// The cast unboxes the value as Float, so a current value that is not a Float throws
    		// ClassCastException and a null value throws NullPointerException. IDs matching
    		// neither branch are ignored.
    		_parameter[0] = (Float) effectParameter.getCurrentValue();
    	}
    	else if(effectParameter.getID().equals(EffectParameter.GRADIENT_R_G_B_COLORS)) {
    		_parameter[1] = (Float) effectParameter.getCurrentValue();
    	}
    } 	
}
