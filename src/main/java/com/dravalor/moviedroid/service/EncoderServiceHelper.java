package com.dravalor.moviedroid.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.utilities.ProjectManagementHelper;

import java.io.File;
import java.util.List;

public class EncoderServiceHelper {
	
	private static final String TAG = EncoderServiceHelper.class.getSimpleName();

	private static EncoderServiceResultReceiver _resultReceiver;
	
	/**
	 * starts the export service of moviedroid from activity 
	 */
	public static void startService(Context context, String projectName, int quality) {
		
		
		// The autosave file's path is the only project reference put on the intent. A missing file
		// aborts the start with an unchecked exception.
		File autosaveFile = ProjectManagementHelper.getAutoSaveFile(context.getApplicationContext());
		
		if (autosaveFile == null) { 
			throw new RuntimeException("Autosave File should not be null");
		}
		
		boolean isOutroEnabled = isOutroEnabled(context);
		
		Intent msgIntent = new Intent(context, EncoderService.class);
		msgIntent.setAction("video_export_action_render");
		
		msgIntent.setData(Uri.parse(autosaveFile.getAbsolutePath()));
		msgIntent.putExtra("name", projectName);
		msgIntent.putExtra("quality", quality);
		msgIntent.putExtra("outro", isOutroEnabled);

				
		// Only a context implementing IServiceStateReceiver gets render callbacks. Other callers
		// start the render without a receiver extra.
		if (context instanceof IServiceStateReceiver) {
			// The same static receiver is re-pointed to the newest context, so results go to one
			// receiver at a time.
			EncoderServiceResultReceiver receiver = getResultReceiver();
			receiver.setReceiver((IServiceStateReceiver) context);
			msgIntent.putExtra("receiver", receiver);
		}
		Debug.i(TAG, "Starting EncoderService");
		
		context.startService(msgIntent);
		
	}
	
	/**
	 * stops the encoder service
	 * @param context context the receiver should be a part of
	 */
	public static void stopService(Context context) {
		// Cancelling is a broadcast to EncoderServiceBroadcastReceiver rather than a stopService
		// call on EncoderService.
		Intent msgIntent = new Intent(context, EncoderServiceBroadcastReceiver.class).setAction("video_export_action_cancel");
		context.sendBroadcast(msgIntent);
	}
	
	/**
	 * updates the current result receiver
	 */
	public static void updateResultReceiver(Context context) {
		// Does nothing when the context cannot receive results. Otherwise it re-sends the shared
		// receiver to the service, now pointing at this context.
		if (context instanceof IServiceStateReceiver) {
			EncoderServiceResultReceiver receiver = getResultReceiver();
			receiver.setReceiver((IServiceStateReceiver) context);
			Intent msgIntent = new Intent(context, EncoderService.class);
			msgIntent.setAction("video_export_action_update_receiver");
			msgIntent.putExtra("receiver", receiver);
			context.startService(msgIntent);
		}
	}
	
	/**
	 * returns if the EncoderService is running
	 * @param context a valid context of running thread
	 * @return true if the service is running
	 */
	public static boolean isServiceRunning(Context context) {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();

		for (int i = 0; i< list.size(); i++) {
			ActivityManager.RunningAppProcessInfo p = list.get(i);

			// Any process whose name starts with this prefix counts as the running service.
			if (!p.processName.startsWith("com.dravalor.android.met:render")) {
				continue;
			}

			Debug.d(TAG, "Service is running with PID " + p.pid);
			return true;
		}
		return false;

	}
	
	/**
	 * returns if outro is set for this moviedroid application instance
	 * @param context a valid context running thread
	 * @return true if the outro should be included 
	 */
	private static boolean isOutroEnabled(Context context) {
		
		// The outro is added exactly when premium is not unlocked.
		boolean isOutroEnabled = PremiumLockManager.isPremiumUnlocked(context) ? false : true;
		return isOutroEnabled;
	}
	
	/**
	 * @return Gets the common ResultReceiver for the RenderService used for one Activity
	 */
	private static EncoderServiceResultReceiver getResultReceiver() {
		// new Handler() binds to the calling thread's Looper, so the first call must come from a
		// thread that has one.
		if (_resultReceiver == null) {
			_resultReceiver = new EncoderServiceResultReceiver(new Handler());
		}
		return _resultReceiver;
	}		
}
