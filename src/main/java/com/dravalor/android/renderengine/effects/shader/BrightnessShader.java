/*
 * Applies a single strength value to a textured quad through the brightness fragment shader.
 * create() loads the shaders and caches the locations, and updateParameter copies the strength in
 * when its ID matches. render uploads the geometry, the matrix and the strength, binds the mesh
 * textures and draws a four-vertex triangle strip.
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

public class BrightnessShader extends ShaderProgram
{
	private Context 	_context;
	private int 		_mvpHandle = -1;
	private int 		_positionHandle = -1;
	private int         _textureHandle = -1;
	private int			_effectParamHandle = -1;

	/**
	 * This single slot holds the strength, which is 0 until updateParameter sets it.
	 */
	private float []    _parameter;
	
	public BrightnessShader(Context context, boolean[] externalTexture)
	{
		super(externalTexture);
		_context = context;
		_parameter = new float[1];
	}

	@Override
	public void create() {
		try
		{
			loadShader(_context, R.raw.vs_output, R.raw.fs_brightness);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Could not create " + BrightnessShader.class.getSimpleName(), e);
		}

		_positionHandle 				= getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle						= getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle 					= getAttribLocation(getShaderID(), "aTextureCoord");
		_effectParamHandle 				= getUniformLocation(getShaderID(), "param_Brightness_strength");
	}
	
	@Override
	public void render(Mesh mesh)
	{
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);
		
		// The strength is sent on every draw, so a change made through updateParameter shows on
		// the next render.
		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);
		
		mesh.bindAllTextures();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
	{
		if(effectParameter.getID().equals(EffectParameter.BRIGHTNESS_STRENGTH))
		{
			// A non-Float value throws ClassCastException, and other IDs leave the strength
			// unchanged.
			_parameter[0] = (Float)effectParameter.getCurrentValue();
		}
	}
}
