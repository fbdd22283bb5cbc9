/*
 * Runs the start-up check for Full-HD decoding and checks that it leaves its results in the
 * default shared preferences. Robolectric's ShadowMediaExtractor is given a 1080p AVC track for a
 * file in DCIM, so the check can open it. The check runs as a future, and the test waits on it
 * before reading the preferences.
 */
package com.dravalor.moviedroid;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The Full-HD decoder check at start keeps its result in the preferences (the host's codecs stand in). */
@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

	@Test
	public void decoderCheckStoresItsResult() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// mkdirs creates the folder and any parents that are missing, so the file path under it
		// can be used.
		dcim.mkdirs();
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
		// KEY_DURATION is in microseconds, so 2000000 is a two-second clip.
		format.setLong(MediaFormat.KEY_DURATION, 2000000L);
		// The extractor shadow serves this format and 100000 bytes of sample data for that path;
		// no real file is written.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(new File(dcim, "check.mp4").getPath()), format, new byte[100000]);

		// The bounded get makes a stuck check fail after 60 seconds instead of hanging the run.
		Checks.perform1080pCheckAsync(context, "ChecksTest").get(60, TimeUnit.SECONDS);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Both preference keys are written by the check; the second is read with a false default,
		// so it must be stored as true.
		assertTrue(preferences.contains("preference_android_version_code"));
		assertTrue(preferences.getBoolean("preference_multiple_full_hd_decoder_possible", false));
	}
}
