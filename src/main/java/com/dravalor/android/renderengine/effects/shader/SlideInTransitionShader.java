/*
 * Draws a two-texture slide-in transition whose progress is one float uniform, value. create loads
 * the shared output vertex shader with the slide-in fragment resources and looks up the position
 * and texture attributes plus the MVP, value, texture0 and texture1 uniforms. render points
 * texture0 at unit 0 and texture1 at unit 1 and uploads the MVP straight from pMesh.mvpMatrix. It
 * then sends value, binds the mesh textures and draws a four-vertex strip. updateParameter ignores
 * every description, so setValue is the only way to move the transition.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class SlideInTransitionShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	/**
	 * Stays 0 until setValue is called, so a fresh instance renders the transition at its zero
	 * point.
	 */
	private float _value;
	private int _valueHandle;
	private int _textureHandle1;
	private int _textureHandle2;
	private Context _context;

	public SlideInTransitionShader(final Context pContext, final int pShaderStates) {
		super(pShaderStates);
		_context = pContext;
	}

	public SlideInTransitionShader(final Context pContext, final boolean[] pShaderStates) {
		super(pShaderStates);
		_context = pContext;
	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_slide_in);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create SlideInTransitionShader!", e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

		_valueHandle = getUniformLocation(getShaderID(), "value");

		_textureHandle1 = getUniformLocation(getShaderID(), "texture0");
		_textureHandle2 = getUniformLocation(getShaderID(), "texture1");
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		// Sampler uniforms take texture unit numbers, not texture ids: texture0 reads unit 0 and
		// texture1 reads unit 1.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);

		// One matrix at offset 0. GLES 2.0 requires the transpose flag to be false, so the array
		// must already be in column-major order.
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, pMesh.mvpMatrix, 0);

		GLES20.glUniform1f(_valueHandle, _value);
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// Only errors pending after the draw are checked here, so an error raised by an earlier
		// uniform call also surfaces under this label.
		GLESHelper.checkGlError("glDrawArrays");

	}

	public void setValue(final float pValue) {
		this._value = pValue;
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameter) {
	}
}
