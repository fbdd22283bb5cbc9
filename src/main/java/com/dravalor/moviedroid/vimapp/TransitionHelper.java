/*
 * Searches the playlist entries on one track of an arrangement for the entry whose mix effect, for
 * the given major type and direction, is the very transition object passed in, and returns that
 * entry or null.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;

import java.lang.ref.WeakReference;
import java.util.Collection;

public final class TransitionHelper {
	
    public static IPlaylistEntry findPlaylistEntryWithTransition(IArrangement arrangement, int track, ITransition trans, ProjectAdapter.MajorType majorType, IMixListEntry.TransitionDirection direction) {
    	IPlaylistEntry result = null;
    	
    	Collection<WeakReference<IPlaylistEntry>> getEntries = arrangement.getPlaylistEntries(track);
    	for (WeakReference<IPlaylistEntry> entry : getEntries) {
    		// An entry whose referent has been collected yields null, fails the instanceof test
    		// and is skipped.
    		if (entry.get() instanceof IMixEffectUser) {
    			ITransition transition = ((IMixEffectUser)entry.get()).getMixEffect(majorType,direction);
    			// This compares references, not equals, so only the same transition instance
    			// matches. The first match ends the loop, and null is returned when nothing
    			// matches.
    			if (transition == trans) {
    				result = entry.get();
    				break;
    			}
    		}
    	}//foreach entry on track
    	return result;
	}
}
