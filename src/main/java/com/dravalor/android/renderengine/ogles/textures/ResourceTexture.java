package com.dravalor.android.renderengine.ogles.textures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class provides a way to wrap Android drawable resources to be directly used as an
 * <code>ITexture</code> within the rendering pipline. On creation time, this class will accept a
 * Context and a resource id. Doing this will tell the texture from where to get it's pixel data.
 * Binding it will create an OpenGL texture from that resource. For creation method, please see
 * BitmapFactory and BitmapOptions for details
 * 
 * @see android.graphics.BitmapFactory#decodeResource(android.content.res.Resources, int,
 *      android.graphics.BitmapFactory.Options)
 * 
 */
public class ResourceTexture implements ITexture {

    // =========================================================================
    // Constants
    // =========================================================================
    protected static final String TAG = ResourceTexture.class.getSimpleName();

    // =========================================================================
    // Members
    // =========================================================================
    final private BitmapFactory.Options _options = new BitmapFactory.Options();
    private Context _context;
    private int _resource;
    private final int[] _textureHandle = new int[1];
    protected Dimensions _realDimensions = new Dimensions();
    protected int _width;
    protected int _height;
    /**
     * Set only by the bitmap constructor, and cleared after upload so the texture holds no bitmap
     * reference.
     */
    Bitmap _bitmap = null;
    private Time _position;
    private EnumSet<Flag> _flags;
    private volatile float[] _mtx = new float[16];
    
    /**
     * Constructor to create a ResourceTexture instance from an Android resource
     * 
     * @param androidResID
     */
    public ResourceTexture (Context context, int androidResID) {
        this._context = context;
        this._resource = androidResID;
        _textureHandle[0] = -1;
        // Decode at the stored pixel size without density scaling, so width and height match the
        // resource.
        _options.inScaled = false;
        android.opengl.Matrix.setIdentityM(_mtx, 0);
        // A Y scale of -1 maps v to -v. With the GL_REPEAT wrapping set in create(), that samples
        // the same row as 1 - v, so the image is flipped vertically.
        android.opengl.Matrix.scaleM(_mtx, 0, 1, -1, 1);
    }

    /**
     * Constructor to create a ResourceTexture instance on an existing bitmap. Assumption is that
     * you know the effects if you recycle the passed *colorResource* here. Also note, that in most
     * cases there is a ColorTexture to which you should cast to.
     * 
     * @param colorResource color information as bitmap
     */
    public ResourceTexture (Bitmap colorResource) {
        super();
        this._context = null;
        this._resource = 0;
        _textureHandle[0] = -1;
        // The bitmap is not copied. The caller must not recycle it before the first bind uploads
        // it.
        this._bitmap = colorResource;
        android.opengl.Matrix.setIdentityM(_mtx, 0);
        android.opengl.Matrix.scaleM(_mtx, 0, 1, -1, 1);
    }

    /**
     * Runs on the GL thread with a current context. It uploads once, and later calls do nothing
     * while the handle is valid.
     */
    @Override
    public void create () {
        // load only if not already loaded before
        if (_textureHandle[0] < 0) {
            // create bitmap or use explicitly assigned
            Bitmap tempBitmap = null;
            if (_bitmap == null) {
                // _context is set only by the resource constructor. A null result from
                // decodeResource throws on the next line.
                tempBitmap = BitmapFactory.decodeResource(_context.getResources(), _resource,
                        _options);
            }
            else {
                tempBitmap = _bitmap;
            }

            // remember width & height
            this._width = tempBitmap.getWidth();
            // Width and height are taken before powerOfTwoCheck may replace the bitmap, so they
            // describe the image, not the uploaded texture.
            this._height = tempBitmap.getHeight();

            // create Dimension in real size
            _realDimensions = new Dimensions(this._width, this._height);

            // check for 2^x sizes, if needed
            tempBitmap = GLESHelper.powerOfTwoCheck(tempBitmap);

            // The min filter is set to GL_NEAREST below because the default expects mipmaps. None
            // are generated, so the texture would otherwise be incomplete.
            GLES20.glGenTextures(1, _textureHandle, 0);
            // bind to texture name
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureHandle[0]);

            // Set filtering
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER,
                    GLES20.GL_NEAREST);
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MAG_FILTER,
                    GLES20.GL_NEAREST);

            // Set wrapping mode
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S,
                    GLES20.GL_REPEAT);
            // In ES 2.0, GL_REPEAT needs power-of-two sizes, which is why powerOfTwoCheck runs
            // before the upload.
            GLES20.glTexParameteri(
                    GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T,
                    GLES20.GL_REPEAT);

            // Uploads tempBitmap, which may be the result of powerOfTwoCheck rather than the
            // decoded or passed bitmap.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tempBitmap, 0);
            GLESHelper.checkGlError("texImage2D");
            if (_bitmap == null) { // recycle only bitmaps decoded here
                tempBitmap.recycle();
            }
            else {
                // A passed bitmap is not recycled here, and the caller keeps ownership of it.
                _bitmap = null; // just release
            }

            if (_textureHandle[0] < 0) {
                throw new RuntimeException("Error loading texture: " + GLES20.glGetError() + ", "
                        + GLES20.glGetString(GLES20.glGetError()));
            }
        }
    }

    @Override
    public void bind (int textureUnit) {
        // Lazy upload: the first bind on the GL thread calls create().
        if (_textureHandle[0] < 0) {
            create();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, _textureHandle[0]);
    }

    @Override
    public int getWidth () {
        // Zero until create() has run or ColorTexture.setSize() was called. After create() it is
        // the image size, not the power-of-two size.
        return _width;
    }

    @Override
    public int getHeight () {
        return _height;
    }

    @Override
    public int getTextureID () {
        return _textureHandle[0];
    }

    @Override
    public void setPosition (Time position) {
        this._position = position;
    }

    @Override
    public Time getPosition () {
        return _position;
    }

    @Override
    public boolean usingOGLESExtention () {
        return false;
    }

    @Override
    public String toString () {
        return "ResourceTexture: " + _width + "x" + _height;
    }

    @Override
    public float[] getTextureTranslationMatrix () {
        // Returns the live matrix, not a copy.
        return _mtx;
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
        return _refCount.incrementAndGet();
    }

    /** kill runnable */
    private MainEGLManager.GLWork _glDisposable = new MainEGLManager.GLWork() {

        @Override
        public void doGLWork () {
            // The guard makes a repeated disposal harmless, since release() queues this every time
            // the count is at or below zero.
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
    public int release () {
        // The count starts at 1, so a single release() without addRef() disposes the texture.
        int current = _refCount.decrementAndGet();
        if (current <= 0) {
            Debug.v(getClass().getSimpleName(), "ref count is 0, disposing");
            // delete the texture on the GL thread
            MainEGLManager.getInstance().addGLWork(_glDisposable, MainEGLManager.GLThreadType.Default);
        }
        return current;
    }

    @Override
    public Dimensions getRealDimensions () {
        return _realDimensions;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.dravalor.android.renderengine.ogles.interfaces.ITexture#setTextureTranslationMatrix(float[])
     */
    @Override
    public void setTextureTranslationMatrix (float[] mtx) {
        // Stored, not copied, so the caller's array becomes this texture's matrix.
        this._mtx = mtx;
    }
}
