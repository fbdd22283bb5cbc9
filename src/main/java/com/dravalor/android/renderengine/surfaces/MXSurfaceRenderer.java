/*
 * Draws a single texture through a Mesh into the default framebuffer, scaled for a target size and
 * optionally cropped. A caller hands over a texture with setTexture and then triggers onDrawFrame,
 * which builds perspective and model matrices, draws with a lazily created shader, and drops the
 * texture afterwards. Screen size comes from onSurfaceChanged and target size from
 * setTargetScreenSize. A destroy listener registered with MainEGLManager at construction frees the
 * shader and texture when GL goes away, and dispose unregisters it.
 */
package com.dravalor.android.renderengine.surfaces;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.dravalor.android.renderengine.effects.shader.ShaderProgram;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.Mesh;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.mxmath.Ratio;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MXSurfaceRenderer implements GLSurfaceView.Renderer, IDisposable
{
    private float _perspectiveMatrix[] = new float[16];
    private float _modelMatrix[] = new float[16];

    private ShaderProgram _shader;
    private Mesh _finalMesh;
    private Context _context;
    private float _screenRatio;
    private int _screenWidth;
    private int _screenHeight;
    private int _targetWidth;
    private int _targetHeight;
    private Ratio _trueTargetRatio;
    private ITexture _texture;
    private String _tag;

    /**
     * Runs when MainEGLManager tears down GL on the Default thread type; clearing _shader makes
     * the next draw build a fresh program through GLESHelper.shaderCheck.
     */
    private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener()
    {
        @Override
        public void onDestroyGL() {
            if (_shader != null)
            {
                    _shader.dispose();
                    _shader = null;
            }

            RefCountHelper.safeRelease(_texture);
            _texture = null;
        }

        @Override
        public String toString()
        {
            return MXSurfaceRenderer.this.getName();
        }
    };

    private boolean _cropPreview = false;

    boolean _external[] = {false};

    public MXSurfaceRenderer(Context context, String tag)
    {
        _targetWidth = -1;
        _targetHeight = -1;
        _context = context;
        _finalMesh = Mesh.getInstance();
        _tag = tag;
        MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {

    }

    @Override
    public void onDrawFrame(GL10 gl10)
    {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, _screenWidth, _screenHeight);

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(GLES20.GL_BACK);

            // Without a texture the frame is only cleared to opaque black.
            if (_texture != null)
            {
                // Holds the texture's monitor for the whole draw, excluding any other code that
                // synchronizes on the same texture object meanwhile.
                synchronized (_texture)
                {
                    try
                    {
                        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
                        //setup and multiply matrices
                        Matrix.setIdentityM(_perspectiveMatrix, 0);
                        // 67 degree vertical field of view at the screen's aspect ratio; the model
                        // sits at z = -20, well inside the 0.1 to 100000 depth range, and its z
                        // scale of 0 flattens it onto that plane.
                        Matrix.perspectiveM(_perspectiveMatrix, 0, 67.0f, _screenRatio, 0.1f, 100000f);
                        Matrix.setIdentityM(_modelMatrix, 0);
                        Matrix.translateM(_modelMatrix, 0, 0, 0, -20);
                        float scl[] = GLESHelper.getScale(_texture.getWidth(), _texture.getHeight(), _targetWidth, _targetHeight, _trueTargetRatio);
                        Matrix.scaleM(_modelMatrix, 0, scl[0] , scl[1], 0);
                        Matrix.multiplyMM(_finalMesh.mvpMatrix, 0, _perspectiveMatrix, 0, _modelMatrix, 0);

                        float textureRatio = (float) _texture.getWidth() / (float) _texture.getHeight();
                        // Cropping only enlarges the image when the screen is wider than the
                        // texture: a 16:9 screen (1.778) with a 4:3 texture (1.333) scales x and y
                        // by 1.778 / 1.333, about 1.333.
                        if (_cropPreview  && _screenRatio > textureRatio)
                        {
                            Matrix.scaleM(_finalMesh.mvpMatrix, 0, _screenRatio / textureRatio, _screenRatio / textureRatio, 1);
                        }

                        _finalMesh.addTexture(_texture);
                        _shader = GLESHelper.shaderCheck(_context, _shader, _finalMesh);
                        _shader.useProgram();
                        _shader.renderSynchronized(_finalMesh);
                    } finally
                    {
                        // Reset in finally so a failed draw does not leave this texture attached
                        // to the mesh for the next frame.
                        _finalMesh.reset();
                    }
                }
            }

            // The texture is released after every frame, drawn or not, so each setTexture feeds
            // one draw only.
            RefCountHelper.safeRelease(_texture);
            _texture = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height)
    {
       _screenWidth = width;
       _screenHeight = height;
       // A height of zero gives an infinite or NaN ratio, which goes straight into perspectiveM.
       _screenRatio =  (float) _screenWidth / (float) _screenHeight;

    }

    @Override
    public void dispose()
    {
        // Only unregisters the destroy listener; shader and texture are freed by that listener or
        // by onDrawFrame.
        MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }

    public void setCropPreview(boolean cropPreview)
    {
        _cropPreview = cropPreview;
    }

    public void setTexture(ITexture texture)
    {
        // RefCountHelper.assign replaces the held reference; the stored texture is released again
        // at the end of onDrawFrame.
        _texture = RefCountHelper.assign(_texture, texture);
    }

    @Override
    public void setTargetScreenSize(int width, int height,Ratio trueRatio)
    {
        // A non-positive width or height falls back to the current screen size and a Ratio built
        // from it, so resize(0, 0, null) makes the target match the surface.
        if (width>0 && height >0)
        {
            _targetWidth = width;
            _targetHeight = height;
            _trueTargetRatio = trueRatio;
        }
        else
        {
            _targetWidth = _screenWidth;
            _targetHeight = _screenHeight;
            _trueTargetRatio = new Ratio(_screenWidth,_screenHeight);
        }
    }

    @Override
    public String toString()
    {
        return getName();
    }

    private String getName()
    {
        return MXSurfaceRenderer.class.getSimpleName() + "(" + _tag+")";
    }

}
