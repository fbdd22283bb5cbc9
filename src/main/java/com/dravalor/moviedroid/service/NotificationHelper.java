/*
 * Builds and posts Android status-bar notifications through a chaining wrapper around one
 * NotificationCompat builder. createNew() starts a fresh builder, the setters change it and return
 * this, and showNotification() posts the built result under an id that dismissNotification() later
 * cancels. The builder is the only changing state, so createNew() must come before any setter, and
 * calling it again discards everything set so far. Progress is shown on a 0 to 100 scale, or as an
 * indeterminate bar when the value is negative.
 */
package com.dravalor.moviedroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.dravalor.android.met.R;

public class NotificationHelper {
	
	/**
	 * Upper bound of the determinate progress bar; the float overload scales fractions by it.
	 */
	private static final int MAX_PROGRESS = 100;
	
	private final Context _context;
	private NotificationCompat.Builder _notificationBuilder;
	private final NotificationManager _notificationManager;
	
	public NotificationHelper(Context context) {
		_context = context;
		_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public NotificationHelper setNotification(String title, String text) {
		if (_notificationBuilder == null) {
			throw new RuntimeException("You have to call createNew() first");
		}
		
		// The ticker takes the text when there is one and falls back to the title, e.g. title
		// "Export" with a null text gives ticker "Export"; with both empty no ticker is set.
		String ticker = null;
		
		if (!isEmpty(text)) {
			_notificationBuilder.setContentText(text);
			ticker = text;
		}
		if (!isEmpty(title)) {
			_notificationBuilder.setContentTitle(title);
			if (ticker == null) {
				ticker = title;
			}
		}
		if (ticker != null) {
			_notificationBuilder.setTicker(ticker);
		}
		
		return this;
	}

	public NotificationHelper setNotification(int title, int text) {
		return setNotification(_context.getString(title), _context.getString(text));
	}
	
	/**
	 * Turns a fraction into a percent by rounding, e.g. 0.456 becomes 46; fractions that round
	 * below zero, such as -0.01 to -1, select the indeterminate bar.
	 */
	public NotificationHelper setProgress(float progress) {
		return setProgress(Math.round(MAX_PROGRESS * progress));
	}
	
	/**
	 * set progress of current task
	 * @param progress a value between 0 and 100
	 */
	public NotificationHelper setProgress(int progress) {
		if (_notificationBuilder == null) {
			throw new RuntimeException("You have to call createNew() first");
		}
		
		if (progress < 0) {
			_notificationBuilder.setProgress(0, 0, true);
			_notificationBuilder.setContentInfo(null);
		} else {
			_notificationBuilder.setProgress(MAX_PROGRESS, progress, false);
			_notificationBuilder.setContentInfo(progress + "%");
		}
		// Both branches mark the notification ongoing so the user cannot swipe it away while
		// progress shows; cancelProgress() undoes this.
		_notificationBuilder.setOngoing(true);	
		
		return this;
	}
	
	public NotificationHelper cancelProgress() {
		if (_notificationBuilder == null) {
			throw new RuntimeException("You have to call createNew() first");
		}

		// A max and progress of zero with indeterminate off removes the bar entirely.
		_notificationBuilder.setProgress(0, 0, false);
		_notificationBuilder.setOngoing(false);
		
		return this;
	}


	
	public NotificationHelper addCancelButton(String title, PendingIntent intent) {
		if (_notificationBuilder == null) {
			throw new RuntimeException("You have to call createNew() first");
		}

		// The button and maximum priority are added only when both title and intent are present;
		// otherwise the builder is left unchanged.
		if (title != null && !title.isEmpty() && intent != null) {
			// Add Stop button intent in notification.
			_notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, title, intent);
			_notificationBuilder.setPriority(Notification.PRIORITY_MAX);
		}

		return this;
	}

	public NotificationHelper addCancelButton(int title, PendingIntent intent) {
		return addCancelButton(_context.getString(title), intent);
	}


	public NotificationHelper createNew(PendingIntent pendingIntent, int smallIconRessource) {
		_notificationBuilder = createNotificationBuilder(smallIconRessource);
		if (pendingIntent != null) {
			_notificationBuilder.setContentIntent(pendingIntent);
		}
		return this;
	}
	
	/**
	 * Relies on createNew() having run, as does showNotification, but neither checks for it the
	 * way the setters do.
	 */
	public Notification getNotification() {
		return _notificationBuilder.build();
	}
	
	public void showNotification(int id) {
		_notificationManager.notify(id, _notificationBuilder.build());
	}
	
	public void showNotification() {
		showNotification(R.id.notification_helper_default_id);
	}
	
	public void dismissNotification(int id) {
		_notificationManager.cancel(id);
	}
	
	public void dismissNotification() {
		dismissNotification(R.id.notification_helper_default_id);
	}
	
	/**
	 * Overridable, so a subclass can change how the builder is first set up.
	 */
	protected NotificationCompat.Builder createNotificationBuilder(int smallIconRessource) {
		return new NotificationCompat.Builder(_context).setSmallIcon(smallIconRessource);
	}
	
	private boolean isEmpty(String str) {
		if (str == null || str.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
}
