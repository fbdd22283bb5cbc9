/*
 * Orders playlist entries by ascending start time.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;

import java.util.Comparator;

public class PleStartTimeComperator implements Comparator<IPlaylistEntry>
{
    @Override
    public int compare(IPlaylistEntry o1, IPlaylistEntry o2)
    {
        long diff = o1.getStartTime() - o2.getStartTime();

        // Maps the difference to -1, 0 or 1, e.g. start times 5 and 3 give 1.
        return diff < 0 ? -1 : (diff > 0) ? 1 : 0;
    }

}
