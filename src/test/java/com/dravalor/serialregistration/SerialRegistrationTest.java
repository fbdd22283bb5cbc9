/*
 * Runs the purchase screen's serial unlock against a LicenceServer started in the test, which the
 * system property serialregistration.api.url points to. Each test checks the failure message and
 * that nothing was unlocked. In one test the server refuses the serial. In the other the server is
 * stopped before use, so the request reaches nothing and must end as a network error. register()
 * walks the dialogs and polls until the result dialog shows.
 */
package com.dravalor.serialregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.moviedroid.PurchaseScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.LicenceServer;

/** The serial unlock of the purchase screen against the licence server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SerialRegistrationTest {

	private LicenceServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// Cleared so that the next test does not start with this URL.
		System.clearProperty("serialregistration.api.url");
	}

	@Test
	public void serialIsRefused() throws Exception {
		server = LicenceServer.start(0);
		System.setProperty("serialregistration.api.url", server.getApiUrl());
		PurchaseScreenActivity screen = Robolectric.buildActivity(PurchaseScreenActivity.class).setup().get();

		assertEquals(screen.getString(R.string.dialog_register_fail_text) + screen.getString(R.string.registration_error_serial_invalid),
				register(screen, "ABCD-1234"));
		assertStillLocked(screen);
	}

	@Test
	public void serverDownIsANetworkError() throws Exception {
		LicenceServer stopped = LicenceServer.start(0);
		System.setProperty("serialregistration.api.url", stopped.getApiUrl());
		// Stopped after its URL is taken, so the address points to a server that no longer
		// answers.
		stopped.stop();
		PurchaseScreenActivity screen = Robolectric.buildActivity(PurchaseScreenActivity.class).setup().get();

		assertEquals(screen.getString(R.string.dialog_register_fail_text) + screen.getString(R.string.registration_error_network),
				register(screen, "ABCD-1234"));
		assertStillLocked(screen);
	}

	/** Unlocks with the serial through the purchase screen's dialogs; returns the result dialog's message. */
	private static String register(PurchaseScreenActivity screen, String serial) throws InterruptedException {
		screen.findViewById(R.id.dialog_purchase_button_serial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) unlock.findViewById(R.id.dialog_register_key)).setText(serial);
		unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 300 rounds of 50 ms, about 15 s in all; each round runs the main looper's queued
		// tasks and then looks for a newer dialog than the unlock one that shows a message.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			TextView message = latest == unlock ? null : (TextView) latest.findViewById(R.id.dialog_custom_message);
			if (message != null && latest.isShowing())
				return message.getText().toString();
			Thread.sleep(50);
		}
		fail("no registration result shown");
		return null;
	}

	private static void assertStillLocked(Context context) {
		// Locked means there is no serial flag in the default preferences and no premium unlock.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("preference_serial_registered"));
		assertFalse(PremiumLockManager.isPremiumUnlocked(context));
	}
}
