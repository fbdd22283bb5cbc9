/*
 * Wraps one reference-counted texture as a leaf mix entry with its own effect list and transition
 * direction; it has no children and ignores transitions. The texture is held through
 * RefCountHelper: setResultSample assigns through it, getResultSample adds a reference before
 * returning, and dispose releases the held one. Each non-null getResultSample result therefore
 * carries a counted reference owned by the caller.
 */
package com.dravalor.android.videoengine.mixlist.entries;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageListEntry implements IMixListEntry {

    private IMXSample _texture;

    private List<IEffect>         _effects;
	private TransitionDirection _tdir;

    public SimpleImageListEntry(ITexture texture) {
        // Passing the ITexture through setResultSample means the constructor follows the same
        // RefCountHelper.assign path as later replacements.
        setResultSample(texture);
        _effects = new ArrayList<IEffect>();
    }

    public void dispose() {
        RefCountHelper.safeRelease(_texture);
    }

    @Override
    public void setResultSample(IMXSample texture) {
        // assign receives both the previous and the new sample, and its result becomes the held
        // texture.
        _texture = RefCountHelper.assign(_texture, texture);
    }

    @Override
    public IMXSample getResultSample() {
        // A null texture is returned as null without any count change.
        if (_texture != null) {
            _texture.addRef();
        }
        return _texture;
    }

    @Override
    public int getMixListSize() {
        // Zero children, so callers that loop up to this size never reach the null from
        // getMixListEntry.
        return 0;
    }

    @Override
    public IMixListEntry getMixListEntry(int idx) {
        return null;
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
        return null;
    }

    @Override
    public String getUniqueID() {
        return null;
    }

    /**
     * Transitions are discarded here; getTransition always returns null.
     */
    @Override
    public void setTransition(ITransition transition) {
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

	@Override
	public TransitionDirection getTransitionDirection() {
		return _tdir;
	}

	@Override
	public void setTransitionDirection(TransitionDirection dir) {
		_tdir = dir;
	}

}
