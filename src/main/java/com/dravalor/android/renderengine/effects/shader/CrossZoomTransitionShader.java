/*
 * Blends two textures in one pass with the vs_output and fs_crosszoom shaders, driven by a
 * progress value and a fixed strength. create compiles the program and caches attribute and
 * uniform locations, including two sampler uniforms. render points those samplers at texture units
 * 0 and 1, uploads the matrix straight from mesh.mvpMatrix, sends value and strength, binds the
 * mesh textures and draws one quad. Only setValue changes the progress, and updateParameter
 * ignores every parameter.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class CrossZoomTransitionShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _valueHandle;
    private float _value;
    /**
     * The strength is fixed at 0.4 and sent on every render, and no method here changes it.
     */
    private float _strength = 0.4f;
    private int _strengthHandle = -1;
    private int _textureHandle1 = -1;
    private int _textureHandle2 = -1;
    
    private Context _context;

    public CrossZoomTransitionShader(Context context, int externalTexture) {
        super(externalTexture);
        _context = context;
    }
    
    public CrossZoomTransitionShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_crosszoom);
        }catch(IOException e){
            throw new RuntimeException("Could not create CrossZoomTransitionShader!", e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _valueHandle = getUniformLocation(getShaderID(), "value");
        _textureHandle1 = getUniformLocation(getShaderID(), "texture0");
        _textureHandle2 = getUniformLocation(getShaderID(), "texture1");
        _strengthHandle = getUniformLocation(getShaderID(), "strength");
    }

    @Override
    public void render(Mesh mesh) {
        // Upload vertex data
        mesh.uploadVertexData(_positionHandle);
        
        // Upload texture coord data
        mesh.uploadTextureData(_textureHandle);
        
        //set texture indices
        GLES20.glUniform1i(_textureHandle1, 0);
        // Sampler texture0 reads unit 0 and texture1 reads unit 1, so the two inputs must be bound
        // to those units when drawing.
        GLES20.glUniform1i(_textureHandle2, 1);
        
        // Upload MVP matrix
        GLES20.glUniformMatrix4fv(_mvpHandle, 1, false, mesh.mvpMatrix, 0);
        
        //upload value
        GLES20.glUniform1f(_valueHandle, _value);
        // Uniform writes go to the program currently in use, so this program must be active while
        // render runs.
        GLES20.glUniform1f(_strengthHandle, _strength);
        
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
    
    /**
     * The value is only stored here and reaches the shader at the next render.
     */
    public void setValue(float position) {
        this._value = position;
    }
}
