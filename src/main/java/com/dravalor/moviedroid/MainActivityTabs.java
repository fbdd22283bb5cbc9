/*
 * Runs the editor screen: the platform action bar's two tabs switch between the editor fragment
 * and the media browser fragment, and media picked in the browser or shared from another app go
 * into the arranger. The project drawer is started for a result at a fresh start and whenever back
 * has nothing else to close, and onAppDrawerResult turns its result code into creating, opening or
 * exporting a project or finishing. Playlist entry selections are passed on to the preview,
 * arranger and editor fragments, which are looked up fresh each time. While the activity is
 * resumed, a media route callback keeps a second-screen presentation in step with the selected
 * route, and onStop dismisses it.
 */
package com.dravalor.moviedroid;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.TextUtils;
import android.view.Display;

import com.dravalor.android.mediabrowser.ItemSlidePagerActivity;
import com.dravalor.android.mediabrowser.fragments.MediaBrowserTabsFragment;
import com.dravalor.android.mediabrowser.listener.IItemDetailClickCallback;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment;
import com.dravalor.android.moviedroid.miracast.MiracastCallback;
import com.dravalor.android.moviedroid.miracast.MiracastPresentation;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlaylistEntrySelectedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectLoadedListener;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.fragments.MediaPlayerFragment;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.MxFontHelper;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.ProjectAdapterAudioHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The editor and the app's start. It holds two tabs: the editor (MediaPlayerFragment, whose layout
 * holds the PreviewFragment and the ArrangerListFragment) and the media browser
 * (MediaBrowserTabsFragment). The project drawer (AppDrawerActivity) is opened for a result at start
 * and on back; its result codes create, open, save and export projects or end the app.
 */
public class MainActivityTabs extends ActionBarActivity implements OnPlaylistEntrySelectedListener, OnProjectLoadedListener,
		MediaBrowserTabsFragment.IMediaBrowserCallback, IItemDetailClickCallback, ActionBar.TabListener {

	private static final String TAG = MainActivityTabs.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult. onActivityResult tells the drawer's result from
	 * the detail pager's by these two values, so they must stay distinct from each other.
	 */
	private static final int REQUEST_APP_DRAWER = 1234;
	private static final int REQUEST_ITEM_DETAIL = 1236;

	/**
	 * The shared project adapter; this activity is its project-loaded listener from onCreate until
	 * onDestroy.
	 */
	private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();

	/**
	 * Found once in onCreate from the layout and used afterwards without null checks, so the
	 * layout must contain it.
	 */
	private MediaBrowserTabsFragment _mediaBrowserFragment;
	/**
	 * Tracks which of the two fragments is visible. onTabSelected compares against it to skip a
	 * redundant switch, and onBackPressed checks it first.
	 */
	private boolean _mediaBrowserTabShown;
	/**
	 * Set when the item detail pager returns and cleared in onPostResume, so the browser refreshes
	 * its selection only once the activity is resumed.
	 */
	private boolean _itemDetailClosed;

	/** null while no entry is selected */
	private WeakReference<IPlaylistEntry> _selectedPlaylistEntry;
	/**
	 * Wall-clock milliseconds of the last onProjectLoaded call; 0 until a project has loaded.
	 */
	private long _lastProjectLoadingFinishedTimestamp;

	private MediaRouter _mediaRouter;
	private MediaRouteSelector _mediaRouteSelector;
	/**
	 * Registered with the router only between onResume and onPause, so route changes reach it only
	 * while the activity is in the foreground.
	 */
	private MiracastCallback _miracastCallback;
	/**
	 * Non-null only while a presentation is showing. updatePresentation creates it and
	 * dismissPresentation clears it, and the preview's extra render view and progress bar are
	 * attached and detached together with it.
	 */
	private MiracastPresentation _presentation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tabs);

		_mediaBrowserFragment = (MediaBrowserTabsFragment) getSupportFragmentManager().findFragmentById(R.id.main_tabs_mediabrowser);
		// The browser's tabs look up their containers in this activity's views, which exist now.
		_mediaBrowserFragment.update();
		// the theme's bar is the platform one (MediaPlayerFragment hides it in full screen mode)
		ActionBar actionBar = getActionBar();
		// The first tab added gets position 0 (editor) and the second position 1 (browser);
		// showMediaBrowserTab and onTabSelected rely on these indices.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tabs_editor).setTabListener(this));
		actionBar.addTab(actionBar.newTab().setText(R.string.main_tabs_mediabrowser).setTabListener(this));
		// Hides the browser fragment so that only the editor is visible at start.
		showMediaBrowserTab(false);

		// Paired with the removal in onDestroy.
		_projectAdapter.addOnProjectLoadedListener(this);
		ProjectAdapterAudioHandler.getInstance().setAudioTrackListener();
		MxFontHelper.getInstance().buildFontNameListAsync();

		_mediaRouter = MediaRouter.getInstance(this);
		// Only routes that can carry live video are matched, since those are where a presentation
		// display can appear.
		_mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(MediaControlIntent.CATEGORY_LIVE_VIDEO).build();
		_miracastCallback = new MiracastCallback(this);

		// Skipped when the activity is recreated, so the start count, the 1080p check and the
		// drawer happen once per fresh start.
		if (savedInstanceState == null) {
			// counted once per start; PremiumLockManager checks online at most once per start
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Example: a stored count of 4 becomes 5. commit writes synchronously before the next
			// step.
			prefs.edit().putLong("preference_app_start_count", prefs.getLong("preference_app_start_count", 0) + 1).commit();
			Checks.perform1080pCheckAsync(getApplicationContext(), TAG);

			// Shared media go straight into the editor; otherwise the drawer is the start screen.
			if (!addMediasFromIntent(getIntent())) {
				openAppDrawer();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that a later getIntent returns the newest intent. Its media are added right
		// away, and the drawer is not opened.
		setIntent(intent);
		addMediasFromIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		MXTracker.trackActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Added here and removed in onPause. updatePresentation then catches any route change that
		// happened while the activity was paused.
		_mediaRouter.addCallback(_mediaRouteSelector, _miracastCallback);
		updatePresentation();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Items may have been checked in the detail pager.
		if (_itemDetailClosed) {
			_itemDetailClosed = false;
			_mediaBrowserFragment.updateSelection();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_mediaRouter.removeCallback(_miracastCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MXTracker.trackActivityStop(this);
		// The presentation is torn down on stop. onResume recreates it through updatePresentation
		// if the selected route still has a display.
		dismissPresentation();
	}

	@Override
	protected void onDestroy() {
		// while the browser's item fragments are still attached
		_mediaBrowserFragment.cleanup();
		super.onDestroy();
		// After this the adapter no longer reports loads to the destroyed activity.
		_projectAdapter.removeOnProjectLoadedListener(this);
	}

	/**
	 * Back leaves the browser tab, an open feature tab or the full screen mode, in this order, and
	 * otherwise opens the project drawer.
	 */
	@Override
	public void onBackPressed() {
		// Looked up once and used by every branch below.
		MediaPlayerFragment mediaPlayerFragment = getMediaPlayerFragment();
		if (_mediaBrowserTabShown) {
			showMediaBrowserTab(false);
		} else if (mediaPlayerFragment.isFeatureTabOpen()) {
			mediaPlayerFragment.closeFeatureTabs();
		} else if (mediaPlayerFragment.isFullScreenModeOn()) {
			mediaPlayerFragment.setFullScreenModeOn(false);
		} else {
			openAppDrawer();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the support fragments' own requests (the arranger's music pick)
		super.onActivityResult(requestCode, resultCode, data);
		// the purchase flow of the purchase dialog
		Fragment purchaseFragment = getFragmentManager().findFragmentByTag(PurchaseDialogFragment.TAG);
		// The dialog lives in the platform fragment manager, which super does not reach, so it
		// gets every result forwarded, including the drawer's and the pager's.
		if (purchaseFragment != null) {
			purchaseFragment.onActivityResult(requestCode, resultCode, data);
		}

		// A closed detail pager only sets the flag; the browser refresh waits for onPostResume.
		if (requestCode == REQUEST_ITEM_DETAIL) {
			_itemDetailClosed = true;
		} else if (requestCode == REQUEST_APP_DRAWER) {
			onAppDrawerResult(resultCode, data);
		}
	}

	/**
	 * 3003 (drawer closed) and -1 (saved without export) leave the editor as it is.
	 */
	private void onAppDrawerResult(int resultCode, Intent data) {
		// Example: 3001 reads the new project's name extra and creates it, 3002 and 3004 both read
		// a path extra and load that file, 2003 finishes, and 2150 saves and then opens the export
		// screen. data is read only in the 3001 and 3002/3004 cases, so the drawer has to supply
		// it there.
		switch (resultCode) {
			case 3001:
				createNewProject(data.getStringExtra("key_new_projectName"));
				break;
			case 3002:
			case 3004:
				openProject(data.getStringExtra("key_load_project_path"));
				break;
			case 2003:
				finish();
				break;
			case 2150:
				exportProject();
				break;
			default:
				break;
		}
	}

	/**
	 * The drawer offers the autosave as the project to continue, so it is written first.
	 */
	private void openAppDrawer() {
		// With a null callback nothing runs after the save, and the drawer starts without waiting
		// for it.
		ProjectManagementHelper.autoSave(_projectAdapter, getApplicationContext(), null);
		startActivityForResult(new Intent(this, AppDrawerActivity.class), REQUEST_APP_DRAWER);
	}

	/**
	 * An empty name stands for the default project name, which the save dialog and the export
	 * screen replace with a dated one. Autosave needs a current project name.
	 */
	private void createNewProject(String projectName) {
		// A missing name extra and the null passed by addMedias both end up here.
		if (TextUtils.isEmpty(projectName)) {
			projectName = getString(R.string.default_projectname);
		}
		// The current-project preference points at the autosave path for this name, so later
		// autosaves go there. It is set before the arrangement is created.
		ProjectManagementHelper.saveCurrentProjectToPref(this, ProjectManagementHelper.getAutoSaveProjectPathFromName(projectName, getApplicationContext()));
		getMediaPlayerFragment().createNewArrangement();
	}

	private void openProject(String path) {
		// Example: "/p/demo.prj" gives the base name "demo" and the folder "/p". The name is cut
		// at its last dot, so the file name needs one.
		File file = new File(path);
		String name = file.getName();
		// The full path is recorded as the current project before the load starts.
		ProjectManagementHelper.saveCurrentProjectToPref(this, path);
		ProjectManagementHelper.loadProject(this, _projectAdapter, name.substring(0, name.lastIndexOf('.')), file.getParent());
	}

	/**
	 * The export screen and the render service read the project from the autosave file. The
	 * project adapter reports the finished save on the main thread.
	 */
	private void exportProject() {
		// The Runnable starts the export screen only after the save has completed.
		ProjectManagementHelper.autoSave(_projectAdapter, getApplicationContext(), new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(MainActivityTabs.this, ExportActivity.class));
			}
		});
	}

	/**
	 * @return true if the intent carried media (key_android_medias, from SendActionReceiverActivity)
	 */
	private boolean addMediasFromIntent(Intent intent) {
		// Null when the intent has no such extra, as for a launcher start.
		ArrayList<AndroidMedia> medias = intent.getParcelableArrayListExtra("key_android_medias");
		if (medias == null || medias.isEmpty()) {
			return false;
		}
		// Brings the editor tab forward so that the added media are visible.
		showMediaBrowserTab(false);
		addMedias(medias, ArrangerListFragment.INSERTPOS.END);
		return true;
	}

	/**
	 * Without a project a new one is created; the arranger queues the media until it exists.
	 */
	private void addMedias(ArrayList<AndroidMedia> medias, ArrangerListFragment.INSERTPOS insertPos) {
		// The media are handed over first. If there is no arrangement, createNewProject(null) then
		// makes one under the default name.
		getArrangerListFragment().addMedias(medias, insertPos);
		if (_projectAdapter.getCurrentArrangement() == null) {
			createNewProject(null);
		}
	}

	/**
	 * Selects the action bar's tab too.
	 */
	private void showMediaBrowserTab(boolean show) {
		// The flag is set before the tab is selected. If setSelectedNavigationItem calls back
		// onTabSelected, the flag already matches the tab, so the switch does not repeat.
		_mediaBrowserTabShown = show;
		getActionBar().setSelectedNavigationItem(show ? 1 : 0);
		// One fragment is hidden and the other shown in a single transaction. Both stay attached,
		// so their state survives switching tabs.
		getSupportFragmentManager().beginTransaction()
				.hide(show ? getMediaPlayerFragment() : _mediaBrowserFragment)
				.show(show ? _mediaBrowserFragment : getMediaPlayerFragment())
				.commit();
	}

	public void switchToMediaBrowserTab() {
		showMediaBrowserTab(true);
	}

	/**
	 * The action bar's tabs: 0 the editor, 1 the browser. A tab that showMediaBrowserTab selects is
	 * shown already.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Example: the user taps tab 1 while the editor is shown, true != false, so the browser is
		// shown. When showMediaBrowserTab selected the tab itself, the flag already matches and
		// nothing happens.
		if ((tab.getPosition() == 1) != _mediaBrowserTabShown) {
			showMediaBrowserTab(tab.getPosition() == 1);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * Looked up each time: the editor's fragments call back while the layout is inflated.
	 */
	public MediaPlayerFragment getMediaPlayerFragment() {
		return (MediaPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.main_tabs_mediaplayer);
	}

	/**
	 * @return null while the editor's views don't exist
	 */
	public PreviewFragment getPreviewFragment() {
		MediaPlayerFragment mediaPlayerFragment = getMediaPlayerFragment();
		// The preview is found by its tag in the editor's child fragment manager.
		return mediaPlayerFragment == null ? null
				: (PreviewFragment) mediaPlayerFragment.getChildFragmentManager().findFragmentByTag("PreviewFragment");
	}

	/**
	 * @return null while the editor's views don't exist
	 */
	public ArrangerListFragment getArrangerListFragment() {
		MediaPlayerFragment mediaPlayerFragment = getMediaPlayerFragment();
		// The arranger is found by its container id in the same child manager.
		return mediaPlayerFragment == null ? null
				: (ArrangerListFragment) mediaPlayerFragment.getChildFragmentManager().findFragmentById(R.id.fragmentArrangerListView);
	}

	/**
	 * @return null while no entry is selected
	 */
	public WeakReference<IPlaylistEntry> getSelectedPlaylistEntryReference() {
		return _selectedPlaylistEntry;
	}

	public long getLastProjectLoadingFinishedTimestamp() {
		return _lastProjectLoadingFinishedTimestamp;
	}

	@Override
	public void onProjectLoaded(IArrangement newArrangement) {
		// Recorded for getLastProjectLoadingFinishedTimestamp; the arrangement itself is not kept
		// here.
		_lastProjectLoadingFinishedTimestamp = System.currentTimeMillis();
	}

	/**
	 * Every selection, from the preview, the arranger or the editor, reaches all three fragments
	 * (none once the activity is destroyed).
	 */
	@Override
	public void onPlaylistEntrySelected(IArrangement arrangement, IPlaylistEntry ple, int track, boolean fromUser) {
		// Held weakly, so the activity does not keep an entry alive. Callers of
		// getSelectedPlaylistEntryReference must check both the reference and the result of its
		// get().
		_selectedPlaylistEntry = ple != null ? new WeakReference<IPlaylistEntry>(ple) : null;
		PreviewFragment previewFragment = getPreviewFragment();
		if (previewFragment != null) {
			previewFragment.onPlaylistEntrySelected(arrangement, ple, track, fromUser);
		}
		ArrangerListFragment arrangerListFragment = getArrangerListFragment();
		if (arrangerListFragment != null) {
			arrangerListFragment.onPlaylistEntrySelected(arrangement, ple, track, fromUser);
		}
		MediaPlayerFragment mediaPlayerFragment = getMediaPlayerFragment();
		if (mediaPlayerFragment != null) {
			mediaPlayerFragment.onPlaylistEntrySelected(arrangement, ple, track, fromUser);
		}
	}

	/**
	 * The second screen shows its splash screen while the video track is empty.
	 */
	public void updateVideoPreview() {
		if (_presentation != null) {
			IArrangement arrangement = _projectAdapter.getCurrentArrangement();
			// Having no arrangement counts as an empty track too.
			if (arrangement == null || arrangement.getPlaylistEntries(0).isEmpty()) {
				_presentation.showSplashScreen();
			} else {
				_presentation.hideSplashScreen();
			}
		}
	}

	/**
	 * Shows the preview on the presentation display of the selected route, if it has one, and
	 * drops a presentation whose display is gone.
	 */
	public void updatePresentation() {
		// A route without a presentation display yields null, which leads to dismissing any
		// current presentation below.
		Display display = _mediaRouter.getSelectedRoute().getPresentationDisplay();
		// Example: the route switches from display A to none. A != null, so the old presentation
		// is dismissed, and with a null display no new one is made.
		if (_presentation != null && _presentation.getDisplay() != display) {
			dismissPresentation();
		}
		if (_presentation == null && display != null) {
			_presentation = new MiracastPresentation(this, display);
			_presentation.show();
			PreviewFragment previewFragment = getPreviewFragment();
			if (previewFragment != null) {
				// The preview renders into the presentation's view and progress bar as well as its
				// own; dismissPresentation removes these same two objects.
				previewFragment.addVideoRenderView(_presentation.getRenderView());
				previewFragment.addGapModeProgressBar(_presentation.getGapModeProgressBar());
			}
			// Sets the splash screen state of the new presentation right away.
			updateVideoPreview();
		}
	}

	private void dismissPresentation() {
		if (_presentation != null) {
			PreviewFragment previewFragment = getPreviewFragment();
			if (previewFragment != null) {
				// Detached from the preview before the dismiss, so it stops rendering into the
				// closing window.
				previewFragment.removeVideoRenderView(_presentation.getRenderView());
				previewFragment.removeGapModeProgressBar(_presentation.getGapModeProgressBar());
			}
			_presentation.dismiss();
			_presentation = null;
		}
	}

	@Override
	public void onMediaBrowserSelectionFinished(ArrayList<AndroidMedia> itemList) {
		// Browser picks go in at the current position, while shared media are appended at the end.
		showMediaBrowserTab(false);
		addMedias(itemList, ArrangerListFragment.INSERTPOS.CURRENT);
	}

	/**
	 * The browser ends its selection itself.
	 */
	@Override
	public void onMediaBrowserSelectionCanceled() {
	}

	/**
	 * The browser checks and unchecks the item itself.
	 */
	@Override
	public void onMediaBrowserItemClicked(AndroidMedia item, int pos, boolean projectMode) {
	}

	@Override
	public void OnItemDetailClick(ArrayList<AndroidMedia> mediaArray, int pos) {
		Intent intent = new Intent(this, ItemSlidePagerActivity.class);
		intent.putParcelableArrayListExtra(ItemSlidePagerActivity.KEY_ANDROIDMEDIAS, mediaArray);
		intent.putExtra(ItemSlidePagerActivity.KEY_MEDIAPOS, pos);
		// Started for a result so that onActivityResult can mark the pager as closed.
		startActivityForResult(intent, REQUEST_ITEM_DETAIL);
	}
}
