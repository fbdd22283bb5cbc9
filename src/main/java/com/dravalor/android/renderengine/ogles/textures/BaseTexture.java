package com.dravalor.android.renderengine.ogles.textures;

import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * BaseTexture that can be used to wrap a valid OpenGL ES2 texture ID. Once the
 * ref count drops to zero, the wrapped texture is deleted on the GL thread.
 * 
 */
public class BaseTexture implements ITexture {

    // =========================================================================
    // Constants
    // =========================================================================
    private static final String TAG = BaseTexture.class.getSimpleName();

    // =========================================================================
    // Members
    // =========================================================================
    private final int[] _textureHandle = new int[1];
    private Time _position;
    private EnumSet<Flag> _flags;
    protected Dimensions _realDimensions;
    protected Dimensions _textureDimensions;
    /**
     * Cloned so that changing this texture's matrix never alters the shared identity constant.
     */
    private volatile float[] _mtx = GLESHelper.IDENTITY_MATRIX.clone();

    /**
     * ref count
     */
    private AtomicInteger _refCount = new AtomicInteger(1);

    /**
     * Constructor to wrap an existing texture with separate real and texture dimensions
     * 
     * @param uiTextureID the texture handle, received from openGL
     * @param realTextureSize the real image size
     * @param halfResTextureSize the texture size
     * @param bYFlip if the texture should be flipped along Y Axis
     */
    public BaseTexture (final int uiTextureID, final Dimensions realTextureSize,
            final Dimensions halfResTextureSize,
            boolean bYFlip) {
        // The GL texture now belongs to this object and is deleted once the ref count reaches
        // zero.
        _textureHandle[0] = uiTextureID;
        _realDimensions = realTextureSize;
        _textureDimensions = halfResTextureSize;
        if (bYFlip) {
            // Cloned for the same reason as the identity matrix, so the shared flip constant stays
            // untouched.
            _mtx = GLESHelper.TEXTURE_FLIP_MATRIX.clone();
        }
    }

    /**
     * Constructor to wrap an existing, half precision texture
     * 
     * @param uiTextureID the texture handle, received from openGL
     * @param uiHalfprecisionWidth the texture width
     * @param uiHalfprecisionHeight the texture height
     * @param bYFlip if the texture should be flipped along Y Axis
     */
    public BaseTexture (final int uiTextureID, final int uiHalfprecisionWidth,
            final int uiHalfprecisionHeight, boolean bYFlip) {
        // Real and texture dimensions are equal here. For example, 640x360 is used for both.
        this(uiTextureID, new Dimensions(uiHalfprecisionWidth, uiHalfprecisionHeight),
                new Dimensions(uiHalfprecisionWidth, uiHalfprecisionHeight), bYFlip);
    }

    /** {@inheritDoc} */
    @Override
    public void create () {
    }

    /** {@inheritDoc} */
    @Override
    public void bind (int textureUnit) {
        // create() does nothing in this class, so a handle below zero stays below zero unless a
        // subclass overrides create().
        if (_textureHandle[0] < 0) {
            create();
        }
        // textureUnit is an offset from GL_TEXTURE0, so unit 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureHandle[0]);
    }

    /** {@inheritDoc} */
    @Override
    public int getWidth () {
        // This is the texture size, which can differ from getRealDimensions() when the two were
        // passed separately.
        return _textureDimensions.getWidth();
    }

    /** {@inheritDoc} */
    @Override
    public int getHeight () {
        return _textureDimensions.getHeight();
    }

    /** {@inheritDoc} */
    @Override
    public int getTextureID () {
        return _textureHandle[0];
    }

    /** {@inheritDoc} */
    @Override
    public void setPosition (Time time) {
        _position = time;
    }

    /** {@inheritDoc} */
    @Override
    public Time getPosition () {
        return _position;
    }

    /** {@inheritDoc} */
    @Override
    public boolean usingOGLESExtention () {
        return false;
    }

    @Override
    public String toString () {
        return "BaseTexture: " + _textureDimensions.toString();
    }

    /**
     * Get the transformation matrix
     * 
     * @return
     */
    public float[] getTextureTranslationMatrix () {
        return _mtx;
    }

    /**
     * Set the transformation matrix
     * 
     * @param mtx
     */
    public void setTextureTranslationMatrix (float[] mtx) {
        // The array is stored, not copied, so later changes by the caller show up here.
        this._mtx = mtx;
    }

    @Override
    public EnumSet<Flag> getFlags () {
        return _flags;
    }

    @Override
    public void setFlags (EnumSet<Flag> flags) {
        _flags = flags;
    }

    /**
     * add one to the ref count
     * 
     * @return current counter
     */
    @Override
    public int addRef () {
        int current = _refCount.incrementAndGet();
        return current;
    }

    /** kill runnable */
    private MainEGLManager.GLWork _glDisposable = new MainEGLManager.GLWork() {

        @Override
        public void doGLWork () {
            // Queued by release() to run on the GL thread. The handle is set to -1 afterwards, so
            // getTextureID() reports it as gone.
            GLES20.glDeleteTextures(1, _textureHandle, 0);
            _textureHandle[0] = -1;
        }
    };

    /**
     * Decrease refcount, might dispose the texture
     * 
     * @return current refcount
     */
    @Override
    public int release () {
        // The count starts at 1 from construction, so a single release() without addRef() disposes
        // the texture.
        int current = _refCount.decrementAndGet();
        if (current <= 0) {
            Debug.v(this.getClass().getSimpleName() + "(" + hashCode() + ")",
                    "release(), ref count is: " + current);
            // delete the texture on the GL thread
            MainEGLManager.getInstance().addGLWork(_glDisposable, MainEGLManager.GLThreadType.Default);
        }
        return current;
    }

    @Override
    public Dimensions getRealDimensions () {
        return _realDimensions;
    }
}
