/*
 * Callbacks for playlist entry changes in an arrangement: creation on a track with a last-entry
 * flag, removal from a track, a split into two entries, and trimming.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnCreatePlaylistEntryListener
{

	void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playListEntry, int trackIndex, boolean isLast);
	
	void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playListEntry, int trackIndex);
	
	void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry firstEntry, IPlaylistEntry secondEntry);
	
	void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playListEntry);
}
