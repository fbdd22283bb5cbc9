/*
 * Handles clicks on manipulation buttons and on the reset button. A null effect type marks the
 * reset button: it removes every manipulation's optimization effect from the selected entry and
 * marks the button selected. A non-null type resets that manipulation's parameter to its default,
 * but only when the button is already selected. The whole effect is removed once no manipulation
 * differs from its default. Each click with a selected-entry reference is then reported to the
 * media player fragment.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.view.View;

import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;

public class OnManipulationButtonClickListener extends OnFeatureButtonClickListener {
	/**
	 * Manipulation this button controls; null marks the reset button.
	 */
	private IEffectType _effectType;

	public OnManipulationButtonClickListener( ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs, IEffectType effectType) {
		super(projectAdapter,mainActivityTabs);
		_effectType= effectType;
	}
	/**
	 * resets the manipulation parameter and removes the effect if no manipulation is left
	 * 
	 * @param ple current playlistentry
	 */
	private void resetEffect(IEffect fx, IPlaylistEntry ple) {
		// The same effect is queried below for every manipulation type, so one optimization effect
		// can hold several manipulation parameters.
		IEffectParameterDescription<? super Number> manipulationParameter = 
				(IEffectParameterDescription<? super Number>) EffectGUIHelper.getOptimizationsParameter(fx,_effectType);
		manipulationParameter.setCurrentValue((Number) manipulationParameter.getDefaultValue());
		fx.commitParameter(manipulationParameter);

		// Example: if another manipulation has current value 0.3 and default 0, the loop stops and
		// the effect is kept. If every value equals its default, the effect is removed. A missing
		// parameter counts as 0 against 0, which means at default.
		boolean operateOnRealEffect = false;
		for (IEffectType fxNr : EffectGUIHelper.USED_SHADERS) {
			if(!EffectGUIHelper.isManipulation(fxNr)) {
				continue;
			}
			IEffectParameterDescription<?> fxParam = EffectGUIHelper.getOptimizationsParameter(fx,fxNr);
			float fxOptimizeValue = 0.0f;
			if(fxParam!=null){
				fxOptimizeValue = ((Number)fxParam.getCurrentValue()).floatValue(); 
			} 		
			float fxOptDefaultValue = 0.0f;
			if(fxParam!=null){
				fxOptDefaultValue = ((Number)fxParam.getDefaultValue()).floatValue(); 
			} 		
			// Exact float comparison, so a value only near its default still keeps the effect.
			if (fxOptimizeValue != fxOptDefaultValue) {
				operateOnRealEffect = true;
				break;
			}
		}
		if (!operateOnRealEffect) {			
			_projectAdapter.removeEffect(_projectAdapter.getCurrentArrangement(), ple, fx);
		}
		
		PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
		if(previewFragment!=null){
			previewFragment.flushPrerenderer();
		}
	}

	/**
	 * TODO [settings] 0st position should still store its closebrightnessLevel
	 * remove effect
	 */
	private void resetAllEffects(IPlaylistEntry ple) {
		boolean changed = false;
		for (IEffectType fxNr : EffectGUIHelper.USED_SHADERS) {
			if (!EffectGUIHelper.isManipulation(fxNr)) {
				continue;
			}
			// The effect is looked up by its optimization type, not by the manipulation type
			// itself.
			IEffectType fxOptimizationsNr = EffectGUIHelper.getOptimizationEffectType(fxNr);
			IEffect fx = EffectGUIHelper.getEffectFromPLE(ple, fxOptimizationsNr);
			if ( fx != null ) {
				_projectAdapter.removeEffect(_projectAdapter.getCurrentArrangement(), ple, fx);
				changed = true;
			}
		}

		// The prerenderer is flushed only when an effect was actually removed.
		if(changed) {
			PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
			if(previewFragment!=null){
				previewFragment.flushPrerenderer();
			}
		}
	}
	@Override
	public void onClick(View v) {
		WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
		WeakReference<IPlaylistEntry> ple = _mainActivityTabs.getSelectedPlaylistEntryReference();
		if (arrangement!=null&&ple!=null){
			IPlaylistEntry currentPLE = ple.get();
			if(currentPLE instanceof IEffectUser){
				// This lookup also runs for a null type, but its result is only used in the
				// non-null branch.
				IEffectType fxid = EffectGUIHelper.getOptimizationEffectType(_effectType);
				IEffect fx = EffectGUIHelper.getEffectFromPLE(currentPLE, fxid);

				if (_effectType==null){

					resetAllEffects(currentPLE);
					// mark the reset button as selected
					v.setSelected(true);

				}else{
					// The parameter is reset only if the button was already selected; otherwise
					// the click just reports the type below.
					if (fx!=null&&v.isSelected()){
						resetEffect(fx,currentPLE);
					}
				}
			}
			_mainActivityTabs.getMediaPlayerFragment().onManipulationButtonSelected(_effectType);
		}
	}
}
