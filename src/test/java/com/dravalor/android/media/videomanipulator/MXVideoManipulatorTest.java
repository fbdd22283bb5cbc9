/*
 * Cuts a two-second clip that exists only in Robolectric's media extractor and checks that the
 * manipulator writes the target file and reports its path. The test registers the fake track,
 * configures the manipulator through its setters, adds one cut and starts it. It then blocks on a
 * latch until the listener's completion callback arrives, and stops the manipulator before
 * checking the result.
 */
package com.dravalor.android.media.videomanipulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** A cut of a clip into a new file, through the manipulator's public calls (the host's codecs stand in). */
@RunWith(RobolectricTestRunner.class)
public class MXVideoManipulatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cutWritesItsFile() throws Exception {
		File clip = folder.newFile("clip.mp4");
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
		format.setLong(MediaFormat.KEY_DURATION, 2000000L);
		// Registers a single 320×240 AVC track of 20000 zero bytes under the clip's path, so the
		// shadow extractor answers for that file; the clip file itself stays empty.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, new byte[20000]);
		File target = new File(folder.getRoot(), "cut.mp4");

		// The anonymous listener can only write to a final local, so the one-element array carries
		// the reported path back to the test thread.
		final String[] completed = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		MXVideoManipulator manipulator = new MXVideoManipulator(RuntimeEnvironment.getApplication());
		manipulator.setOnProgressChangedListener(new MXVideoManipulator.OnProgressChangedListener() {
			@Override
			public void onProgressChanged(long current, long max, float progress) {
			}

			@Override
			public void onCompleted(String absolutePath) {
				completed[0] = absolutePath;
				done.countDown();
			}
		});
		manipulator.setTargetPath(target.getPath());
		manipulator.setOutputWidth(320);
		manipulator.setOutputHeight(240);
		manipulator.setVideoBitrate(1000000);
		manipulator.setMute(true);
		// the host's extractor gives every sample time 0, so the cut starts after it and the
		// decoder's first frame ends it
		manipulator.addVideo(new VideoContainer(clip.getPath(), new VideoCut(500000, 1500000)));
		manipulator.start();

		// Waits at most 60 seconds; if the latch never reaches zero, await returns false and the
		// test fails here instead of hanging.
		assertTrue("cut did not complete", done.await(60, TimeUnit.SECONDS));
		// Stops the manipulator before the assertions, so a failed assertion does not leave it
		// running.
		manipulator.stop();
		assertEquals(target.getPath(), completed[0]);
		assertTrue(target.exists());
	}
}
