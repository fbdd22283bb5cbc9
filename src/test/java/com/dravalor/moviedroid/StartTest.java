package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dravalor.android.met.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start as the README's command does it: the manifest's launcher opens the editor, which shows its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheEditorWithItsDrawer() throws Exception {
		Activity top = Start.launch(Start.parse(""));
		assertEquals(AppDrawerActivity.class, top.getClass());
		assertTrue(top.findViewById(R.id.appdrawer_listview).isShown());
	}
}
