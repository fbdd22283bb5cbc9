/*
 * Keeps track of the title overlay for the playlist entry the user has selected, and forwards
 * title edits to the shared ProjectAdapter. The caller sets the current entry with
 * updateCurrentPlayListEntry, which looks up the title entry in overlay track 3 whose time span
 * lies inside it. The add, update and remove calls pass through only when that lookup result fits
 * the request, and otherwise log an error. The single instance listens for new track 3 entries so
 * that titles created asynchronously are picked up.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;

import java.lang.ref.WeakReference;

public class TitleHandler {
	
	private static final String TAG = TitleHandler.class.getSimpleName();
	private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();
	/**
	 * Title entry found inside _currentPLE, or null when that entry has no title; hasTitle depends
	 * only on this field.
	 */
	private IPlaylistEntry _currentTitlePLE;
	/**
	 * Entry chosen by the caller, and the time range that titles are searched in and added to.
	 */
	private IPlaylistEntry _currentPLE;
	private static TitleHandler _titleHandler = null;
	
	/**
	 * Lazy singleton; the constructor registers the creation listener once for each instance
	 * built.
	 */
	public static TitleHandler getInstance() {
		if(_titleHandler == null) {
			_titleHandler = new TitleHandler();
		}
		return _titleHandler;
	}
	
	private TitleHandler() {
		_projectAdapter.addOnCreatePlaylistEntryListener(new OnCreatePlaylistEntryListener() {
			@Override
			public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig, IPlaylistEntry playlistEntryNew) {
			}
			
			@Override
			public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig) {
			}
			
			@Override
			public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig, int prevOverlayType) {
			}
			
			@Override
			public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry PlaylistEntry, int overlaytype) {
				// track 3 holds the titles
				if(overlaytype == 3) {
					updateCurrentTitlePLE();
				}
			}
		});
	}
	
	/**
	 * Adds a title only when the current entry exists and has none yet. The title covers the whole
	 * entry: with start 2000 and end 5000, the duration is 3000.
	 */
	public void addTitleToProject(String text) {
		if(!hasTitle() && _currentPLE != null) {
			TitleStreamConfiguration tsc = getTitleConfig();
			tsc.setText(text);
			long start = _currentPLE.getStartTime();
			long duration = _currentPLE.getEndTime() - start;
			
			if(!_projectAdapter.loadTitleAsync(_projectAdapter.getCurrentArrangement(), tsc, 3, start, duration)) {
				Debug.e(TAG, "Failed to add a title");
			}
		}
	}
	
	public void updateTitleInProject(TitleStreamConfiguration tsc) {
		if(!hasTitle()) {
			Debug.e(TAG, "Failed to remove a title");
		} else {
			if(!_projectAdapter.modifyTitleAsync(_projectAdapter.getCurrentArrangement(), _currentTitlePLE, tsc)) {
				Debug.e(TAG, "modifyTitleAsync() in ProjectAdapter failed");
			}
		}
	}
	
	public void removeTitleFromProject() {
		if(!hasTitle()) {
			Debug.e(TAG, "Failed to remove a title");
		} else {
			if(!_projectAdapter.removePlaylistEntryAsync(_projectAdapter.getCurrentArrangement(), _currentTitlePLE, false)) {
				Debug.e(TAG, "removePlaylistEntryAsync() in ProjectAdapter failed");
			}
			// Cleared whether or not the async request was accepted, so hasTitle is false right
			// away.
			_currentTitlePLE = null;
		}
	}
	
	public void updateCurrentPlayListEntry(IPlaylistEntry ple) {
		_currentPLE = ple;
		updateCurrentTitlePLE();
	}

	private void updateCurrentTitlePLE() {
		// Reset first so that the field is null when there is no arrangement, no current entry or
		// no match.
		_currentTitlePLE = null;
		final IArrangement arrangement = _projectAdapter.getCurrentArrangement();
		
		if(arrangement != null && _currentPLE != null) {
			// Title-PLE muss innerhalb der aktuellen PLE liegen
			for (WeakReference<IPlaylistEntry> wple: arrangement.getPlaylistEntries(3)) {
				// Checks the start and the last instant before the end. When several entries
				// match, the last one in the list wins.
				if(ArrangementHelper.isPleInTime(wple.get().getStartTime(), _currentPLE) && ArrangementHelper.isPleInTime(wple.get().getEndTime() - 1, _currentPLE)) {
					_currentTitlePLE = wple.get();
				}
			}
		}
	}
	
	public boolean hasTitle() {
		return _currentTitlePLE != null;
	}
	
	/**
	 * When the adapter returns no configuration, a new default one is used, so callers always get
	 * an object.
	 */
	public TitleStreamConfiguration getTitleConfig() {
		TitleStreamConfiguration tsc;
		tsc = _projectAdapter.getTitleConfig(_projectAdapter.getCurrentArrangement(), _currentTitlePLE);
		if(tsc == null)
			tsc = new TitleStreamConfiguration();
		return tsc;
	}
	
	/**
	 * Each updater reads the full current configuration, changes one property and sends the whole
	 * configuration back. Nothing is sent when no title exists.
	 */
	public void updateTitleText(String text) {
		TitleStreamConfiguration tsc = getTitleConfig().setText(text);
		updateTitleInProject(tsc);
	}
	
	public void updateTitleFont(String fontName) {
		TitleStreamConfiguration tsc = getTitleConfig().setFontName(fontName);
		updateTitleInProject(tsc);
	}
	
	public void updateTitleFontSize(int fontSize) {
		TitleStreamConfiguration tsc = getTitleConfig().setFontSize(fontSize);
		updateTitleInProject(tsc);
	}
	
	public void updateTitleColor(int color) {
		TitleStreamConfiguration tsc = getTitleConfig().setAndroidColor(color);
		updateTitleInProject(tsc);
	}
	
	public int getAndroidColor() {
		return getTitleConfig().getAndroidColor();
	}
	
	public int getFontSize() {
		return getTitleConfig().getFontSize();
	}
	
	public String getFontName() {
		return getTitleConfig().getFontName();
	}
	
	public String getText() {
		return getTitleConfig().getText();
	}

	public void dispose() {
		_titleHandler = null;
	}

}
