package com.dravalor.android.media.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A song played through MXMediaPlayer reaches the AudioTrack whole, sample by sample. */
@RunWith(RobolectricTestRunner.class)
public class MXMediaPlayerTest {

	@Test
	public void audioSamplesReachTheAudioTrackWhole() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File song = new File(context.getCacheDir(), "song.m4a");
		assertTrue(song.createNewFile());
		MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
		// one sample: the host's codec passes its input through in samples of up to 512 bytes
		byte[] pcm = new byte[400];
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, pcm);
		final ArrayBlockingQueue<Integer> written = new ArrayBlockingQueue<Integer>(100);
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat audioFormat) {
				written.add(audioData.length);
			}
		});

		MXMediaPlayer player = new MXMediaPlayer();
		player.setDataSource(song.getPath());
		player.setDisplay(new SurfaceView(context).getHolder());
		assertTrue(player.prepare(false, true));
		player.start();

		Integer first = written.poll(10, TimeUnit.SECONDS);
		player.close();
		assertEquals(Integer.valueOf(pcm.length), first);
	}
}
