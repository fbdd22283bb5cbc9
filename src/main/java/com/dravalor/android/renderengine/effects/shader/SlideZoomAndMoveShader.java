/*
 * Draws a zoom-and-move slide over three textures, driven by one float from setValue. create loads
 * the output vertex shader with the zoom/move fragment resources and resolves two attributes, the
 * MVP, value and three samplers: texture_original, texture_sepia and texture_background. render
 * assigns those samplers to units 0, 1 and 2 in that order, uploads the MVP from pMesh.mvpMatrix,
 * sends value, binds the mesh textures and draws a four-vertex strip. create must come first,
 * since each handle is -1 until then. updateParameter does nothing, so setValue alone sets the
 * progress.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class SlideZoomAndMoveShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	/**
	 * Zero until setValue is called, and uploaded unchanged on each render.
	 */
	private float _value;
	private int _valueHandle;
	private int _textureHandle1 = -1;
	private int _textureHandle2 = -1;
	private int _textureHandle3 = -1;
	private Context _context;

	public SlideZoomAndMoveShader(final Context pContext, final int pState) {
		super(pState);
		_context = pContext;
	}

	public SlideZoomAndMoveShader(final Context pContext, final boolean[] pState) {
		super(pState);
		_context = pContext;

	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_slide_zoom_move);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create SlideZoomAndMoveShader!", e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

		_valueHandle = getUniformLocation(getShaderID(), "value");

		_textureHandle1 = getUniformLocation(getShaderID(), "texture_original");
		_textureHandle2 = getUniformLocation(getShaderID(), "texture_sepia");
		_textureHandle3 = getUniformLocation(getShaderID(), "texture_background");
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		// Unit numbers, not texture ids: unit 0 feeds texture_original, unit 1 texture_sepia and
		// unit 2 texture_background.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		GLES20.glUniform1i(_textureHandle3, 2);

		// One column-major matrix read from offset 0 of the mesh's public array. Transpose stays
		// false, as GLES 2.0 requires.
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, pMesh.mvpMatrix, 0);

		GLES20.glUniform1f(_valueHandle, _value);
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	public void setValue(final float pValue) {
		this._value = pValue;
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {
	}

}
