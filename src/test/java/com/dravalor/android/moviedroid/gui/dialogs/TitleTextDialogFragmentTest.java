/*
 * Adds a title through the editor's title dialog. A photo is loaded into playlist 0 and selected,
 * and the title tab button is clicked. Text is typed into the dialog's first EditText, and the
 * positive button is pressed. The test waits until the title entry appears in playlist 3, then
 * reads its special type and its text from the project's title configuration.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.MainActivityTabsTest;
import com.dravalor.moviedroid.TitleStreamConfiguration;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The editor's title button on a clip without a title asks for the text and adds the title to the project. */
@RunWith(RobolectricTestRunner.class)
public class TitleTextDialogFragmentTest {

	@Test
	public void textBecomesTheClipsTitle() throws Exception {
		final MainActivityTabs editor = Robolectric.setupActivity(MainActivityTabs.class);
		MainActivityTabsTest.newProject(editor);
		final ProjectAdapter project = ProjectAdapter.getInstance();
		final IArrangement arrangement = project.getCurrentArrangement();
		assertTrue(project.loadFile(arrangement, MainActivityTabsTest.photo("a.jpg").path, 0));
		waitFor(() -> arrangement.getPlaylistEntries(0).size() == 1);
		IPlaylistEntry clip = arrangement.getPlaylistEntries(0).iterator().next().get();
		editor.onPlaylistEntrySelected(arrangement, clip, 0, true);

		editor.findViewById(R.id.tabbar_tabbutton_title).performClick();
		// Idling lets the dialog that the click opens actually show before ShadowDialog is asked
		// for it.
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's layout is not reached by id; the field is found by searching its decor
		// view.
		editText(dialog.getWindow().getDecorView()).setText("Hello");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Adding the title completes asynchronously, so the test polls until playlist 3 holds one
		// entry.
		waitFor(() -> arrangement.getPlaylistEntries(3).size() == 1);
		IPlaylistEntry title = arrangement.getPlaylistEntries(3).iterator().next().get();
		assertEquals(IPlaylistEntry.SpecialType.Title, title.getSpecialType());
		// getTitleConfig fills the fresh configuration passed in from the entry, and the text read
		// from it must match what was typed.
		assertEquals("Hello", project.getTitleConfig(arrangement, title, new TitleStreamConfiguration()).getText());
	}

	/**
	 * Depth-first search that returns the first EditText in child order. A child subtree that
	 * yields null is skipped, and null is returned when no EditText exists anywhere below the
	 * view.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
