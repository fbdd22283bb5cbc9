/*
 * Mixes two textures in the horizontal-mix fragment shader, driven by a position value and a fixed
 * width. create() builds the program from vs_output and fs_horiz_mix and resolves its handles, and
 * setValue() stores the current position. render() uploads mesh vertices and texture coordinates
 * and points texture0 and texture1 at units 0 and 1. It then sends the mesh's MVP matrix directly
 * along with value and width, binds the mesh textures and draws.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class HorizontalMixShader extends ShaderProgram {
			
	private Context 	_context		= null;		
	private int 		_mvpHandle  	= -1;
	private int 		_positionHandle = -1;
	private int 		_textureHandle  = -1;
	
	private float 		_value			= 0.f;
	private int 		_valueHandle	= 0;
	/**
	 * No setter changes _width, so the shader always receives 0.4.
	 */
	private float 		_width 			= 0.4f;
	private int 		_widthHandle	= 0;	
	private int			_textureHandle1	= 0;
	private int			_textureHandle2	= 0;
	
	/**
	 * The two constructors differ only in what they pass to the ShaderProgram superclass: an int
	 * texture ID or a boolean array.
	 */
	public HorizontalMixShader(Context context, int textureID) {
		super(textureID);
		_context = context;
	}	
	
    public HorizontalMixShader(Context context, boolean[] textureID) {
		super(textureID);
		_context = context;
	}
			
    @Override
	public void create() {
        
        try {
        	loadShader(_context, R.raw.vs_output, R.raw.fs_horiz_mix);
        }
        catch (IOException e) {
            throw new RuntimeException("Could not create HorizontalMixShader!", e);
        }
      
        _positionHandle  = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle	 = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle		 = getUniformLocation(getShaderID(), "uMVPMatrix");
        _valueHandle 	 = getUniformLocation(getShaderID(), "value");
        _widthHandle	 = getUniformLocation(getShaderID(), "width");
        _textureHandle1  = getUniformLocation(getShaderID(), "texture0");
        _textureHandle2  = getUniformLocation(getShaderID(), "texture1");
    }

    @Override
	public void render(Mesh mesh) {

        mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		// Reads the mesh's public mvpMatrix field directly instead of calling uploadMVPMatrix as
		// the effect shaders do; it sends one 4x4 matrix, not transposed.
		GLES20.glUniformMatrix4fv(_mvpHandle,  1, false, mesh.mvpMatrix, 0);	
		GLES20.glUniform1f(_valueHandle, _value);
		GLES20.glUniform1f(_widthHandle, _width);								
		mesh.bindAllTextures();
		
		//draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
    }
    
    /**
     * Effect parameters are ignored; the mix position arrives only through setValue().
     */
    @Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {}
    
    /**
     * Takes effect on the next render() call; no range is enforced here.
     */
    public void setValue( float position ) {
    	_value = position;
    }
}
