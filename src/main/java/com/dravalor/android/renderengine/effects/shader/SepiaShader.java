/*
 * Runs a sepia filter on a mesh's textures, with one gamma value that can be changed at run time.
 * create compiles the shared output vertex shader and the sepia fragment resources through the
 * base class, then looks up every attribute and uniform it needs; it must run before render,
 * because each handle starts at -1. Each render uploads the mesh's positions, texture coordinates
 * and MVP matrix, sends the gamma, binds the mesh's textures and draws one quad. The gamma arrives
 * through updateParameter unclamped, or through setGamma clamped to 0..1.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class SepiaShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _effectParamHandle = -1;
	private Context _context;
	private float _parameter[];

	public SepiaShader(final Context pContext, final boolean[] pShaderStates) {
		super(pShaderStates);
		_context = pContext;
		_parameter = new float[1];
	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_sepia
				);
		} catch (final IOException e) {
			// An unreadable shader resource surfaces as an unchecked exception, so create keeps
			// the no-throws signature of the abstract method.
			throw new RuntimeException("Could not create " + SepiaShader.class.getSimpleName(), e);
		}

		// Each lookup throws a RuntimeException if the linked program has no active variable of
		// that name, so renaming a variable in the shader resource breaks create.
		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

		_effectParamHandle = getUniformLocation(getShaderID(), "param_Sepia_gamma");
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		pMesh.uploadMVPMatrix(_mvpHandle);

		// we have to upload the parameter data for this effect
		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

		pMesh.bindAllTextures();

		// Four vertices drawn as a triangle strip make two triangles, which is the full quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {

		if (pParameterDescription.getID().equals(EffectParameter.SEPIA_GAMMA)) {
			// The cast assumes the description carries a Float: any other type throws
			// ClassCastException, and a null value throws NullPointerException on unboxing.
			_parameter[0] = (Float) pParameterDescription.getCurrentValue();
		}
	}

	public void setGamma(final float pGamma) {
		// Clamps to 0..1, for example 1.4 becomes 1 and -0.2 becomes 0, unlike updateParameter,
		// which stores the value as given.
		_parameter[0] = Math.min(Math.max(pGamma, 0f), 1f);
	}
}
