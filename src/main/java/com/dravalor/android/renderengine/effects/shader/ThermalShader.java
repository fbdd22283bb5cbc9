/*
 * Applies a thermal colour effect with one tunable colour offset. create loads the output vertex
 * shader and the thermal fragment resources, then looks up position, texture coordinates, MVP and
 * the param_Thermal_color_offset uniform, throwing if any is absent. render lets the mesh upload
 * its vertex data and matrix, sends the offset, binds the mesh textures and draws one quad. The
 * offset is 0 until updateParameter sees the THERMAL_COLOR_OFFSET ID. There is no clamping setter,
 * so whatever value arrives is used.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class ThermalShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _effectParamHandle = -1;
	private Context _context;
	private float _parameter[];

	public ThermalShader(final Context pContext, final boolean[] pShaderStates) {
		super(pShaderStates);
		_context = pContext;
		// A one-element array holds the single uniform value and starts at 0.
		_parameter = new float[1];
	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_thermal
				);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create " + ThermalShader.class.getSimpleName(), e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

		// The lookup throws if the fragment shader drops or renames this uniform.
		_effectParamHandle = getUniformLocation(getShaderID(), "param_Thermal_color_offset");
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		pMesh.uploadMVPMatrix(_mvpHandle);

		// we have to upload the parameter data for this effect
		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

		// Textures are bound after the uniforms are set; the draw is the first call that reads
		// them.
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {

		if (pParameterDescription.getID().equals(EffectParameter.THERMAL_COLOR_OFFSET)) {
			// Only this ID is handled, and any other description is ignored. A non-Float value
			// throws ClassCastException, and a null one throws NullPointerException.
			_parameter[0] = (Float) pParameterDescription.getCurrentValue();
		}
	}
}
