/*
 * Controls the feature tab bar under the video preview. It inflates the media-player layout and
 * wires the feature, delete, volume, image-length and fullscreen buttons. Opening any one of the
 * effect, transition, optimization or title tabs hides the others. Playlist selections arrive
 * through onPlaylistEntrySelected, are stored, and are passed on the UI thread to
 * updateGuiOnNewPle, which refreshes each tab for the entry and picks which buttons show. The
 * fragment registers with TitleHandler in its constructor and unregisters in onDestroy, so title
 * edit mode opens and closes the title tab. Fullscreen mode hides the arranger list and the action
 * bar, moves the video behind the tab bar, and is tracked by _isFullScreenMode.
 */
package com.dravalor.moviedroid.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.TitleHandler;
import com.dravalor.android.moviedroid.gui.dialogs.DeletePLEDialogCreator;
import com.dravalor.android.moviedroid.gui.dialogs.ImageLengthDialogFragment;
import com.dravalor.android.moviedroid.gui.dialogs.TitleTextDialogFragment;
import com.dravalor.android.moviedroid.gui.dialogs.VolumeDialogCreator;
import com.dravalor.android.moviedroid.gui.tabbar.TabViewEffect;
import com.dravalor.android.moviedroid.gui.tabbar.TabViewOptimizations;
import com.dravalor.android.moviedroid.gui.tabbar.TabViewTitle;
import com.dravalor.android.moviedroid.gui.tabbar.TabViewTransition;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnNewArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlaylistEntrySelectedListener;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MediaPlayerFragment extends Fragment implements OnPlaylistEntrySelectedListener {

	private ImageButton _buttonFullscreen;

	private static final String TAG = MediaPlayerFragment.class.getSimpleName();

	private View _rootView;

	private TabViewTitle _tabViewTitle;

	private View _tabViewMain;

	private TabViewTransition _tabViewTransitions;

	private TabViewEffect _tabViewEffects;

	private TabViewOptimizations _tabViewOptimizations;

	private ImageButton _buttonEffects;

	private ImageButton _buttonTransitions;

	private ImageButton _buttonOptimizations;

	private ImageButton _buttonVolume;

	private ImageButton _buttonDelete;

	private ImageButton _buttonTitle;

	/**
	 * Only activateFullScreenMode and deactivateFullScreenMode change this flag, and
	 * setFullScreenModeOn compares against it.
	 */
	private boolean _isFullScreenMode = false;

	/**
	 * Kept so that a new selection can cancel a volume dialog still open for the previous entry.
	 */
	private AlertDialog _dialogVolume;

	/**
	 * Kept so that a new selection can dismiss an open image-length dialog.
	 */
	private ImageLengthDialogFragment _dialogImageLength;

	private ImageButton _buttonImageLength;

	/**
	 * Updated on every selection, even while detached, so updateProFeatureGui can later pick
	 * button visibility from its track index.
	 */
	private IPlaylistEntry _currentSelectedPle;

	/**
	 * Starting edit mode opens the title tab. Ending it closes all feature tabs and shows the main
	 * bar again.
	 */
	private TitleHandler.OnTitleEditModeListener _onTitleEditModeListener = new TitleHandler.OnTitleEditModeListener() {

		@Override
		public void onTitleEditModeStart() {
			openTitleTab();
		}

		@Override
		public void onTitleEditModeEnd() {
			closeFeatureTabs();
		}
	};

	private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();
	private final TitleHandler _titleHandler = TitleHandler.getInstance();

	/**
	 * Registration happens here and pairs with the removal in onDestroy.
	 */
	public MediaPlayerFragment() {
		_titleHandler.addOnTitleEditModeListener(_onTitleEditModeListener);
	}

	/**
	 * Removes the current arrangement if one exists, then requests a new one. The overload below
	 * also adds a listener to the project adapter, so a caller can learn when creation completes.
	 */
	public void createNewArrangement() {
		IArrangement arrangement = _projectAdapter.getCurrentArrangement();
		// remove current arrangement
		if (arrangement != null) {
			_projectAdapter.removeArrangementAsync(arrangement);
		}
		_projectAdapter.createArrangementAsync();
	}

	public void createNewArrangement(OnNewArrangementListener arrangementCreatedListener) {

		createNewArrangement();

		_projectAdapter.addOnNewArrangementListener(arrangementCreatedListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Declares that the fragment contributes to the options menu before the superclass
		// onCreate runs.
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		_rootView = inflater.inflate(R.layout.fragment_mediaplayer, container, false);
		// Must run after _rootView is assigned, because setupFullscreenButton looks its button up
		// through _rootView.
		setupVideoOptionsButtons(_rootView);

		return _rootView;

	}

	private void setupVideoOptionsButtons(View rootview) {

		_tabViewEffects = (TabViewEffect) rootview.findViewById(R.id.tab_effect);

		_tabViewTransitions = (TabViewTransition) rootview.findViewById(R.id.tab_transition);
		_tabViewOptimizations = (TabViewOptimizations) rootview.findViewById(R.id.tab_manipulation);

		_tabViewTitle = (TabViewTitle) rootview.findViewById(R.id.tab_title);
		_tabViewMain = rootview.findViewById(R.id.tab_features);

		_buttonTitle = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_title);

		_buttonVolume = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_volume);

		_buttonDelete = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_delete);

		_buttonImageLength = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_imagelength);

		View fileListView = rootview.findViewById(R.id.fragmentArrangerListView);

		// setupFeatureOpenCloseButtons assigns the effect, transition and optimization buttons
		// that setVideoFeatureButtonsEnabled and hideAllFeatures use later.
		setupFeatureOpenCloseButtons(rootview, _tabViewEffects, _tabViewTransitions, _tabViewOptimizations, _tabViewTitle, _tabViewMain);

		setupDeleteButtonDialog(_buttonDelete);

		setupVolumeButtonDialog(_buttonVolume);

		setupImageLengthButton(_buttonImageLength);

		setupFullscreenButton(fileListView);
	}

	private void setupFullscreenButton(final View fileView) {

		_buttonFullscreen = (ImageButton) _rootView.findViewById(R.id.tab_features_extend);

		_buttonFullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the mode. A click while it is off turns fullscreen on, and a click while
				// on turns it off. The last tracking argument records the direction: 1 for
				// entering, 0 for leaving.
				if (!isFullScreenModeOn()) {
					MXTracker.trackEvent("GUI", "FeatureButton", "fullscreen", 1L);
					activateFullScreenMode();
				} else {
					MXTracker.trackEvent("GUI", "FeatureButton", "fullscreen", 0L);
					deactivateFullScreenMode();
				}
			}
		});
	}

	public boolean isFullScreenModeOn() {
		return _isFullScreenMode;
	}

	/**
	 * Acts only when the requested state differs from the current one. For example,
	 * setFullScreenModeOn(true) while already on does nothing, so activate and deactivate never
	 * run twice in a row from here.
	 */
	public void setFullScreenModeOn(boolean isFullScreenModeOn) {
		if (isFullScreenModeOn && !_isFullScreenMode) {
			activateFullScreenMode();
		} else if (!isFullScreenModeOn && _isFullScreenMode) {
			deactivateFullScreenMode();
		}
	}

	/**
	 * Requires a MainActivityTabs host with an action bar. Both fragment getters cast
	 * getActivity(), and the last line hides the action bar.
	 */
	private void activateFullScreenMode() {
		Debug.i(TAG, "Activate Fullscreen Mode");
		if (getArrangerListFragment() != null) {
			getArrangerListFragment().getView().setVisibility(View.GONE);
		}
		// The tab bar gets an app-bar background because the video is then laid out behind it.
		setTabbarBackGround(R.drawable.np_fullappbarbackground);
		if (getPreviewFragment() != null) {
			getPreviewFragment().setVideoBehindControls();
		}
		// Collapsing the placeholder to zero height lets the preview extend under the tab bar.
		setVideoBehindTab();
		_isFullScreenMode = true;
		getActivity().getActionBar().hide();
	}

	private void deactivateFullScreenMode() {

		Debug.i(TAG, "Deactivate Fullscreen Mode");

		// Restores the preview's position texts and controller, and puts the video back above the
		// controls, before the tab bar is reset.
		PreviewFragment pf = getPreviewFragment();

		if (pf != null) {
			pf.showPositionTexts();
			pf.showVideoController();
			pf.setVideoAboveControls();
		}

		showTabBar();

		setTabbarBackGround(android.R.color.transparent);

		setVideoBelowTab();

		_isFullScreenMode = false;
		if (getArrangerListFragment() != null) {
			getArrangerListFragment().getView().setVisibility(View.VISIBLE);
		}
		getActivity().getActionBar().show();
	}

	/**
	 * Returns to the main bar: hides every feature tab, shows the main feature bar and hides the
	 * title drag handle. The null checks let this run before onCreateView has assigned the views.
	 */
	public void closeFeatureTabs() {
		if (_tabViewEffects != null) {
			_tabViewEffects.setVisibility(View.GONE);
		}
		if (_tabViewTransitions != null) {
			_tabViewTransitions.setVisibility(View.GONE);
		}
		if (_tabViewOptimizations != null) {
			_tabViewOptimizations.setVisibility(View.GONE);
		}
		if (_tabViewTitle != null) {
			_tabViewTitle.setVisibility(View.GONE);
		}
		if (_tabViewMain != null) {
			_tabViewMain.setVisibility(View.VISIBLE);
		}
		if (_titleHandler != null) {
			_titleHandler.hideDragHandle();
		}
	}

	/**
	 * Hides the other tabs and the main bar, then refreshes the title tab before showing it, so it
	 * opens with current data.
	 */
	public void openTitleTab() {

		if (_tabViewEffects != null) {
			_tabViewEffects.setVisibility(View.GONE);
		}
		if (_tabViewTransitions != null) {
			_tabViewTransitions.setVisibility(View.GONE);
		}
		if (_tabViewOptimizations != null) {
			_tabViewOptimizations.setVisibility(View.GONE);
		}
		if (_tabViewMain != null) {
			_tabViewMain.setVisibility(View.GONE);
		}
		if (_tabViewTitle != null) {
			_tabViewTitle.updateGUI();
			_tabViewTitle.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The main feature bar does not count. The result is true only when one of the four feature
	 * tabs is visible.
	 */
	public boolean isFeatureTabOpen() {
		if ((_tabViewEffects != null && _tabViewEffects.getVisibility() == View.VISIBLE)
				|| (_tabViewTransitions != null && _tabViewTransitions.getVisibility() == View.VISIBLE)
				|| (_tabViewOptimizations != null && _tabViewOptimizations.getVisibility() == View.VISIBLE)
				|| (_tabViewTitle != null && _tabViewTitle.getVisibility() == View.VISIBLE)) {
			return true;
		}

		return false;
	}

	private void showTabBar() {
		getView().findViewById(R.id.tabs_container).setVisibility(View.VISIBLE);
	}

	/**
	 * Fullscreen passes a drawable and normal mode a transparent colour. Both go through
	 * setBackgroundResource on the tabs container.
	 */
	private void setTabbarBackGround(int backGroundID) {
		View tabBarContainerView = getView().findViewById(R.id.tabs_container);
		tabBarContainerView.setBackgroundResource(backGroundID);
	}

	/**
	 * Gives the placeholder the default feature-bar height, which leaves room for the tab bar.
	 * setVideoBehindTab sets the same height to 0. The layout params are edited in place, and the
	 * cast requires LinearLayout params.
	 */
	public void setVideoBelowTab() {

		View tabPlaceHolderView = getView().findViewById(R.id.tab_featurebar_placeholder);
		LinearLayout.LayoutParams previewFragmentView = (LinearLayout.LayoutParams) tabPlaceHolderView.getLayoutParams();
		previewFragmentView.height = (int) getResources().getDimension(R.dimen.default_featurebar_top_height);
	}

	public void setVideoBehindTab() {

		View tabPlaceHolderView = getView().findViewById(R.id.tab_featurebar_placeholder);
		LinearLayout.LayoutParams previewFragmentView = (LinearLayout.LayoutParams) tabPlaceHolderView.getLayoutParams();
		previewFragmentView.height = 0;
	}

	/**
	 * All four tabs start hidden. Each feature button toggles its own tab and hides the other tabs
	 * and the main bar. The views are final parameters so the anonymous listeners can capture
	 * them.
	 */
	private void setupFeatureOpenCloseButtons(final View rootview, final View effectTabView, final View transitionTabView, final View manipulationTabView, final View titleTabView,
			final View mainTabView) {
		final ArrayList<ImageButton> tabOKButtons = new ArrayList<ImageButton>();

		_buttonEffects = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_effect);
		_buttonTransitions = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_transition);
		_buttonOptimizations = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_manipulation);
		_buttonTitle = (ImageButton) rootview.findViewById(R.id.tabbar_tabbutton_title);

		effectTabView.setVisibility(View.GONE);
		transitionTabView.setVisibility(View.GONE);
		manipulationTabView.setVisibility(View.GONE);
		titleTabView.setVisibility(View.GONE);

		// Open / close effectTab
		_buttonEffects.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second click on the effect button closes its tab. The main bar stays hidden
				// until an OK button or closeFeatureTabs shows it again.
				effectTabView.setVisibility(effectTabView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				manipulationTabView.setVisibility(View.GONE);
				transitionTabView.setVisibility(View.GONE);
				titleTabView.setVisibility(View.GONE);
				mainTabView.setVisibility(View.GONE);

				// Runs on every click, whether the tab is opening or closing.
				_tabViewEffects.checkCrossFade();

				MXTracker.trackEvent("GUI", "FeatureButton", "effect");
			}
		});

		// Open / close transitionTab
		_buttonTransitions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transitionTabView.setVisibility(transitionTabView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				manipulationTabView.setVisibility(View.GONE);
				effectTabView.setVisibility(View.GONE);
				titleTabView.setVisibility(View.GONE);
				mainTabView.setVisibility(View.GONE);
				MXTracker.trackEvent("GUI", "FeatureButton", "transition");
			}
		});

		// Open / close manipulation Tab
		_buttonOptimizations.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				manipulationTabView.setVisibility(manipulationTabView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				transitionTabView.setVisibility(View.GONE);
				effectTabView.setVisibility(View.GONE);
				titleTabView.setVisibility(View.GONE);
				mainTabView.setVisibility(View.GONE);

				// Refreshes the optimization tab with the activity's selected entry. The weak
				// reference's get() returns null once the entry has been collected.
				if (getActivity() instanceof MainActivityTabs) {
					_tabViewOptimizations.updateForNewEntry(((MainActivityTabs) getActivity()).getSelectedPlaylistEntryReference().get());
				}
				MXTracker.trackEvent("GUI", "FeatureButton", "manipulation");
			}
		});

		// Start title edit mode, asking for a title text first if there is none
		_buttonTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Starting edit mode opens the title tab through _onTitleEditModeListener. When
				// there is no title, that only happens after the dialog reports a change.
				if (_titleHandler.hasTitle()) {
					_titleHandler.startEditMode();
				} else {
					TitleTextDialogFragment.show(getActivity(), new TitleTextDialogFragment.OnChangeListener() {

						@Override
						public void onChange() {
							_titleHandler.startEditMode();
						}
					});
				}

				MXTracker.trackEvent("GUI", "FeatureButton", "title");
			}
		});

		// OK buttons of all feature tabs close the tabs
		tabOKButtons.add((ImageButton) effectTabView.findViewById(R.id.tab_okbutton));
		tabOKButtons.add((ImageButton) transitionTabView.findViewById(R.id.tab_okbutton));
		tabOKButtons.add((ImageButton) manipulationTabView.findViewById(R.id.tab_okbutton));
		tabOKButtons.add((ImageButton) titleTabView.findViewById(R.id.tab_okbutton));

		// Every OK button closes all tabs and restores the main bar. Each tab layout needs a
		// tab_okbutton, or this loop throws a NullPointerException on the null entry.
		for (ImageButton btn : tabOKButtons) {
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFeatureTabs();

				}
			});
		}

	}

	private void setupDeleteButtonDialog(ImageButton deleteButton) {
		deleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXTracker.trackEvent("GUI", "FeatureButton", "delete");
				// A new dialog is built on each click. The cast requires the host activity to be
				// MainActivityTabs.
				AlertDialog deletePLEDialog = DeletePLEDialogCreator.createDialog((MainActivityTabs) getActivity(), _projectAdapter);
				deletePLEDialog.show();
			}
		});
	}

	private void setupVolumeButtonDialog(ImageButton videoButton) {
		videoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MXTracker.trackEvent("GUI", "FeatureButton", "volume");
				// Stored so that updateGuiOnNewPle can cancel it when the selection changes.
				_dialogVolume = VolumeDialogCreator.createDialog((MainActivityTabs) getActivity(), _projectAdapter);
				_dialogVolume.show();
			}
		});
	}

	private void setupImageLengthButton(ImageButton lengthButton) {
		lengthButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MXTracker.trackEvent("GUI", "FeatureButton", "duration");
				// Stored so that updateGuiOnNewPle can dismiss it when the selection changes.
				_dialogImageLength = ImageLengthDialogFragment.show(getActivity());
			}
		});
	}

	/**
	 * Drops the runnable while the fragment is detached, since there is then no activity to post
	 * to.
	 */
	private void runOnUiThread(Runnable runnable) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(runnable);
		}
	}

	/**
	 * Shows or hides the four feature buttons together. The volume, delete and image-length
	 * buttons are set elsewhere.
	 */
	private void setVideoFeatureButtonsEnabled(boolean enabled) {
		_buttonTransitions.setVisibility(enabled ? View.VISIBLE : View.GONE);
		_buttonEffects.setVisibility(enabled ? View.VISIBLE : View.GONE);
		_buttonOptimizations.setVisibility(enabled ? View.VISIBLE : View.GONE);

		_buttonTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * First closes dialogs tied to the previous entry. For a null entry it hides every button.
	 * Otherwise it refreshes each tab and the title handler for the entry and picks buttons from
	 * its properties. track is the event source passed by onPlaylistEntrySelected.
	 */
	private void updateGuiOnNewPle(IPlaylistEntry entry, int track) {

		if (_dialogVolume != null) {
			_dialogVolume.cancel();
		}

		if (_dialogImageLength != null) {
			_dialogImageLength.dismiss();
		}

		if (entry == null) {
			hideAllFeatures();
			return;
		}

		_buttonDelete.setVisibility(View.VISIBLE);
		_buttonTitle.setVisibility(View.VISIBLE);

		_tabViewTransitions.updateForNewEntry(entry);

		_tabViewEffects.updateForNewEntry(entry);

		_tabViewOptimizations.updateForNewEntry(entry);

		_titleHandler.updateCurrentPlayListEntry(entry);

		// With a title, the tab and drag handle follow the new entry. Without one, an open title
		// tab is closed because there is nothing to edit.
		if (_titleHandler.hasTitle()) {
			_tabViewTitle.updateGUI();
			_titleHandler.updateDragHandlePosition();
		} else if (_tabViewTitle.getVisibility() == View.VISIBLE) {
			closeFeatureTabs();
			_titleHandler.hideDragHandle();
		}

		if (entry.hasAudio()) {
			_buttonVolume.setVisibility(View.VISIBLE);
		} else {
			_buttonVolume.setVisibility(View.GONE);
		}

		// For example, a Bitmap entry shows the image-length button, while any other special type
		// hides it.
		if (entry.getSpecialType() == IPlaylistEntry.SpecialType.Bitmap) {
			_buttonImageLength.setVisibility(View.VISIBLE);
		} else {
			_buttonImageLength.setVisibility(View.GONE);
		}

		// An event source of 0 shows the transition, effect, optimization and title buttons; any
		// other value hides them. This includes the title button made visible above.
		setVideoFeatureButtonsEnabled(track == 0);
	}

	/**
	 * Both getters cast the host activity, so they require an attached MainActivityTabs.
	 */
	private PreviewFragment getPreviewFragment() {
		return ((MainActivityTabs) getActivity()).getPreviewFragment();
	}

	private ArrangerListFragment getArrangerListFragment() {
		return ((MainActivityTabs) getActivity()).getArrangerListFragment();
	}

	/**
	 * Uses the stored selection. With no selection, or an entry whose track index is not 0, the
	 * feature buttons are hidden. Each tab's setup is then run again with the project adapter and
	 * host activity.
	 */
	public void updateProFeatureGui() {
		setVideoFeatureButtonsEnabled(_currentSelectedPle != null && _currentSelectedPle.getTrackIndex() == 0);
		_tabViewTransitions.setup();
		_tabViewEffects.setup(_projectAdapter, ((MainActivityTabs) getActivity()));
		_tabViewOptimizations.setup(_projectAdapter, ((MainActivityTabs) getActivity()));
		_tabViewTitle.setup(_projectAdapter, ((MainActivityTabs) getActivity()));
	}

	/**
	 * Does nothing until onCreateView has assigned _rootView. The buttons are assigned in the same
	 * pass, right after _rootView.
	 */
	public void hideAllFeatures() {
		if (_rootView != null) {
			_buttonEffects.setVisibility(View.GONE);
			_buttonOptimizations.setVisibility(View.GONE);
			_buttonTransitions.setVisibility(View.GONE);
			_buttonVolume.setVisibility(View.GONE);
			_buttonDelete.setVisibility(View.GONE);
			_buttonTitle.setVisibility(View.GONE);
			_buttonImageLength.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		updateProFeatureGui();

		// The title tab is refreshed only while it is visible.
		if (_tabViewTitle != null && _tabViewTitle.getVisibility() == View.VISIBLE) {
			_tabViewTitle.updateGUI();
		}
		WeakReference<IPlaylistEntry> ple = null;
		if (getActivity() instanceof MainActivityTabs)
			ple = ((MainActivityTabs) getActivity()).getSelectedPlaylistEntryReference();

		// Hides every button when there is no arrangement or no selected-entry reference. The
		// reference is always missing when the host is not MainActivityTabs.
		if (_projectAdapter.getCurrentArrangement() == null || ple == null) {
			hideAllFeatures();
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters before destruction so TitleHandler no longer calls this fragment's listener.
		_titleHandler.removeOnTitleEditModeListener(_onTitleEditModeListener);
		super.onDestroy();
	}

	@Override
	public void onPlaylistEntrySelected(final IArrangement arrangement, final IPlaylistEntry ple, final int eventSource, boolean fromUser) {
		// Stored before the detached check, so updateProFeatureGui sees the latest selection even
		// when the GUI cannot be updated now.
		_currentSelectedPle = ple;
		if (getActivity() == null) {
			return;
		}

		// The update changes views, so it runs on the UI thread. eventSource becomes
		// updateGuiOnNewPle's track argument.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateGuiOnNewPle(ple, eventSource);
			}
		});
	}

	/**
	 * This and the next two methods forward a button selection to the matching tab view. They need
	 * onCreateView to have run first.
	 */
	public void onEffectButtonSelected(IEffectType clickedEffectType) {
		_tabViewEffects.onEffectButtonClicked(clickedEffectType);
	}

	public void onManipulationButtonSelected(final IEffectType clickedEffectType) {
		_tabViewOptimizations.onOptimizationButtonSelected(clickedEffectType);
	}

	public void onTransitionButtonSelected(VideoTransition clickedTransitionType) {
		_tabViewTransitions.onTransitionButtonSelected(clickedTransitionType);
	}
}
