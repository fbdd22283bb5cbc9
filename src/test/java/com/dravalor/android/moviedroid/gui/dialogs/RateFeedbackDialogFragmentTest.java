/*
 * Checks the rating prompt shown when leaving the movie pager. The export count is seeded in the
 * default shared preferences, and back is pressed so that the dialog shows. Its positive button
 * then starts a store intent and stores the rated flag. A second pager opened on the same
 * preferences finishes straight away when back is pressed.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.moviedroid.MyMoviesSlidePagerActivity;
import com.dravalor.moviedroid.PreferenceConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Leaving the movie pager after more than one export asks once for a rating in the store. */
@RunWith(RobolectricTestRunner.class)
public class RateFeedbackDialogFragmentTest {

	@Test
	public void askedOnceWhenLeaving() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A count of 2 meets the more-than-one-export rule. commit() writes synchronously, so the
		// pager reads the value when it opens.
		prefs.edit().putInt(PreferenceConstants.KEY_EXPORT_COUNT_INT, 2).commit();

		MyMoviesSlidePagerActivity pager = open();
		pager.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The pager is not finishing, because back showed the dialog instead of closing.
		assertFalse(pager.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The started intent's data is the store's details URI for this app's package id.
		assertEquals("market://details?id=com.dravalor.android.met", shadowOf(pager).getNextStartedActivity().getDataString());
		assertTrue(prefs.getBoolean(PreferenceConstants.KEY_USER_HAS_RATED_BOOLEAN, false));
		assertTrue(pager.isFinishing());

		MyMoviesSlidePagerActivity again = open();
		again.onBackPressed();
		// The rated flag is already set, so back finishes the pager without asking again.
		assertTrue(again.isFinishing());
	}

	/**
	 * Each call builds a fresh pager with an empty media list under the key the pager reads.
	 */
	private static MyMoviesSlidePagerActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMoviesSlidePagerActivity.class)
				.putParcelableArrayListExtra("key_android_medias", new ArrayList<AndroidMedia>());
		return Robolectric.buildActivity(MyMoviesSlidePagerActivity.class, intent).setup().get();
	}
}
