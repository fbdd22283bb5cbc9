/*
 * Drives ExportActivity by acting as the render service. startExport creates the autosave project
 * "Holiday.mxpl", opens the screen, presses export and takes the ResultReceiver out of the
 * EncoderService intent that the click started. The tests then call send on that receiver with
 * ServiceState ordinals as result codes and check the screen after idling the main looper. The
 * overwrite test instead seeds earlier movies and answers the dialog after a recreate.
 */
package com.dravalor.moviedroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.TestMediaStore;
import com.dravalor.android.met.R;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.android.utilities.ProjectManagementHelper;
import com.dravalor.moviedroid.service.EncoderService;
import com.dravalor.moviedroid.service.EncoderServiceConstants.ServiceState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The export screen starts the render service with its receiver and shows the state and progress the
 * service sends back; a cancel that the service doesn't answer still ends the export, and the
 * question whether to overwrite an earlier movie outlives a rotation.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

	/**
	 * Set by startExport, so it is usable only in tests that call it first.
	 */
	private ExportActivity export;

	@Test
	public void serviceStateReachesTheScreen() throws Exception {
		ResultReceiver receiver = startExport();

		// what the render service sends while it renders
		receiver.send(ServiceState.RUNNING.ordinal(), new Bundle());
		Bundle progress = new Bundle();
		// Progress travels as an int under "progress"; 42 must show as "42%".
		progress.putInt("progress", 42);
		receiver.send(ServiceState.PROGRESS.ordinal(), progress);
		// Runs whatever the deliveries posted to the main looper before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("42%", ((TextView) export.findViewById(R.id.export_activity_progress_text)).getText().toString());
		assertEquals(View.VISIBLE, export.findViewById(R.id.export_activity_cancel_button).getVisibility());

		receiver.send(ServiceState.DONE.ordinal(), new Bundle());
		shadowOf(Looper.getMainLooper()).idle();
		// After DONE the cancel button is INVISIBLE, which keeps its layout space, not GONE.
		assertEquals(View.INVISIBLE, export.findViewById(R.id.export_activity_cancel_button).getVisibility());
		// the status line ("Exporting your movie…") goes with the progress
		assertFalse(export.findViewById(R.id.export_activity_status_text).isShown());
	}

	@Test
	public void cancelWithoutAnAnswerFromTheServiceEndsTheExport() throws Exception {
		// Puts the screen into the running state, so that cancel has an export to stop.
		startExport().send(ServiceState.RUNNING.ordinal(), new Bundle());
		shadowOf(Looper.getMainLooper()).idle();

		export.findViewById(R.id.export_activity_cancel_button).performClick();
		// the service sends no STOPPED; the screen's fallback timeout ends the export
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Once the export has ended, back finishes the screen.
		export.onBackPressed();
		assertTrue(export.isFinishing());
	}

	@Test
	public void overwriteQuestionOutlivesARotation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// assertTrue fails the test if the file already exists. The empty file gives the export
		// its project name.
		assertTrue(new File(ProjectManagementHelper.getDefaultAutoSavePath(app), "Holiday.mxpl").createNewFile());
		// The test media store provider is registered before the activity starts.
		Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
		// a movie of that name was exported before, in either quality
		for (int quality : new int[] { 4, 6 }) {
			File movie = new File(MyVideosSaveHelper.getFileSavePath("Holiday", quality));
			movie.getParentFile().mkdirs();
			assertTrue(movie.createNewFile());
		}
		ActivityController<ExportActivity> controller = Robolectric.buildActivity(ExportActivity.class).setup();
		controller.get().findViewById(R.id.export_activity_button_export).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The rebuild happens while the overwrite question is up; the question must be asked again
		// on the new activity.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the overwrite starts the service for the same project name. The service start
		// is recorded on the application's shadow.
		assertEquals("Holiday", shadowOf(app).getNextStartedService().getStringExtra("name"));
	}

	private ResultReceiver startExport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// createNewFile returns false if the file already exists, which would fail the test here.
		assertTrue(new File(ProjectManagementHelper.getDefaultAutoSavePath(app), "Holiday.mxpl").createNewFile());
		export = Robolectric.setupActivity(ExportActivity.class);
		export.findViewById(R.id.export_activity_button_export).performClick();
		// The export click starts EncoderService, and the application's shadow records that start.
		Intent render = shadowOf(app).getNextStartedService();
		assertEquals(EncoderService.class.getName(), render.getComponent().getClassName());
		assertEquals("Holiday", render.getStringExtra("name"));
		// The receiver extra is the channel the screen listens on; returning it lets each test
		// play the service.
		return render.getParcelableExtra("receiver");
	}
}
