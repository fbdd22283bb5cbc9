/*
 * Keeps the playlist entries of one native arrangement, identified by an int id, in a single list
 * guarded by PLAYLIST_WAIT_LOCK. Entries are added and removed one at a time, looked up by id, or
 * queried by track with an optional time filter. Each query hands back weak references, so holding
 * a result does not keep entries alive. close() closes any Closeable entries and empties the list.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * adapter class for IArrangement, holding the playlist entries of a native arrangement
 *
 */
public class ArrangementAdapter implements INativeRessource,Closeable, IArrangement {
	private static final String TAG=ArrangementAdapter.class.getSimpleName();

	/**
	 * Guards every read and write of _playlistEntries, including the in-place sorts the queries
	 * perform.
	 */
	private final Object PLAYLIST_WAIT_LOCK = new Object();
	private int _id;
	private final ArrayList<IPlaylistEntry> _playlistEntries = new ArrayList<IPlaylistEntry>();

	private final PleStartTimeComperator _plePleStartTimeComparer = new PleStartTimeComperator();
	
	public ArrangementAdapter(int id){
		_id = id;
	}
	
	@Override
	public void setNativeRessource(int id) { _id = id;}
	@Override
	public int getNativeRessource() { return _id; }
	
	
	@Override
	public void addPlaylistEntry(int resNativeArragement,IPlaylistEntry pl) {
		// The arrangement id argument is not used and no duplicate check is made, so the same
		// entry can be added twice.
		synchronized (PLAYLIST_WAIT_LOCK) { _playlistEntries.add(pl); }
	}
	@Override
	public WeakReference<IPlaylistEntry> getPlaylistEntry(int id) {
		// Linear scan that returns the first entry with a matching id, or null when none matches.
		synchronized (PLAYLIST_WAIT_LOCK) {
			for (IPlaylistEntry playlistEntryAdapter: _playlistEntries) {
				if (playlistEntryAdapter.getId() == id) {
					return new WeakReference<IPlaylistEntry>(playlistEntryAdapter);
				}
			}
		}
		return null;
	}
	@Override
	public void close() throws IOException {
		synchronized (PLAYLIST_WAIT_LOCK) {
			for (IPlaylistEntry rel : _playlistEntries) {
				if(rel instanceof Closeable){
					((Closeable) rel).close();
				}
			}
			// Cleared after closing, so a second close() finds nothing left to close.
			_playlistEntries.clear();
		}
	}
	
	@Override
	public Collection<WeakReference<IPlaylistEntry>> getPlaylistEntries(int trackIndex) {
		synchronized (PLAYLIST_WAIT_LOCK) {
			Collection<WeakReference<IPlaylistEntry>> retVal = new ArrayList<WeakReference<IPlaylistEntry>>(_playlistEntries.size());
			// The stored list itself is reordered, which is why the sort sits inside the lock;
			// results come out in PleStartTimeComperator order.
			Collections.sort(_playlistEntries,_plePleStartTimeComparer);
			for(IPlaylistEntry e : _playlistEntries){
				if(e.getTrackIndex()==trackIndex){
					retVal.add(new WeakReference<IPlaylistEntry>(e));
				}
			}
			return retVal;
		}
	}
	
	@Override
	public void removePlaylistEntry(IPlaylistEntry pl) {
		synchronized (PLAYLIST_WAIT_LOCK) {
			// Only entries that implement INativeRessource are removed; any other entry stays in
			// the list.
			if(pl instanceof INativeRessource)
				if( _playlistEntries.contains(pl))
					_playlistEntries.remove(pl);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		Debug.d(TAG, "finalizing "+TAG );

		super.finalize();
	}

	@Override
	public Collection<WeakReference<IPlaylistEntry>> getPlaylistEntriesOnPosition(long position, int trackNumber) {
		Collection<WeakReference<IPlaylistEntry>> result = new ArrayList<WeakReference<IPlaylistEntry>>();

		synchronized (PLAYLIST_WAIT_LOCK) {
			Collections.sort(_playlistEntries, _plePleStartTimeComparer);

			for (IPlaylistEntry entry : _playlistEntries) {
				// Uses the half-open test, e.g. an entry from 0 to 5000 matches position 4999 but
				// not 5000.
				if (entry.getTrackIndex() == trackNumber && ArrangementHelper.isPleInTime(position, entry)) {
					WeakReference<IPlaylistEntry> weakReference = new WeakReference<IPlaylistEntry>(entry);
					result.add(weakReference);
				}
			}
		}

		return result;
	}

	@Override
	public Collection<WeakReference<IPlaylistEntry>> getPlaylistEntriesOnStartPosition(long position, int trackNumber) {
		Collection<WeakReference<IPlaylistEntry>> result = new ArrayList<WeakReference<IPlaylistEntry>>();

		synchronized (PLAYLIST_WAIT_LOCK) {
			Collections.sort(_playlistEntries, _plePleStartTimeComparer);

			for (IPlaylistEntry entry : _playlistEntries) {
				// Exact match only, e.g. an entry starting at 2000 matches position 2000 but not
				// 2001.
				if (entry.getTrackIndex() == trackNumber && entry.getStartTime() == position) {
					WeakReference<IPlaylistEntry> weakReference = new WeakReference<IPlaylistEntry>(entry);
					result.add(weakReference);
				}
			}
		}

		return result;
	}
}
