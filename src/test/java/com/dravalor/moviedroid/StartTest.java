package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dravalor.android.met.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The start as the README's commands do it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheEditorWithItsDrawer() throws Exception {
		Activity top = Start.launch(Start.parse(""));
		assertEquals(AppDrawerActivity.class, top.getClass());
		assertTrue(top.findViewById(R.id.appdrawer_listview).isShown());
	}

	/** The README's share example: the clip handed in as EXTRA_STREAM ends in the editor's timeline. */
	@Test
	public void sharedClipOpensTheEditorWithIt() throws Exception {
		String clip = new File("src/main/res/raw/outro_met_720p.mp4").getAbsolutePath();
		Activity top = Start.launch(Start.parse("-a android.intent.action.SEND -t video/mp4 --eu android.intent.extra.STREAM file://" + clip));
		assertEquals(MainActivityTabs.class, top.getClass());
		MainActivityTabs editor = (MainActivityTabs) top;
		for (long end = System.currentTimeMillis() + 10000; editor.getArrangerListFragment().getVideoPlayList() == null
				|| editor.getArrangerListFragment().getVideoPlayList().getAdapter().getCount() == 0; Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, editor.getArrangerListFragment().getVideoPlayList().getAdapter().getCount());
	}
}
