/*
 * Renders a mesh quad with the vs_flip and fs_output shaders and two float flag uniforms, one for
 * each axis. updateParameter turns the single FLIP_VALUE into those two flags by range. create
 * caches the locations render needs, so it must come first. render uploads geometry, the matrix
 * and both flags before drawing one quad, and the flags persist until the next FLIP_VALUE arrives.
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

public class FlipShader extends ShaderProgram {
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _effectParamHandle1 = -1;
    private int _effectParamHandle2 = -1;
    
    private Context _context;
    private float[] _parameter;

    public FlipShader(Context context, boolean[] externalTexture) {
        super(externalTexture);
        _context = context;
        // Slot 0 is the horizontal flag and slot 1 the vertical one. Both start at 0, and after
        // any update each is exactly 0 or 1.
        _parameter = new float[2];
    }

    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_flip,
                    R.raw.fs_output);
        }catch(IOException e){
            throw new RuntimeException("Could not create "+FlipShader.class.getSimpleName(), e);
        }
        
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandle1 = getUniformLocation(getShaderID(), "param_Flip_horizontal");
        _effectParamHandle2 = getUniformLocation(getShaderID(), "param_Flip_vertical");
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
        
        // bind texture
        mesh.bindAllTextures();

        // Draw the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public<T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        if(effectParameter.getID().equals(EffectParameter.FLIP_VALUE)){
            // A current value that is not a Float throws ClassCastException, and a null value
            // fails on unboxing.
            float val = (Float) effectParameter.getCurrentValue();
            // Four bands with inclusive upper bounds: up to 0.25 gives no flip, up to 0.5
            // horizontal, up to 0.75 both, and above that vertical. For example, 0.5 sets the
            // horizontal flag only, 0.6 sets both, and anything below 0 or above 1 falls into the
            // first or last band.
            if(val <= 0.25){
                //no flip
                _parameter[0] = 0;
                _parameter[1] = 0;
            }else if(val <= 0.5){
                //horizontal flip
                _parameter[0] = 1;
                _parameter[1] = 0;
            }else if(val <= 0.75){
                //both flip
                _parameter[0] = 1;
                _parameter[1] = 1;
            }else{
                //vertical flip
                _parameter[0] = 0;
                _parameter[1] = 1;
            }
            return;
        }
    }
}
