/*
 * Checks that media whose path holds an apostrophe still works against the media store. Both tests
 * register TestMediaStore as the provider for the media store authority, so every resolver insert
 * and query goes to it. The first test inserts a video row and looks up its id through
 * DatabaseUtilities. It then deletes the row and looks it up again. The second test stores a photo
 * in a folder named with an apostrophe and asks MediaRequester for that folder's first page.
 */
package com.dravalor.android.utilities;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.MediaStore;

import com.dravalor.android.mediabrowser.TestMediaStore;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Media whose path holds an apostrophe: a movie as the export screen finds it and the delete and
 * overwrite dialogs remove it; a folder as the media browser lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilitiesTest {

	@Test
	public void aPathWithAnApostropheIsFoundAndDeleted() throws Exception {
		// Without this registration the resolver would have no provider for MediaStore.AUTHORITY,
		// and insert and query would not reach TestMediaStore.
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The apostrophe in the file name is the case under test, since the name ends up inside
		// the path that later queries match against.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Bob's trip.mp4");
		file.createNewFile();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, file.getPath());
		values.put(MediaStore.Video.Media.DATE_ADDED, 1000);
		// The provider returns the new row's URI, and parseId takes its trailing number, which is
		// the id the lookup must return.
		long id = ContentUris.parseId(resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values));

		assertEquals(id, DatabaseUtilities.queryMediaContentId(file.getPath(), resolver));
		DatabaseUtilities.deleteMediaOfMediaStore(file.getPath(), resolver);
		// A lookup of a path with no row returns -1, so this shows that the delete removed the
		// row.
		assertEquals(-1, DatabaseUtilities.queryMediaContentId(file.getPath(), resolver));
	}

	@Test
	public void aFolderWithAnApostropheListsItsMedia() throws Exception {
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Bob's");
		folder.mkdir();
		File photo = new File(folder, "a.jpg");
		photo.createNewFile();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, photo.getPath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		// A page size of 100, page 0 and the folder path as the filter; the single stored photo
		// must come first.
		AndroidMedia[] page = new MediaRequester(RuntimeEnvironment.getApplication().getContentResolver(), 100,
				MediaRequester.SortMode.DATE_DESC).getMediaPage(0, folder.getPath());
		assertEquals(photo.getPath(), page[0].path);
	}
}
