package com.dravalor.moviedroid;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.TestMediaStore;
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
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;
import java.nio.file.Files;

/**
 * My Movies: the drawer's row shows and counts the exported movies, opens them and is told when one
 * was deleted; more than a page of movies is listed once.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMoviesActivityTest {

	/** The movie in the media store and in the program database, as an HD export leaves it. */
	private static long exported(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, file.getPath());
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));
		MyVideosSaveHelper.addVideoIDToProgramDB(RuntimeEnvironment.getApplication(), id, MyMoviesDataSet.Quality.HD);
		return id;
	}

	@Test
	public void deletedMovieIsReportedToTheDrawer() throws Exception {
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Trip.mp4");
		Files.write(file.toPath(), new byte[3 * 1024 * 1024]);
		long id = exported(file);
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		AppDrawerActivity drawer = Robolectric.setupActivity(AppDrawerActivity.class);
		ListView list = (ListView) drawer.findViewById(R.id.appdrawer_listview);
		ListAdapter rows = list.getAdapter();
		View row = rows.getView(rows.getCount() - 1, null, list);
		// the row shows the exported movies' thumbnails and counts them
		TextView content = (TextView) row.findViewById(R.id.appdrawer_item_projectcontent_txt);
		waitFor(() -> content.getText().toString().equals("1 movies, 3.0MB"));
		row.performClick();
		IntentForResult started = shadowOf(drawer).getNextStartedActivityForResult();
		assertEquals(MyMoviesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1002, started.requestCode);

		MyMoviesActivity myMovies = Robolectric.buildActivity(MyMoviesActivity.class, started.intent).setup().get();
		Fragment movies = myMovies.getFragmentManager().findFragmentById(android.R.id.content);
		assertArrayEquals(new long[] { id }, movies.getArguments().getLongArray(MyMoviesFragment.KEY_IDS));

		// the full-screen movie pager reports that its movie was deleted
		movies.onActivityResult(1000, 2001, null);

		assertEquals(2002, shadowOf(myMovies).getResultCode());
	}

	@Test
	public void moviesPastTheFirstPageAreListedOnce() throws Exception {
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		for (int i = 0; i < 301; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Movie" + i + ".mp4");
			file.createNewFile();
			exported(file);
		}
		MyMoviesActivity myMovies = Robolectric.setupActivity(MyMoviesActivity.class);
		GridView grid = (GridView) myMovies.getFragmentManager().findFragmentById(android.R.id.content).getView();
		// the grid asks for a further page once it shows its first rows
		Thread.sleep(1000);
		idle();
		int listed = 0;
		for (int position = 0; position < grid.getAdapter().getCount(); position++) {
			listed += grid.getAdapter().getItem(position) != null ? 1 : 0; // (the date headers have none)
		}
		assertEquals(301, listed);
	}
}
