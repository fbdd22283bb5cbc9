package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start as the README's command does it: the manifest's launcher opens the editor, which shows its drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheEditorWithItsDrawer() throws Exception {
		Activity top = Start.launch(Start.parse(""));
		assertEquals(AppDrawerActivity.class, top.getClass());
		assertTrue(top.findViewById(R.id.appdrawer_listview).isShown());
	}

	@Test
	public void drawerShowsItsRowsAndItsNewRowCreatesAProject() throws Exception {
		Instrumentation.ActivityMonitor editors = InstrumentationRegistry.getInstrumentation()
				.addMonitor(MainActivityTabs.class.getName(), null, false);
		Activity drawer = Start.launch(Start.parse(""));
		ListView list = drawer.findViewById(R.id.appdrawer_listview);
		assertTrue(list.getHeight() > 0);
		View newButton = list.getChildAt(1).findViewById(R.id.appdrawer_button_new_container); // below Upgrade
		assertTrue(newButton.isShown() && newButton.getGlobalVisibleRect(new Rect()));

		IArrangement before = ProjectAdapter.getInstance().getCurrentArrangement();
		newButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(drawer.isFinishing());
		// the editor gets the drawer's result, as Android hands it over
		MainActivityTabs editor = (MainActivityTabs) editors.getLastActivity();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				shadowOf(drawer).getResultCode(), shadowOf(drawer).getResultIntent());
		long end = System.currentTimeMillis() + 10000;
		while (ProjectAdapter.getInstance().getCurrentArrangement() == before && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(ProjectAdapter.getInstance().getCurrentArrangement() != before);
	}
}
