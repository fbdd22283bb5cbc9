package com.dravalor.moviedroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start on its host here, Robolectric: does what Android does when a user taps the app.
 * Robolectric creates the Application that the manifest names; this launches the launcher activity
 * (and an activity of the app that it starts in turn, as Android brings it to the front), or the intent given as -Dstart="..." in the form `am start` takes (-n component, -a action,
 * -d data URI, -t MIME type, --es key value, --eu key URI), lets the main looper run, prints the visible view tree
 * and saves a screenshot of the window as target/start.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent intent = parse(System.getProperty("start", ""));
		Activity activity = launch(intent);
		View root = activity.getWindow().getDecorView();
		print(root, "");
		File out = new File(System.getProperty("start.png", "target/start.png"));
		out.getParentFile().mkdirs();
		// Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
		// gets a 1 × 1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	/** Starts the intent's activity (the launcher when the intent names none) and runs the main looper. */
	static Activity launch(Intent intent) throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// An intent with neither a component nor an action, as parse("") gives, means the launcher
		// activity.
		if (intent.getComponent() == null && intent.getAction() == null) {
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent.getComponent() == null) {
			// An action-only intent, such as a SEND, gets the activity the package manager
			// resolves for it.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		// Registered before the activity is built, so the activity's media reads find the file's
		// metadata.
		registerMp4(intent.getData());
		registerMp4(intent.getParcelableExtra(Intent.EXTRA_STREAM));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// a second for what the app's own threads hand back to the main thread (the engine's callbacks)
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// an activity of the app that this one starts (the editor's drawer) comes to the front
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Only the first activity this one started is followed, and only when it belongs to the
		// app; the recursion returns the last activity of that chain.
		if (next != null && next.getComponent() != null && packageName.equals(next.getComponent().getPackageName())) {
			return launch(next);
		}
		return activity;
	}

	/**
	 * What a device's media framework reads from an MP4 file handed in (duration, tracks, frame size
	 * and codec from its boxes): Robolectric's MediaMetadataRetriever and MediaExtractor know only
	 * what the host registers.
	 */
	static void registerMp4(Uri uri) throws IOException {
		// Only file URIs whose path ends in .mp4 are read; anything else, null included, registers
		// nothing.
		if (uri == null || !"file".equals(uri.getScheme()) || !uri.getPath().endsWith(".mp4")) {
			return;
		}
		byte[] bytes = Files.readAllBytes(Paths.get(uri.getPath()));
		Map<Integer, String> metadata = new HashMap<>();
		readBoxes(ByteBuffer.wrap(bytes), 0, bytes.length, metadata);
		for (Map.Entry<Integer, String> entry : metadata.entrySet()) {
			ShadowMediaMetadataRetriever.addMetadata(uri.getPath(), entry.getKey(), entry.getValue());
		}
		// An extractor track is added only for H.264, with the duration turned from milliseconds
		// into the microseconds that KEY_DURATION holds.
		if ("avc1".equals(metadata.get(VIDEO_CODEC))) {
			MediaFormat format = MediaFormat.createVideoFormat("video/avc",
					Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
					Integer.parseInt(metadata.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
			format.setLong(MediaFormat.KEY_DURATION, Long.parseLong(metadata.get(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000);
			ShadowMediaExtractor.addTrack(DataSource.toDataSource(uri.getPath()), format, bytes);
		}
	}

	/** readBoxes' key for the video track's sample entry (avc1 for H.264) */
	private static final int VIDEO_CODEC = -1;

	private static void readBoxes(ByteBuffer data, int start, int end, Map<Integer, String> metadata) {
		for (int at = start, size; at + 8 <= end; at += size) {
			// Each box starts with a 32-bit size and a 4-character type; a size of 1 means a
			// 64-bit size follows at offset 8.
			size = data.getInt(at) == 1 ? (int) data.getLong(at + 8) : data.getInt(at);
			// A size below 8, 0 included, ends the scan of this level; with such a size, at would
			// stop advancing.
			if (size < 8) {
				return;
			}
			String type = new String(data.array(), at + 4, 4, StandardCharsets.US_ASCII);
			if (type.matches("moov|trak|mdia|minf|stbl")) {
				readBoxes(data, at + 8, at + size, metadata);
			} else if (type.equals("mvhd")) {
				// An mvhd of version 1 holds 64-bit times, which puts the timescale at offset 28
				// and the duration at 32; version 0 has them at 20 and 24. For example, a
				// timescale of 600 and a duration of 3000 give 3000 × 1000 / 600 = 5000 ms.
				boolean wide = data.get(at + 8) == 1;
				long timescale = data.getInt(at + (wide ? 28 : 20));
				// The 32-bit duration is masked, so values above 2^31 stay positive.
				long duration = wide ? data.getLong(at + 32) : data.getInt(at + 24) & 0xffffffffL;
				metadata.put(MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration * 1000 / timescale));
			} else if (type.equals("tkhd") && data.getInt(at + size - 8) != 0) {
				metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(data.getInt(at + size - 8) >> 16));
				metadata.put(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(data.getInt(at + size - 4) >> 16));
			} else if (type.equals("hdlr")) {
				// The handler type follows the box header, the version and flags and one 4-byte
				// field, at offset 16.
				String handler = new String(data.array(), at + 16, 4, StandardCharsets.US_ASCII);
				metadata.put(handler.equals("vide") ? MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO
						: MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
			} else if (type.equals("stsd") && "yes".equals(metadata.get(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
				// Offset 20 skips the header, the version and flags, the entry count and the first
				// entry's size to reach that entry's type; putIfAbsent keeps the first codec
				// found.
				metadata.putIfAbsent(VIDEO_CODEC, new String(data.array(), at + 20, 4, StandardCharsets.US_ASCII));
			}
		}
	}

	static Intent parse(String line) {
		Intent intent = new Intent();
		// Arguments are split on whitespace, so no value can contain a space.
		String[] args = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
		Uri data = null;
		String type = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-n":
				String component = args[++i];
				String packageName = component.substring(0, component.indexOf('/'));
				String name = component.substring(component.indexOf('/') + 1);
				// A class name starting with a dot is relative to the package: "-n p/.Main" gives
				// p.Main.
				intent.setComponent(new ComponentName(packageName, name.startsWith(".") ? packageName + name : name));
				break;
			case "-a": intent.setAction(args[++i]); break;
			case "-d": data = Uri.parse(args[++i]); break;
			case "-t": type = args[++i]; break;
			case "--es": intent.putExtra(args[i + 1], args[i + 2]); i += 2; break;
			case "--eu": intent.putExtra(args[i + 1], Uri.parse(args[i + 2])); i += 2; break;
			default: throw new IllegalArgumentException("unknown argument " + args[i]);
			}
		}
		// Data and type are set together at the end because Intent.setData clears the type and
		// setType clears the data.
		intent.setDataAndType(data, type);
		return intent;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
		if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0) { // a resource id, not a generated one
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (!view.isEnabled()) {
			line.append(" disabled");
		}
		if (view instanceof Checkable && ((Checkable) view).isChecked()) {
			line.append(" checked");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
