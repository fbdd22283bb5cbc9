package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * Two-texture transition: fs_quads_transition samples texture0 and texture1 and reads its position
 * from the "value" uniform, which is set through setValue.
 */
public class QuadsTransitionShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    // handle to texture0
    private int _textureHandle1 = -1;
    
    // handle to texture1
    private int _textureHandle2 = -1;

    // handle to the "value" uniform in shader
    private int _valueHandle;
    
    // current transition position
    private float _value;

    //context
    private Context _context;
    
    public QuadsTransitionShader(Context context, int texHandle)
    {
        super(texHandle);
        _context = context;
    }

    public QuadsTransitionShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
    }

    @Override
    public void create()
    {
        //load shader file
        try
        {
            // Loading must come first, because the handle and sampler lookups below read from the
            // program it links.
            loadShader(_context, R.raw.vs_output, R.raw.fs_quads_transition);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create QuadsTransitionShader!", e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        
        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // get handle to transition value location
        _valueHandle = getUniformLocation(getShaderID(), "value");

        _textureHandle1 = getUniformLocation(getShaderID(), "texture0");
        
        _textureHandle2 = getUniformLocation(getShaderID(), "texture1");
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);
        
        // Sampler uniforms take unit indices: texture0 reads unit 0 and texture1 reads unit 1.
        // This has to match the order in which the mesh binds its textures.
        GLES20.glUniform1i(_textureHandle1, 0);
        GLES20.glUniform1i(_textureHandle2, 1);
        
        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
        
        // Uploads the last value from setValue, which is 0 before the first call.
        GLES20.glUniform1f(_valueHandle, _value);
        
        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // A 4-vertex triangle strip draws one quad, so the mesh must supply at least four
        // vertices.
        GLESHelper.checkGlError("glDrawArrays");
    }

    /**
     * Does nothing, because progress comes only through setValue.
     */
    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {
    }

    public void setValue(float position)
    {
        _value = position;
    }
}
