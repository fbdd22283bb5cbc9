/*
 * Applies the fs_lomo fragment program to a textured quad with three float controls. create()
 * compiles the program and resolves the position, texture-coordinate and MVP locations plus three
 * effect uniforms. updateParameter stores incoming values. render uploads the mesh data and the
 * stored values, binds textures and draws four vertices as a triangle strip.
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

public class LomoShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;

	private int _effectParamHandle1 = -1;
	private int _effectParamHandle2 = -1;
	private int _effectParamHandle3 = -1;

	private Context _context;
	/**
	 * Index 0 is the color mix, 1 the vignette distance and 2 the vignette blending distance; each
	 * stays 0 until updateParameter receives its ID.
	 */
	private float[] _parameter;

	public LomoShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
		_parameter = new float[3];
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_lomo);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create BoxBlurPass1!", ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_effectParamHandle1 = getUniformLocation(getShaderID(),
				"param_Lomo_color_mix");
		_effectParamHandle2 = getUniformLocation(getShaderID(),
				"param_Lomo_vignette_distance");
		_effectParamHandle3 = getUniformLocation(getShaderID(),
				"param_Lomo_vignette_blending_distance");
	}

	@Override
	public void render(Mesh mesh) {
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		// glUniform1f writes to the program currently in use, so this program must be active when
		// render runs.
		GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
		GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
		GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * IDs other than the three Lomo ones leave the state untouched, and a value that is not a
	 * Float throws ClassCastException on the cast.
	 */
	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
		if (effectParameter.getID().equals(EffectParameter.LOMO_COLOR_MIX)) {
			_parameter[0] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.LOMO_VIGNETTE_DISTANCE)) {
			_parameter[1] = (Float) effectParameter.getCurrentValue();
		} else if (effectParameter.getID().equals(
				EffectParameter.LOMO_VIGNETTE_BLENDING_DISTANCE)) {
			_parameter[2] = (Float) effectParameter.getCurrentValue();
		}
	}
}
