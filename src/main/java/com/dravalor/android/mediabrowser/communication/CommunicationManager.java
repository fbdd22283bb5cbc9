/*
 * Keeps one process-wide instance that fragments and adapters share to exchange state: the folder
 * and media lists, the checked-media map, the current filter, sort and folder-filter settings,
 * scroll positions and the active action mode. Components get it through getInstance, which also
 * replaces the stored Context on each call. loadMedias sits in front of a MediaRequester and
 * caches each requested page under a Mediarequest key. Repeated requests with the same parameters
 * reuse the earlier array until clearRequests empties the cache.
 */
package com.dravalor.android.mediabrowser.communication;

import android.content.Context;
import android.support.v7.view.ActionMode;

import com.dravalor.android.mediabrowser.constants.Const;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.AndroidMediaFolder;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 
 * This class holds references to information valuable for all components of 
 * application.
 * 
 * In other words: It is the link between the components (Fragments,Adapters,
 * Actionbar, etc.) that need to communicate with and without each other.
 * 
 * This class also holds information that has to survive orientation change.
 * 
 */
public class CommunicationManager{
	private static final String TAG=CommunicationManager.class.getSimpleName();
	/**
	 * Lazily created by getInstance and, being static, kept for the life of the process.
	 */
	private static CommunicationManager _me=null;
	/**
	 * Static and overwritten by every getInstance call, so it holds whichever Context was passed
	 * last.
	 */
	private static Context _context;
	private ActionMode _actionMode;
	private MediaRequester _requester;
	/**
	 * Page size built into every Mediarequest key, so changing it stops earlier cached pages from
	 * matching.
	 */
	public final int PAGESIZE=100;
	public int currentMediaPage=0; //indicates the current Page of Loaded media/folderpaging
	private int lastFolderScrollPos=0;
	
	/**
	 * 
	 * Holds the last scroll position of a ListView.
	 */
	private int _lastScrollPos=0;
	public boolean isDataSetChanged() {
		return dataSetChanged;
	}

	public void setDataSetChanged(boolean dataSetChanged) {
		this.dataSetChanged = dataSetChanged;
	}

	/**
	 * Flag that components set and poll to mark changed shared data; this class only stores it and
	 * never acts on it.
	 */
	private boolean dataSetChanged=false;
	
	private MediaRequester.MediaFilterMode _mediaFilterMode=MediaRequester.MediaFilterMode.ALL;
	private Const.ItemSortMode _sortMode=Const.ItemSortMode.BYDATE_DESC;
	private boolean _folderFilter=false;
	private String _filterPath=null;
	
	
	
	/**
	 * Insertion-ordered map of checked media keyed by a Long id; getCurrentlyCheckedMediaHashMap
	 * hands out this same instance, so callers modify it in place.
	 */
	private LinkedHashMap<Long, AndroidMedia> _currentlyCheckedMediaHashMap=new LinkedHashMap<Long, AndroidMedia>();
	private ArrayList<AndroidMedia> _androidMedias=new ArrayList<AndroidMedia>();
	private ArrayList<AndroidMediaFolder> _androidFolders=new ArrayList<AndroidMediaFolder>();
	public ArrayList<AndroidMediaFolder> getAndroidFolders(){
		return _androidFolders;
	}
	public void setAndroidFolders(ArrayList<AndroidMediaFolder> androidFolder){
		_androidFolders=androidFolder;
	}
	/**Makes sure, that a <code>AndroidMedia[]</code> gets requested from a <code>MediaRequester</code> only once
	 * Each Mediarequest is saved here and an equals check is done, so dont recreate 
	 * unnecessary mediarequests*/
	private ArrayList<Mediarequest> _mediarequests=new ArrayList<Mediarequest>();
	
	public static CommunicationManager getInstance(Context context){
		
		// Creates the instance on the first call only; later calls return the same object with its
		// earlier state intact.
		if (_me==null){
			_me=new CommunicationManager();
		}
			_context=context;
			return _me;
	}
	private CommunicationManager() {
		
	}
	/**
	 * Builds a key from the arguments plus the current filter mode and PAGESIZE, scans the cached
	 * requests in order and returns the cached array on the first match. Otherwise it asks the
	 * requester for the page at index in folderFilterPath, caches it and returns it. For example,
	 * two calls with index 0, the same path object and unchanged modes query the requester once
	 * and return the same array both times. sortmode only takes part in the key, not in the query.
	 */
	public AndroidMedia[] loadMedias(MediaRequester requester,MediaRequester.SortMode sortmode,String folderFilterPath,int index,CommunicationManager communicationManager){
		Mediarequest r=new Mediarequest(sortmode, folderFilterPath, index, communicationManager,_mediaFilterMode,PAGESIZE);
		
		
		for (Mediarequest m : _mediarequests){
			if (m!=null){
				// r has static type Mediarequest, so this calls the Mediarequest overload below
				// rather than Object.equals.
				if (m.equals(r)){
					return m.getMedias();
				}
			}
			
		}
		r.setMedias(requester.getMediaPage(index, folderFilterPath));
		_mediarequests.add(r);
		return r.getMedias();
	}
	/**
	 * Only way entries leave the cache; until it is called, loadMedias keeps returning the stored
	 * array for a key it has already seen.
	 */
	public void clearRequests(){
		_mediarequests.clear();
	}
	
	public MediaRequester.MediaFilterMode getMediaFilterMode() {
		return _mediaFilterMode;
	}
	public void setMediaFilterMode(MediaRequester.MediaFilterMode filterMode) {
		_mediaFilterMode=filterMode;
	}
	public  Const.ItemSortMode getSortMode() {
		return _sortMode;
	}
	public void setSortMode(Const.ItemSortMode sortMode) {
		_sortMode=sortMode;
	}
	public boolean isFolderFilterOn() {
		return _folderFilter;
	}
	public void setFolderFilter(boolean folderFilter) {
		_folderFilter=folderFilter;
	}
	public String getFilterPath() {
		return _filterPath;
	}
	public void setFilterPath(String filterPath) {
		_filterPath=filterPath;
	}
	/**
	 * Returns the live map itself, typed as HashMap but still keeping insertion order.
	 */
	public HashMap<Long, AndroidMedia> getCurrentlyCheckedMediaHashMap() {
		return _currentlyCheckedMediaHashMap;
	}
	public ActionMode getActionMode() {
		return _actionMode;
	}
	public void setActionMode(ActionMode _actionMode) {
		this._actionMode = _actionMode;
	}
	/**
	 *@return List of all AndroidMedias that are loaded in all shown folders.
	 */
	public ArrayList<AndroidMedia> getAndroidMedias() {
		return _androidMedias;
	}
	/**
	 * Copies the elements into a fresh list so later changes to the caller's list don't show up
	 * here; a null argument throws NullPointerException in the loop.
	 */
	public void setAndroidMedias(ArrayList<AndroidMedia> androidMedias) {
		_androidMedias=new ArrayList<AndroidMedia>();
		for (AndroidMedia a:androidMedias){
			_androidMedias.add(a);
		}
	}
	public int getLastScrollPos() {
		return _lastScrollPos;
	}
	public void setLastScrollPos(int lastScrollPos) {
		_lastScrollPos = lastScrollPos;
	}
	public int getLastFolderScrollPos() {
		return lastFolderScrollPos;
	}
	public void setLastFolderScrollPos(int lastFolderScrollPos) {
		this.lastFolderScrollPos = lastFolderScrollPos;
	}
	/**
	 * Cache key and cached result for one page request; the communicationManager constructor
	 * argument is not stored.
	 */
	class Mediarequest{
		private String _folderFilterPath;
		private AndroidMedia[] medias;
		private int _index;
		private com.dravalor.android.utilities.mediarequester.MediaRequester.MediaFilterMode _filtermode;
		private com.dravalor.android.utilities.mediarequester.MediaRequester.SortMode _sortmode;
		private int _pageSize;
		public Mediarequest(com.dravalor.android.utilities.mediarequester.MediaRequester.SortMode sortmode, String folderFilterPath,int index, CommunicationManager communicationManager,com.dravalor.android.utilities.mediarequester.MediaRequester.MediaFilterMode filtermode,int pageSize) {
			_sortmode=sortmode;
			_folderFilterPath=folderFilterPath;
			_index=index;
			_filtermode=filtermode;
			_pageSize=pageSize;
		}
		/**
		 * Two requests match when index, filter mode, sort mode and page size are equal and the
		 * folder paths are the same reference, since they are compared with ==.
		 */
		public boolean equals(Mediarequest request){
			return this._index==request._index&&
					this._filtermode==request._filtermode&&
					this._sortmode==request._sortmode&&
					this._folderFilterPath==request._folderFilterPath &&
					this._pageSize==request._pageSize;
		}
		public AndroidMedia[] getMedias() {
			return medias;
		}
		public void setMedias(AndroidMedia[] medias) {
			this.medias = medias;
		}
	}
}
