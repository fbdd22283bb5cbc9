package com.dravalor.moviedroid.service;

import android.util.SparseArray;

import com.dravalor.android.met.R;

/**
 * Ints sent for a state must be its ordinal, because the lookup map is keyed by ordinal.
 * Reordering these constants changes which int means which state.
 */
public final class EncoderServiceConstants {
	/**
	 * States of the render progress reported by the render service.
	 */
	public static enum ServiceState {
		UNKNOWN, STARTED, RUNNING, DONE, ERROR, STOPPED, PROGRESS;
		
		/**
		 * Parse an int to a service state.
		 * @param state the int containing the state
		 * @return {@link ServiceState} of given int or {@link ServiceState#UNKNOWN}
		 */
		public static ServiceState fromInt(int state) {
			// Ints with no matching ordinal, e.g. 7 or -1, give UNKNOWN instead of null.
			ServiceState stateE = serviceStateMap.get(state);
			if (stateE == null) {
				stateE = UNKNOWN;
			}
			return stateE;
		}
	}

	public static final int DEFAULT_NOTIFICATION_ID = R.id.notification_helper_default_id;
	// Notification-Progress id
	public static final int NOTIFICATION_ID_PROGRESS = R.id.video_render_service_notification;
	// Notification-State id
	public static final int NOTIFICATION_ID_STATUS = R.id.video_render_service_notification_status;

	private static final SparseArray<ServiceState> serviceStateMap = new SparseArray<ServiceState>() {
		{
			for (ServiceState state : ServiceState.values()) {
				put(state.ordinal(), state);
			}
		}
	};
	
}
