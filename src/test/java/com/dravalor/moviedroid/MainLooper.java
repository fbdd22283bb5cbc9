/*
 * Lets tests poll a condition while pumping Robolectric's main looper, so the work that worker
 * threads post there gets run.
 */
package com.dravalor.moviedroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** The tests' waits on the main looper, while the app's worker threads post to it. */
public final class MainLooper {

	private MainLooper() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle();
			try {
				// The pause lets worker threads make progress; an interrupt is rethrown unchecked
				// because waitFor declares no checked exception.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
