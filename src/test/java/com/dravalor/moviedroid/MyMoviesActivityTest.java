package com.dravalor.moviedroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dravalor.android.met.R;
import com.dravalor.android.utilities.MyMoviesDataSet;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.moviedroid.fragments.MyMoviesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** My Movies, opened from the drawer's row: lists the exported movies and tells the drawer when one was deleted. */
@RunWith(RobolectricTestRunner.class)
public class MyMoviesActivityTest {

	@Test
	public void deletedMovieIsReportedToTheDrawer() {
		MyVideosSaveHelper.addVideoIDToProgramDB(RuntimeEnvironment.getApplication(), 7, MyMoviesDataSet.Quality.HD);
		AppDrawerActivity drawer = Robolectric.setupActivity(AppDrawerActivity.class);
		ListView list = (ListView) drawer.findViewById(R.id.appdrawer_listview);
		ListAdapter rows = list.getAdapter();
		rows.getView(rows.getCount() - 1, null, list).performClick();
		IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(MyMoviesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1002, started.requestCode);

		MyMoviesActivity myMovies = Robolectric.buildActivity(MyMoviesActivity.class, started.intent).setup().get();
		Fragment movies = myMovies.getFragmentManager().findFragmentById(android.R.id.content);
		assertArrayEquals(new long[] { 7 }, movies.getArguments().getLongArray(MyMoviesFragment.KEY_IDS));

		// the full-screen movie pager reports that its movie was deleted
		movies.onActivityResult(1000, 2001, null);

		assertEquals(2002, shadowOf(myMovies).getResultCode());
	}
}
