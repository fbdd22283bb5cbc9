/*
 * Exports a one-item project with six seconds of music under it, then checks that the encoder
 * reports FINISHED and writes a non-empty file. The music exists for the app only through
 * Robolectric's shadows: its metadata and one audio track are registered by path, and then
 * loadFile puts it on track 2. prepareEncoding must succeed before startEncoding is called. The
 * end state reaches the test through a one-slot queue that the listener fills.
 */
package com.dravalor.moviedroid.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.renderengine.PreviewRenderTest;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Export of a project through EncoderController and the encoder (the host's codecs and muxer stand in). */
@RunWith(RobolectricTestRunner.class)
public class EncoderControllerTest {

	@Test
	public void exportCompletes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
		IArrangement arrangement = PreviewRenderTest.newProject(context, 1);
		// music under the photo: the export ends once both the video and the audio stream have ended
		File music = new File(context.getCacheDir(), "music.m4a");
		music.createNewFile();
		ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
		ShadowMediaMetadataRetriever.addMetadata(music.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
		MediaFormat pcm = MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2);
		pcm.setLong(MediaFormat.KEY_DURATION, 6000000L);
		// 1,152,000 bytes: 48000 frames a second times 4 bytes times 6 seconds. That is the same
		// six seconds as the 6000 ms metadata and the 6,000,000 µs KEY_DURATION.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(music.getPath()), pcm, new byte[48000 * 4 * 6]);
		assertTrue(projectAdapter.loadFile(arrangement, music.getPath(), 2));
		// Drains the main looper's queued tasks before the video length is read.
		shadowOf(Looper.getMainLooper()).idle();
		long length = projectAdapter.getEndOfLastObject(arrangement, ProjectAdapter.MajorType.Video);

		// Holds one state; a second state offered before the poll would make add throw
		// IllegalStateException inside the listener.
		final ArrayBlockingQueue<EncoderController.EncoderState> finished = new ArrayBlockingQueue<EncoderController.EncoderState>(1);
		File target = new File(context.getCacheDir(), "export.mp4");
		EncoderController controller = new EncoderController(context, new PlaybackController(context), new OnEncoderFinishedListener() {
			@Override
			public void onEncoderFinished(EncoderController.EncoderState state) {
				finished.add(state);
			}
		});
		controller.prepareEncoding(arrangement, length, "project", target.getPath(),
				EncoderMediaFormatHelper.getVideoFormat(CamcorderProfile.QUALITY_480P), EncoderMediaFormatHelper.getAudioFormat(CamcorderProfile.QUALITY_480P));
		assertTrue(controller.isPrepared());
		controller.startEncoding();

		// poll gives null after 60 seconds, so an export that never ends fails here instead of
		// hanging the run.
		assertEquals(EncoderController.EncoderState.FINISHED, finished.poll(60, TimeUnit.SECONDS));
		assertTrue(target.length() > 0);
	}
}
