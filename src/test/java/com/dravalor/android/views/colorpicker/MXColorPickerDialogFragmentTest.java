/*
 * Each test opens the colour dialog through the static show method and idles the main looper so
 * the dialog fragment is added and shown. It then takes the dialog from
 * ShadowDialog.getLatestDialog and works its hex field, wheel and buttons. Results from the
 * listener come back through one-element arrays, which the anonymous listener can write to. The
 * rotation test uses the show overload without a listener and checks that no fragment survives a
 * recreate.
 */
package com.dravalor.android.views.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravalor.android.views.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The colour dialog as the title tab opens it (its colour button is a premium feature, locked
 * here): the colour dragged on the wheel shows as hex, and a typed hex colour reaches the field
 * and comes back through the listener; Cancel reaches the listener's onCancel, with which the title
 * tab restores its preview; a rotation closes the dialog without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class MXColorPickerDialogFragmentTest {

    @Test
    public void pickedColourComesBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but may still change the array's contents.
        final int[] picked = new int[1];
        MXColorPickerDialogFragment.show(activity, new MXColorPickerDialogFragment.OnColorSetListener() {
            @Override
            public void onColorSet(int color) {
                picked[0] = color;
            }

            @Override
            public void onCancel() {
            }
        }, 0xFFFF0000, "current", "new");
        // show only queues the fragment transaction, so the dialog exists to be looked up only
        // after the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText hex = (EditText) dialog.findViewById(R.id.dialog_colorpicker_hexcolor);
        // The start colour 0xFFFF0000 shows as six hex digits, without its alpha byte.
        assertEquals("FF0000", hex.getText().toString());

        // drag the wheel's pointer from red (right) to the top
        View wheel = ((ViewGroup) dialog.findViewById(R.id.dialog_colorpicker_field)).getChildAt(0);
        // The same value serves as the x and the y of the wheel's centre.
        float centre = wheel.getWidth() / 2f;
        // The pointer's ring lies 18 dp inside the edge, converted to pixels; e.g. width 300 at
        // density 1 gives centre 150 and radius 132.
        float radius = centre - 18 * wheel.getResources().getDisplayMetrics().density;
        // All three events share one down time, so they form one gesture; the move follows 20 ms
        // later and the up 20 ms after that.
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, centre + radius, centre, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, centre, centre - radius, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, centre, centre - radius, 0));
        // Only a change of colour is asserted, not which colour lies at the top.
        assertNotEquals("FF0000", hex.getText().toString());

        // Six digits without alpha are typed; the expected 0xFF336699 shows that the colour comes
        // back fully opaque.
        hex.setText("336699");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button's handling posted, so the listener has been called before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF336699, picked[0]);
    }

    @Test
    public void cancelReachesTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Written only by onCancel, so a true value shows that Cancel took that path.
        final boolean[] cancelled = new boolean[1];
        MXColorPickerDialogFragment.show(activity, new MXColorPickerDialogFragment.OnColorSetListener() {
            @Override
            public void onColorSet(int color) {
            }

            @Override
            public void onCancel() {
                cancelled[0] = true;
            }
        }, 0xFFFF0000, "current", "new");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void rotationClosesTheDialogAndTheButtonOpensANewOne() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // This overload registers no listener, so nothing is told about the outcome.
        MXColorPickerDialogFragment.show(controller.get(), 0xFFFF0000, "current", "new");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and builds a new one, as a rotation does.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup runs on the new activity that controller.get returns after recreate, under
        // the tag the dialog uses; null means the dialog was not restored.
        assertNull(controller.get().getFragmentManager().findFragmentByTag("MXColorPickerDialogFragment"));

        // A new dialog must still open on the recreated activity, starting from the new colour.
        MXColorPickerDialogFragment.show(controller.get(), 0xFF336699, "current", "new");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 0xFF336699 shows as "336699", with its alpha byte dropped.
        assertEquals("336699", ((EditText) dialog.findViewById(R.id.dialog_colorpicker_hexcolor)).getText().toString());
        // Confirming with no listener registered must not throw.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
