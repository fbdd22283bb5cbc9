/*
 * Draws a four-vertex triangle strip through a rotate vertex shader that receives a 4x4 matrix
 * built on the CPU from a single angle parameter. updateParameter snaps the incoming value to a
 * quarter turn, and at 90 or 270 degrees also stretches the image along its longer axis using the
 * stored frame dimensions. render only uploads the most recently built matrix. create builds an
 * unrotated matrix, so render works before any parameter arrives. setDimension must be called
 * before any value that selects 90 or 270 degrees.
 */
package com.dravalor.android.renderengine.effects.shader;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.EffectParameter;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.io.IOException;

public class RotateShader extends ShaderProgram
{
    // handle for shader vertex matrix
    private int _mvpHandle = -1;

    // handle for shader position information
    private int _positionHandle = -1;

    // handle to texture coordinates in shader
    private int _textureHandle = -1;

    // handle to transformation matrix for rotation and scale
    private int _rotationMatrixHandle = -1;

    // transformation matrix for rotation and scale
    private float[] _rotationScaleMat = new float[16];

    // rotation axis
    private float[] _rotationAxis = { 0.0f, 0.0f, 1.0f };

    // scale factor
    private float[] _scaleAxis = { 1.0f, 1.0f, 1.0f };

    /**
     * Frame size, read only for the 90 and 270 degree scale; null until setDimension, and reading
     * it while null throws NullPointerException.
     */
    private Dimensions _dimensions = null;
    private Context _context;
    /**
     * One slot holding the snapped angle in degrees (0, 90, 180 or 270), not the raw parameter
     * value.
     */
    private float[] _parameter;

    public RotateShader(Context context, boolean[] hasExternalTexture)
    {
        super(hasExternalTexture);
        _context = context;
        _parameter = new float[1];
    }

    /**
     * Only stores the reference; the matrix is not rebuilt here, so a new size takes effect at the
     * next angle update.
     */
    public void setDimension(Dimensions dimensions)
    {
        _dimensions = dimensions;
    }

    @Override
    public void create()
    {
        try
        {
            loadShader(_context, R.raw.vs_rotate, R.raw.fs_output);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not create " + RotateShader.class.getSimpleName(), e);
        }

        // get handle for "aPosition" parameter
        _positionHandle = getAttribLocation(getShaderID(), "aPosition");

        // get handle to shape's transformation matrix
        _mvpHandle = getUniformLocation(getShaderID(), "uMVPMatrix");

        // get handle to linear transformation matrix
        _rotationMatrixHandle = getUniformLocation(getShaderID(), "uRotation");

        // get handle to texture coordinates location
        _textureHandle = getAttribLocation(getShaderID(), "aTextureCoord");
        // Angle 0 takes the branch that never reads _dimensions, so create succeeds even before
        // setDimension has been called.
        changeRotationScaleMatrix(0);
    }

    @Override
    public void render(Mesh mesh)
    {
        mesh.uploadVertexData(_positionHandle);
        mesh.uploadTextureData(_textureHandle);

        mesh.uploadMVPMatrix(_mvpHandle);

        // GLES 2.0 requires the transpose argument to be false; the array is already in the
        // column-major layout android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(_rotationMatrixHandle, 1, false, _rotationScaleMat, 0);

        // bind textures to their binding points
        mesh.bindAllTextures();

        // draw primitives
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLESHelper.checkGlError("glDrawArrays");
    }

    @Override
    public <T> void updateParameter(IEffectParameterDescription<T> effectParameter)
    {
        if (effectParameter.getID().equals(EffectParameter.ROTATE_ANGLE))
        {
            changeRotationScaleMatrix((Float) effectParameter.getCurrentValue());
        }
    }

    /**
     * Each boundary belongs to the lower step: 0.25 gives 0, 0.26 gives 90, 0.6 gives 180, 0.9
     * gives 270. Values below 0 fall into 0 and values above 1 into 270.
     */
    private void changeRotationScaleMatrix(float rValue)
    {
        // calculate angle
        if (rValue <= 0.25)
            _parameter[0] = 0;
        else if (rValue <= 0.5)
            _parameter[0] = 90;
        else if (rValue <= 0.75)
            _parameter[0] = 180;
        else
            _parameter[0] = 270;

        // A quarter turn swaps width and height, so the longer axis is scaled by (long/short)^2,
        // computed as w * (w/h) / h. For 1920x1080 that is 1920 * 1.7778 / 1080 ≈ 3.16 on x; for
        // 1080x1920 the same 3.16 goes on y. A square frame takes the else branch, so its y factor
        // is 1.
        if (_parameter[0] != 0 && _parameter[0] != 180)
        {
            if (_dimensions.getWidth() > _dimensions.getHeight())
            {
                _scaleAxis[0] = _dimensions.getWidth() * ((float) _dimensions.getWidth() / _dimensions.getHeight()) / _dimensions.getHeight();
                _scaleAxis[1] = 1.0f;
                _scaleAxis[2] = 1.0f;
            }
            else
            {
                _scaleAxis[0] = 1.0f;
                _scaleAxis[1] = _dimensions.getHeight() * ((float) _dimensions.getHeight() / _dimensions.getWidth()) / _dimensions.getWidth();
                _scaleAxis[2] = 1.0f;
            }
        }
        else
        {
            _scaleAxis[0] = 1.0f;
            _scaleAxis[1] = 1.0f;
            _scaleAxis[2] = 1.0f;
        }
        // rotateM and scaleM each multiply the current matrix on the right, giving R*S. A vertex
        // is therefore scaled first and then rotated about the z axis, which keeps the turn in the
        // image plane.
        Matrix.setIdentityM(_rotationScaleMat, 0);
        Matrix.rotateM(_rotationScaleMat, 0, _parameter[0], _rotationAxis[0], _rotationAxis[1], _rotationAxis[2]);
        Matrix.scaleM(_rotationScaleMat, 0, _scaleAxis[0], _scaleAxis[1], _scaleAxis[2]);
    }

    /**
     * Returns the current rotation angle
     * 
     * @return The rotation angle in degree
     */
    public float getRotateParamterValue()
    {
        // Returns the snapped value, so any raw input above 0.25 and up to 0.5 reports 90.
        return _parameter[0];
    }
}
