/*
 * Blends two textures with the vs_output and fs_fadeblending shaders, weighted by a progress value
 * set through setValue. create compiles the program and caches the attribute, matrix, value and
 * sampler locations. render connects the samplers to texture units, uploads mesh.mvpMatrix
 * directly, sends the value, binds the mesh textures and draws one quad. updateParameter ignores
 * every parameter.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class FadeTransitionShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _valueHandle;
    /**
     * This progress goes to the value uniform and stays 0 until setValue stores another number.
     */
    private float _value;
    private int _textureHandle1;
    private int _textureHandle2;
    
    private Context _context;

    public FadeTransitionShader(Context context, int externalTexture) {
        super(externalTexture);
        _context = context;
    }
    
    public FadeTransitionShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_fadeblending);
        }catch(IOException e){
            throw new RuntimeException("Could not create FadeTransitionShader!", e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _valueHandle = getUniformLocation(getShaderID(), "value");
        // The handles cross over here: _textureHandle1 holds the location of texture1, and
        // _textureHandle2 holds the location of texture0.
        _textureHandle1 = getUniformLocation(getShaderID(), "texture1");
        _textureHandle2 = getUniformLocation(getShaderID(), "texture0");
    }

    @Override
    public void render(Mesh mesh) {
        // Upload vertex data
        mesh.uploadVertexData(_positionHandle);
        
        // Upload texture coord data
        mesh.uploadTextureData(_textureHandle);
        
        //set texture indices
        GLES20.glUniform1i(_textureHandle1, 0);
        // Given the lookups in create, texture1 reads unit 0 and texture0 reads unit 1, which is
        // the reverse of the pairing used by the other two-texture shaders here.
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
        // The value is only stored here, and the shader sees it at the next render.
        this._value = position;
    }
}
