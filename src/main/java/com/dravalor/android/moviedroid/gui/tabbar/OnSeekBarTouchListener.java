/*
 * Resets an effect's slider to the default of the effect's parameter when the user double-taps the
 * SeekBar. Touch events go through onTouch into a GestureDetector, whose listener handles the
 * double tap. The handler looks in the selected playlist entry for the effect matching the current
 * effect type and passes it to resetButtonToDefault, which updates the parameter, the slider, the
 * button image and the preview frame. setEffectNumber must be called first; only the two-argument
 * form supplies the button whose image is reset.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import java.util.Locale;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dravalor.android.moviedroid.gui.EffectGUIConstants;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.utilities.PackageUtilities;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.EffectDescriptionStorage;

import java.lang.ref.WeakReference;

/**
 * this class implements an Listener interface which listens to double-taps in
 * the SeekBar
 * 
 */
public class OnSeekBarTouchListener implements View.OnTouchListener {


    final GestureDetector                   _gestureDetector;
    private Context                         _context;
    private SeekBar                         _seekBar;
    private MainActivityTabs                _mainActivityTabs;
    /**
     * Null until setEffectNumber is called, and while it is null a double tap changes nothing.
     */
    private IEffectType                     _effectNumber;
    /**
     * Only the two-argument setEffectNumber sets this, and resetButtonToDefault changes this
     * button's image.
     */
    private ImageButton                     _currentButton;

    public OnSeekBarTouchListener(final Context context, SeekBar seekbar,
        MainActivityTabs mainActivityTabs) {
        _gestureDetector = new GestureDetector(context, new MyGestureListener());
        _seekBar = seekbar;
        _mainActivityTabs = mainActivityTabs;
        _context = context;
    }

    /**
     * Leaves _currentButton as it was, so a later reset updates whichever button was set before.
     */
    public void setEffectNumber(IEffectType effectNumber) {
        _effectNumber = effectNumber;
    }
    
    public void setEffectNumber(IEffectType effectNumber, ImageButton imageButton) {
      _effectNumber = effectNumber;
      _currentButton = imageButton;
    }


    /**
     * Does nothing when fx is null. Otherwise the slider's max becomes the parameter's step count
     * and the default value is converted to a slider position. That position is then mapped
     * linearly into the parameter range and committed to the effect.
     */
    private void resetButtonToDefault(Context context, IEffect fx,
        final SeekBar seekbar, final ImageButton button) {
        if (fx != null) {
            IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper
                .getOptimizationsParameter(fx, _effectNumber);
            seekbar.setMax(fxParam.getStepCount());
            int defaultValue = EffectGUIHelper
                .convertToSeekBarValue((Number) fxParam.getDefaultValue(), fxParam);
            // The slider ignores input until the posted Runnable re-enables it 100 ms later, on
            // the thread whose Looper this Handler was created on.
            seekbar.setEnabled(false);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    seekbar.setEnabled(true);
                }
            }, 100);
            // Example: a default position of 50 with max 100 gives relProgress 0.5, and with a
            // range of 0 to 2 the committed value is 0 + (2 - 0) * 0.5 = 1.0.
            float relProgress = (float) defaultValue / seekbar.getMax();
            float fxProgress = ((Number) fxParam.getRangeMin()).floatValue()
                + (((Number) fxParam.getRangeMax()).floatValue() - ((Number) fxParam.getRangeMin()).floatValue())
                * relProgress;
            // The value is committed before the slider moves, and the preview is refreshed last so
            // the redrawn frame uses the new value.
            fxParam.setCurrentValue(fxProgress);
            fx.commitParameter(fxParam);
            seekbar.setProgress(defaultValue);
            // The image name is built from the lower-cased effect name with "/" replaced by "_",
            // so "A/B" becomes "a_b_IMAGE".
            String effectImageName = EffectDescriptionStorage.getEffectName(_effectNumber).replace("/", "_").toLowerCase(Locale.US) + "_IMAGE";
            button.setImageResource(PackageUtilities.getResourceId(effectImageName, 
                EffectGUIConstants.class));
            PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
            if (previewFragment != null) {
                previewFragment.refreshCurrentFrame();
            }
        }
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Every event is fed to the detector, which needs the whole sequence to recognise a double
        // tap, and its result is returned as whether the event was handled.
        return _gestureDetector.onTouchEvent(event);
    }

    public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDown(final MotionEvent event) {
            return true; // required so that the following gesture events are delivered
        }

        @Override
        public boolean onDoubleTap(final MotionEvent event) {
            boolean result = false;
            if (_effectNumber != null) {
              // The slider is set to 0 before the search. If no effect matches, fx stays null,
              // resetButtonToDefault returns without changes and the slider stays at 0.
              _seekBar.setProgress(0);
                final WeakReference<IPlaylistEntry> ref = _mainActivityTabs
                    .getSelectedPlaylistEntryReference();
                if (ref != null) {
                    IPlaylistEntry ple = ref.get();
                    IEffect fx = null;
                    // Effect IDs are compared by reference with the optimization type derived from
                    // _effectNumber. The loop stops at the first match, and fx is cleared after
                    // each mismatch so only a match survives the loop.
                    for (int i = 0; i < ((IEffectUser) ple).getEffectListSize(); i++) {
                        fx = ((IEffectUser) ple).getEffect(i);
                        IEffectType effectType = fx.getID();
                        if (effectType == EffectGUIHelper
                            .getOptimizationEffectType(_effectNumber)) {
                            break;
                        } else {
                          fx = null;
                        }
                    }
                    resetButtonToDefault(_context, fx, _seekBar, _currentButton);
                    // True is returned whenever a selection reference exists, even if no matching
                    // effect was found.
                    result = true;
                }
            }
            return result;
        }
    }
}
