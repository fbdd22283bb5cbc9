/*
 * Renders a mesh quad with the vs_output and fs_gamma shaders and one float gamma strength
 * uniform. create must run before render because it compiles the program and caches every
 * location. updateParameter keeps the latest GAMMA_STRENGTH value, and render uploads it with
 * vertices, texture coordinates and the MVP matrix on each draw.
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

public class GammaShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _effectParamHandle = -1;
    
    private Context _context;
    private float[] _parameter;

    public GammaShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
        // This single slot feeds param_Gamma_strength and reads 0 until a matching parameter is
        // stored.
        _parameter = new float[1];
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_gamma);
        }catch(IOException e){
            // The IOException is wrapped unchecked before any lookup, so all handles remain -1.
            throw new RuntimeException("Could not create "+GammaShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandle = getUniformLocation(getShaderID(), "param_Gamma_strength");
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
        // The four-vertex triangle strip draws two triangles covering one quad.
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // Non-matching IDs are ignored. A current value that is not a Float throws
        // ClassCastException, and a null one fails when unboxed.
        if(effectParameter.getID().equals(EffectParameter.GAMMA_STRENGTH)){
            _parameter[0] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
    }
}
