/*
 * Renders single preview frames of projects built from generated photos. newProject creates an
 * arrangement through the project adapter and writes one 64x48 PNG per photo into the cache
 * directory. It loads each PNG into playlist 0. renderAt wires a PlaybackController to the
 * queue-backed render target and seeks, then waits for the one frame it draws and checks that
 * frame has the target resolution. The two tests add a sepia effect to one photo and an alpha
 * transition between two photos.
 */
package com.dravalor.android.renderengine;

import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnNewArrangementListener;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IVideoTransition;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.mxmath.Ratio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The preview renders frames of a project through RenderEngine (GL and the native engine are the host's stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class PreviewRenderTest {

	/**
	 * Nanoseconds per second: positions are in nanoseconds, so 1 * S is one second and S / 2 is
	 * half a second.
	 */
	private static final long S = 1000000000L;

	/** stands where the preview's texture view would show the frame */
	private final ArrayBlockingQueue<int[]> _frames = new ArrayBlockingQueue<int[]>(16);
	/**
	 * Only initialize() and renderTexture() do anything. Each drawn texture puts its width and
	 * height into _frames, or an empty array when the texture is null. add() throws if all 16
	 * slots are full.
	 */
	private final IRenderTarget _screen = new IRenderTarget() {
		private boolean _initialized;
		public void resize(int width, int height, Ratio asr) {
		}
		public WeakReference<IEGLManager> getEGLManager() {
			return null;
		}
		public void bind() {
		}
		public void initialize() {
			_initialized = true;
		}
		public boolean isInitialized() {
			return _initialized;
		}
		public void renderTexture(ITexture texture) {
			_frames.add(texture == null ? new int[0] : new int[] { texture.getWidth(), texture.getHeight() });
		}
	};

	/** A new project of that many 64x48 photos, loaded through the project adapter. */
	public static IArrangement newProject(Context context, int photos) throws Exception {
		ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
		// A one-element array, because the anonymous listener cannot assign a local variable but
		// can store into an array element.
		final IArrangement[] arrangement = new IArrangement[1];
		projectAdapter.addOnNewArrangementListener(new OnNewArrangementListener() {
			@Override
			public void onNewArrangement(IArrangement newArrangement) {
				arrangement[0] = newArrangement;
			}
		});
		// The arrangement arrives through the listener, so the test polls until it has been set.
		assertTrue(projectAdapter.createArrangementAsync());
		waitFor(() -> arrangement[0] != null);
		for (int i = 0; i < photos; i++) {
			File image = new File(context.getCacheDir(), "photo" + i + ".png");
			try (FileOutputStream out = new FileOutputStream(image)) {
				// A blank 64x48 ARGB bitmap is compressed losslessly to PNG at quality 100, giving
				// a small file the loader can read.
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			assertTrue(projectAdapter.loadFile(arrangement[0], image.getPath(), 0));
			// Idling after each load lets the entry settle before the next photo is loaded.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return arrangement[0];
	}

	/**
	 * A new controller is used each call, in this order: render target, clock, arrangement ending
	 * at the end of the last video object, resume, seek, refresh. The frame is then awaited for up
	 * to 30 s, and playback is paused before the size checks.
	 */
	private int[] renderAt(Context context, IArrangement arrangement, long position) throws Exception {
		PlaybackController playback = new PlaybackController(context);
		playback.addVideoRenderTarget(_screen);
		playback.setClock(playback.getDefaultClock());
		playback.setArrangement(arrangement, ProjectAdapter.getInstance().getEndOfLastObject(arrangement, ProjectAdapter.MajorType.Video));
		playback.onResume();
		playback.seek(position);
		playback.refreshFrameOnCurrentPosition();
		int[] frame = _frames.poll(30, TimeUnit.SECONDS);
		playback.onPause();
		assertEquals(playback.getTargetRes().getCx(), frame[0]);
		assertEquals(playback.getTargetRes().getCy(), frame[1]);
		return frame;
	}

	private List<IPlaylistEntry> track(IArrangement arrangement) {
		List<IPlaylistEntry> list = new ArrayList<IPlaylistEntry>();
		// Playlist 0 holds weak references, dereferenced here in order into a plain list.
		for (WeakReference<IPlaylistEntry> e : arrangement.getPlaylistEntries(0)) {
			list.add(e.get());
		}
		return list;
	}

	/** Without an effect the 64x48 photo would be copied at its own size; the effect's pass draws it at the target size. */
	@Test
	public void frameWithAnEffect() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IArrangement arrangement = newProject(context, 1);
		assertTrue(ProjectAdapter.getInstance().addEffect(arrangement, track(arrangement).get(0), EffectNumber.SEPIA));
		// One second in is inside the single photo, so the frame is drawn with the sepia pass.
		renderAt(context, arrangement, 1 * S);
	}

	@Test
	public void transitionBetweenTwoClips() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IArrangement arrangement = newProject(context, 2);
		List<IPlaylistEntry> clips = track(arrangement);
		assertTrue(ProjectAdapter.getInstance().addTransition(arrangement, clips.get(0), clips.get(1), VideoTransition.ALPHA));
		shadowOf(Looper.getMainLooper()).idle();
		IVideoTransition transition = (IVideoTransition) ((IMixEffectUser) clips.get(0)).getMixEffect(ProjectAdapter.MajorType.Video, IMixListEntry.TransitionDirection.OUT);
		// half a second into the overlap both photos are blended at the target size
		renderAt(context, arrangement, clips.get(1).getStartTime() + S / 2);
		// S / 25 is 40,000,000 ns, or 40 ms, the distance between frame times at 25 per second.
		assertEquals(S / 2, transition.getPosition().getPosition(), S / 25); // seeks land on frame times
		// A non-zero handle shows the transition's shader program was built while that frame was
		// drawn.
		assertNotEquals(0, transition.getShaderProgram(0).getHandle());
	}
}
