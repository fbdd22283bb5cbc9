/*
 * Blends two textures on a quad through fs_noise_transition, steered by one progress value.
 * create() resolves the locations and setValue stores the progress. render binds sampler texture0
 * to unit 0 and texture1 to unit 1, uploads mesh.mvpMatrix directly and sends the value before
 * drawing. There is no strength uniform here, and updateParameter ignores every parameter.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * a transition shader which blends between 2 textures.
 */
public class NoiseTransitionShader extends ShaderProgram {
	/**
	 * This handle has no -1 initializer, so it reads 0 until create() assigns it.
	 */
	private int _valueHandle;
	private float _value;

	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	private int _textureHandle1 = -1;
	private int _textureHandle2 = -1;

	private Context _context;

	public NoiseTransitionShader(Context context, int alphaMask) {
		super(alphaMask);

		_context = context;
	}

	public NoiseTransitionShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_noise_transition);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create NoiseTransitionShader!", ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_valueHandle = getUniformLocation(getShaderID(), "value");
		_textureHandle1 = getUniformLocation(getShaderID(), "texture0");
		_textureHandle2 = getUniformLocation(getShaderID(), "texture1");
	}

	@Override
	public void render(Mesh mesh) {
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);

		// texture
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		// Uploads one untransposed 4x4 matrix, so mesh.mvpMatrix must hold at least 16 floats in
		// column-major order.
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);

		GLES20.glUniform1f(_valueHandle, _value);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * The progress is kept until the next render and is not clamped.
	 */
	public void setValue(float currentPosition) {
		_value = currentPosition;
	}

	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
	}

}
