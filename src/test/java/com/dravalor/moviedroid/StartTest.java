/*
 * Two tests call Start.parse and Start.launch as the command line would. One goes from the
 * launcher to the drawer and its New row; the other starts with a shared MP4. The project is held
 * by the ProjectAdapter singleton, so tearDown removes any open arrangement and waits until none
 * is current.
 */
package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** The start as the README's commands do it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Each start is a new process on a device: no project stays open. */
	@After
	public void tearDown() {
		IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
		if (arrangement != null) {
			ProjectAdapter.getInstance().removeArrangementAsync(arrangement);
			waitFor(() -> ProjectAdapter.getInstance().getCurrentArrangement() == null);
		}
	}

	/** The launcher opens the editor, whose drawer shows its rows on screen; its New row creates a project. */
	@Test
	public void launcherOpensTheEditorWithItsDrawer() throws Exception {
		// Registered before the launch and non-blocking, so it records the editor that launch
		// passes through on its way to the drawer.
		Instrumentation.ActivityMonitor editors = InstrumentationRegistry.getInstrumentation()
				.addMonitor(MainActivityTabs.class.getName(), null, false);
		Activity drawer = Start.launch(Start.parse(""));
		assertEquals(AppDrawerActivity.class, drawer.getClass());
		ListView list = drawer.findViewById(R.id.appdrawer_listview);
		// A positive height shows the list was laid out, not only created.
		assertTrue(list.getHeight() > 0);
		View newButton = list.getChildAt(1).findViewById(R.id.appdrawer_button_new_container); // below Upgrade
		assertTrue(newButton.isShown() && newButton.getGlobalVisibleRect(new Rect()));

		IArrangement before = ProjectAdapter.getInstance().getCurrentArrangement();
		newButton.performClick();
		// idleFor moves the clock on by a second, which also runs delayed work from the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isFinishing());
		// the editor gets the drawer's result, as Android hands it over
		MainActivityTabs editor = (MainActivityTabs) editors.getLastActivity();
		// Robolectric does not deliver results between activities, so the drawer's result code and
		// intent are handed to the editor along with the request it started.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				shadowOf(drawer).getResultCode(), shadowOf(drawer).getResultIntent());
		// The new project shows up as a current arrangement other than the one before the click.
		waitFor(() -> ProjectAdapter.getInstance().getCurrentArrangement() != before);
	}

	/** The README's share example: the clip handed in as EXTRA_STREAM ends in the editor's timeline. */
	@Test
	public void sharedClipOpensTheEditorWithIt() throws Exception {
		// The path is resolved against the working directory, so the test must run from the
		// module's folder.
		String clip = new File("src/main/res/raw/outro_met_720p.mp4").getAbsolutePath();
		Activity top = Start.launch(Start.parse("-a android.intent.action.SEND -t video/mp4 --eu android.intent.extra.STREAM file://" + clip));
		assertEquals(MainActivityTabs.class, top.getClass());
		ArrangerListFragment arranger = ((MainActivityTabs) top).getArrangerListFragment();
		// The timeline fills in asynchronously; the wait ends once its adapter has a row.
		waitFor(() -> arranger.getVideoPlayList() != null && arranger.getVideoPlayList().getAdapter().getCount() > 0);
		assertEquals(1, arranger.getVideoPlayList().getAdapter().getCount());
		assertEquals(clip, ProjectAdapter.getInstance().getCurrentArrangement().getPlaylistEntries(0).iterator().next().get().getFileName());
	}
}
