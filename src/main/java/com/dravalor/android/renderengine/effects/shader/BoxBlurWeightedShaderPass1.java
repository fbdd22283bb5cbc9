/*
 * Sets up and draws the first pass of a two-pass weighted blur, which steps along the image width.
 * create() loads the weighted-blur shader pair and caches the locations. updateParameter stores
 * the size multiplier and strength as they change, and setDimension stores the width step. render
 * uploads the geometry, the matrix and the four floats with the height step forced to 0, then
 * binds the mesh textures and draws a four-vertex strip.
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

public class BoxBlurWeightedShaderPass1 extends ShaderProgram
{
	private Context 	_context;
	private int 		_mvpHandle 					= -1;
	private int 		_positionHandle 			= -1;
	private int         _textureHandle 				= -1;
	private int			_effectParamHandle1 		= -1;	
	private int			_effectParamHandle2 		= -1;
	private int			_effectParamHandleIntern1	= -1;
	private int			_effectParamHandleIntern2	= -1;	
	
	/**
	 * Index 0 is the size multiplier and index 1 the strength, and both stay 0 until
	 * updateParameter sets them.
	 */
	private float []    _parameter;
	
	private float		_texelWidth					= 0;
	
	public BoxBlurWeightedShaderPass1(Context context, boolean[] externalTexture)
	{
		super(externalTexture);
		_context = context;
		_parameter = new float[2];
	}

	@Override
	public void create() 
	{
		try
		{
			loadShader(_context, R.raw.vs_box_blur_weighted, R.raw.fs_box_blur_weighted);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Could not create " + BoxBlurWeightedShaderPass1.class.getSimpleName(), e);
		}

		_positionHandle 				= getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle						= getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle 					= getAttribLocation(getShaderID(), "aTextureCoord");
		_effectParamHandle1 			= getUniformLocation(getShaderID(), "param_BoxBlurWeighted_box_size_multiplier");
		_effectParamHandle2 			= getUniformLocation(getShaderID(), "param_BoxBlurWeighted_blur_strength");
		_effectParamHandleIntern1 		= getUniformLocation(getShaderID(), "param_BoxBlurWeighted_texel_width");
		_effectParamHandleIntern2 		= getUniformLocation(getShaderID(), "param_BoxBlurWeighted_texel_height");
	}
	
	public void setDimension(int imageWidth)
	{
		// A width of 0 gives a step of 0 rather than a division by zero, and 1280 gives about
		// 0.00078.
		_texelWidth  = imageWidth  == 0 ? 0.0f : 1.0f / (float)imageWidth;
	}

	@Override
	public void render(Mesh mesh)
	{
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);
		
		GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
		GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
		GLES20.glUniform1f(_effectParamHandleIntern1, _texelWidth);
		// Only the width step is non-zero here, while BoxBlurWeightedShaderPass2 sends the reverse
		// pair to the same shader files, and that pair is all that sets the two passes apart.
		GLES20.glUniform1f(_effectParamHandleIntern2, 0.0f);

		mesh.bindAllTextures();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
	{
		if(effectParameter.getID().equals(EffectParameter.BOX_BLUR_WEIGHTED_PASS1_SIZE_MULTIPLIER))
		{
			// The value must be a Float, since another type throws ClassCastException and null
			// throws NullPointerException when unboxed; IDs matching neither branch are ignored.
			_parameter[0] = (Float)effectParameter.getCurrentValue();
		}
		else
		if(effectParameter.getID().equals(EffectParameter.BOX_BLUR_WEIGHTED_PASS1_STRENGTH))
		{
			_parameter[1] = (Float)effectParameter.getCurrentValue();
		}
	}
}
