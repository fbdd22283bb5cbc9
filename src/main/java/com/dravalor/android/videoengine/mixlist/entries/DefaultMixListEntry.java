/*
 * Holds a composite mix entry: a fixed-capacity array of child entries, a list of effects, one
 * transition with its direction, and the sample produced for it. addListEntry appends children in
 * order. getMixListSize reports how many children were added, not the array capacity.
 * switchEntries swaps the first two children, and getUniqueID always returns null.
 */
package com.dravalor.android.videoengine.mixlist.entries;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

import java.util.ArrayList;
import java.util.List;

public class DefaultMixListEntry implements IMixListEntry {

    /**
     * Capacity is fixed by the constructor; slots at or past _currentAddPointer stay null.
     */
    private IMixListEntry[] _list;
    private List<IEffect>   _effects;
    private ITransition     _transition;
    /**
     * Count of children added so far, and also the index of the next free slot.
     */
    private int             _currentAddPointer = 0;
    private IMXSample       _resultTexture;
	private TransitionDirection _tdir;

    public DefaultMixListEntry(int size) {
        _list = new IMixListEntry[size];
        _effects = new ArrayList<IEffect>();
    }

    public void addListEntry(IMixListEntry entry) {
        // The array never grows, so adding past the constructor's size throws
        // ArrayIndexOutOfBoundsException. For example, with size 2 the third call fails.
        _list[_currentAddPointer++] = entry;
    }

    @Override
    public void setResultSample(IMXSample texture) {
        // Stored as given, with no addRef or release.
        _resultTexture = texture;
    }

    @Override
    public IMXSample getResultSample() {
        return _resultTexture;
    }

    @Override
    public int getMixListSize() {
        return this._currentAddPointer;
    }

    @Override
    public IMixListEntry getMixListEntry(int idx) {
        // idx is not checked against getMixListSize. An index that lies inside the capacity but
        // past the added count returns null.
        return _list[idx];
    }

    @Override
    public int getEffectListSize() {
        return _effects.size();
    }

    @Override
    public IEffect getEffect(int idx) {
        return _effects.get(idx);
    }

    @Override
    public ITransition getTransition() {
        return _transition;
    }

    @Override
    public String getUniqueID() {
        return null;
    }

    @Override
    public void setTransition(ITransition transition) {
        this._transition = transition;
    }

    @Override
    public void addEffect(IEffect effect) {
        _effects.add(effect);
    }

    @Override
    public void clearEffects() {
        _effects.clear();
    }

    @Override
    public void removeEffect(int idx) {
        _effects.remove(idx);
    }

    public void switchEntries() {
        // Needs a capacity of at least 2, or it throws ArrayIndexOutOfBoundsException. It swaps
        // slots 0 and 1 even when either one is null.
        IMixListEntry tmp = _list[0];
        _list[0] = _list[1];
        _list[1] = tmp;
    }

	@Override
	public TransitionDirection getTransitionDirection() {
		return _tdir;
	}

	@Override
	public void setTransitionDirection(TransitionDirection dir) {
		_tdir = dir;
	}

}
