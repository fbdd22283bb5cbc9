/*
 * Blends two textures with the vs_output and fs_distortion_transition shaders, controlled by a
 * single progress value. create compiles the program and caches positions, texture coordinates,
 * the matrix, value and two sampler uniforms. render binds those samplers to units 0 and 1,
 * uploads mesh.mvpMatrix directly, sends the stored value, binds the mesh textures and draws one
 * quad. The value changes only through setValue, and updateParameter ignores every parameter.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class DistortionTransitionShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _valueHandle;
    /**
     * This progress is sent to the value uniform on every render and is 0 until setValue is
     * called.
     */
    private float _value;
    private int _textureHandle1 = -1;
    private int _textureHandle2 = -1;
    
    private Context _context;

    public DistortionTransitionShader(Context context, int externalTexture) {
        super(externalTexture);
        _context = context;
    }
    
    public DistortionTransitionShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_distortion_transition);
        }catch(IOException e){
            throw new RuntimeException("Could not create DistortionTransitionShader!", e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _valueHandle = getUniformLocation(getShaderID(), "value");
        _textureHandle1 = getUniformLocation(getShaderID(), "texture0");
        _textureHandle2 = getUniformLocation(getShaderID(), "texture1");
    }

    @Override
    public void render(Mesh mesh) {
        // Upload vertex data
        mesh.uploadVertexData(_positionHandle);
        
        // Upload texture coord data
        mesh.uploadTextureData(_textureHandle);
        
        //set texture indices
        GLES20.glUniform1i(_textureHandle1, 0);
        // texture0 is set to unit 0 and texture1 to unit 1. Because glUniform writes target the
        // current program, both must be set while this program is in use.
        GLES20.glUniform1i(_textureHandle2, 1);
        
        // Upload MVP matrix
        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
        
        //upload value
        GLES20.glUniform1f(_valueHandle, _value);
        
        // bind texture
        mesh.bindAllTextures();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        return;
    }
    
    public void setValue(float position) {
        // The value is only stored here and takes effect at the next render.
        this._value = position;
    }
}
