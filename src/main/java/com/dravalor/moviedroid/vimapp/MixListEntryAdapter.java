/*
 * A pooled tree node of a mix list. Each entry holds an optional stream reader, an effect list
 * kept sorted, a transition with its direction, a local position and child entries from the same
 * pool. getResultSample reads a sample from the reader at the local position the first time it is
 * needed, passing video data when the reader is a video stream, and caches it with reference
 * counting. close hands the children back to the pool, deletes the native mix list, releases the
 * cached sample and resets the fields so the pool can reuse the object. The nested factory creates
 * entries and runs the borrow and return hooks.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.moviedroid.vimapp.interfaces.IStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.IVideoStream;
import com.dravalor.android.utilities.pool.ObjectPoolWithBlockingQueue;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoMixer;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MixListEntryAdapter implements IMixListEntry, Closeable, INativeRessource
{
    private static final String TAG = MixListEntryAdapter.class.getSimpleName();
    /**
     * Shared by every entry; addEffect re-sorts _effects with it after each insertion.
     */
    private static final EffectComparator EFFECT_COMPARATOR = new EffectComparator();

    /**
     * Child entries; close hands each one back to _pool, so children must come from the same pool
     * as their parent.
     */
    private ArrayList<MixListEntryAdapter> _subNodes = new ArrayList<MixListEntryAdapter>(5);

    /**
     * Native mix list handle; 0 means none, and close deletes it only when it is nonzero.
     */
    private int _nativeListId = 0;
    private IStream _reader = null;
    private ArrayList<IEffect> _effects = new ArrayList<IEffect>(10);

    private ITransition _transition;
    private TransitionDirection _transitionDirection;
    private long _localPosition;
    private IMXSample _resultSample;
    private IVideoMixer.VideoData _videoData;
    private ObjectPoolWithBlockingQueue<MixListEntryAdapter> _pool;

    /**
     * Entries are built only by MixListEntryFactory.create, which supplies the pool that close
     * later returns children to.
     */
    private MixListEntryAdapter(ObjectPoolWithBlockingQueue<MixListEntryAdapter> pool)
    {
        _pool = pool;
    }

    public void addSubNode(MixListEntryAdapter subNode)
    {
        _subNodes.add(subNode);
    }

    public void setReader(IStream reader)
    {
        _reader = reader;
    }

    /**
     * Read by getSample as the time to fetch; unlike setVideoData it is not passed down to sub
     * nodes.
     */
    public void setPosition(long position)
    {
        _localPosition = position;
    }

    public long getPosition()
    {
        return _localPosition;
    }

    /**
     * Those two functions are called by the object pool factory. Borrowing requires an entry
     * without sub nodes, returning closes the entry and only prints close errors.
     */
    private void borrowObject()
    {
        // close clears _subNodes when an entry is returned, so an entry must come out of the pool
        // with no children; any leftover child aborts the borrow.
        if (!_subNodes.isEmpty())
        {
            throw new RuntimeException();
        }
    }

    private void returnObject()
    {
        try
        {
            close();
        }
        catch (IOException e)
        {
            // Close failures are only printed, so handing an entry back to the pool never fails.
            e.printStackTrace();
        }
    }

    @Override
    public void setResultSample(IMXSample sample)
    {
        // RefCountHelper.assign handles the reference counts of the old and the new sample.
        _resultSample = RefCountHelper.assign(_resultSample, sample);
    }

    @Override
	public IMXSample getResultSample()
    {
        IMXSample sample = null;

        // Reads only when nothing is cached and a reader is set; an entry without a reader returns
        // whatever setResultSample stored, possibly null.
        if(_resultSample == null && _reader != null)
        {
            sample = getSample();
            setResultSample(sample);
        }

        // since the local sample has the same ref count as the _resultsSample it will be auto-deleted together
        if(sample != null)
            sample.release();

        // Every non-null result carries one extra reference that the caller must release.
        if (_resultSample != null)
            _resultSample.addRef();

        return _resultSample;
	}

    private IMXSample getSample()
    {
        // Video streams also receive _videoData; other readers, or a video stream before any video
        // data is set, use the position-only read.
        return (_reader instanceof IVideoStream && _videoData != null)
                ? ((IVideoStream) _reader).getSample(_localPosition, _videoData)
                : _reader.getSample(_localPosition);
    }

	@Override
	public void setTransition(ITransition transition) {
		_transition = transition;
	}

    @Override
    public ITransition getTransition()
    {
        return _transition;
    }

    @Override
    public int getEffectListSize()
    {
        return _effects.size();
    }

    @Override
    public IEffect getEffect(int idx)
    {
        return _effects.get(idx);
    }

	@Override
	public int getMixListSize()
	{
		return _subNodes.size();
	}

	@Override
	public IMixListEntry getMixListEntry(int idx)
	{
		return _subNodes.get(idx);
	}

    @Override
    public void addEffect(IEffect effect)
    {
        _effects.add(effect);
        // Sorting after each add means an index taken from getEffect before an add can point to a
        // different effect afterwards.
        Collections.sort(_effects, EFFECT_COMPARATOR);
    }

    @Override
    public void close() throws IOException
    {
        // Children go back to the pool rather than being closed here; clearing the list afterwards
        // lets the entry pass the empty-children check in borrowObject.
        if(_subNodes.size() != 0)
        {
            for (MixListEntryAdapter e : _subNodes)
                _pool.returnObject(e);

            _subNodes.clear();
        }

        if(_nativeListId != 0)
        {
            nativeDeleteMixList(_nativeListId);
            // Resetting to 0 keeps a second close from deleting the same native list again.
            _nativeListId = 0;
        }

        _reader = null;

        if (_resultSample != null)
        {
            // Drops this entry's own reference to the cached sample.
            _resultSample.release();
        }

        _resultSample = null;
        _transition = null;
        _videoData = null;

        clearEffects();
    }

    private native void nativeDeleteMixList(int mixList);

    @Override
    public void setNativeRessource(int id)
    {
        _nativeListId = id;
    }

    @Override
    public int getNativeRessource()
    {
        return _nativeListId;
    }

    @Override
    public void clearEffects()
    {
        _effects.clear();
    }

    @Override
    public void removeEffect(int idx)
    {
        _effects.remove(idx);
    }

    /**
     * Hooks the pool uses: create binds a new entry to its pool, borrow checks it has no children,
     * and return closes it.
     */
    public static class MixListEntryFactory implements ObjectPoolWithBlockingQueue.ObjectPoolFactory<MixListEntryAdapter>
    {
        @Override
        public void borrowObject(MixListEntryAdapter object, int id) { object.borrowObject(); }

        @Override
        public void returnObject(MixListEntryAdapter object, int id) { object.returnObject(); }

        @Override
        public MixListEntryAdapter create(ObjectPoolWithBlockingQueue<MixListEntryAdapter> pool, int id)
        {
            return new MixListEntryAdapter(pool);
        }
    }

    public IStream getStream()
    {
        return _reader;
    }

    @Override
    public TransitionDirection getTransitionDirection()
    {
        return _transitionDirection;
    }

    @Override
    public void setTransitionDirection(TransitionDirection dir) {
        // A null direction throws here, before the field is set.
        Debug.d(TAG, "setTransitionDirection " + dir.name());

        _transitionDirection = dir;
    }

    public void setVideoData(IVideoMixer.VideoData data) {
        _videoData = data;

        // Pushes the data through the whole subtree; children added later do not get it until this
        // is called again.
        for (MixListEntryAdapter sub : _subNodes) {
            sub.setVideoData(data);
        }
    }

    public IVideoMixer.VideoData getVideoData()
    {
        return _videoData;
    }

    @Override
    public String getUniqueID()
    {
        // Empty string when no reader is set; otherwise the reader's id, so entries sharing a
        // reader share an id.
        String uniqueID = "";
        if (_reader != null)
        {
            uniqueID += _reader.getUniqueID();
        }
        return uniqueID;
    }
}
