/*
 * Draws a mesh quad with the vs_output and fs_output shaders, passing only positions, texture
 * coordinates and the MVP matrix, with no effect uniforms. create compiles the program and caches
 * the three locations that render uses, so it must be called first. updateParameter accepts any
 * parameter and does nothing.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

public class DefaultShader extends ShaderProgram {
    /**
     * All three handles stay -1 until create assigns them from the compiled program.
     */
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    
    private Context _context;

    public DefaultShader(Context context, int externalTexture) {
        super(externalTexture);
        _context = context;
    }
    
    public DefaultShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_output);
        }catch(IOException e){
            // A load failure is rethrown unchecked with the IOException as its cause, before any
            // location is looked up.
            throw new RuntimeException("Could not create DefaultShader!", e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
    }

    @Override
    public void render(Mesh mesh) {
        // Upload vertex data
        mesh.uploadVertexData(_positionHandle);
        
        // Upload texture coord data
        mesh.uploadTextureData(_textureHandle);
        
        // Upload MVP matrix
        mesh.uploadMVPMatrix(_mvpHandle);

        // bind texture
        mesh.bindAllTextures();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // This check runs after the four-vertex triangle strip is drawn, which gives two triangles
        // forming one quad.
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // No parameter affects this shader, so every update is ignored.
        return;
    }
    
}
