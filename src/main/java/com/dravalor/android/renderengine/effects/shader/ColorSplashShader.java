/*
 * Renders a mesh quad through a GLES 2.0 program built from the shared vs_output vertex shader and
 * the fs_color_splash fragment shader, with three extra float uniforms. create must run first: it
 * compiles the program and looks up every attribute and uniform location that render reuses.
 * updateParameter matches an incoming parameter by ID and stores its Float value in the slot for
 * that uniform. render uploads vertices, texture coordinates, the matrix and the three stored
 * floats, binds the mesh textures and draws one quad, and stored values persist across frames
 * until replaced.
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

public class ColorSplashShader extends ShaderProgram {
    /**
     * Every location stays -1 until create assigns it, and GL silently ignores uniform writes to
     * location -1.
     */
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _effectParamHandle1 = -1;
    private int _effectParamHandle2 = -1;
    private int _effectParamHandle3 = -1;
    
    private Context _context;
    private float[] _parameter;

    public ColorSplashShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
        // Slots 0, 1 and 2 feed the color offset, hue width and accuracy tolerance uniforms, and
        // each reads 0 until updateParameter sets it.
        _parameter = new float[3];
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output,
                    R.raw.fs_color_splash);
        }catch(IOException e){
            // A load failure is rethrown unchecked with the IOException as its cause, so no
            // location below is looked up and every handle keeps -1.
            throw new RuntimeException("Could not create "+ColorSplashShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandle1 = getUniformLocation(getShaderID(), "param_ColorSplash_color_offset");
        _effectParamHandle2 = getUniformLocation(getShaderID(), "param_ColorSplash_hue_width");
        _effectParamHandle3 = getUniformLocation(getShaderID(), "param_ColorSplash_accuracy_tolerance");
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
        GLES20.glUniform1f(_effectParamHandle1, _parameter[0]);
        GLES20.glUniform1f(_effectParamHandle2, _parameter[1]);
        GLES20.glUniform1f(_effectParamHandle3, _parameter[2]);
        
        // bind texture
        mesh.bindAllTextures();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // Each branch returns after storing, so one call changes at most one slot. An ID that
        // matches none is ignored, and a current value that is not a Float throws
        // ClassCastException.
        if(effectParameter.getID().equals(EffectParameter.COLOR_SPLASH_COLOR_OFFSET)){
            _parameter[0] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
        
        if(effectParameter.getID().equals(EffectParameter.COLOR_SPLASH_HUE_WIDTH)){
            _parameter[1] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
        
        if(effectParameter.getID().equals(EffectParameter.COLOR_SPLASH_ACCURACY_TOLERANCE)){
            _parameter[2] = ((Float) effectParameter.getCurrentValue()).floatValue();
            return;
        }
    }
}
