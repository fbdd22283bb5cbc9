/*
 * Draws a quad with the circle-blending fragment shader, which reads two textures and one float
 * set through setValue. create() loads the shaders and caches the locations. render points the two
 * sampler uniforms at texture units 0 and 1, uploads the matrix straight from mesh.mvpMatrix along
 * with the value, binds the mesh textures and draws a four-vertex strip. updateParameter takes no
 * effect parameters, so setValue is the only way to change the float.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class CircleBlendingShader extends ShaderProgram{
	private Context _context;
	private float _value;
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _valueHandle;
	private int _textureHandle1;
	private int _textureHandle2;
	
	/**
	 * The two constructors forward either a texture id or per-input external-texture flags to
	 * ShaderProgram, and the rest of the class is the same for both.
	 */
	public CircleBlendingShader(Context context, int clearTexture_GL_TEXTURE_2D)
	{
		super(clearTexture_GL_TEXTURE_2D);
		_context = context;
	}	
	
	public CircleBlendingShader(Context context, boolean[] externalTexture) 
	{
		super(externalTexture);
		_context = context;
	}

	@Override
	public void create() 
	{
		try
		{
			loadShader(_context, R.raw.vs_output, R.raw.fs_circleblending);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Could not create CircleblendingShader!", e);
		}
		
		_positionHandle 				= getAttribLocation(getShaderID(), "aPosition");
		_textureHandle 					= getAttribLocation(getShaderID(), "aTextureCoord");
		_mvpHandle 						= getUniformLocation(getShaderID(), "uMVPMatrix");
		_valueHandle 					= getUniformLocation(getShaderID(), "value");
		_textureHandle1 				= getUniformLocation(getShaderID(), "texture0");
		_textureHandle2 				= getUniformLocation(getShaderID(), "texture1");
		
	}

	@Override
	public void render(Mesh mesh) 
	{
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		// Sampler uniforms take texture unit numbers, so texture0 reads unit 0 and texture1 reads
		// unit 1.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
		GLES20.glUniform1f(_valueHandle, _value);
		mesh.bindAllTextures();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}
	
	public void setValue(float position)
	{
		_value = position;	
	}

	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
		
	}
}
