/*
 * Wraps a framebuffer texture held by native code and addressed through the handle from
 * nativeCreateInstance; each GL-facing method forwards to a native call only while that handle is
 * nonzero. Use is reference counted: release() hands the object back to its FramebufferManager
 * when the count drops to one. Once the count reaches zero, release() queues native disposal on
 * the default GL thread, and that work clears the handle so later calls fall back to their zero or
 * no-op paths.
 */
package com.dravalor.moviedroid.framebuffer;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.tools.Dimensions;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

public class NativeFrameBuffer implements IFramebufferTexture
{

    /**
     * Held weakly so the buffer does not keep its manager alive; recycle() dereferences it to hand
     * this buffer back.
     */
    private WeakReference<FramebufferManager> _framebufferManager;

    private Time _position;
    private float[] _translationMatrix;
    private Dimensions _realDimensions;
    private int _width, _height;
    /**
     * Native handle; zero means not created or already disposed, and every native call below is
     * guarded on it.
     */
    private long _nativeID = 0;
    /**
     * Starts at one for the creator's reference; addRef and release change it atomically.
     */
    private AtomicInteger _refCount = new AtomicInteger(1);
    private EnumSet<IMXSample.Flag> _flags;

    private int _id;
    private int _sessionId;

    /**
     * Static counter giving each instance a sequential id for its log name.
     */
    private static int _instanceCount = 0;

    /**
     * Queued by release() so that disposal runs on a GL thread; clearing the handle makes later
     * native calls no-ops and skips a second dispose.
     */
    private MainEGLManager.GLWork _glDisposable = new MainEGLManager.GLWork()
        {
            @Override
            public void doGLWork()
            {
                if (_nativeID != 0)
                    nativeDispose(_nativeID);
                _nativeID = 0;
            }

            @Override
            public String toString()
            {
                return getName();
            }
        };

    public NativeFrameBuffer(int width, int height,
            WeakReference<FramebufferManager> manager, int sessionId)
    {
        _id = _instanceCount++;
        _width = width;
        _height = height;
        _realDimensions = new Dimensions(_width, _height);
        _framebufferManager = manager;
        _nativeID = nativeCreateInstance(width, height);
        _sessionId = sessionId;

        // The native object is allocated first, so a zero handle makes construction fail instead
        // of leaving a buffer that can never be bound.
        if (_nativeID == 0)
            throw new RuntimeException("error creating native framebuffer");
    }

    @Override
    public void create()
    {
        // create
        if (_nativeID != 0)
            nativeCreate(_nativeID);
    }

    @Override
    public void bind(int i)
    {
        if (_nativeID != 0)
            nativeBind(_nativeID, i);
    }

    @Override
    public int getWidth()
    {
        return _width;
    }

    @Override
    public int getHeight()
    {
        return _height;
    }

    @Override
    public int getTextureID()
    {
        // After disposal this returns 0 rather than calling native code with a freed handle.
        if (_nativeID != 0)
            return nativeGetTextureID(_nativeID);
        return 0;
    }

    @Override
    public boolean usingOGLESExtention()
    {
        return false;
    }

    @Override
    public void setPosition(Time position)
    {
        _position = position;
    }

    @Override
    public Time getPosition()
    {
        return _position;
    }

    @Override
    public float[] getTextureTranslationMatrix()
    {
        // Falls back to the shared identity matrix when no translation has been set, so callers
        // always receive a matrix.
        return (_translationMatrix == null) ? GLESHelper.IDENTITY_MATRIX
                : _translationMatrix;
    }

    @Override
    public void bindAsTarget()
    {
        if (_nativeID != 0)
            nativeBindAsTarget(_nativeID);
    }

    @Override
    public ByteBuffer getTextureBuffer()
    {
        new RuntimeException("method not implemented");
        return null;
    }

    @Override
    public void setTextureTranslationMatrix(float[] translation)
    {
        _translationMatrix = translation;
    }

    private boolean recycle()
    {
        return _framebufferManager.get().recycle(this);
    }

    @Override
    public EnumSet<IMXSample.Flag> getFlags()
    {
        return _flags;
    }

    @Override
    public void setFlags(EnumSet<IMXSample.Flag> flags)
    {
        _flags = flags;
    }

    @Override
    public int addRef()
    {
        int i = _refCount.incrementAndGet();
        return i;
    }

    /**
     * When the count falls to exactly one the buffer goes back to the manager via recycle(); at
     * zero or below, disposal is queued on the default GL thread. Example: a new buffer at 1 is
     * raised to 2 by addRef, one release gives 1 and recycles it, and a second gives 0 and queues
     * disposal.
     */
    @Override
    public int release()
    {

        int i = _refCount.decrementAndGet();
        if (i == 1)
        {
            Debug.v(getName(), "ref count is 1, recycle texture");
            recycle();
        }
        if (i <= 0)
        {
            Debug.v(getName(), "release(), ref count is: " + i);
            MainEGLManager.getInstance().addGLWork(_glDisposable, MainEGLManager.GLThreadType.Default);
            // A negative count is only logged; disposal is queued again, and the handle check in
            // the disposal work makes that a no-op.
            if (i < 0)
            {
                Debug.w(getClass().getSimpleName(), "ref count is " + i + " !");
            }
        }
        return i;
    }

    @Override
    public int getMemSize()
    {
        if (_nativeID != 0)
            return nativeGetMemSize(_nativeID);
        return 0;
    }

    @Override
    public Dimensions getRealDimensions()
    {
        return _realDimensions;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    private String getName()
    {
        // The id is padded to four digits by replacing spaces with zeros, e.g. id 7 at 640x480
        // gives "NativeFrameBuffer#0007(640x480)".
        return NativeFrameBuffer.class.getSimpleName() + "#" + String.format("%4d", _id).replace(' ', '0') + "("
                + _width + "x" + _height + ")";
    }

    @Override
    public int getSessionId()
    {
        return _sessionId;
    }

    /**
     * Returns the native handle, or zero on failure, which the constructor turns into an
     * exception.
     */
    private native long nativeCreateInstance(int w, int h);

    private native void nativeDispose(long p);

    private native void nativeBind(long p, int i);

    private native void nativeCreate(long p);

    private native int nativeGetTextureID(long p);

    private native int nativeGetMemSize(long p);

    private native void nativeBindAsTarget(long p);
}
