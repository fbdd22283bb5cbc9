/*
 * Wraps an OpenGL ES external texture whose name is generated lazily by create, or by bind when
 * none exists yet, with a current GL context needed. Its size, position, flags and transform
 * matrix are set from outside rather than read from image data, and it binds to
 * GL_TEXTURE_EXTERNAL_OES rather than GL_TEXTURE_2D. A reference count starting at one controls
 * lifetime: when release brings it to zero or below, deletion is queued on the default GL thread
 * through MainEGLManager.
 */
package com.dravalor.android.renderengine.ogles.textures;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoTexture implements ITexture {

    // =========================================================================
    // Constants
    // =========================================================================
    protected static final String TAG = VideoTexture.class.getSimpleName();

    // =========================================================================
    // Members
    // =========================================================================
    private final int[] _textureHandle = new int[1];
    private int _width;
    private int _height;
    private Time _time;
    private EnumSet<Flag> _flags;
    /**
     * Starts null, so getTextureTranslationMatrix returns null until one of the two setters runs.
     */
    private volatile float[] _translationMtx;
    private Dimensions _realDimensions = new Dimensions();
    
    public VideoTexture() {
    	// A handle of -1 means no GL name exists yet; create, bind and the disposal work all test
    	// for it.
    	_textureHandle[0] = -1;
    }
    
    /**
     * Set sizes
     * 
     * @param width
     *            width
     * @param height
     *            height
     */
    public void setSize(int width, int height) {
        this._width = width;
        this._height = height;
        // Real dimensions mirror the given size with no half-size split: setSize(1920, 1080) makes
        // getWidth 1920 and getRealDimensions 1920x1080.
        _realDimensions = new Dimensions(_width, _height);
    }

    @Override
    public void setPosition(Time position) {
        this._time = position;
    }

    @Override
    public Time getPosition() {
        return _time;
    }

    /**
     * @param mtx
     */
    public void setTranslationMatrix(float[] mtx) {
        // Stores the array itself, not a copy; the field is volatile, so another thread reading it
        // sees the new reference.
        this._translationMtx = mtx;
    }

    @Override
    public void create() {
        // check for valid handle
        if (_textureHandle[0] < 0) {
            // Only reserves a texture name; no storage or parameters are set here.
            GLES20.glGenTextures(1, _textureHandle, 0);
            GLESHelper.checkGlError("glGenTextures");
            if (_textureHandle[0] < 0) {
                throw new RuntimeException("Error loading texture: " + GLES20.glGetError()
                        + ", " + GLES20.glGetString(GLES20.glGetError()));
            }
        }
    }

    @Override
    public void bind(int textureUnit) {
        if (_textureHandle[0] < 0) {
            create();
        }
        // The unit is an offset from GL_TEXTURE0, so unit 2 selects GL_TEXTURE2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        // Binds zero before the real handle, the same order the 2D texture classes use.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, _textureHandle[0]);
    }

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public int getTextureID() {
        return _textureHandle[0];
    }

    @Override
    public boolean usingOGLESExtention() {
        return true;
    }

    @Override
    public float[] getTextureTranslationMatrix() {
        return _translationMtx;
    }

    @Override
    public EnumSet<Flag> getFlags() {
        return _flags;
    }

    @Override
    public void setFlags(EnumSet<Flag> flags) {
        _flags = flags;
    }

    /**
     * add one to the ref count
     * 
     * @return current counter
     */
    @Override
    public int addRef() {
        // The count starts at one from construction, so after one addRef two releases are needed
        // before disposal is queued.
        return _refCount.incrementAndGet();
    }

    /** kill runnable */
    private MainEGLManager.GLWork _glDisposable = new MainEGLManager.GLWork() {
		
		@Override
		public void doGLWork() {
			 // The guard skips the delete when no name was created or it was already deleted;
			 // resetting to -1 lets a later bind generate a new name.
			 if (_textureHandle[0] > -1) {
	                GLES20.glDeleteTextures(1, _textureHandle, 0);
	                _textureHandle[0] = -1;
	            }
		}
	};
    
    /** ref count */
    private AtomicInteger _refCount = new AtomicInteger(1);

    /**
     * Decrease refcount, might dispose the texture
     * 
     * @return current refcount
     */
    @Override
    public int release() {
        int current = _refCount.decrementAndGet();
        // Each release at or below zero queues the disposal work again, but the -1 guard stops a
        // repeated delete.
        if (current <= 0) {
            // delete the texture on the GL thread
            MainEGLManager.getInstance().addGLWork(_glDisposable, MainEGLManager.GLThreadType.Default);
        }
        return current;
    }

    @Override
    public Dimensions getRealDimensions() {
        return _realDimensions;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.dravalor.android.renderengine.ogles.interfaces.ITexture#setTextureTranslationMatrix(float
     * [])
     */
    @Override
    public void setTextureTranslationMatrix(float[] mtx) {
        this._translationMtx = mtx;
    }
}
