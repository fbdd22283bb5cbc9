/*
 * Combines two textures, an original and a blurred copy, in the HDR fragment shader, steered by
 * three float uniforms for effect strength, gamma and graph. create() builds the program and
 * resolves two attributes and six uniforms. updateParameter() routes each recognised parameter ID
 * into its slot of _parameter. render() uploads the mesh data, the three floats and the sampler
 * unit assignments, then binds the mesh textures and draws.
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

public class HDRShader extends ShaderProgram {
	
    private int 				_mvpHandle 					= -1;
    private int 				_positionHandle 			= -1;
    private int 				_textureHandle 				= -1;
    private int 				_effectParamHandle1 		= -1;
    private int 				_effectParamHandle2 		= -1;
    private int 				_effectParamHandle3 		= -1;
    /**
     * These are sampler uniforms, not texture IDs; render() gives them texture unit indices.
     */
    private int 				_textureHandle1 			= -1;
    private int 				_textureHandle2 			= -1;
    
    private Context 			_context 					= null;
    /**
     * Index 0 is effect strength, 1 is gamma and 2 is graph, matching the order of the if-chain in
     * updateParameter and the uniform uploads in render.
     */
    private float[]				_parameter					= null; 
    
    public HDRShader(Context context, boolean[] externalTexture) {
    	super(externalTexture);
    	_context = context;
        _parameter = new float[3];        
    }
	
    @Override
	public void create() {

        try {
        	loadShader(_context, R.raw.vs_output, R.raw.fs_hdr);
        } 
        catch (IOException e) {
            throw new RuntimeException("Could not create " + HDRShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");						
        _mvpHandle 			 = getUniformLocation(getShaderID(), "uMVPMatrix");					
        _textureHandle 		 = getAttribLocation(getShaderID(), "aTextureCoord");		
        _effectParamHandle1  = getUniformLocation(getShaderID(), "param_HDR_effect_strength");		
        _effectParamHandle2  = getUniformLocation(getShaderID(), "param_HDR_gamma");
        _effectParamHandle3  = getUniformLocation(getShaderID(), "param_HDR_graph");
        _textureHandle1      = getUniformLocation(getShaderID(),  "texture_original");
        _textureHandle2      = getUniformLocation(getShaderID(),  "texture_blurred");

    }

	@Override
	public void render(Mesh mesh) {
		
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

	    GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
	    GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
	    GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);
		// texture_original samples unit 0 and texture_blurred samples unit 1. Whatever
		// bindAllTextures places on unit 0 is read as the original, and whatever it places on unit
		// 1 is read as the blurred image.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		
		mesh.bindAllTextures();

		// draw 
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");		
	}
	
    @Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
    	// Each ID updates only its own slot, so parameters can arrive in any order and the
    	// untouched ones keep their earlier value, which is 0 at first.
    	if(effectParameter.getID().equals(EffectParameter.HDR_EFFECT_STRENGTH)) {
    		_parameter[0] = (Float) effectParameter.getCurrentValue();
    	}
    	else if(effectParameter.getID().equals(EffectParameter.HDR_GAMMA)) {
    		_parameter[1] = (Float) effectParameter.getCurrentValue();
    	}
    	else if(effectParameter.getID().equals(EffectParameter.HDR_GRAPH)) {
    		_parameter[2] = (Float) effectParameter.getCurrentValue();
    	}
    } 	
}
