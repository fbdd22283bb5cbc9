/*
 * Draws a textured quad with the vs_output and fs_alphablending programs, feeding the float
 * uniform "value" from setValue rather than from effect parameters, since updateParameter does
 * nothing. create must run before render: it loads the program and looks up the attribute and
 * uniform locations that render then uses on every draw.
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
 * Alphablending
 */
public class AlphaBlendingShader extends ShaderProgram {
    // - PRIVATE -----------------------------------------------------------------------------------------------------
    // Members
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _valueHandle;
    /**
     * Starts at 0 until setValue is called and is re-sent on every render.
     */
    private float _value;

    private Context _context;

    /**
     * Initializes the shader to use more than one texture
     *
     * @param textureCount number of textures
     */
    public AlphaBlendingShader(Context context, int textureCount) {
        super(textureCount);
        this._context = context;
    }

    /**
     * Initializes the shader to use the external opengl texture
     *
     * @param externalTextureUsage specifies if shader uses timeline textures from the outside
     */
    public AlphaBlendingShader(Context context, boolean[] externalTextureUsage) {
        super(externalTextureUsage);
        this._context = context;
    }

    // Public methods
    @Override
    public void create() {
        // An IOException from loading is rethrown unchecked, so a failed load ends create before
        // any handle lookup runs.
        try {
            loadShader(_context, R.raw.vs_output, R.raw.fs_alphablending);
        } catch (IOException exception) {
            throw new RuntimeException("Could not create AlphablendingShader!", exception);
        }

        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _valueHandle = getUniformLocation(getShaderID(), "value");
    }

    @Override
    public void render(Mesh mesh) {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);
        // One 4x4 matrix, not transposed, taken straight from the mesh's mvpMatrix array at offset
        // 0.
        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
        GLES20.glUniform1f(_valueHandle, _value);

        mesh.bindAllTextures();

        // Four vertices drawn as a triangle strip form two triangles, the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        return;
    }

    public void setValue(float position) {
        // Only stores the number; it reaches the shader on the next render.
        _value = position;
    }
}
