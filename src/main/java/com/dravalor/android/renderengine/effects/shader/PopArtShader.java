package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * Single-parameter filter: fs_pop_art reads one colour-mix uniform.
 */
public class PopArtShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    // handle to effect parameter in shader
    private int _effectParamHandle = -1;

    private Context _context;
    private float[] _parameter;

    public PopArtShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
        // One slot for the colour mix, which stays 0 until updateParameter sets it.
        _parameter = new float[1];
    }

    @Override
    public void create()
    {
        // load shader from textfiles
        try
        {
            // Loading must come first, because the handle lookups below read from the program it
            // links.
            loadShader(_context, R.raw.vs_output, R.raw.fs_pop_art);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create " + PopArtShader.class.getSimpleName(), e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

        // get handle to effect parameter
        _effectParamHandle = getUniformLocation(getShaderID(), "param_PopArt_color_mix");
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);

        mesh.uploadMVPMatrix(_mvpHandle);

        // Sent on every render, so the latest updateParameter value is used on the next frame.
        GLES20.glUniform1f(_effectParamHandle, _parameter[0]);

        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // A 4-vertex triangle strip draws one quad, so the mesh must supply at least four
        // vertices.
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {
        // Unknown IDs are ignored. A value that is not a Float makes the cast throw, and null
        // fails on unboxing.
        if(effectParameter.getID().equals(EffectParameter.POP_ART_COLOR_MIX))
        {
            _parameter[0] = (Float) effectParameter.getCurrentValue();
        }
    }
}
