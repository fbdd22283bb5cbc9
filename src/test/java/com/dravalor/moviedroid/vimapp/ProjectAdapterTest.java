/*
 * Exercises ProjectAdapter's editing operations (loading media, moving, trimming, splitting,
 * deleting, titles, effects, transitions, saving and reopening) on an arrangement created fresh
 * before each test. Clip lengths come from metadata registered with Robolectric's
 * ShadowMediaMetadataRetriever, so the clip files can be empty. Most operations are only queued:
 * each test drains the main looper with idle() or polls with waitFor before it reads entry times.
 * It reads the entries through track(), which dereferences the arrangement's weak references.
 * Listener callbacks are logged as short strings in _events and counted by prefix with count().
 */
package com.dravalor.moviedroid.vimapp;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.dravalor.android.moviedroid.vimapp.effects.audio.AudioEffectType;
import com.dravalor.android.moviedroid.vimapp.effects.audio.VolumeEffect;
import com.dravalor.android.moviedroid.vimapp.effects.video.SizePosEffect;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnMovePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnNewArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntryEffectChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectLoadedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSaveArrangementCompleteListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnTransitionAddedListener;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry.TransitionDirection;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.TitleStreamConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's jobs through ProjectAdapter, as the fragments call it, on the native engine's
 * stand-in; results are read through the listeners and the entries' getters.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectAdapterTest {
	/**
	 * One second in the entries' time unit, as the asserts use it: a clip registered as 4000 ms
	 * must span 4 * S = 4,000,000,000, so one millisecond is 1,000,000 units.
	 */
	private static final long S = 1000000000L;
	private ProjectAdapter _pa;
	/**
	 * Log of entry callbacks in arrival order, such as "create 0", "create 0 loaded", "remove
	 * <id>", "split <id> <id>" and "trim <id>".
	 */
	private final List<String> _events = new ArrayList<String>();
	/**
	 * Set by the new-arrangement listener and replaced in saveAndOpen by the reopened arrangement,
	 * so track() always reads the arrangement under test.
	 */
	private IArrangement _arr;
	private File _dir;

	@Before
	public void newProject() {
		_pa = ProjectAdapter.getInstance();
		_dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Registered before createArrangementAsync so that the announcement of the new arrangement
		// reaches this listener and fills _arr.
		_pa.addOnNewArrangementListener(new OnNewArrangementListener() {
			@Override
			public void onNewArrangement(IArrangement arrangement) {
				_arr = arrangement;
			}
		});
		_pa.addOnCreatePlaylistEntryListener(new OnCreatePlaylistEntryListener() {
			@Override
			public void onCreatePlaylistEntry(IArrangement a, IPlaylistEntry e, int track, boolean loaded) {
				_events.add("create " + track + (loaded ? " loaded" : ""));
			}
			@Override
			public void onRemovePlaylistEntry(IArrangement a, IPlaylistEntry e, int track) {
				_events.add("remove " + e.getId());
			}
			@Override
			public void onSplitPlaylistEntry(IArrangement a, IPlaylistEntry first, IPlaylistEntry second) {
				_events.add("split " + first.getId() + " " + second.getId());
			}
			@Override
			public void onTrimPlaylistEntry(IArrangement a, IPlaylistEntry e) {
				_events.add("trim " + e.getId());
			}
		});
		// Creation is asynchronous, so the test polls until the listener has published the
		// arrangement, then checks that the adapter treats it as current and that it starts empty.
		assertTrue(_pa.createArrangementAsync());
		waitFor(() -> _arr != null);
		assertSame(_arr, _pa.getCurrentArrangement());
		assertEquals(0, _pa.getCurrentArrangementLength());
	}

	@Test
	public void addMedia() throws Exception {
		String image = image("a.png");
		load(image, 0);
		IPlaylistEntry video = load(video("b.mp4", 4000), 0);
		assertTrue(_pa.loadFile(_arr, image, 0, 0)); // inserted before the others
		idle();
		List<IPlaylistEntry> track = track(0);
		assertEquals(IPlaylistEntry.SpecialType.Bitmap, track.get(0).getSpecialType());
		// The asserts expect each photo to last 5 * S: two photos put the 4000 ms clip at 10 * S,
		// and the arrangement ends at 5 + 5 + 4 = 14 seconds.
		assertEquals(5 * S, track.get(1).getStartTime());
		assertSame(video, track.get(2));
		assertEquals(10 * S, video.getStartTime());
		assertEquals(IPlaylistEntry.SpecialType.Video, video.getSpecialType());
		assertEquals(14 * S, _pa.getCurrentArrangementLength());
		// Every entry here is reported on track 0, and none with the loaded flag.
		assertEquals(3, count("create 0"));
	}

	@Test
	public void move() throws Exception {
		IPlaylistEntry a = load(video("a.mp4", 5000), 0), b = load(video("b.mp4", 3000), 0), c = load(video("c.mp4", 4000), 0);
		final int[][] order = new int[1][];
		_pa.addOnMovePlaylistEntryListener(new OnMovePlaylistEntryListener() {
			@Override
			public void onMovePlaylistEntry(IArrangement arrangement, int[] newOrder, int trackId) {
				order[0] = newOrder;
			}
		});
		// the arranger drops A at index 1 of A[0,5) B[5,8) C[8,12) with the start of C
		assertTrue(_pa.movePlaylistEntry(_arr, a, true, 8 * S));
		// The moved entries are reported as an array of entry ids in their new order.
		idle();
		assertEquals(b.getId(), order[0][0]);
		assertEquals(a.getId(), order[0][1]);
		// After the move, B fills [0,3) and A fills [3,8), so the 12-second total is unchanged and
		// C keeps its start.
		assertEquals(3 * S, a.getStartTime());
		assertEquals(8 * S, a.getEndTime());
		assertEquals(8 * S, c.getStartTime());
	}

	@Test
	public void trim() throws Exception {
		IPlaylistEntry a = load(video("a.mp4", 5000), 0), b = load(video("b.mp4", 3000), 0);
		// The final flag picks the end to cut: true moves A's end to 3 * S, and false moves B's
		// start.
		assertTrue(_pa.trimPlaylistEntry(_arr, a, true, 3 * S, true));
		assertTrue(_pa.trimPlaylistEntry(_arr, b, true, 4 * S, false));
		idle();
		// The asserts expect A cut to [0,3), and B to start 1 s into its media and follow A
		// directly from 3 * S to 5 * S, so B's 3 seconds shrink to 2.
		assertEquals(3 * S, a.getEndTime());
		assertEquals(3 * S, b.getStartTime());
		assertEquals(1 * S, b.getMediaStartTime());
		assertEquals(5 * S, b.getEndTime());
		assertEquals(2, count("trim"));
	}

	@Test
	public void split() throws Exception {
		IPlaylistEntry a = load(video("a.mp4", 5000), 0);
		// The split is awaited through its callback, because the second half is created
		// asynchronously.
		assertTrue(_pa.splitPlaylistEntry(_arr, a, true, 2 * S));
		waitFor(() -> count("split") == 1);
		List<IPlaylistEntry> track = track(0);
		assertEquals(2, track.size());
		// The original entry keeps the first half, and the new entry starts at the same media
		// offset as its place on the timeline, so the cut is continuous.
		assertSame(a, track.get(0));
		assertEquals(2 * S, a.getEndTime());
		assertEquals(2 * S, track.get(1).getStartTime());
		assertEquals(2 * S, track.get(1).getMediaStartTime());
		assertEquals(5 * S, track.get(1).getEndTime());
	}

	@Test
	public void delete() throws Exception {
		load(video("a.mp4", 5000), 0);
		final IPlaylistEntry b = load(video("b.mp4", 3000), 0), c = load(video("c.mp4", 4000), 0);
		assertTrue(_pa.removePlaylistEntryAsync(_arr, b, true));
		waitFor(() -> count("remove " + b.getId()) == 1);
		assertEquals(2, track(0).size());
		// C closes the gap left by B, and the arrangement ends at 5 + 4 = 9 seconds.
		assertEquals(5 * S, c.getStartTime());
		assertEquals(9 * S, _pa.getCurrentArrangementLength());
	}

	@Test
	public void titles() throws Exception {
		IPlaylistEntry video = load(video("a.mp4", 5000), 0);
		ITitleConfig config = new TitleStreamConfiguration("Hello", "Roboto-Regular", 40, 0xFFFFFF);
		// Titles go on track 3 and here cover the video's span; the last argument is a duration,
		// not an end time.
		assertTrue(_pa.loadTitleAsync(_arr, config, 3, video.getStartTime(), video.getEndTime() - video.getStartTime()));
		// Waits for the title's effect to be attached as well as for the entry, because the effect
		// is checked next.
		waitFor(() -> track(3).size() == 1 && ((IEffectUser) track(3).get(0)).getEffectListSize() == 1);
		IPlaylistEntry title = track(3).get(0);
		assertEquals(IPlaylistEntry.SpecialType.Title, title.getSpecialType());
		assertEquals(5 * S, title.getEndTime());
		IEffect sizePos = ((IEffectUser) title).getEffect(0);
		assertSame(VideoEffectType.VIMAPP_SIZE_POS, sizePos.getID());
		assertEquals(0.8d, (double) sizePos.getEffectDescription().getEffectParameter(SizePosEffect.Y).getCurrentValue(), 0);
		// The setters return the config itself, so the chain passes one config with both changes.
		assertTrue(_pa.modifyTitleAsync(_arr, title, config.setText("Bye").setFontSize(60)));
		// Read back at once without waiting, so the test requires the modified text and size to be
		// visible as soon as modifyTitleAsync returns.
		ITitleConfig read = _pa.getTitleConfig(_arr, title, new TitleStreamConfiguration());
		assertEquals("Bye", read.getText());
		assertEquals(60, read.getFontSize());
	}

	@Test
	public void effects() throws Exception {
		final IPlaylistEntry video = load(video("a.mp4", 5000), 0);
		final int[] changed = {0};
		_pa.addOnPlayListEntryEffectChangedListener(new OnPlayListEntryEffectChangedListener() {
			@Override
			public void onPlayListEntryEffectChanged(IArrangement arrangement, IPlaylistEntry entry) {
				changed[0]++;
			}
		});
		assertTrue(_pa.addEffect(_arr, video, AudioEffectType.VOLUME_LEVEL));
		IEffect fx = ((IEffectUser) video).getEffect(0);
		// Repeated lookups must return the same instance, or parameter changes made through fx
		// would not reach the entry.
		assertSame(fx, ((IEffectUser) video).getEffect(0));
		IEffectParameterDescription<Double> level = fx.getEffectDescription().getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL);
		assertEquals(level.getDefaultValue(), level.getCurrentValue());
		// A change is only expected to reach the entry after commitParameter; the reread below
		// checks the stored value, not the local description.
		level.setCurrentValue(50d);
		fx.commitParameter(level);
		assertEquals(50d, (double) ((IEffectUser) video).getEffect(0).getEffectDescription()
				.getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL).getCurrentValue(), 0);
		assertTrue(_pa.removeEffect(_arr, video, fx));
		assertEquals(0, ((IEffectUser) video).getEffectListSize());
		// The test waits for exactly two change notifications, one for the add and one for the
		// removal.
		waitFor(() -> changed[0] == 2);
	}

	@Test
	public void transitions() throws Exception {
		final IPlaylistEntry a = load(video("a.mp4", 5000), 0), b = load(video("b.mp4", 3000), 0);
		final int[] added = {0};
		_pa.addOnTransitionAddedListener(new OnTransitionAddedListener() {
			@Override
			public void onTransitionAdded(IArrangement arrangement, IPlaylistEntry e1, IPlaylistEntry e2, int id) {
				added[0]++;
			}
		});
		// a title on B follows B's end when the transition moves B
		assertTrue(_pa.loadTitleAsync(_arr, new TitleStreamConfiguration("Hi", "Roboto-Regular", 40, 0xFFFFFF), 3,
				b.getStartTime(), b.getEndTime() - b.getStartTime()));
		waitFor(() -> track(3).size() == 1);
		final IPlaylistEntry title = track(3).get(0);
		// Adding the transition also moves B, and the title on track 3 is expected to keep ending
		// where B ends.
		assertTrue(_pa.addTransition(_arr, a, b, VideoTransition.ALPHA));
		idle();
		assertEquals(1, added[0]);
		assertEquals(b.getEndTime(), title.getEndTime());
		// A's outgoing and B's incoming mix effects must be one shared transition object.
		ITransition out = ((IMixEffectUser) a).getMixEffect(ProjectAdapter.MajorType.Video, TransitionDirection.OUT);
		assertNotNull(out);
		assertSame(out, ((IMixEffectUser) b).getMixEffect(ProjectAdapter.MajorType.Video, TransitionDirection.IN));
		assertSame(a, TransitionHelper.findPlaylistEntryWithTransition(_arr, 0, out, ProjectAdapter.MajorType.Video, TransitionDirection.OUT));
		assertTrue(b.getStartTime() < a.getEndTime()); // the clips overlap by the transition
		assertTrue(_pa.removeTransition(_arr, a, b));
		assertNull(((IMixEffectUser) b).getMixEffect(ProjectAdapter.MajorType.Video, TransitionDirection.IN));
		// Removing the transition separates the clips again; the test polls until A ends where B
		// starts and the title has followed B's new end.
		waitFor(() -> a.getEndTime() == b.getStartTime() && title.getEndTime() == b.getEndTime());
	}

	@Test
	public void saveAndOpen() throws Exception {
		String image = image("a.png");
		IPlaylistEntry photo = load(image, 0), clip = load(video("b.mp4", 3000), 0);
		_pa.addEffect(_arr, clip, AudioEffectType.VOLUME_LEVEL);
		IEffect fx = ((IEffectUser) clip).getEffect(0);
		IEffectParameterDescription<Double> level = fx.getEffectDescription().getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL);
		level.setCurrentValue(42d);
		fx.commitParameter(level);
		assertTrue(_pa.addTransition(_arr, photo, clip, VideoTransition.ALPHA));
		// Taken after the transition is added, so it holds the overlapped start that must survive
		// the save and the reopen.
		long clipStart = clip.getStartTime();
		final IArrangement[] saved = {null}, loaded = {null};
		_pa.addOnSaveArrangementCompleteListener(new OnSaveArrangementCompleteListener() {
			@Override
			public void onSaveCurrentArrangementComplete(IArrangement arrangement) {
				saved[0] = arrangement;
			}
		});
		_pa.addOnProjectLoadedListener(new OnProjectLoadedListener() {
			@Override
			public void onProjectLoaded(IArrangement arrangement) {
				loaded[0] = arrangement;
			}
		});
		File file = new File(_dir, "Trip.mxpl");
		assertTrue(_pa.saveArrangementAsync(_arr, file.getPath()));
		waitFor(() -> saved[0] != null);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The saved file is XML; the photo must be stored with its full path, because the reopen
		// loads it by that name.
		assertTrue(xml, xml.contains("<photo") && xml.contains("file=\"" + image + "\""));

		// Loading creates a new arrangement, announced through the project-loaded listener, and it
		// becomes the current one.
		assertTrue(_pa.loadArrangement(file.getPath()));
		idle();
		assertNotNull(loaded[0]);
		_arr = loaded[0];
		assertSame(_arr, _pa.getCurrentArrangement());
		// The prefix "create 0 loaded" counts only the entries recreated by the reopen, not the
		// earlier plain "create 0" events.
		assertEquals(2, count("create 0 loaded"));
		List<IPlaylistEntry> track = track(0);
		assertEquals(image, track.get(0).getFileName());
		assertEquals(IPlaylistEntry.SpecialType.Bitmap, track.get(0).getSpecialType());
		assertEquals(clipStart, track.get(1).getStartTime());
		assertEquals(42d, (double) ((IEffectUser) track.get(1)).getEffect(0).getEffectDescription()
				.getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL).getCurrentValue(), 0);
		// The restored transition must again be one object shared by both entries.
		assertSame(((IMixEffectUser) track.get(0)).getMixEffect(ProjectAdapter.MajorType.Video, TransitionDirection.OUT),
				((IMixEffectUser) track.get(1)).getMixEffect(ProjectAdapter.MajorType.Video, TransitionDirection.IN));
	}

	/** Loads a file as the arranger does and returns its new entry. */
	private IPlaylistEntry load(String file, int track) {
		// Loading must add exactly one entry to the track, or the assert below fails.
		int before = track(track).size();
		assertTrue(_pa.loadFile(_arr, file, track));
		idle();
		List<IPlaylistEntry> entries = track(track);
		assertEquals(before + 1, entries.size());
		for (IPlaylistEntry e : entries) {
			// Matching on the file name and the start of the track's last entry picks the entry
			// just added, even when the same file is already on the track.
			if (e.getFileName().equals(file) && e.getStartTime() == entries.get(entries.size() - 1).getStartTime()) {
				return e;
			}
		}
		return entries.get(entries.size() - 1);
	}

	/**
	 * Copies the arrangement's weakly referenced entries into a plain list in track order; the
	 * strong references hold them while the test checks them.
	 */
	private List<IPlaylistEntry> track(int track) {
		List<IPlaylistEntry> list = new ArrayList<IPlaylistEntry>();
		for (WeakReference<IPlaylistEntry> e : _arr.getPlaylistEntries(track)) {
			list.add(e.get());
		}
		return list;
	}

	/**
	 * Writes a real 64x48 PNG into the cache directory and returns its path, for loading as a
	 * photo entry.
	 */
	private String image(String name) throws Exception {
		File file = new File(_dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** A video file as MediaMetadataRetriever reports it. */
	/** A clip of the given length, as the platform's retriever reports it. */
	public static String video(String name, long millis) throws Exception {
		// The file only has to exist; its length and streams are taken from the metadata
		// registered below for this path.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		file.createNewFile();
		String path = file.getPath();
		// The duration is a decimal string of milliseconds, which the editor turns into entry
		// time: 4000 becomes 4 * S.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		return path;
	}

	/**
	 * Counts events that start with the prefix, so "trim" counts every trim and "create 0" would
	 * also match "create 0 loaded".
	 */
	private int count(String prefix) {
		int n = 0;
		for (String e : _events) {
			n += e.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}
}
