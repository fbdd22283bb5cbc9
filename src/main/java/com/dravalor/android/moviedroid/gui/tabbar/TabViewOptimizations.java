/*
 * Builds the optimization tab: a row of effect buttons plus a clear button, a seek bar and a
 * title, and keeps them in step with the selected playlist entry's optimization effects. setup
 * must run first, because it looks up the views, creates the listeners and buttons, then syncs
 * with the current entry. Clicks arrive through onOptimizationButtonSelected, which either resets
 * everything or loads the chosen effect's parameter into the seek bar. updateForNewEntry rebuilds
 * icons and selection from the entry's stored values. Each button's tag holds its effect type,
 * compared by reference; on screens smaller than large the title fades out as the seek bar fades
 * in.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.LayoutHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.views.textseekbar.TextSeekbar;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabViewOptimizations extends LinearLayout {
    private static final String TAG = TabViewOptimizations.class.getSimpleName();
    private Context _context;
    /**
     * Effect buttons only, in creation order; the clear button lives in _clearButton and is never
     * part of this list. Each button's tag is its IEffectType.
     */
    private ArrayList<ImageButton> _optimizationButtons;
    private TextSeekbar _optimizationSeekbar;
    private TextView _optimizationTextView;
    private ImageButton _clearButton;
    private MainActivityTabs _mainActivityTabs;
    private OnSeekBarTouchListener _onSeekBarTouchListener;
    private OnManipulationSeekbarListener _onOptimizationSeekbarListener;
    /**
     * Effect type of the previous non-clear click; doOptimization compares it with the new click
     * to decide whether to replay the crossfade.
     */
    private IEffectType _lastSelected;
    /**
     * Crossfade length and start delay in milliseconds, so a fade begins one second after it is
     * triggered and ends one second later.
     */
    private final int CROSSFADEDURATION = 1000;
    private final int CROSSFADEDELAY = 1000;
    private ProjectAdapter _projectAdapter;

    /**
     * Only inflates the layout; the seek bar, title and clear button fields stay null until setup
     * runs.
     */
    public TabViewOptimizations(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_feature_optimization, this, true);
        _context = context;
        _optimizationButtons = new ArrayList<ImageButton>();
    }

    /**
     * A button counts as active when the entry holds its optimization effect with a parameter
     * differing from the default; a missing parameter reads as 0 for both values, so it counts as
     * inactive. Only the first active button in list order loads the seek bar and title and is
     * selected, while later active buttons keep the active icon but are deselected. Example: with
     * three buttons where the second and third are modified, the second drives the seek bar.
     */
    public void updateForNewEntry(final IPlaylistEntry entry) {
        boolean effectActive = false;
        for (ImageButton button : _optimizationButtons) {
            IEffect fx = EffectGUIHelper.getEffectFromPLE(entry, EffectGUIHelper.getOptimizationEffectType((IEffectType)button.getTag()));
            boolean buttonActive = false;
            if (fx != null) {
                try {
                    @SuppressWarnings(value = "unchecked")
                    IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>)EffectGUIHelper.getOptimizationsParameter(fx, (IEffectType)button.getTag());
                    float currentValue = fxParam != null ? ((Number)fxParam.getCurrentValue()).floatValue() : 0;
                    float defaultValue = fxParam != null ? ((Number)fxParam.getDefaultValue()).floatValue() : 0;
                    if (defaultValue != currentValue) {
                        setButtonStateActive(button);
                        buttonActive = true;
                        if (!effectActive && fxParam != null) {
                            effectActive = true;
                            // The seek bar is bound to this first modified effect, then its
                            // progress is set again from the stored parameter value.
                            applyEffectToSeekBar((IEffectType)button.getTag(), button, fxParam);
                            applyEffectToTitleTextView((IEffectType)button.getTag());
                            _optimizationSeekbar.setProgress(EffectGUIHelper.getCurrentSeekBarValue(fxParam));
                            button.setSelected(true);
                        } else {
                            button.setSelected(false);
                        }
                    }
                } catch (Exception e) {
                    // The failure is printed; if it happens before buttonActive is set, the button
                    // is reset to inactive just below.
                    e.printStackTrace();
                }
            }
            if (!buttonActive) {
                setButtonStateInactive(button);
                button.setSelected(false);
            }
        }

        // The clear button is selected only when no button holds a modified value; otherwise the
        // seek bar is revealed through the crossfade.
        if (effectActive) {
            _clearButton.setSelected(false);
            checkCrossFade();
        } else {
            _clearButton.setSelected(true);
            hideSeekBar();
        }
    }

    /**
     * Large and bigger screens skip the crossfade; there applyEffectToTitleTextView keeps the
     * title visible beside the seek bar.
     */
    public void checkCrossFade() {
        if (!LayoutHelper.isScreenLargeOrBigger(_context)) {
            startCrossFade();
        }
    }

    /**
     * Both animations share the same delay and duration, so the seek bar fading in and the title
     * fading out overlap exactly. The title ends GONE while the seek bar stays visible.
     */
    private void startCrossFade() {
        // fade in the seek bar
        AlphaAnimation fadeInAniamtion = new AlphaAnimation(0.0f, 1.0f);
        fadeInAniamtion.setDuration(CROSSFADEDURATION);
        fadeInAniamtion.setStartOffset(CROSSFADEDELAY);
        fadeInAniamtion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                _optimizationSeekbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // fade out the effect name
        AlphaAnimation fadeOutAniamtion = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAniamtion.setDuration(CROSSFADEDURATION);
        fadeOutAniamtion.setStartOffset(CROSSFADEDELAY);
        fadeOutAniamtion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                _optimizationTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _optimizationTextView.setVisibility(View.GONE);
            }
        });
        _optimizationSeekbar.startAnimation(fadeInAniamtion);
        _optimizationTextView.startAnimation(fadeOutAniamtion);
    }

    /**
     * Must be called before any other public method, since the seek bar, title, clear button and
     * listeners are created here. The seek bar and its change listener must exist before
     * createOptimizationButtons, which attaches that listener, and the final sync needs the
     * buttons to exist.
     */
    @SuppressWarnings("unchecked")
    public void setup(final ProjectAdapter projectAdapter, final MainActivityTabs mainActivityTabs) {
        _mainActivityTabs = mainActivityTabs;
        _projectAdapter = projectAdapter;
        _optimizationTextView = (TextView)findViewById(R.id.tab_feature_name);
        _optimizationSeekbar = (TextSeekbar)findViewById(R.id.tab_seekBar);
        _optimizationSeekbar.setVisibility(View.GONE);
        _onSeekBarTouchListener = new OnSeekBarTouchListener(_context, _optimizationSeekbar, mainActivityTabs);
        _optimizationSeekbar.setOnTouchListener(_onSeekBarTouchListener);
        _optimizationTextView.setVisibility(View.GONE);
        _onOptimizationSeekbarListener = new OnManipulationSeekbarListener(projectAdapter, mainActivityTabs);
        createOptimizationButtons();

        // Without a selected entry reference the buttons keep their freshly created, unselected
        // state.
        if (_mainActivityTabs != null && _mainActivityTabs.getSelectedPlaylistEntryReference() != null) {
            updateForNewEntry(_mainActivityTabs.getSelectedPlaylistEntryReference().get());
        }
    }

    /**
     * Clearing the list and the container first lets this run again without duplicating buttons.
     * The clear button is added first, so it is the first child, and premium status is read once
     * for all buttons.
     */
    private void createOptimizationButtons() {
        LinearLayout optimizationsContainer = (LinearLayout)findViewById(R.id.tab_buttoncontainer);
        _optimizationButtons.clear();
        optimizationsContainer.removeAllViews();
        boolean isPremium = PremiumLockManager.isPremiumUnlocked(getContext());

        // add clear button:
        createClearButton(_projectAdapter, _mainActivityTabs, optimizationsContainer);

        for (final IEffectType effectNumber : EffectGUIHelper.USED_SHADERS) {
            // NONE always gets a button, even when it is not a visible manipulation.
            if (EffectGUIHelper.isVisibleManipulation(effectNumber) || (effectNumber == EffectNumber.NONE)) {
                createOptimizationButton(_projectAdapter, _mainActivityTabs, optimizationsContainer, effectNumber, isPremium);
            }
        }
    }

    /**
     * For non-premium users, locked effects get the premium overlay, a dimmed icon and a purchase
     * listener instead of the manipulation listener. After the purchase screen closes, the tab
     * resyncs with the selected entry. The tag is set so later loops can find the button by effect
     * type.
     */
    private void createOptimizationButton(final ProjectAdapter projectAdapter, final MainActivityTabs mainActivityTabs, final ViewGroup parent, IEffectType effectNumber, boolean isPremium) {
        View rootView = View.inflate(_context, R.layout.tab_feature_button, null);
        ImageButton imageButton = (ImageButton)rootView.findViewById(R.id.tab_feature_button);
        int effectImageId = EffectGUIHelper.getEffectImageId(getContext(), effectNumber);
        String effectName = EffectGUIHelper.getEffectName(getContext(), effectNumber);

        if (!isPremium && PremiumLockManager.isLockedVideoEffect(effectNumber)) {
            rootView.findViewById(R.id.tab_feature_button_premium_overlay).setVisibility(View.VISIBLE);
            imageButton.setAlpha(0.3f);
            imageButton.setOnClickListener(new OnLockedFeatureButtonClickListener(_mainActivityTabs, effectName) {
                @Override
                public void onPurchaseScreenDismissed() {
                    super.onPurchaseScreenDismissed();
                    updateForNewEntry(_mainActivityTabs.getSelectedPlaylistEntryReference().get());
                }
            });
        } else {
            imageButton.setOnClickListener(new OnManipulationButtonClickListener(projectAdapter, mainActivityTabs, effectNumber));
        }
        imageButton.setImageResource(effectImageId);
        parent.addView(rootView);
        imageButton.setTag(effectNumber);
        _optimizationButtons.add(imageButton);
        // Sets the same change listener on every call, so the seek bar has it as soon as at least
        // one button exists.
        _optimizationSeekbar.setOnSeekBarChangeListener(_onOptimizationSeekbarListener);
    }

    /**
     * The clear button's listener carries a null effect type, which onOptimizationButtonSelected
     * treats as a clear request. Because it is kept out of _optimizationButtons, the button loops
     * never touch it.
     */
    private void createClearButton(final ProjectAdapter projectAdapter, final MainActivityTabs mainActivityTabs, final ViewGroup parent) {
        View rootView = View.inflate(_context, R.layout.tab_feature_button, null);
        _clearButton = (ImageButton)rootView.findViewById(R.id.tab_feature_button);
        _clearButton.setOnClickListener(new OnManipulationButtonClickListener(projectAdapter, mainActivityTabs, null));
        _clearButton.setImageResource(R.drawable.icon_delete);
        parent.addView(rootView);
    }

    /**
     * A null type means clear was pressed, and nothing happens unless the tabs hold a selected
     * entry reference. _lastSelected is set only after doOptimization, so inside it the field
     * still names the previous click; a clear leaves it unchanged.
     */
    public void onOptimizationButtonSelected(IEffectType clickedEffectType) {
        WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
        WeakReference<IPlaylistEntry> playlistEntry = _mainActivityTabs.getSelectedPlaylistEntryReference();
        if (arrangement != null && playlistEntry != null) {
            if (clickedEffectType == null) { // clear pressed
                // reset all states
                updateButtonSelections(null);
                // After updateButtonSelections(null) every effect button is deselected and clear
                // is selected; this then restores every default icon.
                setAllButtonsInActive();
                hideSeekBar();
                updatePreviewFragmentVideo();
            } else {
                _clearButton.setSelected(false);
                _optimizationSeekbar.setVisibility(View.VISIBLE);
                IPlaylistEntry ple = playlistEntry.get();
                doOptimization(clickedEffectType, ple);
                _lastSelected = clickedEffectType;
                updatePreviewFragmentVideo();
            }
        }
    }

    @SuppressWarnings(value = "unchecked")
    private void doOptimization(IEffectType clickedEffectType, IPlaylistEntry ple) {
        // Entries that are not IEffectUser are ignored. Without the effect on the entry, the seek
        // bar shows a fresh model's value. With it, the stored value becomes an active selection
        // only if it differs from the default. The crossfade replays when the seek bar sits at the
        // default position or another type was picked, so reselecting the same modified type does
        // not fade again.
        if (ple instanceof IEffectUser) {
            IEffect fx = EffectGUIHelper.getEffectFromPLE(ple, EffectGUIHelper.getOptimizationEffectType(clickedEffectType));
            if (fx == null) {
                if (isSeekBarOnDefaultProgress(clickedEffectType) || _lastSelected != clickedEffectType) {
                    checkCrossFade();
                }
                applyInActiveEffect(clickedEffectType);
            } else {
                try {
                    IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>)EffectGUIHelper.getOptimizationsParameter(fx, clickedEffectType);
                    float currentVal = ((Number)fxParam.getCurrentValue()).floatValue();
                    float defaultVal = ((Number)fxParam.getDefaultValue()).floatValue();
                    if (isSeekBarOnDefaultProgress(fxParam) || _lastSelected != clickedEffectType) {
                        checkCrossFade();
                    }
                    if (fxParam != null && currentVal != defaultVal) {
                        applyOptimizationSelection(clickedEffectType, fxParam);
                    } else {
                        applyInActiveEffect(clickedEffectType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Swaps in the highlighted icon variant for the effect type held in the button's tag.
     */
    private void setButtonStateActive(ImageButton btn) {
        final IEffectType fxType = (IEffectType)btn.getTag();
        int effectImageId = EffectGUIHelper.getEffectImageId(getContext(), fxType, true);
        btn.setImageResource(effectImageId);
    }

    private void setButtonStateInactive(ImageButton btn) {
        IEffectType fxType = (IEffectType)btn.getTag();
        int effectImageId = EffectGUIHelper.getEffectImageId(getContext(), fxType);
        btn.setImageResource(effectImageId);
    }

    /**
     * The seek bar is bound and reset before updateButtonSelections, which may also reset the icon
     * if this button was already selected.
     */
    private void applyInActiveEffect(IEffectType effectType) {
        setSeekBarToDefaultValueOf(effectType);
        applyEffectToTitleTextView(effectType);
        setButtonOfEffectInActive(effectType);
        updateButtonSelections(effectType);
    }

    private void setButtonOfEffectInActive(IEffectType effectType) {
        for (ImageButton ib : _optimizationButtons) {
            if (ib.getTag() == effectType) {
                setButtonStateInactive(ib);
            }
        }
    }

    private void setAllButtonsInActive() {
        for (ImageButton ib : _optimizationButtons) {
            setButtonStateInactive(ib);
        }
    }

    /**
     * If several buttons share the tag the last one wins; if none matches, a null button is passed
     * on to the seek bar listeners.
     */
    private void applyOptimizationSelection(IEffectType effectType, IEffectParameterDescription<? super Number> fxParam) {
        ImageButton currentButton = null;
        for (ImageButton ib : _optimizationButtons) {
            if (ib.getTag() == effectType) {
                currentButton = ib;
            }
        }
        applyEffectToSeekBar(effectType, currentButton, fxParam);
        updatePreviewFragmentVideo();
        applyEffectToTitleTextView(effectType);
        updateButtonSelections(effectType);
    }

    /**
     * Converts the default into seek bar steps the same way progress is set, so both sides of the
     * comparison are in steps.
     */
    private boolean isSeekBarOnDefaultProgress(IEffectParameterDescription<? super Number> fxParam) {
        int defaultValue = EffectGUIHelper.convertToSeekBarValue((Number)fxParam.getDefaultValue(), fxParam);
        return _optimizationSeekbar.getProgress() == defaultValue;
    }

    /**
     * Uses the default parameter of a newly created effect model. A null type or a failed
     * instantiation returns false, which alone does not trigger the crossfade.
     */
    private boolean isSeekBarOnDefaultProgress(IEffectType effectType) {
        if (effectType != null) {
            try {
                IEffect fx = effectType.createEffectModel();
                IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>)EffectGUIHelper.getDefaultParameter(fx);
                return isSeekBarOnDefaultProgress(fxParam);
            } catch (InstantiationException e) {
                Debug.w(TAG, e);
            } catch (IllegalAccessException e) {
                Debug.w(TAG, e);
            }
        }
        return false;
    }

    private void applyEffectToSeekBar(IEffectType effectType, ImageButton currentButton, IEffectParameterDescription<? super Number> fxParam) {
        // Both listeners are pointed at this type and button before the bar changes, so later
        // drags edit the right effect.
        _onSeekBarTouchListener.setEffectNumber(effectType, currentButton);
        _onOptimizationSeekbarListener.setEffectNumber(effectType, currentButton);
        if (fxParam != null) {
            updateSeekarTextFormatter(fxParam);
            int defaultValue = EffectGUIHelper.convertToSeekBarValue((Number)fxParam.getDefaultValue(), fxParam);
            // The label shows the offset from the default step: with the default at 50, progress
            // 70 reads 20 and progress 30 reads -20.
            _optimizationSeekbar.setProgressTextFormatter(new TextSeekbar.ProgressTextFormatter() {
                public String format(int currentProgress) {
                    return String.valueOf(currentProgress - defaultValue);
                }
            });
            _optimizationSeekbar.setVisibility(View.VISIBLE);
            // Max is set before progress because the seek bar clamps progress to the current max;
            // a value above an older, smaller max would otherwise be cut off.
            _optimizationSeekbar.setMax(fxParam.getStepCount());
            int currentValue = EffectGUIHelper.convertToSeekBarValue((Number)fxParam.getCurrentValue(), fxParam);
            _optimizationSeekbar.setProgress(currentValue);
        }

    }

    /**
     * Installs the same offset-from-default label that applyEffectToSeekBar sets.
     */
    private void updateSeekarTextFormatter(IEffectParameterDescription<? super Number> fxParam) {
        int defaultValue = EffectGUIHelper.convertToSeekBarValue((Number)fxParam.getDefaultValue(), fxParam);
        _optimizationSeekbar.setProgressTextFormatter(new TextSeekbar.ProgressTextFormatter() {
            public String format(int currentProgress) {
                return String.valueOf(currentProgress - defaultValue);
            }
        });
    }

    /**
     * The single-argument setEffectNumber binds the change listener before the model exists, and a
     * newly created optimization model then supplies the step count and position. A
     * NullPointerException, such as from a type without that parameter, is logged and leaves the
     * seek bar as far as it got.
     */
    private void setSeekBarToDefaultValueOf(IEffectType effectType) {
        _onOptimizationSeekbarListener.setEffectNumber(effectType);
        try {
            IEffect fx = EffectGUIHelper.createOptimizationEffectModel(effectType);
            IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>)EffectGUIHelper.getOptimizationsParameter(fx, effectType);
            _optimizationSeekbar.setMax(fxParam.getStepCount());
            int defaultValue = EffectGUIHelper.convertToSeekBarValue((Number)fxParam.getCurrentValue(), fxParam);
            _optimizationSeekbar.setProgress(defaultValue);
            ImageButton currentButton = null;
            for (ImageButton ib : _optimizationButtons) {
                if (ib.getTag() == effectType) {
                    currentButton = ib;
                }
            }
            applyEffectToSeekBar(effectType, currentButton, fxParam);
        } catch (NullPointerException e) {
            Debug.w(TAG, e);
        }
    }

    /**
     * Animations are cleared first so a pending crossfade cannot run its start callback and make
     * the views visible again after hiding.
     */
    private void hideSeekBar() {
        _optimizationTextView.clearAnimation();
        _optimizationTextView.setVisibility(View.GONE);
        _optimizationSeekbar.clearAnimation();
        _optimizationSeekbar.setVisibility(View.GONE);
    }

    /**
     * A null type leaves the title untouched. Only large screens force it visible; on smaller ones
     * the crossfade shows and then hides it.
     */
    private void applyEffectToTitleTextView(IEffectType effectType) {
        if (effectType != null) {
            if (LayoutHelper.isScreenLargeOrBigger(_context)) {
                _optimizationTextView.setVisibility(View.VISIBLE);
            }
            _optimizationTextView.setText(EffectGUIHelper.getEffectName(getContext(), effectType));
        }
    }

    /**
     * While paused, the current frame is redrawn so the change shows at once; during playback
     * nothing is requested here.
     */
    private void updatePreviewFragmentVideo() {
        // force render
        PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
        if (previewFragment != null && !previewFragment.isPlaying()) {
            previewFragment.refreshCurrentFrame();
        }
    }

    /**
     * Selects each button whose tag matches the type and deselects the rest. A matching button
     * that was already selected gets its inactive icon back first, so a repeated press shows the
     * inactive icon. The clear button is selected exactly when nothing matched, which includes a
     * null type.
     */
    private void updateButtonSelections(IEffectType clickedEffectType) {
        boolean optimizationSelected = false;
        for (ImageButton button : _optimizationButtons) {
            if (clickedEffectType != null && clickedEffectType == button.getTag()) {
                if (button.isSelected()) {
                    setButtonOfEffectInActive(clickedEffectType);
                }
                button.setSelected(true);
                optimizationSelected = true;
            } else {
                button.setSelected(false);
            }
        }
        if (optimizationSelected) {
            _clearButton.setSelected(false);
        } else {
            _clearButton.setSelected(true);
        }
    }
}
