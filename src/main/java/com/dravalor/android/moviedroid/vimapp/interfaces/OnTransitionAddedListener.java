/*
 * Callback reporting a transition added between two playlist entries on a track.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnTransitionAddedListener
{

	void onTransitionAdded(IArrangement newArrangement, IPlaylistEntry playListEntry, IPlaylistEntry playListEntry2, int trackId);
}
