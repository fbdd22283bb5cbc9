/*
 * Callback that receives an arrangement, an array giving the new entry order, and a track id.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnMovePlaylistEntryListener
{
	void onMovePlaylistEntry(IArrangement newArrangement, int[] newOrder, int trackId);
}
