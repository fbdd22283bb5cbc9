/*
 * A horizontal effect picker for the selected playlist entry: one clear button, then one image
 * button per shader type that counts as an effect, plus a title and a seekbar for that effect's
 * default parameter. The constructor only inflates the layout, so setup must run before any other
 * method, because it looks up the views, builds the buttons and animations, and syncs to the
 * selected entry. updateForNewEntry and onEffectButtonClicked both end in applyEffect or
 * applyNoEffect and in updateEffectButtonSelection. These read the selected entry through
 * MainActivityTabs and share the button list, with its clear button, and the seekbar listener.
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
import com.dravalor.android.renderengine.effects.AutoOptimizeEffect;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.LayoutHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.views.textseekbar.TextSeekbar;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabViewEffect extends LinearLayout {

    private static final String TAG = TabViewEffect.class.getSimpleName();
    /**
     * Seekbar for the active effect's default parameter; its max and progress are set in
     * applyEffectToSeekBar.
     */
    private TextSeekbar _effectSeekBar;
    private MainActivityTabs _mainActivityTabs;
    /**
     * Holds the clear button first, then each effect button, in the same order they were added to
     * the container; tags on effect buttons carry their effect type.
     */
    private ArrayList<ImageButton> _effectButtons;
    private ProjectAdapter _projectAdapter;
    private TextView _effectTextView;

    /**
     * Fade-in for the seekbar and fade-out for the title, built once in initFadingAnimations and
     * reused by every cross fade.
     */
    private AlphaAnimation _fadeOutAniamtion;
    private AlphaAnimation _fadeInAniamtion;

    /**
     * Both values are milliseconds, as AlphaAnimation durations and start offsets are.
     */
    private final int CROSSFADEDURATION = 1000;
    private final int CROSSFADEDELAY = 1000;
    /**
     * Kept so applyEffectToSeekBar can retarget the same listener to whichever effect is currently
     * shown.
     */
    private OnEffectSeekbarListener _onEffectSeekbarListener;
    private Context _context;
    /**
     * Also stored in _effectButtons; updateEffectButtonSelection overrides its loop result
     * depending on whether any effect button matched.
     */
    private ImageButton _clearEffectButton;

    /**
     * Inflates tab_feature_effects directly into this layout (attachToRoot true), but looks up no
     * child views; that happens in setup.
     */
    public TabViewEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_feature_effects, this, true);
        _effectButtons = new ArrayList<>();
    }

    /**
     * The fields are assigned first because createEffectButtons reads them, and the animations are
     * built before updateForNewEntry because that call can start a cross fade that uses them.
     */
    public void setup(ProjectAdapter projectAdapter, MainActivityTabs mainActivityTabs) {
        _projectAdapter = projectAdapter;
        _mainActivityTabs = mainActivityTabs;
        _effectTextView = (TextView) findViewById(R.id.tab_feature_name);
        _effectSeekBar = (TextSeekbar) findViewById(R.id.tab_seekBar);
        // Both start GONE and only appear once an effect is applied.
        _effectSeekBar.setVisibility(GONE);
        _effectTextView.setVisibility(GONE);
        _onEffectSeekbarListener = new OnEffectSeekbarListener(projectAdapter, mainActivityTabs);
        _effectSeekBar.setOnSeekBarChangeListener(_onEffectSeekbarListener);
        createEffectButtons();
        initFadingAnimations();
        // Syncs the seekbar, title and button selection to an entry that was already selected
        // before this tab was set up.
        if (_mainActivityTabs != null && _mainActivityTabs.getSelectedPlaylistEntryReference() != null) {
            updateForNewEntry(_mainActivityTabs.getSelectedPlaylistEntryReference().get());
        }
    }

    /**
     * initializes animations which we need for smooth crossfade between Speedbar and effect textview
     */
    private void initFadingAnimations() {
        // Fade-in waits CROSSFADEDELAY (1000 ms) and then runs 1000 ms, so the seekbar is fully
        // shown 2000 ms after the start.
        _fadeInAniamtion = new AlphaAnimation(0.0f, 1.0f);
        _fadeInAniamtion.setDuration(CROSSFADEDURATION);
        _fadeInAniamtion.setStartOffset(CROSSFADEDELAY);

        _fadeInAniamtion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The seekbar is made visible only when the delayed fade actually begins, not when
                // the animation is started.
                _effectSeekBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // Fade-out starts after CROSSFADEDELAY / 2, i.e. 500 ms, and runs 1000 ms, so the title is
        // gone at 1500 ms, before the seekbar finishes fading in.
        _fadeOutAniamtion = new AlphaAnimation(1.0f, 0.0f);
        _fadeOutAniamtion.setDuration(CROSSFADEDURATION);
        _fadeOutAniamtion.setStartOffset(CROSSFADEDELAY / 2);

        _fadeOutAniamtion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                _effectTextView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE frees the title's space once it has faded.
                _effectTextView.setVisibility(GONE);
            }
        });
    }


    /**
     * creates the effect buttons dynamically by iterating over EffectGUIHelper.USED_SHADERS
     */
    private void createEffectButtons() {
        LinearLayout effectContainer = (LinearLayout) findViewById(R.id.tab_buttoncontainer);

        // Clearing both the list and the container lets this method rebuild the row without
        // leaving duplicate buttons.
        _effectButtons.clear();
        effectContainer.removeAllViews();

        // Added before the effect buttons so it is always the first button in the row.
        addClearButton(_mainActivityTabs, _projectAdapter, effectContainer);

        // Read once per rebuild; every button built in this pass uses the same premium state.
        boolean isPremium = PremiumLockManager.isPremiumUnlocked(getContext());

        for (IEffectType effectNumber : EffectGUIHelper.USED_SHADERS) {
            // Shader types that are not effects get no button.
            if (!EffectGUIHelper.isEffect(effectNumber)) {
                continue;
            }
            addEffectButton(_mainActivityTabs, _projectAdapter, effectContainer, effectNumber, isPremium);
        }
    }

    /**
     * Builds one button from the tab_feature_button layout and picks either a locked-feature or an
     * apply-effect click listener.
     */
    private void addEffectButton(final MainActivityTabs mainActivityTabs,
                                 ProjectAdapter projectAdapter,
                                 ViewGroup effectContainer,
                                 IEffectType effectType,
                                 boolean isPremium) {
        View rootView = View.inflate(_context, R.layout.tab_feature_button, null);
        ImageButton imageButton = (ImageButton) rootView.findViewById(R.id.tab_feature_button);
        // The tag lets updateEffectButtonSelection match this button against the entry's effects.
        imageButton.setTag(effectType);

        int effectImageId = EffectGUIHelper.getEffectImageId(getContext(), effectType);

        String effectName = EffectGUIHelper.getEffectName(getContext(), effectType);

        // Locked only when premium is not unlocked and this effect type is marked as a locked
        // video effect; the overlay is shown and the icon dimmed to 30% alpha.
        if (!isPremium && PremiumLockManager.isLockedVideoEffect(effectType)) {
            rootView.findViewById(R.id.tab_feature_button_premium_overlay).setVisibility(View.VISIBLE);
            imageButton.setAlpha(0.3f);

            imageButton.setOnClickListener(new OnLockedFeatureButtonClickListener(_mainActivityTabs, effectName) {
                @Override
                public void onPurchaseScreenDismissed() {
                    super.onPurchaseScreenDismissed();
                    // After the purchase screen closes, the tab is re-synced to the selected
                    // entry.
                    updateForNewEntry(_mainActivityTabs.getSelectedPlaylistEntryReference().get());
                }
            });
        } else {
            imageButton.setOnClickListener(new OnEffectButtonClickListener(projectAdapter, mainActivityTabs, effectType));
        }

        _effectButtons.add(imageButton);

        imageButton.setImageResource(effectImageId);
        effectContainer.addView(rootView);
    }

    /**
     * The clear button has no tag and uses a null effect type in its click listener.
     */
    private void addClearButton(final MainActivityTabs mainActivityTabs,
                                ProjectAdapter projectAdapter,
                                ViewGroup effectContainer) {
        View rootView = View.inflate(_context, R.layout.tab_feature_button, null);
        _clearEffectButton = (ImageButton) rootView.findViewById(R.id.tab_feature_button);
        _clearEffectButton.setOnClickListener(new OnEffectButtonClickListener(projectAdapter, mainActivityTabs, null));
        _clearEffectButton.setImageResource(R.drawable.icon_delete);
        effectContainer.addView(rootView);
        _effectButtons.add(_clearEffectButton);
    }

    /**
     * called when the seekbar for an effect has to be updated due to a new entry
     * gets called when the user clicks on other track in the same arrangement
     * as well if the user clicks on a different video/image within an arrangement (track)
     *
     * @param ple Playlistentry the effect belongs to
     */
    public void updateForNewEntry(IPlaylistEntry ple) {
        ArrayList<IEffectType> effects = new ArrayList<>();
        // The entry must implement IEffectUser, as it is cast without a check on each pass.
        for (int i = 0; i < ((IEffectUser) ple).getEffectListSize(); i++) {
            IEffectType effectType = null;
            effectType = ((IEffectUser) ple).getEffect(i).getID();
            if (EffectGUIHelper.isEffect(effectType)) {
                effects.add(effectType);
            }
        }
        // With no effects the controls are hidden; otherwise only the first effect found in list
        // order is shown and cross-faded.
        if (effects.size() == 0) {
            applyNoEffect();
        } else if (effects.size() > 0) {
            applyEffect(effects.get(0));
            checkCrossFade();

        } else if (effects.size() > 1) {
            Debug.e(TAG, "more than one Effect applied to ple " + ple + "this could indicate an error");
        }
        updateEffectButtonSelection(ple);
    }

    /**
     * starts a cross fade animation in phone mode.
     */
    public void checkCrossFade() {
        // Only screens smaller than large get the cross fade; larger layouts keep the seekbar and
        // title as they are.
        if (!LayoutHelper.isScreenLargeOrBigger(_context)) {
            startCrossFade();
        }
    }

    /**
     * starts a crossfade between the speedbar and effect textview which makes sure the layout doesn't jump to many in phone mode
     */
    private void startCrossFade() {
        // Both animations start together; their different start offsets produce the staggered
        // hand-over.
        _effectSeekBar.startAnimation(_fadeInAniamtion);
        _effectTextView.startAnimation(_fadeOutAniamtion);
    }

    /**
     * Implements the behaviour of the application if an effect button get's clicked
     */
    public void onEffectButtonClicked(IEffectType clickedEffectType) {
        // The selected entry reference comes from MainActivityTabs and the arrangement from the
        // project adapter; both are needed to compute the local position.
        WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());
        WeakReference<IPlaylistEntry> playlistEntry = _mainActivityTabs.getSelectedPlaylistEntryReference();

        if (arrangement != null && playlistEntry != null) {
            // Both controls are shown up front; applyNoEffect below hides them again when the
            // entry has no effect of the clicked type.
            _effectSeekBar.setVisibility(VISIBLE);
            _effectTextView.setVisibility(VISIBLE);

            IPlaylistEntry ple = playlistEntry.get();
            // Entries that are not effect users skip the effect handling but still get the refresh
            // calls below.
            if (ple instanceof IEffectUser) {

                IEffect fx = EffectGUIHelper.getEffectFromPLE(ple, clickedEffectType);
                if (fx == null) {
                    applyNoEffect();
                } else {
                    if (fx.getID().equals(EffectNumber.AUTOOPT)) {
                        // update the histogram position to the current local position
                        @SuppressWarnings("unchecked")
                        IEffectParameterDescription<Long> fxParam = (IEffectParameterDescription<Long>) fx.getEffectDescription()
                                .getEffectParameter(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_HISTOGRAM_ID);
                        // The value comes from getLocalPosition, so it is zero when no preview
                        // fragment is available.
                        fxParam.setCurrentValue(getLocalPosition(arrangement, playlistEntry));
                        fx.commitParameter(fxParam);
                    }
                    applyEffect(clickedEffectType);
                    checkCrossFade();
                }
            }

            // The preview frame is refreshed first, then the button selection, then the arranger
            // list, so every view reflects the changed effect.
            updatePreviewFragmentVideo();
            updateEffectButtonSelection(ple);
            updatePlayListEntries();
        }
    }

    /**
     * gets the local position within the PlaylistEntry
     *
     * @param arrangement   - current arrangement
     * @param playlistEntry - current PlaylistEntry
     * @return local position within this PlaylistEntry
     */
    private long getLocalPosition(
            WeakReference<IArrangement> arrangement,
            WeakReference<IPlaylistEntry> playlistEntry) {
        // Entry-relative playback position used for the auto-optimize histogram.
        long localPosition;
        PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
        if (previewFragment == null) {
            localPosition = 0;
        } else {
            PlaybackController playbackController = previewFragment.getPlaybackController();
            long currentPosition = playbackController.getCurrentPosition();
            // Converts the preview's global playback position into a position within this entry of
            // the arrangement.
            localPosition = _projectAdapter.getPlaylistEntryPosition(arrangement.get(), playlistEntry.get(), currentPosition);
        }
        return localPosition;
    }

    /**
     * goes through the list of button and checks which effect is applied to
     * the current ple. Can be either play or clear effect button
     */
    public void updateEffectButtonSelection(IPlaylistEntry currentPle) {
        IEffectType effectType;
        boolean isOneActive = false;

        // Every button, including the clear button, is checked against the entry; the clear
        // button's tag is null.
        for (ImageButton ib : _effectButtons) {
            effectType = (IEffectType) ib.getTag();
            boolean buttonIsActive = EffectGUIHelper.containsPLEEffect(currentPle, effectType);

            if (buttonIsActive) {
                ib.setSelected(true);
                isOneActive = true;
            } else {
                ib.setSelected(false);
            }
        }

        // If no effect button matched, the clear button is selected; otherwise it is deselected,
        // overriding its loop result.
        if (!isOneActive) {
            _clearEffectButton.setSelected(true);
        } else {
            _clearEffectButton.setSelected(false);
        }
    }

    private void updatePreviewFragmentVideo() {
        PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
        if (previewFragment != null) {
            // While playing, the next frames already show the change, so a refresh is needed only
            // when paused.
            if (!previewFragment.isPlaying()) {
                previewFragment.refreshCurrentFrame();
            }
        }
    }

    /**
     * Informs the PlaylistEntry Gridview to refresh it's data set
     */
    private void updatePlayListEntries() {
        ArrangerListFragment arrangerListFragment = _mainActivityTabs.getArrangerListFragment();

        if (arrangerListFragment != null) {
            // Lets the arranger list redraw entries whose effect just changed.
            arrangerListFragment.notifyDataSetChanged();
        }
    }

    /**
     * Binds the SeekBar to the given effect parameter: the seekbar's max value is the
     * parameter's step count and its progress reflects the parameter's current value.
     *
     * @param fxParam the effect parameter shown on the seekbar
     */
    private void applyEffectToSeekBar(IEffectType effectType, IEffectParameterDescription<? super Number> fxParam) {
        // The listener is retargeted even when fxParam is null, so seekbar changes apply to this
        // effect.
        _onEffectSeekbarListener.setEffectNumber(effectType);
        if (fxParam != null) {
            updateSeekarTextFormatter(fxParam);
            if (!_effectSeekBar.isShown()) {
                _effectSeekBar.setVisibility(VISIBLE);
            }

            /* effect parameters have a fixed range of steps
             * Set the max value of the effect parameter to the seekbar
             */
            _effectSeekBar.setMax(fxParam.getStepCount());
            //calculate the position of the current value

            int defaultValue = EffectGUIHelper.convertToSeekBarValue((Number) fxParam.getCurrentValue(), fxParam);
            // Progress is the current value mapped into the 0..step-count range set just above.
            _effectSeekBar.setProgress(defaultValue);
            //update the description so we can handle the current value
            fxParam.setCurrentValue((Number) fxParam.getCurrentValue());
        }
    }

    /**
     * The formatter shows progress as a percentage of the converted range max.
     */
    private void updateSeekarTextFormatter(IEffectParameterDescription<? super Number> fxParam) {
        // Computed once when the formatter is created; for example with max 50 and progress 25 the
        // text reads 50.
        final int max = EffectGUIHelper.convertToSeekBarValue((Number) fxParam.getRangeMax(), fxParam);
        _effectSeekBar.setProgressTextFormatter(new TextSeekbar.ProgressTextFormatter() {
            @Override
            public String format(int currentProgress) {
                // Rounds to the nearest whole percent; progress equal to max shows 100.
                return String.valueOf(Math.round(((float) currentProgress / (float) max) * 100f));
            }
        });
    }

    private void applyEffectToTitleTextView(IEffectType effectType) {
        if (!_effectTextView.isShown()) {
            _effectTextView.setVisibility(VISIBLE);
        }
        // The title shows the same display name used for the effect's button.
        _effectTextView.setText(EffectGUIHelper.getEffectName(getContext(), effectType));
    }

    private void applyNoEffect() {
        // INVISIBLE keeps the row's space reserved, unlike the GONE set in setup.
        _effectSeekBar.setVisibility(INVISIBLE);
        _effectTextView.setVisibility(INVISIBLE);
    }


    /**
     * Applies the parameter of the effect to the seekbar
     *
     * @param currentEffect the effect type to show
     */
    @SuppressWarnings("unchecked")
    private void applyEffect(IEffectType currentEffect) {
        // Assumes a selected entry reference exists; the effect looked up by type supplies the
        // default parameter shown on the seekbar.
        WeakReference<IPlaylistEntry> playlistEntryReference = _mainActivityTabs.getSelectedPlaylistEntryReference();
        IPlaylistEntry ple = playlistEntryReference.get();
        IEffect fx = EffectGUIHelper.getEffectFromPLE(ple, currentEffect);

        IEffectParameterDescription<? super Number> fxParam = (IEffectParameterDescription<? super Number>) EffectGUIHelper.getDefaultParameter(fx);
        // When the parameter is null, only the listener is retargeted and the seekbar keeps its
        // previous state.
        applyEffectToSeekBar(currentEffect, fxParam);
        // The preview is refreshed before the title is set; the title is always shown even if the
        // seekbar is not updated.
        updatePreviewFragmentVideo();
        applyEffectToTitleTextView(currentEffect);
    }

}
