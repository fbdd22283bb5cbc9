/*
 * Applies contrast, tone and gamma optimization through fs_auto_optimize, driven by twelve float
 * uniforms. updateParameter routes each AutoOptimizeEffect parameter id to a fixed slot of
 * _parameter. create looks up the matching uniform location into the same slot of
 * _effectParamHandle, and render uploads every slot by index on each draw. create must run before
 * render; a slot that no update has reached is sent as 0.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.AutoOptimizeEffect;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * Applies automatic contrast, tone and gamma optimization.
 */
public class AutoOptimizeShader extends ShaderProgram {
    // - PRIVATE -----------------------------------------------------------------------------------------------------
    // Members
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private Context _context;
    /**
     * Current uniform values by slot: 0-1 contrast min/max, 2 lum, 3 contrast on, 4-9 red, green
     * and blue tone min/max, 10 tone on, 11 gamma strength.
     */
    private float[] _parameter;
    private int[] _effectParamHandle = null;
    /**
     * Holds a uniform location, that of the sampler texture_original, which render points at
     * texture unit 0.
     */
    private int _textureHandle1 = -1;

    /**
     * Initializes the shader to use the external opengl texture
     *
     * @param externalTextureUsage specifies if shader uses timeline textures from the outside
     */
    public AutoOptimizeShader(Context context, boolean[] externalTextureUsage) {
        super(externalTextureUsage);
        this._context = context;
        // Both arrays must have the same length: render loops over _effectParamHandle.length and
        // reads _parameter at each index, so a shorter _parameter would throw
        // ArrayIndexOutOfBoundsException.
        _parameter = new float[12];
        _effectParamHandle = new int[12];
    }

    // Public methods
    @Override
    public void create() {
        try {
            loadShader(_context, R.raw.vs_output, R.raw.fs_auto_optimize);
        } catch (IOException exception) {
            // A failed resource load is rethrown unchecked with the class's simple name, before
            // any location lookup runs.
            throw new RuntimeException("Could not create " + AutoOptimizeShader.class.getSimpleName(), exception);
        }

        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        // Each index here must name the same parameter that updateParameter writes at that index;
        // for example, slot 3 is contrast_on in both places.
        _effectParamHandle[0] = getUniformLocation(getShaderID(), "param_AutoOptimization_contrast_min");
        _effectParamHandle[1] = getUniformLocation(getShaderID(), "param_AutoOptimization_contrast_max");
        _effectParamHandle[2] = getUniformLocation(getShaderID(), "param_AutoOptimization_lum");
        _effectParamHandle[3] = getUniformLocation(getShaderID(), "param_AutoOptimization_contrast_on");
        _effectParamHandle[4] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_red_min");
        _effectParamHandle[5] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_red_max");
        _effectParamHandle[6] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_green_min");
        _effectParamHandle[7] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_green_max");
        _effectParamHandle[8] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_blue_min");
        _effectParamHandle[9] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_blue_max");
        _effectParamHandle[10] = getUniformLocation(getShaderID(), "param_AutoOptimization_tone_on");
        _effectParamHandle[11] = getUniformLocation(getShaderID(), "param_AutoOptimization_gamma_strength");
        _textureHandle1 = getUniformLocation(getShaderID(), "texture_original");
    }

    @Override
    public void render(Mesh mesh) {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);
        // The matrix goes up through the mesh here, while the twelve parameter values are sent
        // directly with GLES20 below.
        mesh.uploadMVPMatrix(_mvpHandle);
        // All twelve values go out on every draw, so an update takes effect on the next render
        // with no extra call.
        for (int i = 0; i < _effectParamHandle.length; i++) {
            GLES20.glUniform1f(_effectParamHandle[i], _parameter[i]);
        }
        // 0 selects texture unit 0 for texture_original.
        GLES20.glUniform1i(_textureHandle1, 0);

        mesh.bindAllTextures();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // The ids are tried in order with equals; an id outside these twelve matches no branch and
        // is ignored. Each value is cast to Float, so a parameter holding another type throws
        // ClassCastException.
        if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_CONTRAST_MIN)) {
            _parameter[0] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_CONTRAST_MAX)) {
            _parameter[1] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_LUM)) {
            _parameter[2] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_CONTRAST_ON)) {
            // The on/off switches are kept as floats like the rest and uploaded with glUniform1f.
            _parameter[3] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_RED_MIN)) {
            _parameter[4] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_RED_MAX)) {
            _parameter[5] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_GREEN_MIN)) {
            _parameter[6] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_GREEN_MAX)) {
            _parameter[7] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_BLUE_MIN)) {
            _parameter[8] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_BLUE_MAX)) {
            _parameter[9] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_TONE_ON)) {
            _parameter[10] = (Float) effectParameter.getCurrentValue();
        } else if (effectParameter.getID().equals(AutoOptimizeEffect.EffectParameter.AUTO_OPTIMIZE_GAMMA_STRENGTH)) {
            _parameter[11] = (Float) effectParameter.getCurrentValue();
        }
    }
}
