/*
 * Declares an arrangement of playlist entries grouped by track index. Entries are handed out as
 * weak references, which do not by themselves keep them reachable. Entries can be looked up by
 * time position, start position, id or track, and can be added or removed.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

import java.lang.ref.WeakReference;
import java.util.Collection;

public interface IArrangement
{
	Collection<WeakReference<IPlaylistEntry>> getPlaylistEntriesOnStartPosition(long millis, int trackIndex);

	Collection<WeakReference<IPlaylistEntry>> getPlaylistEntriesOnPosition(long millis, int trackIndex);

	WeakReference<IPlaylistEntry> getPlaylistEntry(int id);

	Collection<WeakReference<IPlaylistEntry>> getPlaylistEntries(int trackIndex);

	void addPlaylistEntry(int trackIndex, IPlaylistEntry entry);

	void removePlaylistEntry(IPlaylistEntry entry);
}
