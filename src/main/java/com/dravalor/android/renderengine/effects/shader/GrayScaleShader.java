/*
 * Renders the input textures through the gray-scale fragment shader, with one float uniform
 * controlling the color mix. create() loads the program and resolves its handles, and
 * updateParameter() caches the latest GRAYSCALE_COLOR_MIX value. render() then uploads mesh
 * vertices, texture coordinates, the MVP matrix and that value before drawing four vertices as a
 * triangle strip, which gives two triangles.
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

public class GrayScaleShader extends ShaderProgram {
	
    private int 				_mvpHandle 					= -1;
    private int 				_positionHandle 			= -1;
    private int 				_textureHandle 				= -1;
    private int 				_effectParamHandle 			= -1;
    
    private Context 			_context 					= null;
    /**
     * A single slot for the color-mix value, which stays 0 until the first matching
     * updateParameter call.
     */
    private float[]				_parameter					= null; 

    public GrayScaleShader(Context context, boolean[] externalTexture) {
    	super(externalTexture);
    	_context = context;
        _parameter = new float[1];
    }
	
    @Override
	public void create() {
    	
   	
        try {
        	// Uses the vs_output vertex shader, like the other shaders shown here except the
        	// gradient and histogram ones; only the fragment shader sets this effect apart.
        	loadShader(_context, R.raw.vs_output, R.raw.fs_gray_scale);
        } 
        catch (IOException e) {
            throw new RuntimeException("Could not create " + GrayScaleShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");						
        _mvpHandle 			 = getUniformLocation(getShaderID(), "uMVPMatrix");					
        _textureHandle 		 = getAttribLocation(getShaderID(), "aTextureCoord");		
        _effectParamHandle   = getUniformLocation(getShaderID(), "param_Grayscale_color_mix");		

    }

	@Override
	public void render(Mesh mesh) {
		
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);
			
		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);
		// Textures must be bound before glDrawArrays samples them.
		mesh.bindAllTextures();

		// draw 
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");		
	}
	
    @Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
    	if(effectParameter.getID().equals(EffectParameter.GRAYSCALE_COLOR_MIX)) {
    		// Unboxed as Float; other parameter IDs are silently ignored.
    		_parameter[0] = (Float) effectParameter.getCurrentValue();
    	}
    } 	
}
