/*
 * Toggles one effect type on the selected playlist entry when its button is clicked. If the entry
 * already carries that effect, it is removed. Otherwise the entry's effects recognised by
 * EffectGUIHelper.isEffect are removed first and the new type is added through the ProjectAdapter.
 * After a change, the preview's prerendered frames are flushed, and the media player fragment is
 * told which type was picked.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.view.View;

import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;

/**
 * onClickListener for effect buttons
 */
public class OnEffectButtonClickListener extends OnFeatureButtonClickListener {
	/**
	 * Effect type this button adds; when null, the click clears effects and adds nothing.
	 */
	private IEffectType _effectType;
	

	public OnEffectButtonClickListener( ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs, IEffectType effectType) {
		super(projectAdapter,mainActivityTabs);
		_effectType= effectType;
	}
	
	@Override
	public void onClick(View v) {
		WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
		WeakReference<IPlaylistEntry> ple = _mainActivityTabs.getSelectedPlaylistEntryReference();
		// The weak reference may already be cleared, so currentPLE can be null; the instanceof
		// test below is then false and the model is left alone.
		IPlaylistEntry currentPLE = ple != null ? ple.get() : null;

		// Only the selected-entry reference can fail this test. Even when the entry is no
		// IEffectUser, the media player fragment is still told about the button.
		if (arrangement!=null&&ple!=null){
			if(currentPLE instanceof IEffectUser){
				IEffect fx = EffectGUIHelper.getEffectFromPLE(currentPLE, _effectType);

				if (fx!=null){
					//effect already used
					_projectAdapter.removeEffect(arrangement.get(), currentPLE, fx);
				}else{
					//effect not already used
					removeAllEffectsOfPle(arrangement.get(), ple.get());
					if (_effectType!=null) {
						_projectAdapter.addEffect(arrangement.get(), currentPLE, _effectType);
					}
				}

				
				// Cached prerendered frames were built from the old effect list, so they are
				// dropped.
				PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
				if(previewFragment!=null){
					previewFragment.flushPrerenderer();
				}
			}
			_mainActivityTabs.getMediaPlayerFragment().onEffectButtonSelected(_effectType);
		}
	}

	/**
	 * Only effects that isEffect accepts are removed; other items in the list stay.
	 */
	private void removeAllEffectsOfPle(IArrangement arrangement, IPlaylistEntry ple) {
		if(ple instanceof  IEffectUser){
			IEffectUser effectUser = (IEffectUser) ple;
			for(int i = 0; i<effectUser.getEffectListSize();i++){
				IEffect current = effectUser.getEffect(i);
				IEffectType currentId = current.getID();
				if(EffectGUIHelper.isEffect(currentId)){
					_projectAdapter.removeEffect(arrangement, ple, current);
				}
			}
		}		
	}
}
