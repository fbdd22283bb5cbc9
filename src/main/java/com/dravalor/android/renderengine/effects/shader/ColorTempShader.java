/*
 * Renders a mesh quad with the vs_output and fs_color_temp shaders plus one float strength
 * uniform. create compiles the program and caches the locations that render needs, so it must come
 * first. updateParameter stores the strength when the ID is COLOR_TEMP_STRENGTH, and render
 * uploads it on every draw along with vertices, texture coordinates and the MVP matrix.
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

public class ColorTempShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _effectParamHandle = -1;
    
    private Context _context;
    private float[] _parameter;

    public ColorTempShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
        // This single slot feeds the strength uniform and reads 0 until a matching parameter
        // arrives.
        _parameter = new float[1];
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_color_temp);
        }catch(IOException e){
            // The load failure is rethrown unchecked, so the locations below are never looked up
            // and stay -1.
            throw new RuntimeException("Could not create "+ColorTempShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandle = getUniformLocation(getShaderID(), "param_ColorTemp_strength");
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
        // The four-vertex triangle strip from index 0 forms two triangles covering one quad, so
        // the mesh must supply at least four vertices.
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // Other IDs are ignored. A current value that is not a Float throws ClassCastException,
        // and a null one fails when unboxed.
        if(effectParameter.getID().equals(EffectParameter.COLOR_TEMP_STRENGTH)){
            _parameter[0] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
    }
}
