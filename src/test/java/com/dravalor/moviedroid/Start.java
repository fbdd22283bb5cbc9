package com.dravalor.moviedroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on its host here, Robolectric: does what Android does when a user taps the app.
 * Robolectric creates the Application that the manifest names; this launches the launcher activity
 * (and an activity of the app that it starts in turn, as Android brings it to the front), or the intent given as -Dstart="..." in the form `am start` takes (-n component, -a action,
 * -d data URI, -t MIME type, --es key value), lets the main looper run, prints the visible view tree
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
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	/** Starts the intent's activity (the launcher when the intent names none) and runs the main looper. */
	static Activity launch(Intent intent) throws ClassNotFoundException {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		if (intent.getComponent() == null && intent.getAction() == null) {
			intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// an activity of the app that this one starts (the editor's drawer) comes to the front
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null && packageName.equals(next.getComponent().getPackageName())) {
			return launch(next);
		}
		return activity;
	}

	static Intent parse(String line) {
		Intent intent = new Intent();
		String[] args = line.trim().isEmpty() ? new String[0] : line.trim().split("\\s+");
		Uri data = null;
		String type = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-n":
				String component = args[++i];
				String packageName = component.substring(0, component.indexOf('/'));
				String name = component.substring(component.indexOf('/') + 1);
				intent.setComponent(new ComponentName(packageName, name.startsWith(".") ? packageName + name : name));
				break;
			case "-a": intent.setAction(args[++i]); break;
			case "-d": data = Uri.parse(args[++i]); break;
			case "-t": type = args[++i]; break;
			case "--es": intent.putExtra(args[i + 1], args[i + 2]); i += 2; break;
			default: throw new IllegalArgumentException("unknown argument " + args[i]);
			}
		}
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
