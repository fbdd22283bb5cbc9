/*
 * Draws a quad with the color-blending fragment shader, driven by two floats: a value from
 * setValue and an image number from setImageNr. create() loads the shaders and caches the
 * locations. render uploads the geometry, the matrix from mesh.mvpMatrix and both floats, binds
 * the mesh textures and draws a four-vertex strip. No sampler uniforms are set here, and
 * updateParameter takes no parameters.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class ColorBlendingShader extends ShaderProgram{
	private Context _context;
	private float _value;
	/**
	 * Holds the int from setImageNr as a float because render sends it with glUniform1f, so 2 is
	 * sent as 2.0.
	 */
	private float _image;
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _valueHandle;
	private int _imageHandle;
	
	public ColorBlendingShader(Context context, int clearTexture_GL_TEXTURE_2D)
	{
		super(clearTexture_GL_TEXTURE_2D);
		_context = context;
	}	
	
	public ColorBlendingShader(Context context, boolean[] externalTexture) 
	{
		super(externalTexture);
		_context = context;
	}

	public void setImageNr(int image){
		_image = image;
	}
	
	
	@Override
	public void create() 
	{
		try
		{
			loadShader(_context, R.raw.vs_output, R.raw.fs_colorblending);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Could not create AlphablendingShader!", e);
		}
		
		_positionHandle 				= getAttribLocation(getShaderID(), "aPosition");
		_textureHandle 					= getAttribLocation(getShaderID(), "aTextureCoord");
		_mvpHandle 						= getUniformLocation(getShaderID(), "uMVPMatrix");
		_valueHandle 					= getUniformLocation(getShaderID(), "value");
		_imageHandle 					= getUniformLocation(getShaderID(), "inr");
		
	}

	@Override
	public void render(Mesh mesh) 
	{
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
		GLES20.glUniform1f(_valueHandle, _value);
		// Both floats are sent on every draw, so the setters may be called at any time before
		// render.
		GLES20.glUniform1f(_imageHandle, _image);
		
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
