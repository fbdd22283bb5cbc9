/*
 * Bridges Java code and a native video-editing engine, as a singleton whose public methods unwrap
 * arrangements, playlist entries and effects into integer native handles through INativeRessource
 * and pass them to native methods. Native code then calls the private on* methods, which update
 * the Java model (the _arrangements map, the current arrangement, entries and effects) and
 * ProjectAdapterTitleHandler. They then post each listener event by reflection to the main looper.
 * Most editing calls first record a relation with ProjectAdapterTitleHandler and drop it again
 * through the returned key when the native call returns false. Blocking variants hold _lock across
 * the async call and waitForCallback, which sleeps up to 5 seconds on a Condition named after the
 * expected callback until that callback or onError signals it.
 */
package com.dravalor.moviedroid.vimapp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.INativeRessource;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.IStream;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnChangeArrangementLengthListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnMovePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnNewArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntriesTransitionChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntryEffectChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectErrorListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectLoadedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnRemoveCurrentArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSaveArrangementCompleteListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSetCurrentArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnTransitionAddedListener;
import com.dravalor.android.moviedroid.vimapp.streams.NativeTitleStream;
import com.dravalor.android.utilities.MethodHelper;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectType;
import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;
import com.dravalor.android.videoengine.mixlist.interfaces.IEffectUser;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.moviedroid.vimapp.handler.ProjectAdapterTitleHandler;
import com.dravalor.moviedroid.vimapp.handler.ProjectAdapterTitleHandler.ActionType;
import com.dravalor.moviedroid.vimapp.handler.ProjectAdapterTitleHandler.IndexedArrayList;
import com.dravalor.moviedroid.vimapp.handler.ProjectAdapterTitleHandler.VideoTitleRelation;
import com.dravalor.moviedroid.vimapp.handler.SizePosEffectHandler;

import java.io.Closeable;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * singleton
 */
public class ProjectAdapter {

	/**
	 * Tag for Debug output and for the Log.isLoggable checks that guard the more costly log
	 * strings.
	 */
	private static final String TAG = ProjectAdapter.class.getSimpleName();
	/**
	 * Created on the first getInstance call, which is also the only place nativeInit runs.
	 */
	private static ProjectAdapter _me = null;

	/**
	 * Copy-on-write lists, so invokeListenersSafe iterates a snapshot, and adding or removing
	 * listeners from any thread during a dispatch neither throws nor changes the dispatch in
	 * progress.
	 */
	private CopyOnWriteArrayList<OnSetCurrentArrangementListener> _onSetCurrentArrangementListeners = new CopyOnWriteArrayList<OnSetCurrentArrangementListener>();
	/**
	 * Besides onCreatePlaylistEntry, this list also receives onRemovePlaylistEntry,
	 * onTrimPlaylistEntry and onSplitPlaylistEntry, so registered objects need methods with those
	 * names and matching parameters; every call is looked up by name through reflection.
	 */
	private CopyOnWriteArrayList<OnCreatePlaylistEntryListener> _onCreatePlaylistEntryListeners = new CopyOnWriteArrayList<OnCreatePlaylistEntryListener>();
	private CopyOnWriteArrayList<OnMovePlaylistEntryListener> _onMovePlaylistEntryListeners = new CopyOnWriteArrayList<OnMovePlaylistEntryListener>();
	private CopyOnWriteArrayList<OnRemoveCurrentArrangementListener> _onRemoveCurrentArrangementListeners = new CopyOnWriteArrayList<OnRemoveCurrentArrangementListener>();
	private CopyOnWriteArrayList<OnChangeArrangementLengthListener> _onChangeArrangementLengthListeners = new CopyOnWriteArrayList<OnChangeArrangementLengthListener>();
	private CopyOnWriteArrayList<OnPlayListEntryEffectChangedListener> _onPlayListEntryEffectChangedListeners = new CopyOnWriteArrayList<OnPlayListEntryEffectChangedListener>();
	/**
	 * Receives onPlayListEntriesTransitionChanged from both onAddTransition and
	 * onRemoveTransition.
	 */
	private CopyOnWriteArrayList<OnPlayListEntriesTransitionChangedListener> _onPlayListEntrysTransitionChangedListeners = new CopyOnWriteArrayList<OnPlayListEntriesTransitionChangedListener>();
	private CopyOnWriteArrayList<OnNewArrangementListener> _onNewArrangementListeners = new CopyOnWriteArrayList<OnNewArrangementListener>();
	private CopyOnWriteArrayList<OnProjectErrorListener> _onProjectErrorListeners = new CopyOnWriteArrayList<OnProjectErrorListener>();
	private CopyOnWriteArrayList<OnProjectLoadedListener> _onProjectLoadedListeners = new CopyOnWriteArrayList<OnProjectLoadedListener>();
	private CopyOnWriteArrayList<OnSaveArrangementCompleteListener> _onSaveArrangementCompleteListeners = new CopyOnWriteArrayList<OnSaveArrangementCompleteListener>();
	private CopyOnWriteArrayList<OnTransitionAddedListener> _onTransitionAddedListeners = new CopyOnWriteArrayList<OnTransitionAddedListener>();

	/**
	 * Set by onCreateArrangement and onLoadArrangement, cleared by onRemoveArrangement when that
	 * arrangement is removed; it can be null, and getCurrentArrangementLength then yields 0.
	 */
	private IArrangement _currentArrangement;
	/**
	 * Keyed by native arrangement id; every callback looks its arrangement up here, and an id that
	 * is not present is logged as an error and otherwise ignored.
	 */
	private ConcurrentHashMap<Integer, IArrangement> _arrangements = new ConcurrentHashMap<Integer, IArrangement>();
	
	/**
	 * Guards _callbackLocks and owns every Condition in it; it must be reentrant because the
	 * blocking wrappers lock it and waitForCallback locks it again inside them.
	 */
	private final ReentrantLock _lock = new ReentrantLock();
	/**
	 * Plain HashMap, touched only while _lock is held; a Condition is created on the first wait
	 * for a name, so a signal for a name nobody has waited on yet is a no-op.
	 */
	private final HashMap<String, Condition> _callbackLocks = new HashMap<String, Condition>();

	/**
	 * Bound to the main looper; every listener call is posted through it.
	 */
	private Handler _handler;

	/**
	 * The ordinal is what nativeGetEndOfLastObject receives as stream type, so reordering these
	 * constants changes the integers sent to native code.
	 */
	public enum MajorType{ Audio, Video, Unknown }
	/**
	 * Position passed on by the overloads that take none, such as loadFileAsync and loadTitleAsync
	 * without a position argument.
	 */
	public static final long INVALID_POSITION = -1;
	private static final boolean DEBUG_LISTENER = false;
	
	private ProjectAdapter() {
		// listener callbacks are dispatched on the main thread
		this._handler = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Lazy creation: the first call builds the instance and runs nativeInit; later calls only
	 * return it.
	 */
	public static ProjectAdapter getInstance(){
		if(_me == null){
			_me = new ProjectAdapter();
			_me.nativeInit();
		}
        return _me;
	}
	
	/**
	 * Matches by identity (==), not equals, and stops after the first hit, so a listener added
	 * twice must be removed twice; the loop walks a snapshot, so removing inside it cannot throw.
	 */
	private <T> void removeListener(T listener, CopyOnWriteArrayList<T> listenerList) {
        for (T l : listenerList) {
            if (l == listener) {
                listenerList.remove(l);
				break;
            }
        }
    }

	/**
	 * Add methods do not check for duplicates; a listener added twice receives each event twice.
	 */
	public void addOnSetCurrentArrangementListener(OnSetCurrentArrangementListener listener){
		_onSetCurrentArrangementListeners.add(listener);
	}
	public void removeOnSetCurrentArrangementListener(OnSetCurrentArrangementListener listener){
        removeListener(listener, _onSetCurrentArrangementListeners);
	}

	public void addOnCreatePlaylistEntryListener(OnCreatePlaylistEntryListener listener){
		_onCreatePlaylistEntryListeners.add(listener);
    }
	public void removeOnCreatePlaylistEntryListener(OnCreatePlaylistEntryListener listener){
        removeListener(listener, _onCreatePlaylistEntryListeners);
	}
	
	public void addOnMovePlaylistEntryListener(OnMovePlaylistEntryListener listener){
		_onMovePlaylistEntryListeners.add(listener);
    }
	public void removeOnMovePlaylistEntryListener(OnMovePlaylistEntryListener listener){
        removeListener(listener, _onMovePlaylistEntryListeners);
	}

	public void addOnRemoveCurrentArrangementListener(OnRemoveCurrentArrangementListener listener){
		_onRemoveCurrentArrangementListeners.add(listener);
    }
	public void removeOnRemoveCurrentArrangementListener(OnRemoveCurrentArrangementListener listener){
        removeListener(listener, _onRemoveCurrentArrangementListeners);
	}

	public void addOnChangeArrangementLengthListener(OnChangeArrangementLengthListener listener){
		_onChangeArrangementLengthListeners.add(listener);
    }
	public void removeOnChangeArrangementLengthListener(OnChangeArrangementLengthListener listener){
        removeListener(listener, _onChangeArrangementLengthListeners);
	}
	
	public void addOnNewArrangementListener(OnNewArrangementListener listener) {
		_onNewArrangementListeners.add(listener);
	}
	public void removeOnNewArrangementListener(OnNewArrangementListener listener){
        removeListener(listener, _onNewArrangementListeners);
	}

	public void addOnProjectErrorListener(OnProjectErrorListener listener) {
		_onProjectErrorListeners.add(listener);
	}
	public void removeOnProjectErrorListener(OnProjectErrorListener listener){
        removeListener(listener, _onProjectErrorListeners);
	}

	public void addOnProjectLoadedListener(OnProjectLoadedListener listener){
		_onProjectLoadedListeners.add(listener);
	}
	public void removeOnProjectLoadedListener(OnProjectLoadedListener listener){
        removeListener(listener, _onProjectLoadedListeners);
	}

	public void addOnPlayListEntryEffectChangedListener(OnPlayListEntryEffectChangedListener listener){
		_onPlayListEntryEffectChangedListeners.add(listener);
	}

	public void removeOnPlayListEntryEffectChangedListener(OnPlayListEntryEffectChangedListener listener){
        removeListener(listener, _onPlayListEntryEffectChangedListeners);
	}

	public void addOnPlayListEntrysTransitionChangedListener(OnPlayListEntriesTransitionChangedListener listener){
		_onPlayListEntrysTransitionChangedListeners.add(listener);
	}

	public void removeOnPlayListEntrysTransitionChangedListener(OnPlayListEntriesTransitionChangedListener listener){
        removeListener(listener, _onPlayListEntrysTransitionChangedListeners);
	}

	public void addOnSaveArrangementCompleteListener(OnSaveArrangementCompleteListener listener){
		_onSaveArrangementCompleteListeners.add(listener);
	}
	
	public void removeOnSaveArrangementCompleteListener(OnSaveArrangementCompleteListener listener){
        removeListener(listener, _onSaveArrangementCompleteListeners);
	}
	
	public void addOnTransitionAddedListener(OnTransitionAddedListener listener){
		_onTransitionAddedListeners.add(listener);
	}
	
	public void removeOnTransitionAddedListener(OnTransitionAddedListener listener){
        removeListener(listener, _onTransitionAddedListeners);
	}
	
	/**
	 * Clears every listener of this kind at once, unlike the identity-based single removal.
	 */
	public void removeAllOnSetCurrentArrangementListeners() {
		_onSetCurrentArrangementListeners.clear();
    }

	public void removeAllOnProjectErrorListeners() {
		_onProjectErrorListeners.clear();
    }
	
	/**********************************************************************************************
	 * LoadFile 
	 *********************************************************************************************/
	public boolean loadFileAsync(IArrangement arrangement, String filename, int trackNumber, long position){
		// Accepts only native arrangements; true means native code accepted the request, and the
		// entry itself appears later through onCreatePlaylistEntry.
		if( arrangement instanceof INativeRessource){

			Debug.d(TAG, "trying to load file " + filename);
			// A CREATE relation is recorded before the native call, so it exists by the time
			// native code reports the new entry; the returned long is the key removeRelation needs
			// to undo it.
			long duration = ProjectAdapterTitleHandler.getInstance()
					.addRelationsVideoTitle(arrangement, ActionType.CREATE, trackNumber, null);
			
			if( nativeLoadFile(((INativeRessource)arrangement).getNativeRessource(), filename, trackNumber, position) ) {
				
				return true;
			}
			// if failed, remove it
			ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
		}
		// Also reached for a null or non-native arrangement, since instanceof is false for both.
		return false;
	}
	public boolean loadFileAsync(IArrangement arrangement, String filename, int trackNumber){
		return loadFileAsync(arrangement, filename, trackNumber, INVALID_POSITION);
	}
	/**
	 * The wait happens whatever loadFileAsync returned; the result is that return value, or false
	 * if the wait is interrupted, and a timeout does not change it.
	 */
	public boolean loadFile(IArrangement arrangement, String filename, int trackNumber, long position){
		// The async call runs first. The thread then blocks up to 5 seconds for
		// onCreatePlaylistEntry, which also fires for entries created by a split.
		// _lock is held from the async call to the wait, so a callback that comes at once
		// cannot signal before the wait begins.
		_lock.lock();
		try {
			// Java evaluates loadFileAsync as an argument before waitForCallback runs, and both
			// happen under the _lock acquired above.
			return waitForCallback("onCreatePlaylistEntry", loadFileAsync(arrangement, filename, trackNumber, position));
		} finally {
			_lock.unlock();
		}
	}
	public boolean loadFile(IArrangement arrangement, String filename, int trackNumber){
		return loadFile(arrangement, filename, trackNumber, INVALID_POSITION);
	}
	
	/**********************************************************************************************
	 * LoadTitle
	 *********************************************************************************************/
	public boolean loadTitleAsync(IArrangement arrangement, ITitleConfig titleConfig, int trackNumber, long position, long duration){
		// Title counterpart of loadFileAsync with the same CREATE relation and rollback; it has no
		// blocking variant, so callers must wait for onCreatePlaylistEntry themselves.
		if( arrangement instanceof INativeRessource){

			Debug.d(TAG, "trying to load title '" + titleConfig.getText() + "' at track[" + trackNumber + "] on pos=" + position + ", duration=" + duration);
			long titleDuration = ProjectAdapterTitleHandler.getInstance()
                    .addRelationsVideoTitle(arrangement, ActionType.CREATE, trackNumber, null);

            // The fonts path comes from NativeTitleStream; text, font, view size and colour come
            // from titleConfig, and position may be INVALID_POSITION via the shorter overload.
            if (nativeLoadTitle(((INativeRessource)arrangement).getNativeRessource(),
					NativeTitleStream.getFontsPath(),
					titleConfig.getText(),
					trackNumber,
					position,
					duration,
					titleConfig.getFontName(),
					titleConfig.getViewWidth(),
					titleConfig.getViewHeight(),
					titleConfig.getFontSize(),
					titleConfig.getFontColor())){
                return true;
            }
            
            // if failed, remove it
            ProjectAdapterTitleHandler.getInstance().removeRelation(titleDuration);
        }
		return false;
	}
	/**
	 * Uses INVALID_POSITION as start, keeping the explicit duration.
	 */
	public boolean loadTitleAsync(IArrangement arrangement, ITitleConfig titleConfig, int trackNumber, long duration){
		return loadTitleAsync(arrangement, titleConfig, trackNumber, INVALID_POSITION, duration);
	}
	
	/**********************************************************************************************
	 * modify title
	 *********************************************************************************************/
	public boolean modifyTitleAsync(IArrangement arrangement, IPlaylistEntry playlistEntry, ITitleConfig titleConfig) {

        // Both the arrangement and the entry must be native; unlike the other editing calls, no
        // relation is recorded, so there is nothing to undo on failure.
        if(!(arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource)){
            return false;
        }
        
        // The logged colour keeps only the low 24 bits of the Android colour: 0xFFFF8000 becomes
        // "#FF8000"; native code receives getFontColor, not this value.
        Debug.d(TAG, "trying to modify title '" + titleConfig.getText() +
				"', Font: " + titleConfig.getFontName() +
				", Size: " + titleConfig.getFontSize() +
				", Color:" + String.format("#%06X", (0xFFFFFF & titleConfig.getAndroidColor())));

        if (nativeModifyTitle(((INativeRessource) arrangement).getNativeRessource(),
		        	((INativeRessource) playlistEntry).getNativeRessource(),
	        		titleConfig.getText(),
	        		titleConfig.getFontName(),
	        		titleConfig.getFontSize(),
	        		titleConfig.getFontColor(),
	        		titleConfig.getViewWidth(),
	        		titleConfig.getViewHeight())){

	        return true;
	    }
		return false;
	}

	/**********************************************************************************************
	 * PlaylistEntry remove
	 *********************************************************************************************/
	public boolean removePlaylistEntryAsync(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean closeGaps){
		
		// Stays false unless both objects are native and the native removal succeeds.
		boolean success = false;
		
		if(arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource) {
			
		    // first check if its actual a title ple
		    IPlaylistEntry titlePle = null;
		    
		    // Only entries on track 0 are checked for an attached title; getTitleToMedia returns
		    // that title entry or null.
		    if (playlistEntry.getTrackIndex() == 0) {
		        
		        titlePle = ProjectAdapterTitleHandler.getInstance()
		            .getTitleToMedia(arrangement, playlistEntry);
		    }
		    
			// With an attached title, the relation is filed on the title's track and carries the
			// media entry and closeGaps as payload; otherwise it is filed on the entry's own track
			// with no payload.
			long duration = ProjectAdapterTitleHandler.getInstance()
					.addRelationsVideoTitle(arrangement, ActionType.REMOVE, 
					        titlePle != null ? titlePle.getTrackIndex() : playlistEntry.getTrackIndex(), 
							titlePle != null ? new Object[]{ playlistEntry, closeGaps } : null);
			
			// When a title was found, the title entry is removed natively with closeGaps false,
			// and the requested entry and closeGaps travel only in the relation payload.
			if( nativeRemovePlaylistEntry(((INativeRessource)arrangement).getNativeRessource(),
			        titlePle != null ? ((INativeRessource)titlePle).getNativeRessource() : ((INativeRessource)playlistEntry).getNativeRessource(),
                    titlePle != null ? false : closeGaps)) {
				
				success = true;
			} else {
			    // if failed, remove it
			    ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
			}
		}
		return success;
	}

	/**
	 * Skips the title lookup and removes exactly the given entry; the relation payload wraps the
	 * caller's relations list instead of the entry.
	 */
	public boolean removePlaylistEntryAsyncWithoutTitleCheck(
			IArrangement arrangement,
			IPlaylistEntry playlistEntry,
			boolean closeGaps,
			IndexedArrayList<VideoTitleRelation> relations) {
		
		// Returned only on native success; every other path returns false.
		boolean success = true;  
		
		if(arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource) {

		    long duration = ProjectAdapterTitleHandler.getInstance()
					.addRelationsVideoTitle(arrangement, ActionType.REMOVE, playlistEntry.getTrackIndex(), new Object[]{ relations });
			
			if( nativeRemovePlaylistEntry(((INativeRessource)arrangement).getNativeRessource(),
			                ((INativeRessource)playlistEntry).getNativeRessource(),
                    		closeGaps)){

				return success;
			}
            // if failed, remove it
            ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
		}
		return false;
	}
	
	/**********************************************************************************************
	 * PlaylistEntry move
	 *********************************************************************************************/
	public boolean movePlaylistEntryAsync(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean closeGaps, long startTime){
		// Title entries get no relation; for them duration keeps -1, which marks that there is
		// nothing to undo on failure.
		if(arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource) {

			long duration = -1;
			if( !ProjectAdapterTitleHandler.isTitlePle(playlistEntry) ) {
				duration = ProjectAdapterTitleHandler.getInstance().addRelationsVideoTitle(arrangement, ActionType.MOVE, playlistEntry.getTrackIndex(), null);
			}
			
			if( nativeMovePlaylistEntry(((INativeRessource)arrangement).getNativeRessource(),
						((INativeRessource)playlistEntry).getNativeRessource(),
						closeGaps,
						startTime)){

				return true;
			}

			// if failed, remove it
			if( -1 != duration ) {
				ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
			}
		}
		return false;
	}
	/**
	 * Blocking move; onMovePlaylistEntry signals even for an unknown arrangement, so this returns
	 * soon after the callback arrives rather than after the timeout.
	 */
	public boolean movePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean closeGaps, long startTime){
		_lock.lock();
		try {
			return waitForCallback("onMovePlaylistEntry", movePlaylistEntryAsync(arrangement, playlistEntry, closeGaps, startTime));
		} finally {
			_lock.unlock();
		}
	}

	/**********************************************************************************************
	 * CreateArrangement
	 *********************************************************************************************/
	// init native objects
	public boolean createArrangementAsync(){
		// The new arrangement reaches Java through onCreateArrangement, which also makes it
		// current.
		return nativeCreateArrangement();
	}

	/**********************************************************************************************
	 * RemoveArrangement
	 *********************************************************************************************/
	public boolean removeArrangementAsync(IArrangement arrangement){
		// Java-side cleanup happens later in onRemoveArrangement, not here.
		if(arrangement instanceof INativeRessource){
			return nativeRemoveArrangement(((INativeRessource)arrangement).getNativeRessource());
		}
		return false;
	}

	/**********************************************************************************************
	 * SaveArrangement
	 *********************************************************************************************/
	public boolean saveArrangementAsync(IArrangement arrangement, String filename){
		// Completion is reported through onSaveArrangement; there is no blocking variant.
		if(arrangement instanceof INativeRessource){
			return nativeSaveArrangement(((INativeRessource)arrangement).getNativeRessource(), filename);
		}
		return false;
	}

	/**********************************************************************************************
	 * LoadArrangement
	 *********************************************************************************************/
	public boolean loadArrangementAsync(String filename){
		// Native code reports the arrangement through onLoadArrangement, which registers it, and
		// completion through onLoadedArrangement, which signals "onProjectLoaded".
		return nativeLoadArrangement(filename);
	}
	/**
	 * Blocks until onLoadedArrangement signals, onError signals, or 5 seconds pass.
	 */
	public boolean loadArrangement(String filename){
		_lock.lock();
		try {
			return waitForCallback("onProjectLoaded", loadArrangementAsync(filename));
		} finally {
			_lock.unlock();
		}
	}
	
	/**********************************************************************************************
	 * other functions
	 *********************************************************************************************/
	public long getEndOfLastObject(IArrangement arrangement, MajorType type){
		// Serves as the arrangement length in every onChangeLength event; a null or non-native
		// arrangement yields 0.
		if(arrangement instanceof INativeRessource){
			return nativeGetEndOfLastObject(((INativeRessource)arrangement).getNativeRessource(), type.ordinal());
		} else {
			return 0;
		}
	}
	
	/**
	 * The name from EffectDescriptionStorage identifies the effect to native code; no relation is
	 * recorded, and onAddEffect reports the result.
	 */
	public boolean addEffect(IArrangement arrangement, IPlaylistEntry playlistEntry, IEffectType effectType) {
		String effectName = EffectDescriptionStorage.getEffectName(effectType);

		if(arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource){
			return nativeAddEffect(((INativeRessource)arrangement).getNativeRessource(),
					((INativeRessource)playlistEntry).getNativeRessource(),
					effectName);

		} else {
			return false;
		}
	}

	/**
	 * Removes the given effect from the playlist entry in native code.
	 */
	public boolean removeEffect(IArrangement arrangement, IPlaylistEntry playlistEntry, IEffect effect) {
		// All three objects must be native; the Java effect list is updated only when
		// onRemoveEffect arrives.
		if (arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource && effect instanceof INativeRessource) {
			return nativeRemoveEffect(
					((INativeRessource) arrangement).getNativeRessource(),
					((INativeRessource) playlistEntry).getNativeRessource(),
					((INativeRessource) effect).getNativeRessource());
		} else {
			return false;
		}
	}

	/**********************************************************************************************
	 * TrimPlaylistEntry
	 *********************************************************************************************/
	public boolean trimPlaylistEntryAsync(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean bCloseCaps, long trimTime, boolean bTrimEnd){
		// TRIM relation with rollback as in loadFileAsync; the entry's track index is passed to
		// native code as well.
		if (arrangement instanceof INativeRessource
				&& playlistEntry instanceof INativeRessource) {

		    long duration = ProjectAdapterTitleHandler
		        .getInstance().addRelationsVideoTitle(arrangement, ActionType.TRIM, playlistEntry.getTrackIndex(), null);
			
			if( nativeTrimPlaylistEntry(
					((INativeRessource) arrangement).getNativeRessource(),
					((INativeRessource) playlistEntry).getNativeRessource(), 
					playlistEntry.getTrackIndex(), 
					bCloseCaps,
					trimTime, 
					bTrimEnd) ){

				return true;
			}
			
			// if failed, remove it
			ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
		}
		return false;
	}
	/**
	 * Waits for onTrimPlaylistEntry, which signals even for an unknown arrangement.
	 */
	public boolean trimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean bCloseCaps, long trimTime, boolean bTrimEnd){
		_lock.lock();
		try {
			return waitForCallback("onTrimPlaylistEntry", trimPlaylistEntryAsync(arrangement, playlistEntry, bCloseCaps, trimTime, bTrimEnd));
		} finally {
			_lock.unlock();
		}
	}

	/**********************************************************************************************
	 * Transitions
	 *********************************************************************************************/
	public boolean addTransitionAsync(IArrangement arrangement, IPlaylistEntry playlistEntry1, IPlaylistEntry playlistEntry2, VideoTransition videoTransition){
		
		// Only native success sets this; the entries themselves need not be native.
		boolean success = false; 
		String transName = MixEffectStorage.getEffectName(videoTransition);
		
		// Either entry may be null or non-native; its id is then sent as 0.
		int playlistEntryId1 = 0;
		if(playlistEntry1 instanceof INativeRessource){
			playlistEntryId1 = ((INativeRessource) playlistEntry1).getNativeRessource();
		}

		int playlistEntryId2 = 0;
		if(playlistEntry2 instanceof INativeRessource){
			playlistEntryId2 = ((INativeRessource) playlistEntry2).getNativeRessource();
		}

		if (arrangement instanceof INativeRessource) {
			
			// The relation is filed on the first entry's track, else the second's, else track 0
			// when both are null.
			int trackIndex = 0;
			
			if( null != playlistEntry1 ) {
				trackIndex = playlistEntry1.getTrackIndex();
			}
			else if( null != playlistEntry2 ) {
				trackIndex = playlistEntry2.getTrackIndex();
			}
			// The payload carries the VideoTransition so the title handler receives it with the
			// relation.
			long duration = ProjectAdapterTitleHandler
					.getInstance().addRelationsVideoTitle(arrangement, ActionType.ADD_TRANSITION, trackIndex, new Object[]{ videoTransition });
			if( nativeAddTransition(((INativeRessource) arrangement).getNativeRessource(), playlistEntryId1, playlistEntryId2, transName) ){
				success = true;
			} else {
				// if failed, remove it
				ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
			}

		}
		return success;
	}
	/**
	 * onTransitionAdded signals only for a known arrangement; otherwise only the 5-second timeout
	 * or onError ends this wait.
	 */
	public boolean addTransition(IArrangement arrangement, IPlaylistEntry playlistEntry1, IPlaylistEntry playlistEntry2, VideoTransition videoTransition){
		_lock.lock();
		try {
			return waitForCallback("onTransitionAdded", addTransitionAsync(arrangement, playlistEntry1, playlistEntry2, videoTransition));
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Same id and track handling as addTransitionAsync, with a REMOVE_TRANSITION relation and no
	 * payload; despite lacking the Async suffix it does not wait for onRemoveTransition.
	 */
	public boolean removeTransition(IArrangement arrangement, IPlaylistEntry playlistEntry1, IPlaylistEntry playlistEntry2) {

		boolean success = false;

		int playlistEntryId1 = 0;
		if (playlistEntry1 instanceof INativeRessource) {
			playlistEntryId1 = ((INativeRessource) playlistEntry1).getNativeRessource();
		}

		int playlistEntryId2 = 0;
		if (playlistEntry2 instanceof INativeRessource) {
			playlistEntryId2 = ((INativeRessource) playlistEntry2).getNativeRessource();
		}

		if (arrangement instanceof INativeRessource) {

			int trackIndex = 0;

			if (null != playlistEntry1) {
				trackIndex = playlistEntry1.getTrackIndex();
			} else if (null != playlistEntry2) {
				trackIndex = playlistEntry2.getTrackIndex();
			}
			long duration = ProjectAdapterTitleHandler.getInstance()
					.addRelationsVideoTitle(arrangement, ActionType.REMOVE_TRANSITION, trackIndex, null);
			if (nativeRemoveTransition(((INativeRessource) arrangement).getNativeRessource(), playlistEntryId1, playlistEntryId2)) {
				success = true;
			} else {
				// if failed, remove it
				ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
			}
		}
		return success;
	}

	/**
	 * The last native argument, apply, is always true here; success is returned only after the
	 * native call accepts.
	 */
	public boolean modifyTransitionLengthAsync(IArrangement arrangement, IPlaylistEntry playlistEntry, long length, boolean isFadeIn){
		boolean success = true;
		if (arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource)  {
			long duration = ProjectAdapterTitleHandler.getInstance()
					.addRelationsVideoTitle(arrangement, ActionType.MODIFY_TRANSITION, playlistEntry.getTrackIndex(), null);
			if( nativeModifyTransitionLength(((INativeRessource) arrangement).getNativeRessource(), 
					((INativeRessource) playlistEntry).getNativeRessource(),
					length, 
					isFadeIn,
					true )){
				return success;
			}
			// if failed, remove it
			ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
		}
		return false;
	}
	
	/**********************************************************************************************
	 * SplitPlaylistEntry
	 *********************************************************************************************/
	public boolean splitPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, boolean bCloseCaps, long splitTime){
		// Returns right after the native call without waiting; the new entry arrives through
		// onSplitPlaylistEntry, which builds it through onCreatePlaylistEntry.
		if (arrangement instanceof INativeRessource && playlistEntry instanceof INativeRessource) {

		    long duration = ProjectAdapterTitleHandler.getInstance()
		        .addRelationsVideoTitle(arrangement, ActionType.SPLIT, playlistEntry.getTrackIndex(), null);
			
			if( nativeSplitPlaylistEntry(
					((INativeRessource) arrangement).getNativeRessource(),
					((INativeRessource) playlistEntry).getNativeRessource(), 
					playlistEntry.getTrackIndex(), 
					bCloseCaps, 
					splitTime) ){
				return true;
			}
			ProjectAdapterTitleHandler.getInstance().removeRelation(duration);
		}
		return false;
	}
	
	/**
	 * called from native code!
	 * 
	 * @param id native id of the created arrangement
	 */
	private void onCreateArrangement(int id){
		// For an int, & 0xFFFFFFFF changes nothing, and %08X prints the two's-complement bits: id
		// -1 is shown as FFFFFFFF.
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "created arrangement with id: 0x" + String.format("%08X", id & 0xFFFFFFFF));
		}
		// The new arrangement replaces the current one; any previous arrangement stays in
		// _arrangements.
		_currentArrangement = new ArrangementAdapter(id);
		_arrangements.put(id,_currentArrangement);
		// Queried before dispatch, so listeners get the length as it was when this callback ran.
		long length = getEndOfLastObject(_currentArrangement, MajorType.Video);
		// All three events go into the same main-looper queue in this order, so listeners see new,
		// then set-current, then length.
		invokeListenersSafe(_onNewArrangementListeners, "onNewArrangement", _currentArrangement);
		invokeListenersSafe(_onSetCurrentArrangementListeners, "onSetCurrentArrangement", _currentArrangement);
		invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", _currentArrangement, length);
	}

	/**
	 * called from native code!
	 * @param idArrangement
	 * @param idPlaylistEntry
	 * @param filename
	 * @param trackIndex
	 * @param loaded true if the entry comes from a loaded arrangement
	 */
	private void onCreatePlaylistEntry(int idArrangement, int idPlaylistEntry, String filename, int trackIndex, boolean loaded){
		// Unknown ids are only logged; no signal is sent, so a blocked loadFile waits out its 5
		// seconds.
		if(_arrangements.containsKey(idArrangement)) {
			
			IArrangement arrangement = _arrangements.get(idArrangement);
			if(arrangement instanceof INativeRessource){
				// Each entry adapter gets the id of the arrangement it belongs to.
				PlaylistEntryAdapter pleAdapter = new PlaylistEntryAdapter(idPlaylistEntry, filename, trackIndex, ((INativeRessource)arrangement).getNativeRessource());
				
				arrangement.addPlaylistEntry(idPlaylistEntry, pleAdapter);
				
				if (Log.isLoggable(TAG, Log.INFO)) {
					// Times are divided by 1,000,000 and printed as ms with integer division:
					// 2,500,999,999 prints as 2500.
					Debug.i(TAG, "created playlist entry " + 
							pleAdapter.getSpecialType() + 
							(pleAdapter.hasAudio() ? "(with audio track)" : "" ) + 
							" with id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF) + 
							" start: " + pleAdapter.getStartTime()/1000000 +
							" ms end: " + pleAdapter.getEndTime()/1000000 + " ms");
				}
				
				// Only entries not coming from a loaded arrangement get the default size/position
				// effect; split-created entries pass loaded false and get it too.
				if( !loaded ) {
				    SizePosEffectHandler.addDefaultSizePosEffect(arrangement, pleAdapter);
				}
				
				// The entry is read back from the arrangement so the title handler gets the
				// instance the arrangement holds.
				WeakReference<IPlaylistEntry> playlistEntry = arrangement.getPlaylistEntry(idPlaylistEntry);
				
				ProjectAdapterTitleHandler.getInstance().handleCreatePlaylistEntry(arrangement, playlistEntry.get());
				
				long length = getEndOfLastObject(arrangement, MajorType.Video);
				// Listeners also get the track index and the loaded flag, so they can tell loaded
				// entries from new ones.
				invokeListenersSafe(_onCreatePlaylistEntryListeners, "onCreatePlaylistEntry", arrangement, pleAdapter, trackIndex, loaded);
				invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, length);
				// Reached only for a known, native arrangement, and also when a split creates the
				// second entry, so a loadFile wait can be ended by a split.
				signalCallbackFinished("onCreatePlaylistEntry");
			}
		}
		else {
			Debug.e(TAG, "no arrangement with id: " + idArrangement);
		}
	}
	
	/**
	 * Always signals "onMovePlaylistEntry", even when the arrangement is unknown.
	 */
	private void onMovePlaylistEntry(int idArrangement, int idMovedPlaylistEntry, int[] idsPlaylistEntriesInTrack, int trackNr)
	{
		Debug.i(TAG, "moved playlist entry with id: 0x" + String.format("%08X", idMovedPlaylistEntry & 0xFFFFFFFF));
		if(_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			// The lookup may return null, which the next line checks before reading it.
			WeakReference<IPlaylistEntry> entry = arrangement.getPlaylistEntry(idMovedPlaylistEntry);
			
			// Title entries are skipped; for others the title handler's move handling is posted to
			// the main thread instead of being called here, so it runs after this callback
			// returns.
			if (null != entry && !ProjectAdapterTitleHandler.isTitlePle(entry.get())) {
				invokeListenerInUIThread(ProjectAdapterTitleHandler.getInstance(), "handleMovePlaylistEntry", arrangement);
			}
			long length = getEndOfLastObject(arrangement, MajorType.Video);
			// Listeners receive the native ids of the entries now in the track together with the
			// track number.
			invokeListenersSafe(_onMovePlaylistEntryListeners, "onMovePlaylistEntry", arrangement, idsPlaylistEntriesInTrack, trackNr);
			invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, length);
		}
		else {
			Debug.e(TAG, "no arrangement with id: " + idArrangement);
		}
		signalCallbackFinished("onMovePlaylistEntry");
	}
	
	/**
	 * Only removing the current arrangement clears _currentArrangement and fires
	 * onRemoveCurrentArrangement, which carries no arguments.
	 */
	private void onRemoveArrangement(int idArrangement) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "removed arrangement with id: 0x" + String.format("%08X", idArrangement & 0xFFFFFFFF));
		}
		if(_arrangements.containsKey(idArrangement)){
			IArrangement arrangement = _arrangements.get(idArrangement);
			if(_currentArrangement == arrangement){
				_currentArrangement = null;
				invokeListenersSafe(_onRemoveCurrentArrangementListeners, "onRemoveCurrentArrangement");
			}
			
			// The title handler is destroyed for any removed arrangement, current or not.
			ProjectAdapterTitleHandler.getInstance().destroy();
			
			// The arrangement leaves the map before it is closed, so callbacks arriving afterwards
			// report it as unknown.
			_arrangements.remove(idArrangement);
			
			try {
				if(arrangement instanceof Closeable){
					((Closeable)arrangement).close();
				}
			} catch (IOException e) {
				// A failed close is printed and ignored; the arrangement is already out of the
				// map.
				e.printStackTrace();
			}
		}
		else {
			Debug.e(TAG, "no arrangement with id: " + idArrangement);
		}
	}
	
	/**
	 * Only notifies listeners; nothing waits on saves.
	 */
	private void onSaveArrangement(int idArrangement){
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "saved arrangement with id: 0x" + String.format("%08X", idArrangement & 0xFFFFFFFF));
		}
		if(_arrangements.containsKey(idArrangement)){
			
			IArrangement arrangement = _arrangements.get(idArrangement);
			
			invokeListenersSafe(_onSaveArrangementCompleteListeners, "onSaveCurrentArrangementComplete", arrangement);
		}
		else {
			Debug.e(TAG, "no arrangement with id: " + idArrangement);
		}
	}
	
	/**
	 * Registers the loaded arrangement and makes it current; unlike onCreateArrangement it fires
	 * neither onNewArrangement nor a length event.
	 */
	private void onLoadArrangement(int idArrangement, String filename){
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "load arrangement with id: 0x" + String.format("%08X", idArrangement & 0xFFFFFFFF));
		}
		_currentArrangement = new ArrangementAdapter(idArrangement);
		_arrangements.put(idArrangement,_currentArrangement);
		invokeListenersSafe(_onSetCurrentArrangementListeners, "onSetCurrentArrangement", _currentArrangement);
	}
	
	/**
	 * Reports _currentArrangement rather than the arrangement found by idArrangement.
	 */
	private void onLoadedArrangement(int idArrangement, String filename){
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "loaded arrangement with id: 0x" + String.format("%08X", idArrangement & 0xFFFFFFFF));
		}
		
		invokeListenersSafe(_onProjectLoadedListeners, "onProjectLoaded", _currentArrangement);
		// Wakes a blocked loadArrangement.
		signalCallbackFinished("onProjectLoaded");
	}

	/**
	 * Nothing waits on removals; there is no signal here.
	 */
	private void onRemovePlaylistEntry(int idArrangement, int idPlaylistEntry){
		
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "remove playlist entry with id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF));
		}
		
		if(_arrangements.containsKey(idArrangement)){
			
			IArrangement arrangement = _arrangements.get(idArrangement);
			
			WeakReference<IPlaylistEntry> wPlaylistEntry = arrangement.getPlaylistEntry(idPlaylistEntry);
			
			if(wPlaylistEntry != null){
				IPlaylistEntry playlistEntry = wPlaylistEntry.get();
				// The entry leaves the Java model before the title handler and listeners hear
				// about it.
				arrangement.removePlaylistEntry(playlistEntry);
				
				ProjectAdapterTitleHandler.getInstance().
					handleRemovePlaylistEntry(arrangement, playlistEntry);
				
				long length = getEndOfLastObject(arrangement, MajorType.Video);
				// Goes through the create-listener list with method name onRemovePlaylistEntry,
				// passing the entry and its track index.
				invokeListenersSafe(_onCreatePlaylistEntryListeners, "onRemovePlaylistEntry", arrangement, playlistEntry, playlistEntry.getTrackIndex());
				invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, length);
				// Closed right after the events are posted; listeners run later on the main thread
				// and so receive the entry after this close.
				if(playlistEntry instanceof Closeable){
					try {
						((Closeable)playlistEntry).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				Debug.e(TAG, "no playlist entry with id: " + idPlaylistEntry);
			}
		}
		else {
			Debug.e(TAG, "no arrangement with id: " + idArrangement);
		}
	}
	
	/**
	 * Only notifies; the effect list of the entry is not updated here.
	 */
	private void onAddEffect(int idArrangement, int idPlaylistEntry, int idEffect, String effectDesc) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "add effect " + effectDesc + " to playlist entry with id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF));
		}
		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> ple = arrangement.getPlaylistEntry(idPlaylistEntry);
			invokeListenersSafe(_onPlayListEntryEffectChangedListeners, "onPlayListEntryEffectChanged", arrangement, ple.get());
		}
	}

	private void onRemoveEffect(int idArrangement, int idPlaylistEntry, int idEffect) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "remove effect " + idEffect + " drom playlist entry with id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF));
		}
		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> ple = arrangement.getPlaylistEntry(idPlaylistEntry);
			if (ple != null) {
				// The notification is posted before the effect is taken out of the Java list, but
				// it runs later on the main thread.
				invokeListenersSafe(_onPlayListEntryEffectChangedListeners, "onPlayListEntryEffectChanged", arrangement, ple.get());
			}
			if (ple != null && ple.get() instanceof IEffectUser) {
				// Finds the effect whose native id matches idEffect; non-native effects are never
				// matched.
				for (int i = 0; i < ((IEffectUser)ple.get()).getEffectListSize(); i++) {
					IEffect effect = ((IEffectUser)ple.get()).getEffect(i);
					if (effect instanceof INativeRessource && idEffect == ((INativeRessource) effect).getNativeRessource()) {
						((IEffectUser)ple.get()).removeEffect(i);
						if (effect instanceof Closeable) {
							try {
								((Closeable) effect).close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// only remove the first occurrence with this id
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Always signals "onTrimPlaylistEntry", even for an unknown arrangement.
	 */
	private void onTrimPlaylistEntry(int idArrangement, int idPlaylistEntry) {
		
		Debug.i(TAG, "trim playlist entry id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF));
		if (_arrangements.containsKey(idArrangement)) {
			
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> ple = arrangement.getPlaylistEntry(idPlaylistEntry);
			
			ProjectAdapterTitleHandler.getInstance().handleTrimPlaylistEntry(arrangement, ple.get());
			
			long length = getEndOfLastObject(arrangement, MajorType.Video);
			// Goes through the create-listener list with method name onTrimPlaylistEntry.
			invokeListenersSafe(_onCreatePlaylistEntryListeners, "onTrimPlaylistEntry", arrangement, ple.get());
			invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, length);
		}
		signalCallbackFinished("onTrimPlaylistEntry");
	}

	private void onAddTransition(int idArrangement, int idPlaylistEntry1, int pleDirection1, int idPlaylistEntry2, int pleDirection2, int idTransition, String transitionName, long length) {
		if (Log.isLoggable(TAG, Log.INFO)) {
			// length is in nanoseconds and truncates to whole seconds: 1,500,000,000 logs as 1 s.
			Debug.i(TAG, "add transition " + transitionName + " with length " + TimeUnit.NANOSECONDS.toSeconds(length) + " s");
		}
		
		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> ple1 = arrangement.getPlaylistEntry(idPlaylistEntry1);
			WeakReference<IPlaylistEntry> ple2 = arrangement.getPlaylistEntry(idPlaylistEntry2);

			// The title handler gets null for a side whose entry is not in the arrangement.
			ProjectAdapterTitleHandler.getInstance()
					.handleAddTransition(
							arrangement,
							ple1 != null ? ple1.get() : null,
							ple2 != null ? ple2.get() : null);
			
			// A missing side is replaced by the other one, so listeners get the same entry twice:
			// with only entry 2 known, both arguments are entry 2.
			ple1 = ple1 == null ? ple2 : ple1;
			ple2 = ple2 == null ? ple1 : ple2;
			
            long lengthArr = getEndOfLastObject(arrangement, MajorType.Video);
            
            invokeListenersSafe(_onPlayListEntrysTransitionChangedListeners, 
                    "onPlayListEntriesTransitionChanged", 
                    arrangement, 
                    ple1.get(), 
                    ple2.get());
            invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, lengthArr);
			
			// Besides both entries, listeners get the native id of the new transition.
			invokeListenersSafe(_onTransitionAddedListeners, "onTransitionAdded", arrangement, ple1.get(), ple2.get(), idTransition);
			
			// Signals only for a known arrangement; for an unknown one, addTransition waits until
			// onError or the timeout.
			signalCallbackFinished("onTransitionAdded");
		}
	}
	
	/**
	 * Nothing waits on this callback; it only updates the title handler and notifies listeners.
	 */
	private void onRemoveTransition(
			int idArrangement, 
			int idPlaylistEntry1, 
			int pleDirection1, 
			int idPlaylistEntry2, 
			int pleDirection2, 
			int idTransition) {
		
		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);

			ITransition transition = null;
			WeakReference<IPlaylistEntry> ple1 = arrangement.getPlaylistEntry(idPlaylistEntry1);
			WeakReference<IPlaylistEntry> ple2 = arrangement.getPlaylistEntry(idPlaylistEntry2);

			ProjectAdapterTitleHandler.getInstance()
					.handleRemoveTransition(arrangement, 
							ple1 != null ? ple1.get() : null, 
							ple2 != null ? ple2.get() : null);
			
			// Same one-sided fill as in onAddTransition.
			ple1 = ple1 == null ? ple2 : ple1;
			ple2 = ple2 == null ? ple1 : ple2;
			
			if(transition instanceof Closeable){
				try {
					((Closeable)transition).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
            
            long length = getEndOfLastObject(arrangement, MajorType.Video);
            
            invokeListenersSafe(_onPlayListEntrysTransitionChangedListeners, 
                    "onPlayListEntriesTransitionChanged", 
                    arrangement, 
                    ple1.get(), 
                    ple2.get());
            invokeListenersSafe(_onChangeArrangementLengthListeners, "onChangeLength", arrangement, length);
		}
	}
	
	/**
	 * Only the title handler is told; no listener event and no signal follow.
	 */
	private void onModifyTransitionLength(int idArrangement, int idPlaylistEntry, long length, boolean isFadeIn) {

		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "modify transition length for entry id: 0x" + String.format("%08X", idPlaylistEntry & 0xFFFFFFFF));
		}

		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> ple = arrangement.getPlaylistEntry(idPlaylistEntry);
			
			ProjectAdapterTitleHandler.getInstance().
				handleModifyTransition(arrangement, ple.get(), length, isFadeIn);
		}
	}
	
	/**
	 * Nothing waits on "onSplitPlaylistEntry"; waiters are woken by the "onCreatePlaylistEntry"
	 * signal sent while the new entry is created.
	 */
	private void onSplitPlaylistEntry(
			int idArrangement,
			int idPlaylistEntryOld,
			int idPlaylistEntryNew){

		if (Log.isLoggable(TAG, Log.INFO)) {
			Debug.i(TAG, "split playlist entry id: 0x" + String.format("%08X", idPlaylistEntryOld & 0xFFFFFFFF)
					+ " + " + String.format("%08X", idPlaylistEntryNew & 0xFFFFFFFF));
		}
		
		if (_arrangements.containsKey(idArrangement)) {
			IArrangement arrangement = _arrangements.get(idArrangement);
			WeakReference<IPlaylistEntry> pleOld = arrangement.getPlaylistEntry(idPlaylistEntryOld);
			// The new entry is built through onCreatePlaylistEntry with the old entry's file name
			// and track and loaded false, so it gets a default size/position effect and fires
			// create and length events.
			onCreatePlaylistEntry(idArrangement, idPlaylistEntryNew, pleOld.get().getFileName(), pleOld.get().getTrackIndex(), false);
			WeakReference<IPlaylistEntry> pleNew = arrangement.getPlaylistEntry(idPlaylistEntryNew);

			// Runs after the new entry exists, so both halves can be looked up in the arrangement.
			ProjectAdapterTitleHandler.getInstance().handleSplitPlaylistEntry(arrangement, pleOld.get(), pleNew.get());
			
			// Goes through the create-listener list with method name onSplitPlaylistEntry.
			invokeListenersSafe(_onCreatePlaylistEntryListeners, "onSplitPlaylistEntry", arrangement, pleOld.get(), pleNew.get());
		}
	}

	private void onError(int errorId, int actionId){
		if (Log.isLoggable(TAG, Log.ERROR)) {
			// Error id printed as 8 hex digits of its bits: -2 shows as 0xFFFFFFFE.
			Debug.e(TAG, "error " + String.format("0x%08X",errorId & 0xFFFFFFFF) + " on action " + actionId);
		}
		invokeListenersSafe(_onProjectErrorListeners, "onProjectError", errorId, actionId);
		// Wakes every blocked call, whichever action failed; each returns its own async result,
		// which may be true.
		signalAllCallbacksFinished();
	}

	/**
	 * Waits up to 5 seconds for the callback from native code (onCreate, onMove, ...) to be sure that actions on the arrangement
	 * are not performed between these callbacks.
	 *
	 * @return retVal, or false if the waiting thread was interrupted
	 */
	private boolean waitForCallback(final String callbackName, final boolean retVal) {
		// Kept unless the wait is interrupted; a timeout leaves it as given.
		boolean ret = retVal;
		// Callers already hold _lock, so the hold count rises to 2; await fully releases it while
		// waiting and restores both holds on return.
		_lock.lock();
		try {
			Condition waitLock;
			// Conditions are created lazily and reused for every later wait on the same name.
			if (!_callbackLocks.containsKey(callbackName)) {
				waitLock = _lock.newCondition();
				_callbackLocks.put(callbackName, waitLock);
			} else {
				waitLock = _callbackLocks.get(callbackName);
			}
			// await returns false on timeout, which is only logged.
			if (!waitLock.await(5, TimeUnit.SECONDS)) {
				Debug.w(TAG, "Waiting for the Callback exceeded maximum wait time");
			}
		} catch (InterruptedException e) {
			// Interruption turns the result into false whatever the async call returned.
			ret = false;
		} finally {
			_lock.unlock();
		}
		return ret;
	}

	/**
	 * Signals handling of concrete callback as finished that was registered with 'waitForCallback'
	 */
	private void signalCallbackFinished(final String callbackName) {
		// signalAll wakes every thread waiting under this name; with no waiter at that moment the
		// signal is lost, which is why callers hold _lock from the async call to the wait.
		_lock.lock();
		try {
			if (_callbackLocks.containsKey(callbackName)) {
				_callbackLocks.get(callbackName).signalAll();
			}
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Signals handling of all callbacks as finished which got registered with 'waitForCallback'.
	 * This is necessary if error callback is invoked that we don't waste unnecessary time waiting
	 * for concrete callback.
	 */
	private void signalAllCallbacksFinished() {
		// Used by onError so no blocked call sits out its full timeout.
		_lock.lock();
		try {
			for (Condition waitLock : _callbackLocks.values()) {
				waitLock.signalAll();
			}
		} finally {
			_lock.unlock();
		}
	}
	
	public IArrangement getCurrentArrangement(){
		return _currentArrangement;
	}
	
	/**
	 * Yields 0 when there is no current arrangement, since null fails the instanceof check.
	 */
	public long getCurrentArrangementLength(){
		return getEndOfLastObject(_currentArrangement, MajorType.Video);
	}
	
	/**
	 * invokes the named method of a listener with the given arguments on the
	 * main thread, so callbacks coming from the native thread are handled
	 * in the UI thread.
	 */
	private <L> void invokeListenerInUIThread(L listener, String methodName, Object... args) {
		// The method is resolved now from name and argument types, and invoked later on the main
		// thread; when no method matches, run catches the resulting NullPointerException, so a
		// renamed listener method silently drops its events.
		GuiThreadHandlerCallback<L> cb = new GuiThreadHandlerCallback<L>(listener, MethodHelper.getMethod(listener, methodName, args), args);
		// Message.obtain with a Runnable sets it as the message callback, so the handler runs it
		// on the main looper.
		Message completeMessage = Message.obtain(_handler, cb);
		completeMessage.sendToTarget();
	}
	
	/**
	 * Each listener gets its own message in list order, and all of them receive the same argument
	 * array.
	 */
	private <T> void invokeListenersSafe(CopyOnWriteArrayList<T> listeners, String methodName, Object... objects) {
		for (T l : listeners) {
			invokeListenerInUIThread(l, methodName, objects);
		}
	}
	
	/**
	 * Returns null unless both objects are native; only then is creator called, and its config is
	 * filled from native code only for Title entries, other entries get it unchanged.
	 */
	public ITitleConfig getTitleConfig(IArrangement arrangement, IPlaylistEntry ple, ITitleConfigCreator creator) {
		
		ITitleConfig container = null;
		
		if(arrangement instanceof INativeRessource && ple instanceof INativeRessource){
			int iArrangement = ((INativeRessource)arrangement).getNativeRessource();
			int iPlaylistEntry = ((INativeRessource) ple).getNativeRessource();

			container = creator.createConfig();
			
			if(ple.getSpecialType() == IPlaylistEntry.SpecialType.Title){
				container.setText( nativeGetPlaylistEntryTitleText(iArrangement, iPlaylistEntry) );
				container.setFontName( nativeGetTitleFontName(iArrangement, iPlaylistEntry) );
				container.setFontSize( nativeGetTitleFontSize(iArrangement, iPlaylistEntry) );
				container.setFontColor( nativeGetTitleFontColor(iArrangement, iPlaylistEntry) );
			}
		}
		
		return container;
	}

	/**
	 * Null unless native code returns an object implementing IStream.
	 */
	public IStream getStreamForPle(IArrangement arrangement, IPlaylistEntry ple) {
		
		IStream obj = null;
		
		if(arrangement instanceof INativeRessource && ple instanceof INativeRessource){
			int iArrangement = ((INativeRessource)arrangement).getNativeRessource();
			int iPlaylistEntry = ((INativeRessource) ple).getNativeRessource();

			Object temp = nativeGetReaderForPle(iArrangement, iPlaylistEntry);
			if( temp instanceof IStream ) {
				obj = (IStream) temp;
			} 
		} 
		
		return obj;
	}
	
	/**
	 * Converts a position through native code; non-native input yields 0.
	 */
	public long getPlaylistEntryPosition(IArrangement arrangement, IPlaylistEntry ple, long position) {

		long positionInPle = 0;

		if (arrangement instanceof INativeRessource
				&& ple instanceof INativeRessource) {
			int iArrangement = ((INativeRessource) arrangement).getNativeRessource();
			int iPlaylistEntry = ((INativeRessource) ple).getNativeRessource();

			positionInPle = nativeGetPlaylistEntryPosition(iArrangement, iPlaylistEntry, position);
			
		}
		
		return positionInPle;
	}

	// return success
	private native boolean nativeAddEffect(int arrangementId, int pleId, String effectName);
	
	// return success
	private native boolean nativeAddTransition(int arrangementId, int pleId1, int pleId2, String transitionName);
	
	// communicates the context to native code
	public native void    setContext(Object context);
	
	//return success
	private native boolean nativeInit();
	
	//create new arrangement
	//return success
	private native boolean nativeCreateArrangement();
	
	// return success
	private native boolean nativeRemoveArrangement(int arrangementId);
	
	// return success
	private native boolean nativeSaveArrangement(int arrangementId, String filename);
	
	// return success
	private native boolean nativeLoadArrangement(String filename);
	
	/**
	 * streamType receives MajorType.ordinal().
	 */
	private native long    nativeGetEndOfLastObject(int arrangementId, int streamType);
	
	// return success
	private native boolean nativeRemovePlaylistEntry(int arrangementId, int pleId, boolean closeGap);
	
	// return success
	private native boolean nativeRemoveEffect(int arrangementId, int pleId, int effectId);

	// return success
	private native boolean nativeLoadFile(int arrangementId, String filename, int trackNumber, long position);

	// return success
	private native boolean nativeLoadTitle(int arrangementId, 
											String filesLocation, 
											String titleText,
											int trackNumber, 
											long position, 
											long duration, 
											String fontName,
											int viewWidth, 
											int viewHeight, 
											int fontSize,
											int fontColor);
	
	// return success
	private native boolean nativeMovePlaylistEntry(
			int arrangementId, 
			int pleId, 
			boolean closeGaps,
			long startTime);

	// return success
	private native boolean nativeModifyTitle(int pArrangement, 
									int pPlaylistEntry,
									String titleText,
									String fontName,
									int fontSize,
									int fontColor,
									int viewWidth, 
									int viewHeight);

	/**
	 * These four getters are only called for Title entries, from getTitleConfig.
	 */
	private native String  nativeGetPlaylistEntryTitleText(int arrangementId, int pleId);
	
	private native String  nativeGetTitleFontName(int arrangementId, int pleId);
	
	private native int     nativeGetTitleFontSize(int arrangementId, int pleId);

	private native int     nativeGetTitleFontColor(int arrangementId, int pleId);
	
	/**
	 * Declared as Object; getStreamForPle keeps the result only when it implements IStream.
	 */
	private native Object  nativeGetReaderForPle(int arrangementId, int pleId);

	/**
	 * 
	 * Trim Playlist Entries
	 * 
	 *********************************************************************************************/
	private native boolean nativeTrimPlaylistEntry(int pArrangement, int pPLE, int nTrackNumber, boolean closeCaps, long trimTime, boolean trimEnd);

	/**
	 * 
	 * Set Transition Length
	 * 
	 *********************************************************************************************/
	private native boolean nativeModifyTransitionLength(int pArrangement, int pplayPlaylistEntry, long length, boolean isFadeIn, boolean apply);

	/**
	 * 
	 * Split Playlist Entries
	 * 
	 *********************************************************************************************/
	private native boolean nativeSplitPlaylistEntry(int pArrangement, int pPLE, int nTrackNumber, boolean closeCaps, long splitTime);

	/**
	 * Flush All readers
	 */
    public native void flushAllReaders();
    
    /**
     * Called only by getPlaylistEntryPosition with the caller's position unchanged.
     */
    private native long nativeGetPlaylistEntryPosition(
			int iArrangement, 
			int iPlaylistEntry, 
			long position);
    
    // return success
    private native boolean nativeRemoveTransition(int arrangementId, int pleId1, int pleId2);
	
	/**
	 * Inner Runnable posted to the main-looper handler; it carries the listener, the method
	 * resolved in advance and the argument array to call it with.
	 */
	class GuiThreadHandlerCallback<T> implements Runnable {

		private T _listener;
		Method _methodToInvoke;
		private Object[] _objects;
		
		public GuiThreadHandlerCallback(T listener, Method methodToInvoke, Object... objects) {
			_listener = listener;
			_methodToInvoke = methodToInvoke;
			_objects = objects;
		}
		
		@Override
		public void run() {
			try {
				// An exception thrown by the listener arrives wrapped in
				// InvocationTargetException. It is printed and dropped, so other queued listener
				// calls still run. A null _methodToInvoke makes invoke throw NullPointerException,
				// which is caught the same way. Made accessible, because the JVM refuses a public
				// method of a non-public listener class, such as an anonymous one.
				_methodToInvoke.setAccessible(true);
				// The stored argument array is passed as is, so invoke sees one argument per
				// element.
				_methodToInvoke.invoke(_listener, _objects);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
