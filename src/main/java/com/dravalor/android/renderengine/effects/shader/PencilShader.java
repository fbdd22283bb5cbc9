/*
 * Renders a four-vertex triangle strip through a dedicated pencil vertex and fragment shader pair,
 * feeding them three user values (style, edge strength, edge size) and a texel step for each
 * direction. create has to run before render, since it loads the program and fills in every
 * location render uses. updateParameter writes the user values into a three-slot array, while
 * setDimensions derives the texel steps from the frame size. render reads both sets of values on
 * each call and uploads them before the draw.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class PencilShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    // handle to effect parameter in shader
    private int _effectParamHandle1 = -1;
    /**
     * With the handle above, these receive the _parameter slots in order: style, edge strength,
     * edge size.
     */
    private int _effectParamHandle2 = -1;
    private int _effectParamHandle3 = -1;

    // handle to effect parameter in shader
    private int _effectParamHandleIntern1 = -1;
    /**
     * Filled from the texel step fields, which come from setDimensions rather than from effect
     * parameters.
     */
    private int _effectParamHandleIntern2 = -1;

    private Context _context;
    /**
     * Index 0 is style, 1 edge strength, 2 edge size; zero-filled at construction, so unset values
     * reach the shader as 0.0.
     */
    private float[] _parameter;

    // effect parameter for texel width and texel height
    private float _texelWidth = 0.0f;
    /**
     * Both stay 0.0 until setDimensions is called; render sends whatever is stored at draw time.
     */
    private float _texelHeight = 0.0f;
    
    public PencilShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
        _parameter = new float[3];
    }

    @Override
    public void create()
    {
        // load shader from textfiles
        try
        {
            // Uses vs_pencil rather than the shared output vertex shader, so the attribute and
            // uniform names looked up below have to exist in this pair.
            loadShader(_context, R.raw.vs_pencil, R.raw.fs_pencil);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create " + PencilShader.class.getSimpleName(), e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

        // get handle to effect parameter
        _effectParamHandle1 = getUniformLocation(getShaderID(), "param_Pencil_style");
        _effectParamHandle2 = getUniformLocation(getShaderID(), "param_Pencil_edge_strength");
        _effectParamHandle3 = getUniformLocation(getShaderID(), "param_Pencil_edge_size");

        // get handle to effect parameter
        _effectParamHandleIntern1 = getUniformLocation(getShaderID(), "param_Pencil_texel_width");
        _effectParamHandleIntern2 = getUniformLocation(getShaderID(), "param_Pencil_texel_height");
    }
    
    /**
     * Call when the frame size is known or changes; the new steps take effect at the next render.
     */
    public void setDimensions(Dimensions dimensions)
    {
        // The step is two pixels in texture coordinates, 2 / size: a 1920x1080 frame gives
        // 1/1920*2 ≈ 0.0010417 across and 1/1080*2 ≈ 0.0018519 down. A zero size yields 0.0
        // instead of the Infinity that float division by zero would produce.
        _texelWidth = dimensions.getWidth()==0 ? 0.0f : 1.0f/(float)dimensions.getWidth()*2.0f;
        _texelHeight = dimensions.getHeight()==0 ? 0.0f : 1.0f/(float)dimensions.getHeight()*2.0f;
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);

        mesh.uploadMVPMatrix(_mvpHandle);

        // Slot order here must match the mapping in updateParameter, or the shader would receive
        // the values under the wrong names.
        GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
        GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
        GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);

        GLES20.glUniform1f(_effectParamHandleIntern1, _texelWidth);
        GLES20.glUniform1f(_effectParamHandleIntern2, _texelHeight);

        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {
        // Unrecognized IDs leave all three slots unchanged. The cast expects a Float; any other
        // type throws ClassCastException, and null throws NullPointerException on unboxing.
        if(effectParameter.getID().equals(EffectParameter.PENCIL_STYLE))
        {
            _parameter[0] = (Float) effectParameter.getCurrentValue();
        }
        else if(effectParameter.getID().equals(EffectParameter.PENCIL_EDGE_STRENGTH))
        {
            _parameter[1] = (Float) effectParameter.getCurrentValue();
        }
        else if(effectParameter.getID().equals(EffectParameter.PENCIL_EDGE_SIZE))
        {
            _parameter[2] = (Float) effectParameter.getCurrentValue();
        }
    }
}
