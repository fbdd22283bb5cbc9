/*
 * Tests whether a position falls in a playlist entry's span, start inclusive and end exclusive.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;

public final class ArrangementHelper {

	public static boolean isPleInTime(long position, IPlaylistEntry entry) {
		return (entry.getStartTime() <= position && position < entry.getEndTime());
	}

}
