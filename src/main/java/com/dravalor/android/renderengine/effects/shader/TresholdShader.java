/*
 * Runs a threshold filter with one colour-mix value. create loads the output vertex shader and the
 * threshold fragment resources, then resolves the position and texture attributes, the MVP and the
 * param_Treshold_color_mix uniform, throwing on any missing name. render lets the mesh upload its
 * vertices, texture coordinates and matrix, sends the mix value, binds the mesh textures and draws
 * a four-vertex strip. The value starts at 0 and changes only when updateParameter receives the
 * TRESHOLD_COLOR_MIX ID, with no range check.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class TresholdShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _effectParamHandle = -1;
	private Context _context;
	private float _parameter[];

	public TresholdShader(final Context pContext, final boolean[] pShaderStates) {
		super(pShaderStates);
		_context = pContext;
		// One slot for the single colour-mix uniform, zero until updated.
		_parameter = new float[1];
	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_treshold
				);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create " + TresholdShader.class.getSimpleName(), e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

		// Throws during create if the fragment resource lacks this active uniform.
		_effectParamHandle = getUniformLocation(getShaderID(), "param_Treshold_color_mix");
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		pMesh.uploadMVPMatrix(_mvpHandle);

		// we have to upload the parameter data for this effect
		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

		// Textures are bound only after every uniform is set; the following draw is what samples
		// them.
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {

		if (pParameterDescription.getID().equals(EffectParameter.TRESHOLD_COLOR_MIX)) {
			// Other IDs are ignored. The value must be a non-null Float, or the cast or unboxing
			// throws.
			_parameter[0] = (Float) pParameterDescription.getCurrentValue();
		}
	}
}
