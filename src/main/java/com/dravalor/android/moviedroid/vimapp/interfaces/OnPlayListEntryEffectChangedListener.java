/*
 * Callback reporting that the effect on one playlist entry of an arrangement has changed.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnPlayListEntryEffectChangedListener
{

	void onPlayListEntryEffectChanged(IArrangement newArrangement, IPlaylistEntry playListEntry);
}
