/*
 * Applies gamma, contrast, saturation and color temperature to a textured quad, and rotates and
 * mirrors it in 90-degree steps through a separate uRotation matrix. updateParameter stores the
 * four color values directly. Rotate and flip values are snapped to discrete cases and rebuilt
 * into _rotationScaleMat by changeRotationScaleMatrix. setDimension must be called before a 90 or
 * 270 degree case is reached, because the scale for those cases comes from the texture size.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class OptimizationsShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;

	private int _gammaParamHandle = -1;
	private int _contrastParamHandle = -1;
	private int _saturationParamHandle = -1;
	private int _colorTempParamHandle = -1;

	/**
	 * These are raw parameter values; the angle and mirror cases are chosen from quarter bands of
	 * them.
	 */
	private float _rotateValue = 0.0f;
	private float _flipValue = 0.0f;
	/**
	 * Holds the rotation in degrees after snapping, always 0, 90, 180 or 270.
	 */
	private float _rotateAdjustedValue = 0.0f;

	private int _rotationMatrixHandle = -1;

	private float[] _rotationScaleMat = new float[16];
	private float[] _rotationAxis = { 0.0f, 0.0f, 1.0f };
	private float[] _scaleAxis = { 1.0f, 1.0f, 1.0f };

	private Context _context;
	private float[] _parameter;

	// dimension of texture
	private Dimensions _dimensions = null;

	public OptimizationsShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
		_parameter = new float[4];
	}

	public void setDimension(Dimensions dimensions) {
		_dimensions = dimensions;
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_optimizations, R.raw.fs_optimizations);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create "
					+ OptimizationsShader.class.getSimpleName(), ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_rotationMatrixHandle = getUniformLocation(getShaderID(),
				"uRotation");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_gammaParamHandle = getUniformLocation(getShaderID(),
				"param_Gamma_strength");
		_contrastParamHandle = getUniformLocation(getShaderID(),
				"param_Contrast_strength");
		_saturationParamHandle = getUniformLocation(getShaderID(),
				"param_Saturation_strength");
		_colorTempParamHandle = getUniformLocation(getShaderID(),
				"param_ColorTemp_strength");
		// With both inputs still 0 the angle snaps to 0, so this builds an unscaled matrix without
		// touching _dimensions.
		changeRotationScaleMatrix(_rotateValue, _flipValue);

	}

	@Override
	public void render(Mesh mesh) {
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		GLES20
				.glUniform1f(_gammaParamHandle,
						_parameter[0]);
		GLES20.glUniform1f(_contrastParamHandle,
				_parameter[1]);
		GLES20.glUniform1f(_saturationParamHandle,
				_parameter[2]);
		GLES20.glUniform1f(_colorTempParamHandle,
				_parameter[3]);
		// Passing transpose false matches android.opengl.Matrix, which stores matrices in
		// column-major order.
		GLES20.glUniformMatrix4fv(_rotationMatrixHandle, 1, false,
				_rotationScaleMat, 0);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
		if (effectParameter.getID().equals(EffectParameter.GAMMA_STRENGTH)) {
			_parameter[0] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.CONTRAST_STRENGTH)) {
			_parameter[1] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.SATURATION_STRENGTH)) {
			_parameter[2] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.COLOR_TEMP_STRENGTH)) {
			_parameter[3] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(EffectParameter.ROTATE_ANGLE)) {
			_rotateValue = (Float) effectParameter.getCurrentValue();
			// The matrix is rebuilt only on a rotate or flip update, so a later setDimension call
			// alone does not change the scale.
			changeRotationScaleMatrix(_rotateValue, _flipValue);
		} else if (effectParameter.getID().equals(EffectParameter.FLIP_VALUE)) {
			_flipValue = (Float) effectParameter.getCurrentValue();

			changeRotationScaleMatrix(_rotateValue, _flipValue);

		}
	}

	/**
	 * Snaps the raw values to one of four angles and four mirror modes, then builds identity,
	 * rotation about z, then scale. Because rotateM and scaleM multiply on the right, the result
	 * is R times S, so a column vector is scaled and mirrored before it is rotated.
	 */
	private void changeRotationScaleMatrix(float rotate, float flip) {

		// Now set appropriate angle
		if (rotate <= 0.25) {
			_rotateAdjustedValue = 0.0f;
		} else if (rotate <= 0.5) {
			_rotateAdjustedValue = 90.0f;
		} else if (rotate <= 0.75) {
			_rotateAdjustedValue = 180.0f;
		} else {
			_rotateAdjustedValue = 270.0f;
		}
		if ((_rotateAdjustedValue == 0.0f) || (_rotateAdjustedValue == 180.0f)) {
			_scaleAxis[0] = 1.0f;
			_scaleAxis[1] = 1.0f;
			_scaleAxis[2] = 1.0f;
		} else {
			// For 90 and 270 degrees the longer axis is stretched by the square of the aspect
			// ratio: 1920x1080 gives 1920 * (1920/1080) / 1080 ≈ 3.16 on x. A square texture takes
			// the else branch and gets 1.0.
			if (_dimensions.getWidth() > _dimensions.getHeight()) {
				_scaleAxis[0] = (_dimensions.getWidth()
						* ((float) _dimensions.getWidth() / _dimensions.getHeight()))
						/ _dimensions.getHeight();
				_scaleAxis[1] = 1.0f;
				_scaleAxis[2] = 1.0f;
			} else {
				_scaleAxis[0] = 1.0f;
				_scaleAxis[1] = (_dimensions.getHeight()
						* ((float) _dimensions.getHeight() / _dimensions.getWidth()))
						/ _dimensions.getWidth();
				_scaleAxis[2] = 1.0f;
			}
		}
		boolean flipHorizontal, flipVertical;
		// Bands: up to 0.25 gives no mirror, up to 0.5 horizontal, up to 0.75 both axes, and
		// anything above vertical only; for example, 0.6 mirrors both axes.
		if (flip <= 0.25) {
			flipHorizontal = false;
			flipVertical = false;
		} else if (flip <= 0.5) {
			flipHorizontal = true;
			flipVertical = false;
		} else if (flip <= 0.75) {
			flipHorizontal = true;
			flipVertical = true;
		} else {
			flipHorizontal = false;
			flipVertical = true;
		}
		Matrix.setIdentityM(_rotationScaleMat, 0);
		Matrix.rotateM(_rotationScaleMat, 0, _rotateAdjustedValue,
				_rotationAxis[0], _rotationAxis[1], _rotationAxis[2]);
		// A negative factor mirrors that axis, so a horizontal flip at 90 degrees on 1920x1080
		// turns 3.16 into -3.16 on x.
		Matrix.scaleM(_rotationScaleMat, 0,
				((flipHorizontal) ? -_scaleAxis[0] : _scaleAxis[0]),
				((flipVertical) ? -_scaleAxis[1] : _scaleAxis[1]),
				_scaleAxis[2]);
	}

	/**
	 * Returns the snapped angle in degrees, not the raw parameter; for example, a raw 0.3 reads
	 * back as 90.
	 */
	public float getRotateParamterValue() {
		return _rotateAdjustedValue;
	}
}
