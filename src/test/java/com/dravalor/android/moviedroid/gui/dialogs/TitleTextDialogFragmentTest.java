package com.dravalor.android.moviedroid.gui.dialogs;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.TitleStreamConfiguration;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's title button on a clip without a title asks for the text and adds the title to the project. */
@RunWith(RobolectricTestRunner.class)
public class TitleTextDialogFragmentTest {

	@Test
	public void textBecomesTheClipsTitle() throws Exception {
		final MainActivityTabs editor = Robolectric.setupActivity(MainActivityTabs.class);
		// the drawer's "new project"
		Intent drawer = shadowOf(editor).getNextStartedActivityForResult().intent;
		shadowOf(editor).receiveResult(drawer, 3001, new Intent().putExtra("key_new_projectName", "Trip"));
		final ProjectAdapter project = ProjectAdapter.getInstance();
		waitFor(() -> project.getCurrentArrangement() != null);
		final IArrangement arrangement = project.getCurrentArrangement();
		assertTrue(project.loadFile(arrangement, image(editor), 0));
		waitFor(() -> arrangement.getPlaylistEntries(0).size() == 1);
		IPlaylistEntry clip = arrangement.getPlaylistEntries(0).iterator().next().get();
		editor.onPlaylistEntrySelected(arrangement, clip, 0, true);

		editor.findViewById(R.id.tabbar_tabbutton_title).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		editText(dialog.getWindow().getDecorView()).setText("Hello");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		waitFor(() -> arrangement.getPlaylistEntries(3).size() == 1);
		IPlaylistEntry title = arrangement.getPlaylistEntries(3).iterator().next().get();
		assertEquals(IPlaylistEntry.SpecialType.Title, title.getSpecialType());
		assertEquals("Hello", project.getTitleConfig(arrangement, title, new TitleStreamConfiguration()).getText());
	}

	private static String image(MainActivityTabs editor) throws Exception {
		File file = new File(editor.getCacheDir(), "a.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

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
