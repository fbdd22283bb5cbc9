/*
 * Base class for the effect shaders. It keeps a usage bit mask, the vertex and fragment resource
 * ids and the GL program id that ShaderManager returns. Subclasses implement create by calling one
 * of the loadShader overloads and then looking up handles with getAttribLocation and
 * getUniformLocation, which throw instead of returning -1. render in the subclasses sets uniforms
 * but never calls useProgram. GL applies glUniform calls to the program currently in use, so
 * useProgram has to run first. recreate swaps the mask and rebuilds. selfCheck tells whether a
 * given mask matches the one the program was built with.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.ShaderManager;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public abstract class ShaderProgram {
	public enum ShaderType {
		VERTEX,
		FRAGMENT;
	}

	private static final String TAG = ShaderProgram.class.getSimpleName();
	/**
	 * Bit mask handed to ShaderManager when the program is generated, and compared by selfCheck.
	 */
	private int _state = 0;
	private int _fragmentSource;
	private int _shaderProgramID;
	private int _vertexSource;

	/**
	 * Static, so renderSynchronized serialises render calls across every ShaderProgram instance of
	 * every subclass, not just per object.
	 */
	private static final Object lock = new Object();

	public ShaderProgram(final int pUsage) {
		_state = pUsage;
	}

	public ShaderProgram(final boolean[] pUsage) {
		// pack the usage flags into a bit mask, one bit per texture
		for (int i = 1; i <= pUsage.length; i++) {

			// Bit k is set exactly when pUsage[k] is true (the shift distance is length - i,
			// because minus binds tighter than <<). For example, {true, false, true} gives 4 + 0 +
			// 1 = 5. Java masks int shift distances to five bits, so entries past index 31 fold
			// onto low bits.
			_state |= (pUsage[pUsage.length - i] ? 1 : 0) << pUsage.length - i;
		}
	}

	public void loadShader(final Context pContext,
		final int vertexShader,
		final int fragmentShader)
		throws IOException {
		// Null replacement arrays for both stages mean the sources are used unchanged.
		loadShader(pContext, vertexShader, fragmentShader, null, null, null, null);
	}

	public void loadShader(final Context pContext,
		final int vertexShader,
		final int fragmentShader,
		final ShaderType pType,
		final String[] pShaderOldStrings, final String[] pShaderNewStrings)
		throws IOException {

		// A null pType makes this switch throw NullPointerException, so callers must pass VERTEX
		// or FRAGMENT.
		switch (pType) {
		case VERTEX:
			loadShader(pContext, vertexShader, fragmentShader, pShaderOldStrings, pShaderNewStrings, null, null);
			break;
		case FRAGMENT:
			loadShader(pContext, vertexShader, fragmentShader, null, null, pShaderOldStrings, pShaderNewStrings);
			break;
		}
	}

	public void loadShader(final Context pContext,
		final int vertexShader,
		final int fragmentShader,
		final String[] _vertexOldStrings, final String[] _vertexNewStrings,
		final String[] _fragmentOldStrings, final String[] _fragmentNewStrings)
		throws IOException {
		// The mask passed here is whatever _state holds at this moment, which is why recreate
		// assigns it before calling create.
		_vertexSource = vertexShader;
		_fragmentSource = fragmentShader;
		_shaderProgramID = ShaderManager.getInstance().generateShaderProgram(pContext,
			_vertexSource,
			_fragmentSource,
			_state,
			_vertexOldStrings,
			_vertexNewStrings,
			_fragmentOldStrings,
			_fragmentNewStrings
			);

	}

	/**
	 * create in the subclasses calls loadShader again, so the new mask reaches
	 * generateShaderProgram, and every handle is looked up afresh against the new program id.
	 */
	public void recreate(final int pState) {
		_state = pState;
		create();
	}

	protected int getShaderID() {
		return _shaderProgramID;
	}

	public void useProgram() {
		GLES20.glUseProgram(_shaderProgramID);
	}

	public void dispose() {
	}

	/**
	 * GL returns -1 for a name that is not an active uniform, including one the compiler dropped
	 * because it was unused. Here that case becomes an exception rather than a silent no-op
	 * handle.
	 */
	protected int getUniformLocation(final int pShaderProgramID, final String pName) {
		final int handle = GLES20.glGetUniformLocation(pShaderProgramID, pName);
		GLESHelper.checkGlError("glGetUniformLocation " + pName);
		if (handle == -1) {
			Debug.e(TAG, "Could not get uniform location for: \"" + pName + "\"");
			throw new RuntimeException("Could not get uniform location for: \"" + pName + "\"");
		}

		return handle;
	}

	protected int getAttribLocation(final int pShaderProgramHandle, final String pName) {
		final int attribPosition = GLES20.glGetAttribLocation(pShaderProgramHandle, pName);
		GLESHelper.checkGlError("glGetAttribLocation " + pName);
		if (attribPosition == -1) {
			Debug.e(TAG, "Could not get attrib location for " + pName + " from ShaderProgram " + pShaderProgramHandle);
			throw new RuntimeException("Could not get attrib location for " + pName + " from ShaderProgram " + pShaderProgramHandle);
		}
		return attribPosition;
	}

	public int getHandle() {
		return _shaderProgramID;
	}

	abstract protected void render(Mesh pMesh);

	/**
	 * glGetError reports and clears one error flag per call, so only one pending error is seen
	 * here.
	 */
	public void checkGlError(final String op) {
		final int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Debug.e(TAG, op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	/**
	 * Plain int equality: {true} (mask 1) matches state 1, and {true, false} also yields 1.
	 */
	public boolean selfCheck(final int pState) {
		return pState == _state;
	}

	public abstract void create();

	/**
	 * Update a given parameter in this shader, know the correct type and ID to ensure you update the correct value.
	 * 
	 * @param pParameter
	 *            the parameter to update
	 */
	public abstract <T> void updateParameter(IEffectParameterDescription<T> pParameter);

	public void renderSynchronized(final Mesh pMesh) {
		synchronized (lock) {
			render(pMesh);
		}
	}
}
