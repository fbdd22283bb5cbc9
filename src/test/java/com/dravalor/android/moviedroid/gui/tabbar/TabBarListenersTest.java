/*
 * Checks that the manipulation tab's feature button icons follow the slider. The editor is opened
 * with one photo, the test waits until an entry is selected, and then opens the manipulation tab.
 * For contrast, it drags to the maximum and back to the recorded default. For size/position, it
 * drags away and then resets with a synthetic double tap. After each step, the button's icon
 * resource id is compared with the active or inactive image from EffectGUIHelper.
 */
package com.dravalor.android.moviedroid.gui.tabbar;

import static com.dravalor.moviedroid.MainLooper.idle;
import static com.dravalor.moviedroid.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.EffectGUIHelper;
import com.dravalor.android.moviedroid.vimapp.effects.video.VideoEffectType;
import com.dravalor.android.renderengine.effects.EffectNumber;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.MainActivityTabsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The manipulation tab's slider in the editor: its button shows whether the manipulation is active,
 * after a drag back to the default and after a double tap that resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabBarListenersTest {

	/**
	 * Set at the start of the test, and read by button() to find the manipulation tab's views.
	 */
	private MainActivityTabs _editor;

	/**
	 * Scans the button container's children for the feature button whose tag is the very same
	 * object as the given type. It throws AssertionError naming the type when no child matches.
	 */
	private ImageButton button(IEffectType type) {
		ViewGroup buttons = (ViewGroup) _editor.findViewById(R.id.tab_manipulation).findViewById(R.id.tab_buttoncontainer);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			ImageButton button = (ImageButton) buttons.getChildAt(i).findViewById(R.id.tab_feature_button);
			if (button.getTag() == type) {
				return button;
			}
		}
		throw new AssertionError("no button for " + type);
	}

	private int icon(ImageButton button) {
		// Returns the resource id the drawable was created from, so it can be compared with image
		// ids; 0 means the button has no drawable.
		return button.getDrawable() == null ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The user drags the slider to the given position. */
	private static void drag(SeekBar bar, int progress) {
		// Calls the registered listener directly in the order a real drag produces: start
		// tracking, progress change, stop tracking.
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		// This call reports the change as coming from the user (fromUser = true), so handlers that
		// react only to touch input also run.
		listener.onProgressChanged(bar, progress, true);
		listener.onStopTrackingTouch(bar);
		// Idling runs whatever the listener posted, so the icon has been updated before the caller
		// asserts.
		idle();
	}

	@Test
	public void sliderBackAtItsDefaultShowsTheInactiveIcon() throws Exception {
		ArrayList<AndroidMedia> medias = new ArrayList<AndroidMedia>();
		medias.add(MainActivityTabsTest.photo("photo.jpg"));
		_editor = Robolectric.buildActivity(MainActivityTabs.class, new Intent().putParcelableArrayListExtra("key_android_medias", medias)).setup().get();
		waitFor(() -> _editor.getSelectedPlaylistEntryReference() != null);
		_editor.findViewById(R.id.tabbar_tabbutton_manipulation).performClick();
		SeekBar bar = (SeekBar) _editor.findViewById(R.id.tab_manipulation).findViewById(R.id.tab_seekBar);

		ImageButton contrast = button(EffectNumber.CONTRAST);
		contrast.performClick();
		// The progress right after the contrast button is selected is taken as contrast's default,
		// to drag back to later.
		int defaultProgress = bar.getProgress();
		drag(bar, bar.getMax());
		// getEffectImageId with true gives the active icon; without the flag, on the next check,
		// it gives the inactive one.
		assertEquals(EffectGUIHelper.getEffectImageId(_editor, EffectNumber.CONTRAST, true), icon(contrast));
		drag(bar, defaultProgress);
		assertEquals(EffectGUIHelper.getEffectImageId(_editor, EffectNumber.CONTRAST), icon(contrast));

		// a double tap puts the size/position slider back to its default
		ImageButton sizePos = button(VideoEffectType.VIMAPP_SIZE_POS);
		sizePos.performClick();
		// Progress 2 moves the size/position slider off its default, so the button must show the
		// active icon.
		drag(bar, 2);
		assertEquals(EffectGUIHelper.getEffectImageId(_editor, VideoEffectType.VIMAPP_SIZE_POS, true), icon(sizePos));
		long t = SystemClock.uptimeMillis();
		// Two taps at the same point (10, 10): down at t and up at t + 50, then down at t + 150
		// and up at t + 200. That leaves 100 ms between the first up and the second down.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 10, 10, 0));
		// After the double tap the progress is 0, and the button is back on its inactive icon.
		assertEquals(0, bar.getProgress());
		assertEquals(EffectGUIHelper.getEffectImageId(_editor, VideoEffectType.VIMAPP_SIZE_POS), icon(sizePos));
	}
}
