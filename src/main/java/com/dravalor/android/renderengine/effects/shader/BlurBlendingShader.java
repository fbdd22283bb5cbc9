/*
 * Draws a textured quad with the vs_output and fs_blurblending programs, blending by a single
 * float uniform "value" that comes from setValue; updateParameter ignores effect parameters.
 * create has to run before render, since it loads the program and stores the attribute and uniform
 * locations that render uses. The instance fields are declared at the end of the class.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class BlurBlendingShader extends ShaderProgram {
    // - PUBLIC --------------------------------------------------------------------------------------------------------
    /**
     * Constuctor to create a shader for the transition effect. Needs two textures to blend between
     *
     * @param textureCount number of textures
     */
    public BlurBlendingShader(Context context, int textureCount) {
        // The count goes to ShaderProgram; the other constructor instead passes per-texture
        // external-usage flags.
        super(textureCount);
        _context = context;
    }

    /**
     * Initializes the shader to use the external opengl texture
     *
     * @param externalTextureUsage specifies if shader uses timeline textures from the outside
     */
    public BlurBlendingShader(Context context, boolean[] externalTextureUsage) {
        super(externalTextureUsage);
        _context = context;
    }

    // Public methods
    @Override
    public void create() {
        // Rethrown unchecked so that create stops before the location lookups if the program can't
        // be loaded.
        try {
            loadShader(_context, R.raw.vs_output, R.raw.fs_blurblending);
        } catch (IOException exception) {
            throw new RuntimeException("Could not create CrossblendingShader!", exception);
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
        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
        // Sent on every draw, so the next render uses the latest setValue; before any call it is
        // 0.
        GLES20.glUniform1f(_valueHandle, _value);

        mesh.bindAllTextures();

        // Two triangles of a four-vertex strip cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        return;
    }

    public void setValue(float position) {
        _value = position;
    }

    // - PRIVATE -----------------------------------------------------------------------------------------------------
    // Members
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    /**
     * Set in create; render passes it to glUniform1f.
     */
    private int _valueHandle;
    private float _value;

    private Context _context;
}
