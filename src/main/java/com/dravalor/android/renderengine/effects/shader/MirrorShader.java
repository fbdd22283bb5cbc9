/*
 * Renders a textured quad through fs_mirror with one float uniform set from the mirror-type
 * parameter. create() resolves the locations, updateParameter stores the value, and render uploads
 * it with the mesh data before drawing.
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

public class MirrorShader extends ShaderProgram {
	private int _mvpHandle = -1;
	private int _positionHandle = -1;
	private int _textureHandle = -1;

	private int _effectParamHandle = -1;

	private Context _context;
	/**
	 * A single slot holds the mirror type as a float; it defaults to 0 and is sent on every
	 * render.
	 */
	private float[] _parameter;

	public MirrorShader(Context context, boolean[] alphaMaskPresent) {
		super(alphaMaskPresent);

		_context = context;
		_parameter = new float[1];
	}

	public void create() {
		try {
			loadShader(_context, R.raw.vs_output, R.raw.fs_mirror);
		} catch (IOException ex) {
			throw new RuntimeException("Could not create "
					+ MirrorShader.class.getSimpleName(), ex);
		}

		_positionHandle = getAttribLocation(getShaderID(), "aPosition");
		_mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
		_textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
		_effectParamHandle = getUniformLocation(getShaderID(),
				"param_Mirror_type");
	}

	@Override
	public void render(Mesh mesh) {
		mesh.uploadVertexData(_positionHandle);
		mesh.uploadTextureData(_textureHandle);
		mesh.uploadMVPMatrix(_mvpHandle);

		GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

		mesh.bindAllTextures();
		// then draw the prepared mesh
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLESHelper.checkGlError("glDrawArrays");
	}

	/**
	 * Only MIRROR_TYPE is handled and other IDs are ignored; the current value must be a Float or
	 * the cast throws.
	 */
	public <T> void updateParameter(
			IEffectParameterDescription<T> effectParameter) {
		if (effectParameter.getID().equals(EffectParameter.MIRROR_TYPE)) {
			_parameter[0] = (Float) effectParameter.getCurrentValue();
		}
	}

}
