/*
 * Supplies mix-list entries for the current arrangement at a given time by asking native code to
 * build them, handing it a pool of MixListEntryAdapter objects. getMixList() creates an entry and
 * calls the subclass hook onBeginGetSample, and freeMixList() calls onEndGetSample and returns
 * adapters to the pool, so the two calls are meant to pair up per entry. The arrangement arrives
 * through onSetCurrentArrangement.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSetCurrentArrangementListener;
import com.dravalor.android.utilities.pool.ObjectPoolWithBlockingQueue;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixer;

public abstract class AbstractMixCalculator implements IMixer ,OnSetCurrentArrangementListener {
	
	/**
	 * Static, so one pool is shared by every calculator instance.
	 */
	private static final ObjectPoolWithBlockingQueue<MixListEntryAdapter> _mixlistEntryPool = new ObjectPoolWithBlockingQueue<MixListEntryAdapter>(new MixListEntryAdapter.MixListEntryFactory(), 5L);

	private boolean _initilized;
	private ArrangementAdapter _currentArrangement;
	private ProjectAdapter.MajorType _type;
	
	public AbstractMixCalculator(ProjectAdapter.MajorType type) {
		_type = type;
	}
	
	@Override public void initialize() {
		_initilized = true;
	}
	@Override public void dispose() { }
	@Override public boolean isInitialized() {
		return _initilized;
	}
	@Override public void onSetCurrentArrangement(IArrangement arrangement) {
		// Other IArrangement types are ignored and the previous arrangement stays current.
		if(arrangement instanceof ArrangementAdapter)
			this._currentArrangement = (ArrangementAdapter) arrangement;
	}
	protected abstract void onBeginGetSample(IMixListEntry mixlistEntry,ProjectAdapter.MajorType type);
	protected abstract void onEndGetSample(IMixListEntry mixlistEntry,ProjectAdapter.MajorType type);

	@Override
	public IMixListEntry getMixList(Time time) {
		IMixListEntry e = null;
		// Without an arrangement the result is null and the begin hook is not called.
		if(_currentArrangement != null){
			e = createMixList(_currentArrangement.getNativeRessource(), time.getPosition());
			onBeginGetSample(e,_type);
		}
		return e;
	}
	@Override
	public void freeMixList(IMixListEntry o) {
		onEndGetSample(o,_type);
		// The end hook runs for whatever is passed in, but only MixListEntryAdapter instances go
		// back to the pool.
		if(o instanceof MixListEntryAdapter)
			_mixlistEntryPool.returnObject((MixListEntryAdapter) o);
		
	}
	
	
	private IMixListEntry createMixList(int resNativeArrangement, long usec){
		// Sends the arrangement's native id, the time position, the pool and the major type as its
		// ordinal, so reordering MajorType changes the number the native side receives.
		IMixListEntry retVal = (IMixListEntry) nativeCreateMixListEntry(resNativeArrangement, _mixlistEntryPool, usec, _type.ordinal());
		return retVal;
	}
	private native Object nativeCreateMixListEntry(int resNativeArrangement, ObjectPoolWithBlockingQueue<MixListEntryAdapter> pool, long usec, int type);

}
