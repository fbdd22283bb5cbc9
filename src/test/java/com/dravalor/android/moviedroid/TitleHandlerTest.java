/*
 * Drops a title on a one-photo project and checks where it ends up. The photo is loaded and
 * selected, a title is added and given a rect in render pixels, and the main looper is idled. The
 * test then reads the title's size/position effect from playlist 3 and the drag handle's view
 * bounds. The centre of the rect must appear twice: as a fraction of 480x270 in the effect, and as
 * view pixels in the preview.
 */
package com.dravalor.android.moviedroid;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffect;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.MainActivityTabsTest;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.handler.SizePosEffectHandler;
import com.dravalor.mxmath.CRect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * A title dragged in the editor's preview: the drop position, in the preview's virtual 480x270
 * render pixels, becomes the title's position, and the drag handle is put back onto it in view
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class TitleHandlerTest {

	@Test
	public void droppedTitleStaysWhereItWasDropped() throws Exception {
		MainActivityTabs editor = Robolectric.setupActivity(MainActivityTabs.class);
		MainActivityTabsTest.newProject(editor);
		final ProjectAdapter project = ProjectAdapter.getInstance();
		final IArrangement arrangement = project.getCurrentArrangement();
		assertTrue(project.loadFile(arrangement, MainActivityTabsTest.photo("a.jpg").path, 0));
		// Loading is asynchronous, so the test polls until playlist 0 holds the one photo before
		// using it.
		waitFor(() -> arrangement.getPlaylistEntries(0).size() == 1);
		// Selecting the photo gives the editor a current clip before the title is added to the
		// project.
		editor.onPlaylistEntrySelected(arrangement, arrangement.getPlaylistEntries(0).iterator().next().get(), 0, true);
		idle();
		final TitleHandler titles = TitleHandler.getInstance();
		titles.addTitleToProject("Hi");
		waitFor(() -> titles.hasTitle());
		// The rect spans 100..300 by 50..150, so its centre is (200, 100).
		titles.setTitlePosition(new CRect(100, 50, 300, 150));
		idle();

		IPlaylistEntry title = arrangement.getPlaylistEntries(3).iterator().next().get();
		IEffectDescription position = SizePosEffectHandler.getSizePosEffect(arrangement, title).getEffectDescription();
		// The effect stores the centre as a fraction of the render area: 200 / 480 ≈ 0.4167 and,
		// on the next line, 100 / 270 ≈ 0.3704.
		assertEquals(200 / 480d, (double) position.getEffectParameter(SizePosEffect.X).getCurrentValue(), 1e-9);
		assertEquals(100 / 270d, (double) position.getEffectParameter(SizePosEffect.Y).getCurrentValue(), 1e-9);
		// the handle's centre, in the preview that shows the 480x270 area scaled by k and centred
		View preview = editor.findViewById(R.id.preview_overlay_dragviewlayout);
		View handle = editor.findViewById(R.id.preview_overlay_title_drag_handle);
		// k is the uniform scale that fits 480x270 into the preview, for example min(960/480,
		// 600/270) = 2 for a 960x600 preview.
		double k = Math.min(preview.getWidth() / 480d, preview.getHeight() / 270d);
		// With k = 2 and a preview 960 wide, the expected centre is 480 + (200 - 240) * 2 = 400;
		// the 1.5 px tolerance absorbs rounding to whole view pixels.
		assertEquals(preview.getWidth() / 2d + (200 - 240) * k, handle.getLeft() + handle.getLayoutParams().width / 2d, 1.5);
		assertEquals(preview.getHeight() / 2d + (100 - 135) * k, handle.getTop() + handle.getLayoutParams().height / 2d, 1.5);
	}
}
