/*
 * Draws a mesh quad with the vs_output and fs_contrast shaders and one float uniform for contrast
 * strength. create compiles the program and caches attribute and uniform locations, so it must be
 * called before render. updateParameter keeps the latest CONTRAST_STRENGTH value, and render sends
 * that value with the geometry and MVP matrix each time it draws.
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

public class ContrastShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _effectParamHandle = -1;
    
    private Context _context;
    private float[] _parameter;

    public ContrastShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
        // The one slot is sent to param_Contrast_strength. It stays 0, and is still uploaded as 0,
        // until updateParameter supplies a value.
        _parameter = new float[1];
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_contrast);
        }catch(IOException e){
            // The IOException becomes an unchecked exception before any lookup, so every handle
            // stays -1.
            throw new RuntimeException("Could not create "+ContrastShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandle = getUniformLocation(getShaderID(), "param_Contrast_strength");
    }

    @Override
    public void render(Mesh mesh) {
        // Upload vertex data
        mesh.uploadVertexData(_positionHandle);
        
        // Upload texture coord data
        mesh.uploadTextureData(_textureHandle);
        
        // Upload MVP matrix
        mesh.uploadMVPMatrix(_mvpHandle);
        
        //upload param
        GLES20.glUniform1f(_effectParamHandle, _parameter[0]);
        
        // bind texture
        mesh.bindAllTextures();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The draw covers one quad as a four-vertex triangle strip, which makes two triangles.
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // Parameters with any other ID leave the stored value unchanged. A current value that is
        // not a Float throws ClassCastException.
        if(effectParameter.getID().equals(EffectParameter.CONTRAST_STRENGTH)){
            _parameter[0] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
    }
}
