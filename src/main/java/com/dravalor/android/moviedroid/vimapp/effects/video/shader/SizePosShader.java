/*
 * Draws a textured quad using a rotation-and-scale matrix and horizontal and vertical flip flags
 * taken from size-and-position effect parameters. create() must run first to load the shader and
 * look up attribute and uniform handles. render() then uploads the mesh data, the flip flags and a
 * rebuilt rotation-scale matrix, and draws a four-vertex triangle strip. updateParameter() stores
 * incoming values in fields that render() reads, and setInputDimensions() supplies the size used
 * to correct scaling for 90 and 270 degree rotations.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator.AutomaticAspectRatioCorrection;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator.Flip;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator.PreprocessRotation;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator.SizePosCenter;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffectCalculator.SizePosScaleMode;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffect;
import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class SizePosShader extends ShaderProgram {
    private static final String TAG = SizePosShader.class.getSimpleName();

    /**
     * Defaults of no rotation and no flip, so the input is drawn unrotated and unflipped until
     * parameters arrive.
     */
    private PreprocessRotation _preprocessRotation = PreprocessRotation.spPreprocessRotation0;
    private AutomaticAspectRatioCorrection _automaticAspectRatioCorrection = AutomaticAspectRatioCorrection.spNoAspectRatioCorrection;
    @SuppressWarnings("unused")
    private SizePosScaleMode _scaleMode = SizePosScaleMode.spScale;
    @SuppressWarnings("unused")
    private SizePosCenter _sizePosCenter = SizePosCenter.spSizePosCenterPoint;
    private Flip _flip = Flip.spFlipNone;

    private double _x;
    private double _y;
    private double _width;
    private double _height;

    /**
     * Every handle stays -1 until create() looks it up, and render() relies on create() having
     * run.
     */
    private int _mvpHandle = -1;
    private int _positionHandle = -1;
    private int _textureHandle = -1;
    private int _paramFlipHorizontalHandle = -1;
    private int _paramFlipVerticalHandle = -1;
    private int _rotationMatrixHandle = -1;
    /**
     * Cloned so this instance rebuilds its own matrix in place without altering the shared
     * identity constant. changeRotationScaleMatrix overwrites it on each render.
     */
    private final float[] _rotationScaleMat = GLESHelper.IDENTITY_MATRIX.clone();
    /**
     * Kept for create(), which loads the shader sources from raw resources.
     */
    private Context _context = null;

    /**
     * Read by getPreprocessScale for 90 and 270 degree rotations, so it must be set before
     * rendering with those rotations.
     */
    private Dimensions _inputDimensions;
    private Dimensions _targetDimensions;

    public SizePosShader(Context context, boolean[] externalUsage) {
        super(externalUsage);
        _context = context;
    }

    public void setInputDimensions(Dimensions dimensions) {
        this._inputDimensions = dimensions;
    }

    public void setTargetDimensions(Dimensions dimensions) {
        this._targetDimensions = dimensions;
    }

    @Override
    public void create() {
        try {
            // An IOException while loading is rethrown unchecked, so the overriding create() keeps
            // a signature without checked exceptions.
            loadShader(_context, R.raw.vs_sizepos, R.raw.fs_output);
        } catch (IOException e1) {
            throw new RuntimeException("Could not create " + SizePosShader.class.getSimpleName(), e1);
        }
        // These names must match the declarations in the loaded shader sources.
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");
        _rotationMatrixHandle = getUniformLocation(getShaderID(), "uRotation");
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        _paramFlipHorizontalHandle = getUniformLocation(getShaderID(), "param_Flip_horizontal");
        _paramFlipVerticalHandle = getUniformLocation(getShaderID(), "param_Flip_vertical");
    }

    @Override
    public void render(Mesh mesh) {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);
        mesh.uploadMVPMatrix(_mvpHandle);
        // 0/1 flags, as FlipShader uploads them for the same uniforms.
        GLES20.glUniform1f(_paramFlipHorizontalHandle, _flip == Flip.spFlipHorizontal ? 1 : 0);
        GLES20.glUniform1f(_paramFlipVerticalHandle, _flip == Flip.spFlipVertical ? 1 : 0);
        // Rebuilt every frame, so parameter changes since the last render take effect.
        changeRotationScaleMatrix();
        GLES20.glUniformMatrix4fv(_rotationMatrixHandle, 1, false, _rotationScaleMat, 0);

        mesh.bindAllTextures();
        // Four vertices as a triangle strip form the single quad supplied by the mesh.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    private void changeRotationScaleMatrix() {
        float[] currentScale = getPreprocessScale();
        // Matrix.scaleM multiplies on the right, so the result is R·S: vertices are scaled first
        // and then rotated about the z axis, and the z scale of 0 flattens depth.
        Matrix.setIdentityM(_rotationScaleMat, 0);
        Matrix.rotateM(_rotationScaleMat, 0, _preprocessRotation.getDegrees(), 0f, 0f, 1.0f);

        Matrix.scaleM(_rotationScaleMat, 0, currentScale[0], currentScale[1], 0f);
        float worldX = (float) this._x;
        float worldY = (float) this._y;
        float worldWidth = (float) this._width;
        float worldHeight = (float) this._height;
    }

    /**
     * Returns a vector which presents a rotation depended scaling
     */
    private float[] getPreprocessScale() {
        // Starts at (1, 1). Only the 90 and 270 degree rotations change it, and every other
        // rotation returns it unchanged.
        float[] result = new float[2];
        result[0] = 1.0f;
        result[1] = 1.0f;
        switch (_preprocessRotation) {
        case spPreprocessRotation90:
        case spPreprocessRotation270:
            // The longer side's axis is scaled by the square of the aspect ratio. For 1920x1080,
            // (1920/1080)^2 ≈ 3.16 goes into x and y stays 1, while a square input takes the else
            // branch and gets 1.
            if (_inputDimensions.getWidth() > _inputDimensions.getHeight()) {
                result[0] = ((float) _inputDimensions.getWidth() * ((float) _inputDimensions.getWidth() / _inputDimensions.getHeight()) / _inputDimensions.getHeight());
            } else {
                result[1] = ((float) _inputDimensions.getHeight() * ((float) _inputDimensions.getHeight() / _inputDimensions.getWidth()) / _inputDimensions
                        .getWidth());
            }
            break;
        }
        return result;
    }

    private void traceMatrix(float[] mat) {
        StringBuilder sb = new StringBuilder();
        sb.append('\n');
        // Prints mat.length/4 lines of four consecutive values. With the column-major layout of
        // android.opengl.Matrix, each printed line is one column.
        int length = mat.length / 4;
        for (int y = 0; y < length; y++) {
            for (int x = 0; x < 4; x++) {
                sb.append(Double.toString(mat[y * 4 + x]) + " ");
            }
            sb.append('\n');
        }
        Debug.v(TAG, sb.toString());
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter) {
        if (effectParameter.getID() == SizePosEffect.ParameterID.x) {
            this._x = (Double) effectParameter.getCurrentValue();
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.y) {
            this._y = (Double) effectParameter.getCurrentValue();
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.width) {
            this._width = (Double) effectParameter.getCurrentValue();
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.height) {
            this._height = (Double) effectParameter.getCurrentValue();
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.spPreprocessRotation) {
            this._preprocessRotation = PreprocessRotation.valueOf((Integer) effectParameter.getCurrentValue());
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.spAutomaticAspectRatioCorrection) {
            this._automaticAspectRatioCorrection = AutomaticAspectRatioCorrection.valueOf((Integer) effectParameter.getCurrentValue());
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.spScaleMode) {
            this._scaleMode = SizePosScaleMode.valueOf((Integer) effectParameter.getCurrentValue());
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.spSizePosCenter) {
            this._sizePosCenter = SizePosCenter.valueOf((Integer) effectParameter.getCurrentValue());
        } else if (effectParameter.getID() == SizePosEffect.ParameterID.spFlip) {
            this._flip = Flip.valueOf((Integer) effectParameter.getCurrentValue());
        }
    }
}
