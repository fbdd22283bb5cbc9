/*
 * Draws a four-vertex triangle strip through the Orton fragment shader, feeding it two float
 * values, color mix and gamma, plus two sampler uniforms named for an original and a blurred
 * image. create must run first, because it loads the program and looks up every attribute and
 * uniform location. render then fills in those locations on each call before drawing.
 * updateParameter is the only way the two floats change; they sit in a two-slot array that render
 * reads on every frame.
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

public class OrtonShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    /**
     * Uniform locations for color mix and gamma; like every handle here they stay -1 until create
     * looks them up.
     */
    private int _effectParamHandle1 = -1;
    private int _effectParamHandle2 = -1;
    
    /**
     * Sampler locations; render points the first at texture unit 0 and the second at unit 1.
     */
    private int _textureHandle1 = -1;
    private int _textureHandle2 = -1;
    

    private Context _context;
    /**
     * Slot 0 holds color mix and slot 1 gamma; Java zero-fills the new array, so render sends 0.0
     * for both until updateParameter sets them.
     */
    private float[] _parameter;

    public OrtonShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
        _parameter = new float[2];
    }

    @Override
    public void create()
    {
        try
        {
            // Both shader sources are raw resources; a read failure arrives as an IOException and
            // is rethrown unchecked, so callers of create need no throws clause.
            loadShader(_context, R.raw.vs_output, R.raw.fs_orton);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create " + OrtonShader.class.getSimpleName(), e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");

        // get handle to effect parameter
        _effectParamHandle1 = getUniformLocation(getShaderID(), "param_Orton_color_mix");
        _effectParamHandle2 = getUniformLocation(getShaderID(), "param_Orton_gamma");

        _textureHandle1 = getUniformLocation(getShaderID(), "texture_original");
        _textureHandle2 = getUniformLocation(getShaderID(), "texture_blurred");
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);

        mesh.uploadMVPMatrix(_mvpHandle);

        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);

        GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
        GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
        
        // Sampler uniforms take texture unit indices, not texture names, so what each sampler
        // reads depends on which texture bindAllTextures places on unit 0 and unit 1.
        GLES20.glUniform1i(_textureHandle1, 0);
        GLES20.glUniform1i(_textureHandle2, 1);

        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {
        // IDs other than the two Orton ones are ignored. The cast throws ClassCastException if the
        // current value is not a Float, and a null value fails on unboxing with
        // NullPointerException.
        if (effectParameter.getID().equals(EffectParameter.ORTON_COLOR_MIX))
        {
            _parameter[0] = (Float) effectParameter.getCurrentValue();
        }
        else if (effectParameter.getID().equals(EffectParameter.ORTON_GAMMA))
        {
            _parameter[1] = (Float) effectParameter.getCurrentValue();
        }
    }
}
