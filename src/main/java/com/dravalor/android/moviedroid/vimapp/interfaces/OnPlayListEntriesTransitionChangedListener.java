/*
 * Callback reporting that the transition between two playlist entries of an arrangement has
 * changed.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnPlayListEntriesTransitionChangedListener
{
	void onPlayListEntriesTransitionChanged(IArrangement newArrangement, IPlaylistEntry playListEntry1, IPlaylistEntry playListEntry2);
}
