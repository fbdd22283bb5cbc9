/*
 * Blends two textures in the kaleidoscope-transition fragment shader, driven by a progress value
 * plus fixed speed, angle and power settings. create() builds the program from vs_output and
 * fs_kaleido_transition and resolves its handles, and setValue() stores the progress. render()
 * assigns texture0 and texture1 to units 0 and 1 and uploads the mesh's MVP matrix directly
 * together with the four floats. It then binds the mesh textures and draws.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class KaleidoscopeTransitionShader extends ShaderProgram {

	private Context _context = null;
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	/**
	 * Progress of the transition; the field has no initializer, so it is 0 until setValue() is
	 * called.
	 */
	private float _value;
	private int _valueHandle;
	private float _speed = 1.0f;
	private float _angle = 2.0f;
	/**
	 * _speed, _angle and _power have no setters, so render() always uploads 1.0, 2.0 and 2.0.
	 */
	private float _power = 2.0f;
	private int _speedHandle = -1;
	private int _angleHandle = -1;
	private int _powerHandle = -1;
	private int _textureHandle1 = -1;
	private int _textureHandle2 = -1;

	public KaleidoscopeTransitionShader(Context context,
			int textureID) {
		super(textureID);
		_context = context;
	}

	public KaleidoscopeTransitionShader(Context context,
			boolean[] textureID) {
		super(textureID);
		_context = context;
	}

	@Override
	public void create() {

		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_kaleido_transition);
		} catch (IOException e) {
			throw new RuntimeException(
					"Could not create KaleidoscopeTransitionShader!", e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_valueHandle = getUniformLocation(getShaderID(), "value");
		_textureHandle1 = getUniformLocation(getShaderID(), "texture0");
		_textureHandle2 = getUniformLocation(getShaderID(), "texture1");
		_speedHandle = getUniformLocation(getShaderID(), "speed");
		_angleHandle = getUniformLocation(getShaderID(), "angle");
		_powerHandle = getUniformLocation(getShaderID(), "power");

	}

	@Override
	public void render(Mesh mesh) {

		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);

		// texture0 reads unit 0 and texture1 reads unit 1, so the order in which bindAllTextures
		// places the two textures decides which image each sampler sees.
		GLES20.glUniform1i(_textureHandle1, 0);
		GLES20.glUniform1i(_textureHandle2, 1);
		GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
		GLES20.glUniform1f(_valueHandle, _value);
		GLES20.glUniform1f(_speedHandle, _speed);
		GLES20.glUniform1f(_angleHandle, _angle);
		GLES20.glUniform1f(_powerHandle, _power);
		mesh.bindAllTextures();

		// draw
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * Effect parameters do not reach this shader; the progress changes only through setValue().
	 */
	@Override
	public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
	}

	public void setValue(float position) {
		_value = position;
	}
}
