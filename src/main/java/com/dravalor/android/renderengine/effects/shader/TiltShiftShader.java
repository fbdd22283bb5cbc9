/*
 * Draws a tilt-shift effect by mixing an original texture and a blurred one. Five user parameters
 * and an internal vertical scale control the mix. create loads the output vertex shader with the
 * tilt-shift fragment resources and resolves ten handles, any of which throws if absent.
 * updateParameter routes each EffectParameter ID into a slot of _parameter; setScale supplies the
 * vertical scale. render uploads the mesh data and MVP, all six floats and the two sampler units,
 * then binds the textures and draws a quad. Every slot starts at 0 and the scale starts at 1 until
 * set.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class TiltShiftShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;
	/**
	 * Handles 1 to 5 pair with _parameter[0] to [4] in the order they are looked up in create.
	 */
	private int _effectParamHandle1 = -1;
	private int _effectParamHandle2 = -1;
	private int _effectParamHandle3 = -1;
	private int _effectParamHandle4 = -1;
	private int _effectParamHandle5 = -1;
	private int _effectParamHandleIntern1 = -1;
	private int _textureHandle1 = -1;
	private int _textureHandle2 = -1;
	/**
	 * Starts at 1 so that rendering before any setScale call sends a neutral vertical scale.
	 */
	private float _verticalScale = 1f;
	private Context _context;
	private float _parameter[];

	public TiltShiftShader(final Context pContext, final boolean[] pShaderStates) {
		super(pShaderStates);
		_context = pContext;
		// Slots: 0 effect offset, 1 top focus level, 2 bottom focus level, 3 top fall-off rate, 4
		// bottom fall-off rate.
		_parameter = new float[5];
	}

	@Override
	public void create() {
		try {
			loadShader(_context,
				com.dravalor.android.videoengine.R.raw.vs_output,
				com.dravalor.android.videoengine.R.raw.fs_tilt_shift);
		} catch (final IOException e) {
			throw new RuntimeException("Could not create " + TiltShiftShader.class.getSimpleName(), e);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

		_effectParamHandle1 = getUniformLocation(getShaderID(), "param_TiltShift_effect_offset");
		_effectParamHandle2 = getUniformLocation(getShaderID(), "param_TiltShift_top_focus_level");
		_effectParamHandle3 = getUniformLocation(getShaderID(), "param_TiltShift_bottom_focus_level");
		_effectParamHandle4 = getUniformLocation(getShaderID(), "param_TiltShift_top_focus_fall_off_rate");
		_effectParamHandle5 = getUniformLocation(getShaderID(), "param_TiltShift_bottom_focus_fall_off_rate");

		_textureHandle1 = getUniformLocation(getShaderID(), "texture_original");
		_textureHandle2 = getUniformLocation(getShaderID(), "texture_blurred");

		// This uniform is set from setScale, not from updateParameter.
		_effectParamHandleIntern1 = getUniformLocation(getShaderID(), "param_TiltShift_verticalScale");
	}

	/**
	 * Only the vertical scale is stored; pHorizontalScale has no effect on rendering.
	 */
	public void setScale(final float pHorizontalScale, final float pVerticalScale) {
		_verticalScale = pVerticalScale;
	}

	@Override
	public void render(final Mesh pMesh) {
		pMesh.uploadVertexData(_positionHandle);
		pMesh.uploadTextureData(_textureHandle);
		pMesh.uploadMVPMatrix(_mvpHandle);

		// we have to upload the parameter data for this effect
		GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
		// Each slot goes to the handle looked up for the matching uniform name, so index and
		// handle must change together.
		GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
		GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);
		GLES20.glUniform1f(_effectParamHandle4, _parameter[3]);
		GLES20.glUniform1f(_effectParamHandle5, _parameter[4]);

		// we have to upload internal parameter values
		GLES20.glUniform1f(_effectParamHandleIntern1, _verticalScale);

		// original texture on unit 0
		GLES20.glUniform1i(_textureHandle1, 0);
		// blurred texture on unit 1
		GLES20.glUniform1i(_textureHandle2, 1);

		// Binding happens after the sampler units are assigned. The original texture must end up
		// on unit 0 and the blurred one on unit 1.
		pMesh.bindAllTextures();

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	@Override
	public <T> void updateParameter(final IEffectParameterDescription<T> pParameterDescription) {

		// The first matching ID wins and unknown IDs change nothing. Each cast expects a Float, so
		// another type throws ClassCastException and null throws NullPointerException.
		if (pParameterDescription.getID().equals(EffectParameter.TILT_SHIFT_EFFECT_OFFSET)) {
			_parameter[0] = (Float) pParameterDescription.getCurrentValue();
		} else if (pParameterDescription.getID().equals(EffectParameter.TILT_SHIFT_TOP_FOCUS_LEVEL)) {
			_parameter[1] = (Float) pParameterDescription.getCurrentValue();
		} else if (pParameterDescription.getID().equals(EffectParameter.TILT_SHIFT_BOTTOM_FOCUS_LEVEL)) {
			_parameter[2] = (Float) pParameterDescription.getCurrentValue();
		} else if (pParameterDescription.getID().equals(EffectParameter.TILT_SHIFT_TOP_FOCUS_FALL_OFF_RATE)) {
			_parameter[3] = (Float) pParameterDescription.getCurrentValue();
		} else if (pParameterDescription.getID().equals(EffectParameter.TILT_SHIFT_BOTTOM_FOCUS_FALL_OFF_RATE)) {
			_parameter[4] = (Float) pParameterDescription.getCurrentValue();
		}
	}
}
