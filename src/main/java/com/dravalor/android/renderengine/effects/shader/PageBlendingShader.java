package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * Transition shader whose progress comes from setValue rather than from effect parameters.
 */
public class PageBlendingShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to the "time" uniform in shader
    private int _valueHandle;

    // current transition position
    private float _value;

    // context
    private Context _context;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    public PageBlendingShader(Context context, int texHandle)
    {
        super(texHandle);
        _context = context;
    }

    public PageBlendingShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
    }

    @Override
    public void create()
    {
        try
        {
            loadShader(_context, R.raw.vs_output, R.raw.fs_pageblending);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create PageblendingShader!", e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // If this location is -1, GLES ignores the glUniform1f in render and the transition does
        // not move.
        _valueHandle = getUniformLocation(getShaderID(), "time");
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);

        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);

        // Uploads the last value passed to setValue, which is 0 until it is first called.
        GLES20.glUniform1f(_valueHandle, _value);

        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    /**
     * Does nothing, because this shader has no effect parameters; progress arrives only through
     * setValue.
     */
    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {

    }

    /**
     * Only stores the position; it reaches the shader on the next render call.
     */
    public void setValue(float position)
    {
        _value = position;
    }
}
