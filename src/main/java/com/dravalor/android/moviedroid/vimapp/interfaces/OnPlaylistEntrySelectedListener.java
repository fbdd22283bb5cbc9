/*
 * Callback reporting the selection state of an entry on a track, with the selected flag telling
 * which state.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnPlaylistEntrySelectedListener
{
	void onPlaylistEntrySelected(IArrangement newArrangement, IPlaylistEntry newPlayListEntry, int trackId, boolean selected);
}
