package com.dravalor.android.moviedroid.gui.tabbar;

import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.gui.EffectGUIConstants;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.EffectDescriptionStorage;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * seekbar listener for manipulationfeature button part of the tabbar activities
 * @see upper class {@link com.dravalor.moviedroid.MainActivityTabs MainActivityTabs}
 * @see OnManipulationButtonClickListener
 */
public class OnManipulationSeekbarListener implements SeekBar.OnSeekBarChangeListener {
	
	/** debugging */
	private String TAG = OnManipulationSeekbarListener.class.getSimpleName();
	
	/** reference to mainactivity -> needed to get the current preview */
	private MainActivityTabs _mainActivityTabs;
		
	/** current effect identifier for new effect, needed to play around with the value */
	private IEffectType _effectNumber;
	
	/** current effect for example needed to play around with the value */
	private IEffect _currentEffect;
	
	/** needed to reset seekbar on too fast doubleclick, to prevent freezing and wrong values from doubleclick */
	private long _lastClick;
		
	/**
	 * current selected button -> its image shows whether the manipulation is active
	 */
	private ImageButton _currentButton;
		
	/**
	 * instantiates a new manipulation seekbar listener
	 * 
	 * @param mainActivityTabs corresponding mainActivity
	 */
	public OnManipulationSeekbarListener(ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs) {
		// Stays NONE until setEffectNumber() is called.
		this._effectNumber = EffectNumber.NONE;
		this._mainActivityTabs = mainActivityTabs;
	}

	/**
	 * needed to set the new effect as "currentEffect" responsible for setting the parameters
	 * 
	 * @param effectNumber current selected Effect
	 */
	public void setEffectNumber(IEffectType effectNumber) {
		_effectNumber = effectNumber;
	}
	
	/**
	 * needed to set the new effect as "currentEffect" responsible for setting the parameters
	 * 
	 * @param effectNumber current selected Effect
	 * @param imageButton -> needed to change its drawable
	 */
	public void setEffectNumber(IEffectType effectNumber, ImageButton imageButton) {
		_effectNumber = effectNumber;
		this._currentButton = imageButton;
	}
	
	/**
	 * Progress change manipulation fx seekbar listener
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Template model, read only for the parameter's range and default; it is never
			// committed.
			IEffect fx = createEffectModel();
			IEffectParameterDescription<? super Number> fxParam;
			fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getOptimizationsParameter(fx,_effectNumber);
			// The 0..1 fraction of the bar, as below; the value only drives the button image.
			float seekBarProgress = (float) seekBar.getProgress() / (float) seekBar.getMax();
			float seekBarFxProgress = convertSeekBarToFxProgress(seekBarProgress,fxParam);
			if(EffectGUIHelper.isManipulation(_effectNumber)){
				
			
				if(_currentButton!=null){
					if(!fxParam.equals(seekBarFxProgress)){
						// Lower-cased with Locale.US so the resource name does not depend on the
						// device locale; e.g. "A/B" becomes "a_b_IMAGE_ACTIVE".
						String effectImageName = EffectDescriptionStorage.getEffectName(_effectNumber).replace("/", "_").toLowerCase(Locale.US) + "_IMAGE_ACTIVE";
						_currentButton.setImageResource(PackageUtilities.getResourceId(effectImageName, EffectGUIConstants.class));
						// The first change on an entry without the optimization effect adds one.
						// The effect is then fetched back from the entry, so later commits go to
						// the stored instance.
						if(null==_currentEffect){
							
							//if no effect is set, create one
							IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
							IPlaylistEntry currentPLE = _mainActivityTabs.getSelectedPlaylistEntryReference().get();
							ProjectAdapter.getInstance().addEffect(arrangement, currentPLE, EffectGUIHelper.getOptimizationEffectType(_effectNumber));
							Debug.i(TAG, "addEffect()");
							_currentEffect = EffectGUIHelper.getEffectFromPLE(currentPLE, EffectGUIHelper.getOptimizationEffectType(_effectNumber));
						}						
					}
					// Compared at two decimals; e.g. 0.504 and 0.5 both round to 50, so the
					// inactive image is restored.
					if(Math.round(seekBarFxProgress*100)== Math.round(((Number)fxParam.getDefaultValue()).floatValue()*100)){
						String effectImageName = EffectDescriptionStorage.getEffectName(_effectNumber).replace("/", "_").toLowerCase(Locale.US) + "_IMAGE";
						_currentButton.setImageResource(PackageUtilities.getResourceId(effectImageName, EffectGUIConstants.class));
						
					}						
				}
			}
			
			// Fraction of the bar, 0 to 1; e.g. progress 25 of max 100 gives 0.25.
			float seekbarProgress = (float) progress / (float) seekBar.getMax();
			if (_currentEffect != null) {
				// This manipulation's parameter within the shared optimization effect.
				fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getOptimizationsParameter(_currentEffect,_effectNumber);
				if (fxParam != null) {
					float normalizedProgress = convertSeekBarToFxProgress(seekbarProgress, fxParam);
					fxParam.setCurrentValue(normalizedProgress);
					//commiting the changes to the model
					_currentEffect.commitParameter(fxParam);
				}
			}
			// Flush before refresh, so the redrawn frame uses the committed value instead of a
			// prerendered one.
			PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
			if(previewFragment!= null) {
				previewFragment.flushPrerenderer();
				previewFragment.refreshCurrentFrame();
			}
		}
		
	}
	
	/**
	 * creates a new effect model
	 * @return effect 
	 */
	private IEffect createEffectModel() {
		IEffect effect = EffectGUIHelper.createOptimizationEffectModel(_effectNumber);
		return effect;
	}
				
	private float convertSeekBarToFxProgress(float seekbarProgress, IEffectParameterDescription<? super Number> fxParam) {
		float startValue = ((Number) fxParam.getRangeMin()).floatValue();
		float EndValue = ((Number) fxParam.getRangeMax()).floatValue();
		// Linear map start + p * (end - start); e.g. range 0..2 and p 0.25 give 0.5.
		return startValue + seekbarProgress * (EndValue - ((Number) fxParam.getRangeMin()).floatValue());
	}
	
	/**
	 * sets tracking on touch
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		WeakReference<IPlaylistEntry> ple = _mainActivityTabs.getSelectedPlaylistEntryReference();
		if (ple!=null){
			IPlaylistEntry currentPLE = ple.get();

			// A second touch within 200 ms moves the bar to 0. That programmatic change reports
			// fromUser as false and is not committed.
			if (System.currentTimeMillis() - _lastClick < 200) {
				seekBar.setProgress(0);
			}
			_lastClick = System.currentTimeMillis();
			// Looked up under the optimization effect type, because manipulations are stored
			// there.
			_currentEffect = EffectGUIHelper.getEffectFromPLE(currentPLE, EffectGUIHelper.getOptimizationEffectType(_effectNumber));

		}
		
	}

	/**
	 * dont need that 
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// do nothing
	}
}
