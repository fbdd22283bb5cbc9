/*
 * Pools framebuffer textures by size so that recycled ones can be handed out again instead of
 * being created anew. Two maps, one for textures handed out and one for recycled textures, are
 * keyed by width in the low 32 bits and height in the high 32 bits; each holds a SparseArray keyed
 * by the texture's hashCode. getFramebufferTexture takes a recycled texture of the requested size
 * or creates one through the creator, first evicting the oldest recycled textures while total
 * memory exceeds the limit; recycle moves a texture back. A session id is renewed whenever the GL
 * destroy listener wipes both pools, so recycle can reject textures made before the wipe, and all
 * pool access runs under one ReentrantLock.
 */
package com.dravalor.android.renderengine.ogles;

import android.util.LongSparseArray;
import android.util.SparseArray;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.renderengine.ogles.interfaces.IFrameBufferCreator;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class FramebufferManager implements IDisposable
{
    private static final String TAG = FramebufferManager.class.getSimpleName();
    /**
     * Shift that packs the height above the width in a long key, e.g. 1920x1080 gives (1080L <<
     * 32) | 1920.
     */
    private static final int SIZE_OF_INT = 32;

    /**
     * Shared by all instances, so each new manager and each wipe takes a fresh value and session
     * ids differ between managers too.
     */
    private static int _nextSessionID = 0;

    private IFrameBufferCreator _creator;
    private long _maxMemSize = 0;

    private final ReentrantLock _lock = new ReentrantLock();
    /**
     * The listener sets this while holding the reentrant lock, so recycle can only see it true
     * when called from the cleaning thread itself while the pools are being released.
     */
    private boolean _cleaning;
    private int _sessionID = _nextSessionID++;

    /**
     * Registered in the constructor; releases every pooled texture, handed out or recycled, and
     * then starts a new session.
     */
    private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener()
    {
        @Override
        public void onDestroyGL()
        {
            ReentrantLock lock = _lock;
            lock.lock();
            try
            {
                _cleaning = true;
                cleanMemory(_unusedMemory);
                cleanMemory(_usedMemory);
                // Textures still handed out are no longer in any map, so the new id makes recycle
                // release them instead of pooling them.
                _sessionID = _nextSessionID++;
                _cleaning = false;
            }
            finally
            {
                lock.unlock();
            }
        }
    };

    /**
     * Recycled textures ready for reuse; only this pool is evicted by checkMaxMemory.
     */
    private LongSparseArray<SparseArray<BufferElem>> _unusedMemory = new LongSparseArray<SparseArray<BufferElem>>();
    /**
     * Textures currently handed out; they count toward the memory limit but are never evicted.
     */
    private LongSparseArray<SparseArray<BufferElem>> _usedMemory = new LongSparseArray<SparseArray<BufferElem>>();

    /**
     * @param creator that is able to create a framebuffer texture of the given size
     * @param maxMemSize max memory that can be held by the framebuffer manager
     */
    public FramebufferManager(IFrameBufferCreator creator, long maxMemSize)
    {
        _creator = creator;
        _maxMemSize = maxMemSize;
        // The registration is undone in dispose.
        MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default, 1000);
        // Integer division, so 50 * 1024 * 1024 bytes logs as 50 MiB.
        Debug.i(TAG, "create framebuffer manager with max " + (maxMemSize / 1024 / 1024) + " MiB");
    }

    /**
     *
     * max memory size will be set to 50 MiB by default
     *
     * @param creator that is able to create a framebuffer texture of the given size
     */
    public FramebufferManager(IFrameBufferCreator creator)
    {
        this(creator, 50 * 1024 * 1024);
    }

    /**
     * Must run under _lock; eviction uses the current totals and does not include the size of the
     * texture about to be created.
     */
    private IFramebufferTexture createIFramebufferTexture(int width, int height)
    {
        checkMaxMemory();
        // The texture gets a weak reference to this manager and the current session id, which
        // recycle later compares with _sessionID.
        IFramebufferTexture texture = _creator.create(width, height, new WeakReference<FramebufferManager>(this), _sessionID);
        texture.create();
        texture.addRef();
        addToUsed(texture, getNumber(texture));
        return texture;
    }

    private void checkMaxMemory()
    {
        long usedMem = getMemSize(_usedMemory);
        long unusedMem = getMemSize(_unusedMemory);

        // Stops once under the limit or when no recycled texture is left, so with 40 MiB handed
        // out, 20 MiB recycled and a 50 MiB limit, it evicts until the sum is at most 50 MiB, but
        // if handed-out textures alone exceed the limit the total stays above it.
        while (hasElements(_unusedMemory) && unusedMem + usedMem > _maxMemSize)
        {
            Debug.w(TAG, "used mem: " + ((unusedMem + usedMem) / 1024 / 1024) + " MiB, free oldest element");
            removeOldest(_unusedMemory);

            usedMem = getMemSize(_usedMemory);
            unusedMem = getMemSize(_unusedMemory);
        }
    }

    public IFramebufferTexture getFramebufferTexture(int width, int height)
    {
        // Same packing as getNumber, so this key matches the one recycle computes from the
        // texture's own width and height.
        long number = width | (long)height << SIZE_OF_INT;

        ReentrantLock lock = _lock;
        lock.lock();
        try
        {
            IFramebufferTexture texture = null;
            SparseArray<BufferElem> pipe = _unusedMemory.get(number);
            // First request for this size: an empty recycled bucket is registered and a new
            // texture is created.
            if (pipe == null)
            {
                pipe = new SparseArray<BufferElem>();
                _unusedMemory.put(number, pipe);
                texture = createIFramebufferTexture(width, height);
                Debug.v(TAG,"create " + texture.toString() + ", unused: " + getSize(getNumber(texture), _unusedMemory) +
                        ", used: " + getSize(getNumber(texture), _usedMemory));
            }
            else
            {
                if (pipe.size() > 0)
                {
                    // Index 0 is the smallest hashCode key in the bucket, not the oldest recycled
                    // texture.
                    texture = pipe.valueAt(0)._texture;
                }
                // Null when the bucket exists but is empty, i.e. every texture of this size is
                // currently handed out.
                if (texture == null)
                {
                    texture = createIFramebufferTexture(width, height);
                    Debug.v(TAG, "create " + texture.toString() + ", unused: " + getSize(getNumber(texture), _unusedMemory) +
                            ", used: " + getSize(getNumber(texture), _usedMemory));
                }
                else
                {
                    texture.addRef();
                    // Flags and the translation matrix cleared in recycle are reset so a reused
                    // texture starts like a new one.
                    texture.setFlags(null);
                    pipe.remove(texture.hashCode());
                    addToUsed(texture, getNumber(texture));
                    Debug.v(TAG, "reuse " + texture.toString() + ", unused: " + getSize(getNumber(texture), _unusedMemory) +
                            ", used: " + getSize(getNumber(texture), _usedMemory));
                }
            }
            return texture;
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Returns true only when the texture was moved into the recycled pool; a texture from an old
     * session is released and false is returned.
     */
    public boolean recycle(IFramebufferTexture texture)
    {
        boolean retVal = false;

        long number = getNumber(texture);

        texture.setTextureTranslationMatrix(null);

        ReentrantLock lock = _lock;
        lock.lock();
        try
        {
            if (!_cleaning)
            {
                if (texture.getSessionId() != _sessionID)
                {
                    Debug.e(TAG, texture + " was created with an old session!");
                    texture.release();
                }
                else
                {
                    // Missing buckets are tolerated, so a texture not recorded as handed out is
                    // still added to the recycled pool.
                    removeFromUsed(texture, number);
                    addToUnused(texture, number);
                    retVal = true;
                }
            }
            else
            {
                Debug.w(TAG, texture + " cannot being recycled");
            }
        }
        finally
        {
            lock.unlock();
        }
        return retVal;
    }

    private void removeFromUsed(IFramebufferTexture texture, long number)
    {
        SparseArray<BufferElem> pipe = _usedMemory.get(number);
        if (pipe != null)
        {
            pipe.remove(texture.hashCode());
        }
    }

    /**
     * Must stay identical to the key computed in getFramebufferTexture, or recycled textures land
     * in a bucket that is never looked up.
     */
    private long getNumber(IFramebufferTexture texture)
    {
        return texture.getWidth() | (long) texture.getHeight() << SIZE_OF_INT;
    }

    private void addToUnused(IFramebufferTexture texture, long number)
    {
        // False means the same hashCode is already recycled; the first entry and its timestamp are
        // kept.
        if (!addtoMemory(_unusedMemory, texture, number))
        {
            Debug.w(TAG, texture.toString() + " is already in the pipe");
        }
        else
        {
            Debug.v(TAG,"recycle " + texture.toString() + ", unused: " + getSize(getNumber(texture), _unusedMemory) +
                    ", used: " + getSize(getNumber(texture), _usedMemory));
        }
    }

    private void addToUsed(IFramebufferTexture texture, long number)
    {
        addtoMemory(_usedMemory, texture, number);
    }

    /**
     * Adds a texture into the framebuffer pool.
     */
    private boolean addtoMemory(LongSparseArray<SparseArray<BufferElem>> memory, 
    		                    IFramebufferTexture texture, 
    		                    long number)
    {
        // Buckets are created lazily per size key.
        SparseArray<BufferElem> pipe = memory.get(number);
        if (pipe == null)
        {
            pipe = new SparseArray<BufferElem>();
            memory.put(number, pipe);
        }

        boolean push = true;
        BufferElem elem;

        if(pipe.get(texture.hashCode()) != null)
        {
            push = false;
        }

        if (push)
        {
            // The nanoTime stamp drives eviction order in removeOldest; in the handed-out pool it
            // is recorded but not used for eviction.
            elem = new BufferElem(texture, System.nanoTime());
            pipe.put(texture.hashCode(), elem);
        }

        return push;
    }

    /**
     * Releases each texture, then clears every bucket and the outer map.
     */
    private void cleanMemory(LongSparseArray<SparseArray<BufferElem>> memory)
    {
        for (int i = 0; i < memory.size(); i++)
        {
            SparseArray<BufferElem> ar = memory.valueAt(i);
            for (int j = 0; j < ar.size(); j++)
            {
                BufferElem elem = ar.valueAt(j);
                releaseTexture(elem);
            }
            memory.valueAt(i).clear();
        }
        memory.clear();
    }

    private void releaseTexture(BufferElem elem)
    {
        IFramebufferTexture texture = elem._texture;
        texture.release();
    }

    private int getSize(long number, LongSparseArray<SparseArray<BufferElem>> mem)
    {
        int size = 0;
        SparseArray<BufferElem> pipe = mem.get(number);
        if (pipe != null)
        {
            size = pipe.size();
        }
        return size;
    }

    /**
     * Sums getMemSize of every texture in all buckets of the given pool.
     */
    private long getMemSize(LongSparseArray<SparseArray<BufferElem>> mem)
    {
        long size = 0;
        for (int i = 0; i < mem.size(); i++)
        {
            SparseArray<BufferElem> pipe = mem.valueAt(i);
            if (pipe != null)
            {
                for (int j = 0; j < pipe.size(); j++)
                {
                    BufferElem elem = pipe.valueAt(j);
                    size += elem._texture.getMemSize();
                }
            }
        }
        return size;
    }

    /**
     * Buckets can stay in the map after their last texture is removed, so bucket sizes are checked
     * instead of the map size.
     */
    private boolean hasElements(LongSparseArray<SparseArray<BufferElem>> mem)
    {
        for (int i = 0; i < mem.size(); i++)
        {
            SparseArray<BufferElem> ar = mem.valueAt(i);
            if (ar.size() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the oldest unused texture.
     */
    private void removeOldest(LongSparseArray<SparseArray<BufferElem>> mem)
    {
        // Stays -1 when the pool is empty, in which case nothing is released.
        int oldestArIndex = -1;
        int oldestMemIndex = -1;
        long oldestTimestamp = Long.MAX_VALUE;

        for (int i = 0; i < mem.size(); i++)
        {
            SparseArray<BufferElem> ar = mem.valueAt(i);
            for (int j = 0; j < ar.size(); j++)
            {
                // Strict comparison keeps the first entry found when timestamps tie.
                if (ar.valueAt(j)._timestamp < oldestTimestamp)
                {
                    oldestArIndex = i;
                    oldestMemIndex = j;
                    oldestTimestamp = ar.valueAt(j)._timestamp;
                }
            }
        }

        if (oldestArIndex != -1)
        {
            ITexture tex = mem.valueAt(oldestArIndex).valueAt(oldestMemIndex)._texture;
            releaseTexture(mem.valueAt(oldestArIndex).valueAt(oldestMemIndex));
            // Removes by index because that is how the scan located the entry; the key is the
            // texture's hashCode.
            mem.valueAt(oldestArIndex).removeAt(oldestMemIndex);
            Debug.v(TAG,"remove oldest texture: " + tex.toString());
        }
    }

    private class BufferElem
    {
        public IFramebufferTexture _texture;
        public long _timestamp;

        public BufferElem(IFramebufferTexture tex, long timestamp)
        {
            _texture = tex;
            _timestamp = timestamp;
        }
    }

    /**
     * Unregisters the GL-destroy listener and releases all pooled textures, as onDestroyGL does.
     */
    @Override
    public void dispose()
    {
        MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
        // Also renews the session, so textures still handed out are released rather than pooled
        // when recycled later.
        _destroyGLListener.onDestroyGL();
    }
}
