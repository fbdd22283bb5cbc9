package com.dravalor.android.moviedroid.gui.tabbar;

import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.renderengine.effects.AutoOptimizeEffect;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;

/**
 * 
 * "single seekbar does it all seekbarListener"
 * @see upper class {@link com.dravalor.moviedroid.MainActivityTabs MainActivityTabs}
 */
public class OnEffectSeekbarListener implements SeekBar.OnSeekBarChangeListener {
	/** debugging */
	private String TAG = OnEffectSeekbarListener.class.getSimpleName();
	/** reference to main Project Adapter */
	private ProjectAdapter _projectAdapter;
	/** reference to mainactivity -> needed to get the current preview */
	private MainActivityTabs _mainActivityTabs;

	/** current effect identifier for new effect, needed to play around with the value */
	private IEffectType _effectNumber;

	/** current effect for example needed to play around with the value */
	private IEffect _currentEffect;

	/** needed to reset seekbar on too fast doubleclick, to prevent freezing and wrong values from doubleclick */
	private long _lastClick;


	private ImageButton _currentButton;

	/**
	 * instantiates a new effect seekbar listener, the project adapter is taken from ProjectAdapter.getInstance()
	 * 
	 * @param mainActivityTabs corresponding mainActivity
	 */
	public OnEffectSeekbarListener(ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs) {
		this._projectAdapter = ProjectAdapter.getInstance();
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
	 * @param imageButton  current selected button
	 */
	public void setEffectNumber(IEffectType effectNumber, ImageButton imageButton) {
		_effectNumber = effectNumber;
		_currentButton = imageButton;
	}

	/**
	 * Its changin, do something! Listener
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// TODO [engine] Take a closer look on how the fx descriptions are coded in the paraList.
		if (fromUser) {
			// Fresh model for the selected type; below it is only used for its ID, and commits
			// always go to _currentEffect.
			IEffect fx = createEffectModel();
			IEffectParameterDescription<? super Number> fxParam = 
					(IEffectParameterDescription<? super Number>) EffectGUIHelper.getDefaultParameter(fx);
			// Fraction of the bar, 0 to 1; e.g. progress 30 of max 120 gives 0.25.
			float seekbarProgress = (float) progress / (float) seekBar.getMax();
			// _currentEffect is looked up in onStartTrackingTouch(); when the entry has no effect
			// of this type nothing is committed, but the frame is still refreshed.
			if (_currentEffect != null) {
				fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper
						.getDefaultParameter(_currentEffect);
				if (fxParam != null) {
					float normalizedProgress = convertSeekBarToFxProgress(seekbarProgress, fxParam);
					fxParam.setCurrentValue(normalizedProgress);
					//commiting the changes to the model
					_currentEffect.commitParameter(fxParam);


					// Auto-optimize also needs the playhead position inside the selected entry as
					// its histogram parameter.
					if (fx.getID().equals(EffectNumber.AUTOOPT)) {
						// TODO [engine] check if this code could go into refreshCurrentFrame
						WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
						WeakReference<IPlaylistEntry> ple = _mainActivityTabs.getSelectedPlaylistEntryReference();
						// The arrangement reference is never null here; only the entry reference
						// can be.
						if (arrangement!=null&&ple!=null){
							IEffectParameterDescription<Long> histloopElement = _currentEffect.getEffectDescription().getEffectParameter(
									AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_HISTOGRAM_ID);
							histloopElement.setCurrentValue(getLocalPosition(arrangement, ple));
							_currentEffect.commitParameter(histloopElement);
						}
					}

					// Flushed after the commit so prerendered frames with the old value are
					// dropped.
					PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
					if (previewFragment != null) {
						previewFragment.flushPrerenderer();
					}
				}
			}
			// Runs on every user change, whether or not a parameter was committed.
			PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
			if (previewFragment != null ) {
				previewFragment.refreshCurrentFrame();
			}
		}
	}

	/**
	 * returns current local Position
	 * 
	 * @param arrangement current arrangement
	 * @param ple current playlist entry
	 * @return current local position
	 */
	private long getLocalPosition(WeakReference<IArrangement> arrangement, WeakReference<IPlaylistEntry> ple) {
		PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
		if (previewFragment == null) {
			// Without a preview there is no playback position, so 0 is used.
			return 0l;
		}
		PlaybackController playbackController = previewFragment.getPlaybackController();
		long currPos = playbackController.getCurrentPosition();

		// Converts the global playback position into a position within the entry.
		return _projectAdapter.getPlaylistEntryPosition(arrangement.get(), ple.get(), currPos);
	}

	/**
	 * creates a new effect model
	 * 
	 * @return effect
	 */
	private IEffect createEffectModel() {
		IEffect effect = null;
		try {
			// Reflection failures are only logged; the method then returns null.
			effect = _effectNumber.createEffectModel();
		} catch (InstantiationException e) {
			Debug.w(TAG, e);
		} catch (IllegalAccessException e) {
			Debug.w(TAG, e);
		}
		return effect;
	}

	/**
	 * converts seekbar to effectparameter values -> min max
	 * 
	 * @param seekbarProgress seekbarValue
	 * @param fxParam NumberParameter
	 * @return current value
	 */
	private float convertSeekBarToFxProgress(float seekbarProgress, IEffectParameterDescription<? super Number> fxParam) {
		// Linear map start + p * (end - start); e.g. range -1..1 and p 0.25 give -0.5.
		float startValue = ((Number) fxParam.getRangeMin()).floatValue();
		float EndValue = ((Number) fxParam.getRangeMax()).floatValue();
		// start value + progress * (end value - start value)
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

			// A second touch within 200 ms moves the bar to 0. A programmatic setProgress()
			// reports fromUser as false, so onProgressChanged() does not commit it.
			if (System.currentTimeMillis() - _lastClick < 200) {
				seekBar.setProgress(0);
			}
			_lastClick = System.currentTimeMillis();
			// Looked up once per touch; null when the entry has no effect of the selected type.
			_currentEffect = EffectGUIHelper.getEffectFromPLE(currentPLE, _effectNumber);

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
