package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.io.IOException;

/**
 * Shader for the first pass of the box blur effect. It is used to apply the blur to the x(horizontal) coordinate.
 */
public class BoxBlurShaderPass1 extends AbstractFlipHandlingShader {
    // - PUBLIC ---------------------------------------------------------------------------------------------------------
    /**
     * Initializes the shader with the box blur pass1 to use
     *
     * @param context              to retieve shader files
     * @param externalTextureUsage specifies if shader uses timeline textures from the outside
     * @param parameter            values for blur
     */
    public BoxBlurShaderPass1(Context context, boolean[] externalTextureUsage, float parameter) {
        // The box size is kept here and compiled into the shader in create(); later parameter
        // updates do not change it.
        super(externalTextureUsage);
        this._context = context;
        this._parameter = new float[1];
        this._parameter[0] = parameter;
    }

    private int[] calcParameter(float parameterValue) {
        // Scales 0..1 to texels and truncates; anything below 0.01 becomes 1. Example: 0.09 gives
        // 9, 0.0 gives 1.
        int diameter = (int) Math.max(100 * parameterValue, 1);
        // An even diameter gets one added so the box has a center texel. Example: 0.1 gives 10,
        // which becomes 11.
        if (diameter % 2 == 0) {
            diameter += 1;
        }

        // Texels sampled on each side of the center. Examples: diameter 9 gives 4, and 1 gives 0.
        int runs = (diameter - 1) / 2;

        return new int[]{runs, diameter};
    }

    @Override
    public void create() {
        try {
            // Box size and run count are fixed into the shader text, so a new size needs a new
            // shader.
            int[] parameter = calcParameter(_parameter[0]);
            String[] oldStrings = {"SET_RUNS", "SET_SIZE"};
            // The size gets a trailing "." so it is a float literal in the shader source, e.g.
            // "9.". The run count stays an integer.
            String[] replaceStrings = {parameter[0] + "", parameter[1] + "."};
            loadShader(_context, R.raw.vs_output, R.raw.fs_box_blur_x, ShaderProgram.ShaderType.FRAGMENT, oldStrings,
                replaceStrings);
        } catch (IOException exception) {
            throw new RuntimeException("Could not create " + BoxBlurShaderPass1.class.getSimpleName(), exception);
        }

        // Handles stay -1 until this runs, so render() must come after create().
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _effectParamHandleIntern1 = getUniformLocation(getShaderID(), "param_BoxBlur_texel_width");
        _effectParamHandleIntern2 = getUniformLocation(getShaderID(), "param_BoxBlur_scale");
        _flipParamHandle = getUniformLocation(getShaderID(), "param_BoxBlur_flip");
    }

    /**
     * For blending in and out the effect, the scaling between regular and blurred texture must change by time. This
     * function is needed to change the scale factor according to time.
     *
     * @param width width of texture to render to
     * @param scale blend value for regular and blurred texture
     */
    public void setDimension(int width, float scale) {
        // A zero width keeps the texel width at 0 instead of dividing by zero.
        if (width == 0) {
            this._texelWidth = 0;
        } else {
            // Texel width is the size of one pixel in texture coordinates, e.g. width 1920 gives
            // about 0.00052.
            this._texelWidth = 1f / width;
        }
        this._scale = scale;
    }

    @Override
    public void render(Mesh mesh) {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);
        mesh.uploadMVPMatrix(_mvpHandle);
        GLES20.glUniform1f(_effectParamHandleIntern1, _texelWidth);
        GLES20.glUniform1f(_effectParamHandleIntern2, _scale);
        // The shader gets the flip state as an int, 1 for flipped and 0 otherwise.
        GLES20.glUniform1i(_flipParamHandle, isFlip() ? 1 : 0);

        mesh.bindAllTextures();

        // Four vertices as a triangle strip draw one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        // The match has no effect; the size set at construction is the only one used.
        if (effectParameter.getID().equals(EffectParameter.BOX_BLUR_PASS1_BOX_SIZE)) {
            // the box size is fixed when the shader is created
        }
    }

    // - PRIVATE --------------------------------------------------------------------------------------------------------
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private Context _context;
    private float[] _parameter;
    private int _effectParamHandleIntern1 = -1;
    private int _effectParamHandleIntern2 = -1;
    private int _flipParamHandle = -1;
    /**
     * Stays 0 until setDimension is called with a non-zero width.
     */
    private float _texelWidth = 0;
    /**
     * Defaults to 1 until setDimension sets the blend between regular and blurred texture.
     */
    private float _scale = 1;
}
