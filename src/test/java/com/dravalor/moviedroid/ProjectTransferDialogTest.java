package com.dravalor.moviedroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.floatlabel.FloatLabel;
import com.dravalor.android.mxprojecttransfer.TransferManager;
import com.dravalor.android.utilities.ProjectManagementHelper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.TransferPartnerDevice;

/** Project transfer over Wi-Fi from ProjectTransferDialog, with the partner device's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTransferDialogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private TransferPartnerDevice partner;

	@After
	public void tearDown() {
		if (partner != null)
			partner.stop();
		System.clearProperty("mxprojecttransfer.group");
	}

	@Test
	public void partnerReceivesProject() throws Exception {
		System.setProperty("mxprojecttransfer.group", "127.0.0.2");
		partner = TransferPartnerDevice.start("127.0.0.2", 6666, folder.newFolder());
		FragmentActivity activity = Robolectric.buildActivity(PurchaseScreenActivity.class).setup().get();
		setWifiConnected(activity, true);
		File autoSaved = new File(ProjectManagementHelper.getAutoSaveProjectPathFromName("Holiday", activity));
		Files.write(autoSaved.toPath(), "<project/>".getBytes("UTF-8"));
		File clip = new File(activity.getFilesDir(), "clip.mp4");
		Files.write(clip.toPath(), new byte[300000]);

		// The dialog gets the default project path, yet the partner must receive the autosaved
		// file's bytes, so the autosave copy written above is what gets sent.
		AlertDialog dialog = show(activity, ProjectManagementHelper.getDefaultProjectPathFromName("Holiday"), clip.getPath());
		((FloatLabel) dialog.findViewById(R.id.dialog_project_transfer_float_label)).setText("Trip & Co");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView title = (TextView) dialog.findViewById(R.id.dialog_project_transfer_title);
		// Polls up to 400 times at 50 ms, about 20 seconds, pumping the main looper so the
		// dialog's progress and done title get shown.
		for (int i = 0; i < 400 && !title.getText().toString().equals(activity.getString(R.string.dialog_transfer_done_title)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		// Waits up to 10000 ms for the partner's files; the project comes first and the clip
		// second.
		List<File> received = partner.await(10000);
		// The partner sees this device named by its manufacturer and model, joined by a space.
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, partner.getAppName());
		assertEquals("Trip & Co.mxpl", received.get(0).getName());
		assertArrayEquals(Files.readAllBytes(autoSaved.toPath()), Files.readAllBytes(received.get(0).toPath()));
		assertEquals("clip.mp4", received.get(1).getName());
		assertEquals(clip.length(), received.get(1).length());
		assertEquals(activity.getString(R.string.dialog_transfer_done_title), title.getText().toString());
		assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dialog_project_transfer_progress)).getSecondaryProgress());

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// After the finished dialog is closed, the autosave folder holds the autosaved file and
		// nothing else.
		assertArrayEquals(new File[] { autoSaved }, autoSaved.getParentFile().listFiles());
	}

	@Test
	public void searchFindsPartner() throws Exception {
		System.setProperty("mxprojecttransfer.group", "127.0.0.2");
		partner = TransferPartnerDevice.start("127.0.0.2", 6666, folder.newFolder());
		TransferManager manager = new TransferManager();
		// The search runs while the manager's HTTP server is up, with no files to serve.
		manager.startHttpServer(new File[0], null);
		final List<TransferManager.TransferPartner> found = new ArrayList<TransferManager.TransferPartner>();
		manager.startSearchForTransferPartner(10000, new TransferManager.OnTransferPartnerFoundListener() {
			@Override
			public void onTransferPartnerFound(TransferManager.TransferPartner[] partners) {
				found.addAll(Arrays.asList(partners));
			}
		});
		// Polls up to 200 times at 50 ms, about 10 seconds, for the listener to report partners.
		for (int i = 0; i < 200 && found.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Stopped before the assertions, so a failing assertion leaves no server running.
		manager.stopHttpServer();

		assertEquals(1, found.size());
		assertEquals("127.0.0.2", found.get(0).ipAddress);
		assertEquals(TransferPartnerDevice.NAME, found.get(0).id);
	}

	@Test
	public void withoutWifiTheDialogSaysSo() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(PurchaseScreenActivity.class).setup().get();
		setWifiConnected(activity, false);

		AlertDialog dialog = show(activity, new File(activity.getFilesDir(), "project.mxpl").getPath());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted: the dismissal, the toast and the start of the Wi-Fi settings
		// screen.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_transfer_no_wifi), ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("transfer"));
	}

	private static AlertDialog show(FragmentActivity activity, String... paths) {
		ProjectTransferDialog.newInstance(paths).show(activity.getSupportFragmentManager(), "transfer");
		// DialogFragment.show only commits a transaction; idling runs it, so the dialog exists
		// before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void setWifiConnected(Context context, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the detailed and the coarse state follow the flag, and the network is marked
		// available.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
