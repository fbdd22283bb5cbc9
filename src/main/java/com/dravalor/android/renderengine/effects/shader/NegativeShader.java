/*
 * Draws a textured quad through fs_negative with one float, the color mix, taken from the
 * NEGATIVE_COLOR_MIX parameter. create() must run first to resolve the locations. render then
 * uploads the mesh data and the stored mix before drawing four vertices as a triangle strip.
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

public class NegativeShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;

	private int _effectParamHandle = -1;

	private Context _context;
	/**
	 * Holds only the color mix, which is 0 until a matching parameter arrives and then persists
	 * across renders.
	 */
	private float[] _parameter;

	public NegativeShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
		_parameter = new float[1];
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_negative);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create "
					+ NegativeShader.class.getSimpleName(), ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_effectParamHandle = getUniformLocation(getShaderID(),
				"param_Negative_color_mix");
	}

	@Override
	public void render(Mesh mesh) {
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * Other IDs are ignored. A value that is not a Float throws ClassCastException, and a null
	 * value throws NullPointerException on unboxing.
	 */
	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
		if (effectParameter.getID()
				.equals(EffectParameter.NEGATIVE_COLOR_MIX)) {
			_parameter[0] = (Float) effectParameter.getCurrentValue();
		}
	}

}
