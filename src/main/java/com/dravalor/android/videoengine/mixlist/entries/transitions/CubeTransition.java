/*
 * Turns one clip into the next like a cube face, over two passes. translate rotates each pass's
 * model matrix about a vertical axis, and getShaderProgram sets the single AlphaBlendingShader so
 * pass 0 fades out as pass 1 fades in. Both read the progress from _value, mapped through
 * _indicator when one is set. begin switches on depth testing, alpha blending and back-face
 * culling, and end switches the same three off again.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.shader.AlphaBlendingShader;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.IIndicator;
import com.dravalor.android.videoengine.mixlist.entries.transitions.indicators.Indicator;

public class CubeTransition extends AbstractVideoTransition {

	private AlphaBlendingShader _shader;

	public CubeTransition(Context context) {
		this(context, Indicator.LINEAR.get());
	}

	public CubeTransition(Context context, IIndicator indicator) {
		super(context, indicator);
		_shader = new AlphaBlendingShader(context, 0);
	}

	@Override
	public VideoTransition getID() {
		return VideoTransition.CUBE;
	}

	@Override
	public void create() {
		if (_shader != null) {
			_shader.create();
		}
	}

	@Override
	public void begin() {
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
	}

	@Override
	public void translate(int pass, float[] modelMatrix, int offset,
			float[] viewMatrix, int voffset, float[] projectionMatrix,
			int poffset, float[] screenUnit) {
		float value = (_indicator == null) ? _value.getValue() : _indicator.indicate(_value.getValue());
		if (pass == 0) {
			float angle = 90f * value;
			// Translating by -25, rotating, then translating by +25 leaves the point at z = -25
			// fixed, so the face swings around that point rather than the model origin. At value
			// 0.5, pass 0 turns 45 degrees and pass 1 turns -45 degrees.
			Matrix.translateM(modelMatrix, offset, 0, 0, -25);
			Matrix.rotateM(modelMatrix, offset, angle, 0, 1, 0);
			Matrix.translateM(modelMatrix, offset, 0, 0, 25);
		} else {
			float angle = -90f + (90f * value);
			Matrix.translateM(modelMatrix, offset, 0, 0, -25);
			Matrix.rotateM(modelMatrix, offset, angle, 0, 1, 0);
			Matrix.translateM(modelMatrix, offset, 0, 0, 25);
		}
	}
	
	@Override
	public ShaderProgram getShaderProgram(int pass) {
		float value = (_indicator == null) ? _value.getValue() : _indicator.indicate(_value.getValue());
		if (pass == 0) {
			// The two alphas always sum to 1, e.g. 0.75 for pass 0 and 0.25 for pass 1 at value
			// 0.25.
			_shader.setValue(1 - value);
		} else {
			_shader.setValue(value);
		}
		return _shader;
	}
	
	@Override
	public void end() {
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glDisable(GLES20.GL_CULL_FACE);
	}
}
