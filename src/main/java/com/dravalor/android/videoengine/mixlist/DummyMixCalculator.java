/*
 * Serves as a live mixer built around one fixed image entry, which the constructor creates from a
 * drawable resource. Every getMixList call returns that same entry, whatever the time. setEffect
 * replaces the entry's effects with at most one effect from the EffectFactory singleton.
 * initialize only sets the flag that isInitialized reports. dispose and freeMixList do nothing, so
 * the entry is not released by this class. The target size is fixed at 1920 by 1080.
 */
package com.dravalor.android.videoengine.mixlist;

import android.content.Context;

import com.dravalor.android.renderengine.effects.EffectFactory;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.renderengine.ogles.textures.ResourceTexture;
import com.dravalor.android.videoengine.R;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.SimpleImageListEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.interfaces.ILiveMixer;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;

public class DummyMixCalculator implements ILiveMixer {

    private static final int TARGET_WIDTH = 1920;
    private static final int TARGET_HEIGHT = 1080;
    private Context _context;
    private IMixListEntry _currentEntry;
    boolean _initialized = false;
    Time updateTime = new Time(0);

    public DummyMixCalculator(Context context) {
        _context = context;
        // Created once and shared by every getMixList call, so effects set through setEffect stay
        // on it for all later calls.
        _currentEntry = new SimpleImageListEntry(
                new ResourceTexture(_context, R.drawable.ic_launcher)
        );
    }

    @Override
    public void initialize() {
        _initialized = true;
    }

    @Override
    public void dispose() {

    }

    public int getTargetWidth() {
        return TARGET_WIDTH;
    }

    public int getTargetHeight() {
        return TARGET_HEIGHT;
    }

    @Override
    public IMixListEntry getMixList(Time time) {
        return _currentEntry;
    }

    @Override
    public IEffect setEffect(EffectNumber effect) {
        // Effects are cleared first. With a null argument the entry is left with no effects and
        // null is returned. Any other value adds exactly one factory effect, and that same object
        // is returned to the caller.
        _currentEntry.clearEffects();
        IEffect tmp = null;

        if (effect != null) {
            tmp = EffectFactory.getInstance().getEffect(effect);
            _currentEntry.addEffect(tmp);
        }

        return tmp;
    }

    @Override
    public void freeMixList(IMixListEntry mixList) {

    }

    @Override
    public boolean isInitialized() {
        return _initialized;
    }
}
