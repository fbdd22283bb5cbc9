/*
 * Drives a quad draw whose fragment stage is fs_little_planet. It feeds that stage three effect
 * values plus the output size and two scale factors. create() compiles the program and looks up
 * its attribute and uniform locations. updateParameter, setDimensions and setScale only store
 * values in fields. render pushes every stored value as a float uniform and draws, so create()
 * must run before render and stored values take effect on the next render call.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class LittlePlanetShader extends ShaderProgram {
	/**
	 * Every location stays -1 until create() runs, and GLES ignores uniform writes to location -1.
	 */
	private int _mvpHandle = -1;
	private int _positionHandle = -1;

	private int _effectParamHandle1 = -1;
	private int _effectParamHandle2 = -1;
	private int _effectParamHandle3 = -1;

	/**
	 * These four are filled from setDimensions and setScale rather than from updateParameter:
	 * width, height, horizontal scale, vertical scale.
	 */
	private int _effectParamHandleIntern1 = -1;
	private int _effectParamHandleIntern2 = -1;
	private int _effectParamHandleIntern3 = -1;
	private int _effectParamHandleIntern4 = -1;

	private Context _context;
	/**
	 * Slots 0 to 2 hold koeff, melt and meltzone, in the order updateParameter writes them and
	 * render reads them; each is 0 until its parameter arrives.
	 */
	private float[] _parameter;

	private int _width = 0;
	private int _height = 0;

	private float _horizontalScale = 1.0f;
	private float _verticalScale = 1.0f;

	public LittlePlanetShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
		_parameter = new float[3];
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_little_planet);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create "
					+ LittlePlanetShader.class.getSimpleName(), ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

		_effectParamHandle1 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_koeff");
		_effectParamHandle2 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_melt");
		_effectParamHandle3 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_meltzone");

		_effectParamHandleIntern1 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_width");
		_effectParamHandleIntern2 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_height");

		_effectParamHandleIntern3 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_horizontalScale");

		_effectParamHandleIntern4 = getUniformLocation(getShaderID(),
				"param_LittlePlanet_verticalScale");
	}

	public void setDimensions(int width, int height) {
		_width = width;
		_height = height;
	}

	public void setScale(float horizontalScale, float verticalScale) {
		_horizontalScale = horizontalScale;
		_verticalScale = verticalScale;
	}

	@Override
	public void render(Mesh mesh) {
		// Only the position attribute is supplied; this shader looks up and uploads no
		// texture-coordinate attribute.
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
		GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
		GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);

		// The integer size is widened because the uniform is set with glUniform1f, so 1920 arrives
		// as 1920.0.
		GLES20.glUniform1f(_effectParamHandleIntern1, _width);
		GLES20.glUniform1f(_effectParamHandleIntern2, _height);

		GLES20.glUniform1f(_effectParamHandleIntern3, _horizontalScale);
		GLES20.glUniform1f(_effectParamHandleIntern4, _verticalScale);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * Compares the ID with the three known IDs and stores the unboxed float; any other ID is
	 * ignored. A value that is not a Float throws ClassCastException, and null throws
	 * NullPointerException on unboxing.
	 */
	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
		if (effectParameter.getID()
				.equals(EffectParameter.LITTLE_PLANET_KOEFF)) {
			_parameter[0] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.LITTLE_PLANET_MELT)) {
			_parameter[1] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.LITTLE_PLANET_MELTZONE)) {
			_parameter[2] = (Float) effectParameter.getCurrentValue();
		}
	}

}
