/*
 * Draws a second blur pass whose box size is written into the fragment shader text when the
 * program is built. The constructor stores one value, and create() turns it into a run count and
 * an odd size through calcParameter. create() then loads the shaders with those numbers
 * substituted and looks up the attribute and uniform locations. setDimension supplies the image
 * height and scale, and render uploads them with the geometry and draws a four-vertex strip.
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

public class BoxBlurShaderPass2 extends ShaderProgram
{
	private Context 	_context;
	private int 		_mvpHandle 					= -1;
	private int 		_positionHandle 			= -1;
	private int         _textureHandle 				= -1;
	private int			_effectParamHandleIntern1	= -1;
	private int			_effectParamHandleIntern2	= -1;
	
	private float		_texelHeight				= 0.0f;
	private float		_scale						= 1.0f;
	
	/**
	 * Holds only the constructor value, which is read once in create(), so a different box size
	 * needs another create().
	 */
	private float []    _parameter;	
	
	public BoxBlurShaderPass2(Context context, boolean[] externalTexture, float homogenity) 
	{
		super(externalTexture);
		_context = context;
		_parameter = new float[1];
		_parameter[0] = homogenity;
	}
	
	public int[] calcParameter(float quality)
	{
		// odd box size of at least 1, runs on each side of the center texel
		int size = (int)(Math.max(quality * 100.0f, 1.0f));
		// For example, quality 0.1 gives 10, which is bumped to 11 with 5 runs, while quality 0 or
		// below clamps to 1 with 0 runs.
		if( size % 2 == 0)
			size++;
		int runs = (size - 1) / 2;
		return new int[]{runs, size};		
	}
	
	@Override
	public void create() 
	{
		try
		{
			int[] params = calcParameter(_parameter[0]);
			
			String[] oldStrings = new String[]{
				"SET_RUNS",
				"SET_SIZE"				
			};
			
			// The size gets a trailing dot so that it reads as a float literal in GLSL, while the
			// run count stays an integer.
			String[] replaceStrings = new String[]{
				""+params[0],
				params[1]+"."
			};
			loadShader(
				_context, 
				R.raw.vs_output, 
				R.raw.fs_box_blur_y, 
				ShaderType.FRAGMENT, 
				oldStrings, 
				replaceStrings
			);
		}
		catch(IOException e)
		{
			throw new RuntimeException("Could not create " + BoxBlurShaderPass2.class.getSimpleName(), e);
		}

		_positionHandle 				= getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle						= getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle 					= getAttribLocation(getShaderID(), "aTextureCoord");		
		_effectParamHandleIntern1       = getUniformLocation(getShaderID(), "param_BoxBlur_texel_height");
		_effectParamHandleIntern2       = getUniformLocation(getShaderID(), "param_BoxBlur_scale");
	}
	
	public void setDimension(int imageHeight, float scale)
	{
		// A zero height yields a step of 0 instead of dividing by zero, and 720 gives about
		// 0.00139.
		_texelHeight = imageHeight == 0 ? 0.0f : 1.0f / (float)imageHeight;
		_scale = scale;
	}

	@Override
	public void render(Mesh mesh)
	{
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		GLES20.glUniform1f(_effectParamHandleIntern1, _texelHeight);
		GLES20.glUniform1f(_effectParamHandleIntern2, _scale);

		mesh.bindAllTextures();
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
	{
		if(effectParameter.getID().equals(EffectParameter.BOX_BLUR_PASS2_BOX_SIZE))
		{
			
		}
	}
}
