/*
 * Adds up the durations (end time minus start time) of each playlist entry on one track of an
 * arrangement, logs the total and returns it.
 */
package com.dravalor.android.utilities;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class TrackHelper
{
    public static long getOverallTimeFromTrack(int track, IArrangement arrangement)
    {
        final Collection<WeakReference<IPlaylistEntry>> playlistEntries = arrangement.getPlaylistEntries(track);
        
        // Stays 0 when the track has no entries.
        long overallTime = 0;
        for (WeakReference<IPlaylistEntry> entry : playlistEntries)
        {
            // If a weak reference has been cleared, get() returns null and this line throws.
            overallTime += entry.get().getEndTime() - entry.get().getStartTime();
        }
        
        Debug.i("getOverallTimeFromTrack", ": " + overallTime);
        
        return overallTime;
    }
}
