/*
 * Starts MainActivityTabs through start, which sets the activity up and runs its main looper with
 * MainLooper.idle. Work that finishes later, such as building an arrangement or loading clips, is
 * waited out with MainLooper.waitFor. ProjectAdapter's current arrangement is a singleton that
 * outlives each activity, so tearDown destroys the activity and then removes that arrangement.
 * Drawer answers are fed back by taking the drawer's start-for-result intent and calling
 * receiveResult with the result code of the action the test plays. Media enter either as an
 * AndroidMedia list under "key_android_medias" or through the browser tab, using the browser
 * test's helpers.
 */
package com.dravalor.moviedroid;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dravalor.android.mediabrowser.MediaFileBrowserTest;
import com.dravalor.android.mediabrowser.TestMediaStore;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.video.MXZoomVideoSlider;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.ProjectAdapterTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The editor's jobs through MainActivityTabs: start with the drawer, the drawer's results, media
 * handed in by intent or picked in the browser tab, opened by the arranger or the action bar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTabsTest {

	/**
	 * Kept so tearDown can end the activity and a test can pause and resume it.
	 */
	private ActivityController<MainActivityTabs> controller;

	@After
	public void tearDown() {
		// Null when a test failed before start was reached.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The singleton's arrangement would otherwise carry one test's clips into the next test.
		IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
		if (arrangement != null) {
			// Removal is asynchronous, so the teardown blocks until the adapter reports no current
			// arrangement.
			ProjectAdapter.getInstance().removeArrangementAsync(arrangement);
			waitFor(() -> ProjectAdapter.getInstance().getCurrentArrangement() == null);
		}
	}

	private MainActivityTabs start(Intent intent) {
		// setup runs create, start, postCreate and resume and makes the window visible; idle then
		// runs what those steps posted.
		controller = Robolectric.buildActivity(MainActivityTabs.class, intent).setup();
		idle();
		return controller.get();
	}

	/** The editor started with photos handed in, as a share hands them in. */
	private MainActivityTabs startWithPhotos(String... names) throws Exception {
		ArrayList<AndroidMedia> medias = new ArrayList<>();
		for (String name : names) {
			medias.add(photo(name));
		}
		// An intent with no action; its only content is the media list.
		return start(new Intent().putParcelableArrayListExtra("key_android_medias", medias));
	}

	/** A photo on the device, as the media browser or a share hands it in. */
	public static AndroidMedia photo(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// A filled 320×240 bitmap, so the JPEG written to the app's external files folder has real
		// pixels to decode.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The id is the name's hashCode, so the same name gives the same id on every call.
		return new AndroidMedia(name.hashCode(), file.getAbsolutePath(), 0, null);
	}

	private static int clipCount(MainActivityTabs activity) {
		ArrangerListFragment arranger = activity.getArrangerListFragment();
		// Before any playlist exists the arranger has no video playlist; that case counts as zero
		// clips.
		return arranger.getVideoPlayList() == null ? 0 : arranger.getVideoPlayList().getAdapter().getCount();
	}

	/** Hands the drawer's result to the editor, as the drawer does when it closes. */
	private static void drawerResult(MainActivityTabs activity, int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		// getNextStartedActivityForResult removes the start it returns, so each call takes the
		// next launch in order and expects it to be the drawer.
		Intent drawer = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppDrawerActivity.class.getName(), drawer.getComponent().getClassName());
		// Delivers the result to the editor with the request code it used when it opened the
		// drawer.
		shadow.receiveResult(drawer, resultCode, data);
		idle();
	}

	/** The drawer's "new project", as the drawer hands it to the editor it opened at start. */
	public static void newProject(MainActivityTabs activity) {
		// 3001 with an empty name plays the new-project answer. The arrangement appears later,
		// hence the wait.
		drawerResult(activity, 3001, new Intent().putExtra("key_new_projectName", ""));
		waitFor(() -> ProjectAdapter.getInstance().getCurrentArrangement() != null);
	}

	/** A finger's tap on the screen at the view's centre. */
	public static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The view's centre in screen coordinates. The events go to the decor view, so the tap
		// reaches whatever is drawn on top there, such as a lock overlay.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point, 50 ms apart, make a tap rather than a long press.
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** A photo in the device's media store, which the browser's grid lists. */
	private static void storedPhoto(String name) throws Exception {
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		// Lists the photo that photo() wrote in the images table, with date_added 1000.
		MediaFileBrowserTest.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(photo(name).path), "image/jpeg", 1000);
	}

	/**
	 * With the browser tab opening: taps the photos in its grid and its finish button, which
	 * returns to the editor; the action bar's tabs follow.
	 */
	private static void pickInTheBrowser(MainActivityTabs activity) {
		// The browser tab arrives by a fragment transaction; running it now makes its views exist.
		activity.getSupportFragmentManager().executePendingTransactions();
		// While the browser shows, the player fragment is hidden and the action bar's second tab,
		// index 1, is selected.
		assertTrue(activity.getMediaPlayerFragment().isHidden());
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		// The same tab-button move as in the browser test, limited to the browser tab's view.
		MediaFileBrowserTest.moveTabButtons(activity.findViewById(R.id.main_tabs_mediabrowser));
		idle();
		// tap the photo in the grid (which also holds the date header), then the finish button
		GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.tab1)).getChildAt(0);
		for (int position = 0; position < grid.getChildCount(); position++) {
			if (grid.getAdapter().getItem(position) != null) {
				grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
			}
		}
		activity.getWindow().getDecorView().findViewById(R.id.actionmode_finish_text).performClick();
		idle();
		// Back in the editor the player shows again and the first tab, index 0, is selected.
		assertTrue(!activity.getMediaPlayerFragment().isHidden());
		assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void startOpensTheDrawerAndCountsTheStart() {
		// The count is read before start, so the check below only depends on one start being
		// added.
		long starts = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getLong("preference_app_start_count", 0);
		MainActivityTabs activity = start(new Intent());
		// peek leaves the recorded start in place for later calls.
		Intent drawer = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(AppDrawerActivity.class.getName(), drawer.getComponent().getClassName());
		assertNotNull(activity.getPreviewFragment());
		assertNotNull(activity.getArrangerListFragment());
		assertEquals(starts + 1, android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
				.getLong("preference_app_start_count", 0));
	}

	@Test
	public void newProjectFromTheDrawerCreatesAnEmptyArrangement() {
		MainActivityTabs activity = start(new Intent());
		newProject(activity);
		// Playlist 0 of the new arrangement has no entries.
		assertEquals(0, ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0).size());
	}

	@Test
	public void sharedMediaGoIntoTheTimeline() throws Exception {
		MainActivityTabs activity = startWithPhotos("shared1.jpg", "shared2.jpg");
		// no drawer: the media start a project
		assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());
		// The two photos reach the arranger asynchronously.
		waitFor(() -> clipCount(activity) == 2);
		assertEquals(2, ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0).size());
	}

	@Test
	public void titleTabFitsItsButtonsAndItsLocksOpenThePurchaseScreen() throws Exception {
		MainActivityTabs activity = startWithPhotos("title1.jpg", "title2.jpg");
		// The title tab is used only once an entry is selected.
		waitFor(() -> activity.getSelectedPlaylistEntryReference() != null);
		activity.findViewById(R.id.tabbar_tabbutton_title).performClick();
		idle();
		android.app.AlertDialog text = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) ((ViewGroup) text.findViewById(android.R.id.custom)).getChildAt(0)).setText("Hello");
		text.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		View tab = activity.findViewById(R.id.tab_title);
		// The height is checked only after the tab has been shown and laid out.
		waitFor(() -> tab.getVisibility() == View.VISIBLE && tab.getHeight() > 0);
		View font = tab.findViewById(R.id.tab_title_font);
		// The tab may be no taller than the taller of its font button and its text field; the
		// message carries both heights.
		assertTrue(tab.getHeight() + " > " + font.getHeight(), tab.getHeight() <= Math.max(font.getHeight(), tab.findViewById(R.id.tab_title_text).getHeight()));

		// unpaid: the tap reaches the lock, which opens the purchase screen, not the font chooser
		tap(activity, font);
		// The purchase screen is started with startActivity, not for result.
		assertEquals(PurchaseScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The title text dialog is still the latest dialog, so the tap opened no chooser.
		assertEquals(text, ShadowDialog.getLatestDialog());

		// premium (set here by the test): no locks, the tap opens the font chooser
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_serial_registered", true).commit();
		// Pause and resume let the screen pick up the premium flag written just above.
		controller.pause().resume();
		idle();
		// With premium set, the font button's lock overlay is gone.
		assertEquals(View.GONE, tab.findViewById(R.id.tab_title_promo_overlay_font).getVisibility());
		tap(activity, font);
		android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(chooser.isShowing() && chooser.getListView() != null);
		// it lists the fonts of the font folder by the family names their files carry
		ArrayList<String> listed = new ArrayList<>();
		for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
			// The chooser's adapter holds the family names as strings.
			listed.add((String) chooser.getListView().getAdapter().getItem(i));
		}
		assertTrue(listed.toString(), listed.contains("DejaVu Serif") && listed.contains("DejaVu Sans Mono"));
		// Picks by the name's place in the list, so the order of the fonts does not matter.
		shadowOf(chooser).clickOnItem(listed.indexOf("DejaVu Serif"));
		idle();
		assertEquals("DejaVu Serif", ((android.widget.Button) font).getText().toString());
		// Both the button's label and the title configuration take the chosen font.
		assertEquals("DejaVu Serif", com.dravalor.android.moviedroid.TitleHandler.getInstance().getTitleConfig().getFontName());
	}

	@Test
	public void mediaPickedInTheBrowserTabGoIntoTheTimeline() throws Exception {
		storedPhoto("picked.jpg");
		MainActivityTabs activity = start(new Intent());
		newProject(activity);

		// the arranger's insert button opens the browser tab
		activity.findViewById(R.id.fragment_a_l_button_insert).performClick();
		pickInTheBrowser(activity);
		// One photo in the store gives one clip.
		waitFor(() -> clipCount(activity) == 1);
	}

	@Test
	public void theActionBarsBrowserTabInsertsAfterTheSelectedClip() throws Exception {
		storedPhoto("picked.jpg");
		MainActivityTabs activity = startWithPhotos("first.jpg", "second.jpg");
		waitFor(() -> clipCount(activity) == 2);
		ListView clips = activity.getArrangerListFragment().getVideoPlayList().getListView();
		// Selecting the first clip makes the insertion go after it.
		clips.performItemClick(clips.getChildAt(0), 0, clips.getItemIdAtPosition(0));
		idle();

		// tap the action bar's browser tab
		ArrayList<View> found = new ArrayList<>();
		// Finds the tab's label by its text; the clickable view is the label's parent.
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.main_tabs_mediabrowser), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		pickInTheBrowser(activity);
		waitFor(() -> clipCount(activity) == 3);
		ArrayList<WeakReference<IPlaylistEntry>> entries = new ArrayList<>(ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0));
		// Entry 1, right after the selected first clip, is the picked photo.
		assertTrue(entries.get(1).get().getFileName().endsWith("picked.jpg"));
	}

	@Test
	public void savedProjectOpensFromTheDrawer() throws Exception {
		MainActivityTabs activity = startWithPhotos("saved.jpg");
		waitFor(() -> clipCount(activity) == 1);
		String dir = ProjectManagementHelper.getDefaultProjectDirPath();
		// Saving writes the file in the background, so the test waits until it exists.
		ProjectManagementHelper.saveProject(activity, ProjectAdapter.getInstance(), "Trip", dir);
		File saved = new File(dir, "Trip.mxpl");
		waitFor(saved::exists);

		// Back opens the drawer again, which drawerResult then answers.
		activity.onBackPressed();
		// A new project first empties the timeline, so the load below is seen to bring the clip
		// back.
		drawerResult(activity, 3001, new Intent().putExtra("key_new_projectName", ""));
		waitFor(() -> clipCount(activity) == 0);
		activity.onBackPressed();
		// 3002 with a path plays the drawer's load answer for the saved file.
		drawerResult(activity, 3002, new Intent().putExtra("key_load_project_path", saved.getPath()));
		waitFor(() -> clipCount(activity) == 1);
		assertTrue(ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0).iterator().next().get()
				.getFileName().endsWith("saved.jpg"));
	}

	@Test
	public void saveThenExportAutosavesAndOpensTheExportScreen() throws Exception {
		MainActivityTabs activity = startWithPhotos("export.jpg");
		waitFor(() -> clipCount(activity) == 1);
		activity.onBackPressed();
		// 2150 plays the drawer's save-then-export answer; it carries no data.
		drawerResult(activity, 2150, null);
		// (the drawers opened before are among the started activities too)
		waitFor(() -> {
			// Each round drains the recorded starts until ExportActivity turns up; waitFor repeats
			// the round until it does.
			for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
				if (ExportActivity.class.getName().equals(started.getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		});
		// The export path must have left an autosave file behind.
		assertNotNull(ProjectManagementHelper.getAutoSaveFile(activity));
	}

	@Test
	public void zoomInThePreviewDrawsItsTimeScaleAndFollowsPlayback() throws Exception {
		// a minute-long clip, of which the zoom shows 15 s
		ArrayList<AndroidMedia> medias = new ArrayList<>();
		// A one-minute video file, so the 15 s zoom window covers only part of it.
		medias.add(new AndroidMedia(1, ProjectAdapterTest.video("minute.mp4", 60000), 0, null, 60000));
		MainActivityTabs activity = start(new Intent().putParcelableArrayListExtra("key_android_medias", medias));
		// The zoom button is enabled once the clip has loaded.
		waitFor(() -> activity.findViewById(R.id.button_zoom).isEnabled());
		tap(activity, activity.findViewById(R.id.button_zoom));
		MXZoomVideoSlider slider = (MXZoomVideoSlider) activity.findViewById(R.id.seekBar_trimming);
		assertTrue(slider.isZoomed());
		// the layout sets no scale spacing; drawing the zoomed slider still ends
		Thread draw = new Thread(() -> slider.draw(new Canvas(Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888))));
		draw.setDaemon(true);
		draw.start();
		// Waits at most 5 s; a thread still alive after that means the draw did not end.
		draw.join(5000);
		assertFalse(draw.isAlive());

		// playback moves the window forward; the thumb is at the window's end
		slider.setProgress(slider.getMax());
		// Progress set to the maximum stays at the maximum rather than being clamped back into the
		// zoom window.
		assertEquals(slider.getMax(), slider.getProgress());
	}

	@Test
	public void exitFromTheDrawerEndsTheApp() {
		Activity activity = start(new Intent());
		// 2003 plays the drawer's exit answer, which must finish the editor.
		drawerResult((MainActivityTabs) activity, 2003, null);
		assertTrue(activity.isFinishing());
	}
}
