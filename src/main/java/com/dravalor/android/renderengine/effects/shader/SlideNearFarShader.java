/*
 * Renders a near/far slide transition between two textures, driven by a single float set through
 * setValue. create loads the output vertex shader and the near/far fragment resources, then
 * resolves the attributes and the MVP, value and two sampler uniforms; any missing name throws.
 * render binds texture0 to unit 0 and texture1 to unit 1, uploads the MVP from the mesh's public
 * matrix, sends value, binds the mesh textures and draws the quad. updateParameter accepts any
 * description and changes nothing.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class SlideNearFarShader extends ShaderProgram {
	private Context _context;
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	/**
	 * Defaults to 0 until setValue assigns it, and is sent on every render.
	 */
	private float _value;
	private int _valueHandle;
	private int _textureHandle1;
	private int _textureHandle2;

	public SlideNearFarShader(final Context pContext, final int pState) {
		super(pState);
		_context = pContext;
	}

	public SlideNearFarShader(final Context pContext, final boolean[] pState) {
		super(pState);
		_context = pContext;

	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_slide_near_far);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create SlideNearFarShader!", e);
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
		// These are unit indices: texture0 samples unit 0 and texture1 samples unit 1, whatever
		// bindAllTextures puts there.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);

		// Uses the mesh's mvpMatrix field directly with count 1 and offset 0, rather than
		// Mesh.uploadMVPMatrix.
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, pMesh.mvpMatrix, 0);

		GLES20.glUniform1f(_valueHandle, _value);
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		// The error check follows the draw, so a failure from any GL call since the last check is
		// reported as glDrawArrays.
		GLESHelper.checkGlError("glDrawArrays");
	}

	public void setValue(final float pValue) {
		this._value = pValue;
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {
	}

}
