/*
 * Shows a project's clips and music as two drag-sortable lists, one per track, behind a toggle
 * bar, and keeps them in step with a shared ProjectAdapter. User actions such as picking media,
 * dragging or tapping go out as async ProjectAdapter calls. The adapter's listener callbacks come
 * back to insert, remove, reorder or redraw rows. Each track's list is built lazily in _playLists
 * and dropped when emptied, with an insert button shown in its place. Media picked in a batch is
 * queued on the PlayList and loaded one file at a time: each new entry's creation callback starts
 * the next load at that entry's end time. Listeners are registered in onCreate and must be removed
 * in onDestroy.
 */
package com.dravalor.moviedroid.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.TitleHandler;
import com.dravalor.android.moviedroid.views.aplelist.ArrangementPlayListEntryVisualization;
import com.dravalor.android.moviedroid.views.aplelist.ArrangementToggleButton;
import com.dravalor.android.moviedroid.views.aplelist.ArrangementToggleButtonBar;
import com.dravalor.android.moviedroid.views.aplelist.DecodeablePlayListEntry;
import com.dravalor.android.moviedroid.views.aplelist.PlayListEntryCachingAdapter;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnMovePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnNewArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntriesTransitionChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntryEffectChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlaylistEntrySelectedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnRemoveCurrentArrangementListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSetCurrentArrangementListener;
import com.dravalor.android.utilities.arranger.PlayList;
import com.dravalor.android.utilities.arranger.SelectableAndroidMedia;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.views.cachingadapter.ImageViewable;
import com.dravalor.android.views.dragsortlistview.DragSortController;
import com.dravalor.android.views.dragsortlistview.DragSortListView;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.playback.OnPlaybackPositionListener;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ArrangementHelper;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also receives selection and playback-state events. The hosting activity must implement
 * OnPlaylistEntrySelectedListener, which onAttach enforces. Selections are sent to that listener
 * through selectItem rather than applied here, and they arrive back through
 * onPlaylistEntrySelected.
 */
public class ArrangerListFragment extends Fragment implements OnPlaylistEntrySelectedListener, OnPlaybackPositionListener {

    private static final String TAG = ArrangerListFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to send the audio picker's result on to addMusic.
     */
    private static final int INTENT_PICK_AUDIO = 1000;
    /**
     * These five settings are read by buildController for each list's DragSortController. With
     * removeEnabled false, swipe-to-remove is off while drag sorting stays on.
     */
    private final int dragStartMode = 2;
    private final boolean removeEnabled = false;
    private final int removeMode = 1;
    private final boolean sortEnabled = true;
    private final boolean dragEnabled = true;
    /**
     * Lists keyed by track id, 0 for clips and 2 for music. A key is added by createPlayList and
     * removed when its list's last entry is removed, so lookups here can return null.
     */
    private final SparseArray<PlayList> _playLists = new SparseArray<>();
    /**
     * Process-wide instance, so each of the six listeners added to it in onCreate is removed again
     * in onDestroy; otherwise it would keep calling into a destroyed fragment.
     */
    private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();
    /**
     * Follows playback state through onStateChange: true while paused or stopped, false while
     * running. setInsertMode pushes it to the music adapter.
     */
    private boolean _insertMode = true;
    private Button _insertButton;
    private ArrangementToggleButtonBar _buttonBar;
    /**
     * The arrangement the lists show, set only from ProjectAdapter callbacks. While it is null,
     * media additions are queued on the PlayList instead of being loaded.
     */
    private IArrangement _arrangement;
    private View _rootView;
    /**
     * Target row of the last drag, written by swapItem and read when the move callback arrives, so
     * the moved entry can be selected again.
     */
    private int _moveTargetPos = 0;
    /**
     * Reacts to entries the ProjectAdapter adds or removes. Rows are inserted only here, and this
     * is also where the next queued media file gets loaded.
     */
    private final OnCreatePlaylistEntryListener _onCreatePlaylistEntryListener = new OnCreatePlaylistEntryListener() {
        // Entries on track 3 get no row of their own. They are attached to the first clip row
        // whose span holds both the new entry's start and the instant just before its end, and
        // that row is redrawn. Entries on any other track get a row in that track's list, which is
        // built first if needed.
        @Override
        public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, final int track, boolean loaded) {
            if (track == 3) {
                PlayList playList = getVideoPlayList();
                PlayListEntryCachingAdapter adapter = playList.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    DecodeablePlayListEntry entry = (DecodeablePlayListEntry) adapter.getItem(i);
                    if (ArrangementHelper.isPleInTime(playlistEntry.getStartTime(), entry.getIPlayListEntry()) && ArrangementHelper.isPleInTime((playlistEntry.getEndTime() - 1), entry.getIPlayListEntry())) {
                        entry.setTitlePle(playlistEntry);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                // Returns without effect when the track already has a list.
                createPlayList(track);
                /* main: 0, audio: 2 */
                final PlayList playList = _playLists.get(track);
                final DecodeablePlayListEntry entry = new DecodeablePlayListEntry(getActivity(), playlistEntry);
                // The row's insert button opens the picker for its track. For clips this is the
                // media browser tab. For music it is the audio picker, unless the music already
                // reaches the clips' length, in which case a toast is shown.
                entry.setOnInsertClickListener(new DecodeablePlayListEntry.OnInsertClickListener() {
                    @Override
                    public void onClick(ArrangementPlayListEntryVisualization aplev, int position) {
                        if (track == 0) {
                            openVideoPhotoSelectorDialog();
                        } else if (track == 2) {
                            if (!hasAudioPlayListMaxLength()) {
                                openAudioSelectorDialog();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.arrangerListfragment_inserting_music_failed_maxsize), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }
                });
                // An empty list places the entry at index 0 and forces it to be selected.
                // Otherwise getInsertIndex keeps the rows ordered by start time.
                if (playList.getAdapter().getCount() == 0) {
                    playList.selectNextEntry(true);
                    playList.getAdapter().insertItem(0, entry);
                } else {
                    int position = getInsertIndex(playlistEntry, playList);
                    playList.getAdapter().insertItem(position, entry);
                }
                // Refreshes the duration label of the visible track, since the new entry may
                // change either total.
                updateGlobalPlayTime(_buttonBar.getActiveTrackID());
                /* show the list if its track is the active one */
                if (_buttonBar.getActiveTrackID() == track) {
                    _playLists.get(track).getListView().setVisibility(View.VISIBLE);
                    _insertButton.setVisibility(View.GONE);
                }
                // Selects the new entry only when a pending flag asks for it. If the host is
                // MainActivityTabs and a project load finished within the last 1000 ms, entries on
                // tracks other than 0 are not selected and the flag stays set. Any other host
                // reports a timestamp of 0, so the elapsed time is always large and selection goes
                // ahead.
                if (playList.doSelectNextEntry()) {
                    /* only select next entry, when not tracks are loading at the moment or track equals MAIN (intensive
                    * work in time of project load should shortly be prevented) */
                    long lastProjectLoadingFinishedTimestamp = getActivity() instanceof MainActivityTabs
                                                               ? ((MainActivityTabs) getActivity()).getLastProjectLoadingFinishedTimestamp()
                                                               : 0;
                    if (System.currentTimeMillis() - lastProjectLoadingFinishedTimestamp > 1000L || track == 0) {
                        playList.selectNextEntry(false);
                        _onPlaylistEntrySelectedListener.onPlaylistEntrySelected(arrangement, playlistEntry, track, true);
                    }
                }
                /* set media to add to ProjectAdapter */
                synchronized (ArrangerListFragment.this) {
                    // Chains batch loading: the next queued file is loaded at this entry's end
                    // time, so it lands right after it, and its own creation callback will take
                    // the file after that. That file's doSelect flag decides whether its entry
                    // gets selected. The lock is the fragment itself, the same one
                    // addMediasToPlayList and addMusicToPlayList hold, so the queue check and the
                    // load cannot interleave with a new addition.
                    if (!playList.isMediaFileToAddEmpty()) {
                        SelectableAndroidMedia media = playList.removeMediaFileToAdd();
                        playList.selectNextEntry(media.doSelect());
                        _projectAdapter.loadFileAsync(_arrangement, media.getAndroidMedia().path, track, playlistEntry.getEndTime());
                    }
                }
            }
        }

        // Removing a track 3 entry only detaches it from the clip row that holds it. On other
        // tracks the row is removed and the selection moves to the row that took its index, or to
        // the previous row if it was last. Example: with 3 rows, removing index 2 leaves 2 rows,
        // nextPos drops from 2 to 1, and row 1 is selected.
        @Override
        public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int track) {
            if (track == 3) {
                PlayList playList = getVideoPlayList();
                PlayListEntryCachingAdapter adapter = playList.getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    DecodeablePlayListEntry entry = (DecodeablePlayListEntry) adapter.getItem(i);
                    if (playlistEntry.equals(entry.getTitlePle())) {
                        entry.setTitlePle(null);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else {
                PlayList playList = _playLists.get(track);
                if (playList != null) {
                    PlayListEntryCachingAdapter peca = playList.getAdapter();
                    // Stays 0 when the id is not found, so the selection then falls back to the
                    // first row.
                    int nextPos = 0;
                    for (int i = 0; i < peca.getCount(); i++) {
                        if (playlistEntry.getId() == ((DecodeablePlayListEntry) peca.getItem(i)).getIPlayListEntry().getId()) {
                            nextPos = i;
                            break;
                        }

                    }
                    peca.remove(playlistEntry);
                    updateGlobalPlayTime(_buttonBar.getActiveTrackID());
                    /* If PlayList is empty, detach and drop it and show the insert button */
                    if (peca.getCount() == 0) {
                        playList.getListView().setAdapter(null);
                        _playLists.remove(track);
                        if (_buttonBar.getActiveTrackID() == track) {
                            _insertButton.setVisibility(View.VISIBLE);
                            playList.getListView().setVisibility(View.GONE);
                        }
                        selectItem(null, playList.getTrackID(), true);
                        return;
                    }
                    /* Now that we removed an element we have to update the selected View */
                    if (nextPos >= peca.getCount()) {
                        nextPos --;
                    }
                    DecodeablePlayListEntry dple = (DecodeablePlayListEntry) peca.getItem(nextPos);
                    selectItem(dple.getIPlayListEntry(), playList.getTrackID(), true);
                }
            }
        }

        // Trim and split only redraw each list here. Rows are not added, removed or moved by these
        // two callbacks.
        @Override
        public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry) {
            for (int i = 0; i < _playLists.size(); i++) {
                _playLists.valueAt(i).getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig, IPlaylistEntry playlistEntryNew) {
            for (int i = 0; i < _playLists.size(); i++) {
                _playLists.valueAt(i).getAdapter().notifyDataSetChanged();
            }
        }
    };
    private final OnMovePlaylistEntryListener _onMovePlaylistEntryListener = new OnMovePlaylistEntryListener() {
        // Applies a confirmed reorder to this arrangement's list for the track. The ids are walked
        // in order, and each slot whose row has the wrong id pulls the right row in from wherever
        // it sits, so rows before i are already final. Example: rows 3,5,7 with ids 7,3,5. At i=0,
        // row 7 moves from index 2 to 0, giving 7,3,5, and the remaining slots match. The dragged
        // row is then selected again.
        @Override
        public void onMovePlaylistEntry(IArrangement arrangement, int[] idsInOrder, int trackID) {
            /* only update the specific arrangement */
            if (arrangement == _arrangement && trackID != 3 && _playLists.get(trackID) != null) {
                /* iterate over given ids, find position of id in Adapter and move it to the given position */

                PlayList playListVideo = _playLists.get(trackID);
                PlayListEntryCachingAdapter adapterVideo = playListVideo.getAdapter();

                IPlaylistEntry ple;
                // getItem(i) requires the list to hold at least idsInOrder.length rows. moveItem
                // leaves the row count unchanged.
                for (int i = 0; i < idsInOrder.length; i++) {
                    ple = ((DecodeablePlayListEntry) adapterVideo.getItem(i)).getIPlayListEntry();
                    if (ple.getId() != idsInOrder[i]) {
                        int falsePos = 0;
                        for (int j = 0; j < adapterVideo.getCount(); j++) {
                            ple = ((DecodeablePlayListEntry) adapterVideo.getItem(j)).getIPlayListEntry();
                            if (idsInOrder[i] == ple.getId()) {
                                falsePos = j;
                                break;
                            }
                        }
                        adapterVideo.moveItem(falsePos, i);
                    }
                }
                selectItem(_moveTargetPos, playListVideo, true);
            }
        }
    };
    private final OnSetCurrentArrangementListener _onSetCurrentArrangementListener = new OnSetCurrentArrangementListener() {
        // A null arrangement empties every list and drops queued media. A real one starts loading
        // media that was queued while none was set: one file per list, at the end of that list's
        // active entry, or at 0 for an empty list. The rest of each queue follows through the
        // creation callback chain. Visibility and selection are then reset for the new project.
        @Override
        public void onSetCurrentArrangement(IArrangement arrangement) {
            _arrangement = arrangement;
            SelectableAndroidMedia sMedia;
            /* without an arrangement all playlists are cleared */
            if (arrangement == null) {
                for (int i = 0; i < _playLists.size(); i++) {
                    PlayList playlist = _playLists.valueAt(i);
                    playlist.clearMediaFilesToAdd();
                    playlist.selectNextEntry(false);
                    updateGlobalPlayTime(_buttonBar.getActiveTrackID());
                    PlayListEntryCachingAdapter adapter = playlist.getAdapter();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                }
            } else {
                /* load files if necessary */
                for (int i = 0; i < _playLists.size(); i++) {
                    PlayList playlist = _playLists.valueAt(i);
                    if (!playlist.isMediaFileToAddEmpty()) {
                        PlayListEntryCachingAdapter adapter = playlist.getAdapter();
                        long position = 0;
                        if (adapter.getCount() > 0) {
                            IPlaylistEntry activeEntry = ((DecodeablePlayListEntry) adapter.getItem(playlist.getActivePosition())).getIPlayListEntry();
                            position = activeEntry.getEndTime();
                        }
                        sMedia = playlist.removeMediaFileToAdd();
                        playlist.selectNextEntry(sMedia.doSelect());
                        _projectAdapter.loadFileAsync(_arrangement, sMedia.getAndroidMedia().path, playlist.getTrackID(), position);
                    }
                }
            }
            updateForNewProject();
        }
    };
    private final OnRemoveCurrentArrangementListener _onRemoveCurrentArrangementListener = new OnRemoveCurrentArrangementListener() {
        // Empties every list and drops its queued media, then forgets the arrangement so that
        // later additions are queued.
        @Override
        public void onRemoveCurrentArrangement() {
            for (int i = 0; i < _playLists.size(); i++) {
                PlayList playlist = _playLists.valueAt(i);
                playlist.clearMediaFilesToAdd();
                playlist.selectNextEntry(false);
                updateGlobalPlayTime(_buttonBar.getActiveTrackID());
                PlayListEntryCachingAdapter adapter = playlist.getAdapter();
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            _arrangement = null;
        }
    };
    private final OnPlayListEntryEffectChangedListener _onPlayListEntryEffectChangedListener = new OnPlayListEntryEffectChangedListener() {

        // Effect changes alter how rows draw, so list adapters are redrawn. Each list is looked up
        // by using the loop index as a track id, and ids with no list are skipped.
        @Override
        public void onPlayListEntryEffectChanged(IArrangement arrangement, IPlaylistEntry entry) {
            for (int i = 0; i < _playLists.size(); i++) {
                if (_playLists.indexOfKey(i) >= 0 && _playLists.get(i).getAdapter() != null) {
                    _playLists.get(i).getAdapter().notifyDataSetChanged();
                }
            }
        }
    };
    /**
     * Set to the hosting activity in onAttach, and replaceable through
     * setOnPlaylistEntrySelectedListener. Both selectItem overloads forward selections through it.
     */
    private OnPlaylistEntrySelectedListener _onPlaylistEntrySelectedListener;
    private final OnPlayListEntriesTransitionChangedListener _onPlayListEntrysTransitionChangedListener = new OnPlayListEntriesTransitionChangedListener() {

        // Transition changes alter how rows draw. The same track-id lookup as the effect listener
        // decides which adapters are redrawn.
        @Override
        public void onPlayListEntriesTransitionChanged(IArrangement arrangement, IPlaylistEntry entryFrom, IPlaylistEntry entryTo) {
            if (_playLists != null) {
                for (int i = 0; i < _playLists.size(); i++) {
                    if (_playLists.indexOfKey(i) >= 0 && _playLists.get(i).getAdapter() != null) {
                        _playLists.get(i).getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Registers this fragment's callbacks on the shared ProjectAdapter once per instance;
     * onDestroy makes the matching removals.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _projectAdapter.addOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
        _projectAdapter.addOnMovePlaylistEntryListener(_onMovePlaylistEntryListener);
        _projectAdapter.addOnSetCurrentArrangementListener(_onSetCurrentArrangementListener);
        _projectAdapter.addOnRemoveCurrentArrangementListener(_onRemoveCurrentArrangementListener);
        _projectAdapter.addOnPlayListEntryEffectChangedListener(_onPlayListEntryEffectChangedListener);
        _projectAdapter.addOnPlayListEntrysTransitionChangedListener(_onPlayListEntrysTransitionChangedListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept because createDragSortListView later looks each track's list up in it.
        // initialize needs the inflated root to find the insert button and toggle bar.
        _rootView = inflater.inflate(R.layout.fragment_arranger_listview, container, false);
        initialize(_rootView);
        return _rootView;
    }

    /**
     * Nothing is built here: each track's list is an existing view in the inflated layout, and
     * track ids other than 0 and 2 get null.
     */
    private DragSortListView createDragSortListView(final int trackId) {
        if (trackId == 0) {
            return (DragSortListView) _rootView.findViewById(R.id.media_list);
        } else if (trackId == 2) {
            return (DragSortListView) _rootView.findViewById(R.id.audio_list);
        }
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    private boolean createPlayList(int track) {
        boolean created = false;
        if (_playLists.get(track) == null) {
            PlayListEntryCachingAdapter adapter = new PlayListEntryCachingAdapter(getActivity(), new ImageViewable() {

                @Override
                public int getLayoutId() {
                    return R.layout.arranger_playlistentry_visualization;
                }

                @Override
                public int getImageViewId() {
                    return R.id.arranger_playlistentry_imageview_background;
                }
            });

            final PlayList playlist = new PlayList(track, adapter);

            DragSortListView dslv = createDragSortListView(track);
            DragSortController dsm = buildController(dslv, playlist);
            dslv.setFloatViewManager(dsm);
            dslv.setOnTouchListener(dsm);
            dslv.setDragEnabled(true);
            dslv.setAdapter(adapter);
            dslv.setSelector(android.R.color.transparent);
            playlist.setListView(dslv);
            playlist.setController(dsm);
            // Only the music adapter starts in insert mode, and setInsertMode later changes only
            // the music adapter as well.
            if (track == 2) {
                playlist.getAdapter().setInsertMode(true);
            } else {
                playlist.getAdapter().setInsertMode(false);
            }
            _playLists.put(track, playlist);

            // A drop reorders the rows locally at once and asks the project to move the entry. The
            // project's move callback later confirms the final order.
            dslv.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    swapItem(from, to, playlist);
                    updateGlobalPlayTimeForCurrentTrack();
                }
            });

            dslv.setRemoveListener(new DragSortListView.RemoveListener() {
                @Override
                public void remove(int pos) {
                    deleteItem(pos, playlist);
                }
            });

            dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // A tap forwards the row's entry as a user selection; the highlight itself is
                    // applied when onPlaylistEntrySelected runs.
                    selectItem(index, playlist, true);
                }
            });

            // Hidden lists stay attached; the toggle bar listener switches which one is visible.
            if (_buttonBar.getActiveTrackID() == track) {
                dslv.setVisibility(View.VISIBLE);
            } else {
                dslv.setVisibility(View.GONE);
            }
            created = true;
        }
        return created;
    }

    @SuppressLint("InflateParams")
    private ArrangementToggleButton createToggleButton(ViewGroup rootView) {
        ArrangementToggleButton button = (ArrangementToggleButton) ((LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.arranger_toggle_button, null);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        return button;
    }

    /**
     * Wires the insert button and toggle bar and adds the two track buttons. It must run after
     * _rootView is inflated and before any list is built, because createPlayList reads the active
     * track from _buttonBar.
     */
    private void initialize(View rootView) {
        /* insert button */
        _insertButton = (Button) rootView.findViewById(R.id.fragment_a_l_button_insert);
        // The button is shown in place of an empty list. It opens the picker for the active track,
        // and any other track id does nothing.
        _insertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* open file selector according to toggle btn pressed */
                switch (_buttonBar.getActiveTrackID()) {
                    case 0:
                        openVideoPhotoSelectorDialog();
                        break;
                    case 2:
                        openAudioSelectorDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        /* tool bar */
        _buttonBar = (ArrangementToggleButtonBar) rootView.findViewById(R.id.fragment_a_l_toggleButtonBar);
        // Switching tracks closes the player's feature tabs and shows the chosen list, or the
        // insert button when that list is missing or empty. It hides the other lists, allows title
        // taps only on track 0, and selects the entry the preview reports as current on that
        // track.
        _buttonBar.setOnItemCheckedListener(new ArrangementToggleButtonBar.OnItemCheckedListener() {
            @Override
            public void onItemChecked(ArrangementToggleButton toggleButton) {
                TitleHandler titleHandler = TitleHandler.getInstance();
                // Casts the host to MainActivityTabs without a check, so any other host makes this
                // throw.
                MediaPlayerFragment mediaPlayerFragment = ((MainActivityTabs) getActivity()).getMediaPlayerFragment();
                if (mediaPlayerFragment != null) {
                    mediaPlayerFragment.closeFeatureTabs();
                }
                PlayList playlist = _playLists.get(toggleButton.getTrackID());

                if (playlist != null && playlist.getAdapter().getCount() > 0) {
                    playlist.getListView().setVisibility(View.VISIBLE);
                    _insertButton.setVisibility(View.GONE);
                } else {
                    _insertButton.setVisibility(View.VISIBLE);
                }
                updateGlobalPlayTime(toggleButton.getTrackID());
                for (int i = 0; i < _playLists.size(); i++) {
                    if (toggleButton.getTrackID() != _playLists.valueAt(i).getTrackID()) {
                        _playLists.valueAt(i).getListView().setVisibility(View.GONE);
                    }
                }
                /* Title taps are only allowed while the main track is shown */
                if (toggleButton.getTrackID() == 0) {
                    titleHandler.setTitleTapAllowed(true);
                } else {
                    titleHandler.setTitleTapAllowed(false);
                }

                /* Update selected entry */
                PreviewFragment prevFragment = ((MainActivityTabs) getActivity()).getPreviewFragment();
                // The preview hands back a weak reference. When no preview exists, or the entry is
                // no longer referenced, null is selected instead.
                WeakReference<IPlaylistEntry> pleReference = null;
                if (prevFragment != null) {
                    pleReference = prevFragment.determineCurrentPle(toggleButton.getTrackID());
                }
                
                final IPlaylistEntry ple;
                if (pleReference != null) {
                    ple = pleReference.get();
                } else {
                    ple = null;
                }
                // Both branches make the same selection with fromUser false. When the preview is
                // not playing, its slider is also moved to the current position.
                if (_onPlaylistEntrySelectedListener != null) {
                    if (prevFragment != null && !prevFragment.isPlaying()) {
                        selectItem(ple, toggleButton.getTrackID(), false);
                        prevFragment.setSliderToCurrentPosition();
                    } else {
                        selectItem(ple, toggleButton.getTrackID(), false);
                    }
                }
                /* Stop Edit Mode */
                titleHandler.stopEditMode();
            }
        });

        /* set first toggle btn (main storyboard) */
        ArrangementToggleButton button = createToggleButton(_buttonBar);
        // Added checked, so track 0 is the active track from the start. The insert button and the
        // row buttons route on these track ids.
        button.setText(getString(R.string.clips));
        button.setTrackID(0);
        _buttonBar.addToggleButton(button, true);

        /* set second toggle btn (audio) */
        button = createToggleButton(_buttonBar);
        button.setText(getString(R.string.music));
        button.setTrackID(2);
        _buttonBar.addToggleButton(button, false);
    }

    /**
     * Clears the selected mark on every row of a track without redrawing the list. Returns false
     * when the track has no list.
     */
    public boolean resetAllSelections(int trackNumber) {
        boolean found = false;
        PlayList playlist = _playLists.get(trackNumber);
        if (playlist != null) {
            for (int i = 0; i < playlist.getAdapter().getCount(); i++) {
                DecodeablePlayListEntry dple = (DecodeablePlayListEntry) playlist.getAdapter().getItem(i);
                dple.setSelected(false);
            }
            found = true;
        }
        return found;
    }

    /**
     * updates ArrangerListFragment for a new or changed project
     */
    public void updateForNewProject() {
        // Shows the active list if it has rows, otherwise the insert button, and then clears the
        // selection on the active track.
        PlayList playlist = _playLists.get(_buttonBar.getActiveTrackID());
        if (playlist != null && playlist.getAdapter().getCount() > 0) {
            playlist.getListView().setVisibility(View.VISIBLE);
            _insertButton.setVisibility(View.GONE);
        } else {
            _insertButton.setVisibility(View.VISIBLE);
        }

        selectItem(null, _buttonBar.getActiveTrackID(), true);
    }

    /**
     * Clips come from the app's media browser tab, which is reached only when the host is
     * MainActivityTabs; any other host does nothing.
     */
    private void openVideoPhotoSelectorDialog() {
        Activity activity = getActivity();
        if (activity instanceof MainActivityTabs) {
            ((MainActivityTabs) activity).switchToMediaBrowserTab();
        }
    }

    /**
     * Uses the system picker over external audio, and the result returns through onActivityResult
     * under INTENT_PICK_AUDIO. If no app handles the pick, a toast says so, and a failure while
     * showing the toast is only printed.
     */
    private void openAudioSelectorDialog() {
        // call picker intent for selecting an audio file
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, INTENT_PICK_AUDIO);
        } catch (ActivityNotFoundException anfe) {
            Debug.w(TAG, anfe);
            // Open Toast (no app found).
            try {
                Activity activity = getActivity();
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_no_app_found), Toast.LENGTH_SHORT)
                        .show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Always switches to the clips track first, since every insert position targets the video
     * list.
     */
    public void addMedias(ArrayList<AndroidMedia> addedMedias, INSERTPOS insertPos) {
        // Select toggle button for video playlist
        _buttonBar.setActiveButton(0);

        switch (insertPos) {
            case CURRENT:
                addMediasToCurrentPos(addedMedias);
                break;
            case BEGINNING:
                addMediasToBeginning(addedMedias);
                break;
            case END:
                addMediasToEnd(addedMedias);
                break;
            default:
                break;
        }
    }

    /**
     * Inserts selected media after the current playlist entry (DecodeableListItem)
     *
     * @param androidMedias
     *        The media to insert.
     */
    public void addMediasToCurrentPos(final ArrayList<AndroidMedia> androidMedias) {
        // Builds the clip list if needed, so getVideoPlayList cannot return null below.
        createPlayList(0);
        PlayList playlist = getVideoPlayList();
        long position = getCurrentInsertPosition(playlist);
        addMediasToPlayList(androidMedias, playlist, position);
    }

    /**
     * Inserts selected media after the end of the playlist.
     *
     * @param androidMedias
     *        The medias to insert.
     */
    public void addMediasToEnd(final ArrayList<AndroidMedia> androidMedias) {
        // The position is the last row's end, or -1 for an empty list.
        createPlayList(0);
        PlayList playlist = getVideoPlayList();
        long position = getEndInsertPosition(playlist);
        addMediasToPlayList(androidMedias, playlist, position);
    }

    /**
     * Inserts selected media before the beginning of the playlist.
     *
     * @param androidMedias
     *        The medias to insert.
     */
    public void addMediasToBeginning(final ArrayList<AndroidMedia> androidMedias) {
        // The position is 0, or -1 for an empty list.
        createPlayList(0);
        PlayList playlist = getVideoPlayList();
        long position = getBeginningInsertPosition(playlist);
        addMediasToPlayList(androidMedias, playlist, position);
    }

    /**
     * The first item is removed from the caller's list, so androidMedias must hold at least one
     * item. If a batch is already pending or no arrangement is set, the whole batch is queued,
     * with only its first item marked for selection. Otherwise the first file loads on track 0 at
     * the given position with selection requested, and the rest are queued for the creation
     * callback chain. Synchronized on the fragment, like the queue handling in that callback.
     */
    private synchronized void addMediasToPlayList(ArrayList<AndroidMedia> androidMedias, PlayList playlist, long position) {
        if (!playlist.isMediaFileToAddEmpty() || _arrangement == null) {
            playlist.addMediaFileToAdd(new SelectableAndroidMedia(androidMedias.remove(0), true));
            for (AndroidMedia media : androidMedias) {
                playlist.addMediaFileToAdd(new SelectableAndroidMedia(media, false));
            }
        } else {
            AndroidMedia firstMedia = androidMedias.remove(0);
            playlist.selectNextEntry(true);
            _projectAdapter.loadFileAsync(_arrangement, firstMedia.path, 0, position);
            for (AndroidMedia media : androidMedias) {
                playlist.addMediaFileToAdd(new SelectableAndroidMedia(media, false));
            }
        }
    }

    /**
     * With no current arrangement, one is created asynchronously, and a one-shot listener adds the
     * music once it exists, removing itself inside its own callback. Otherwise the music is added
     * at once.
     */
    private void addMusic(final AndroidMedia media) {
        IArrangement currentArrangement = _projectAdapter.getCurrentArrangement();
        if (currentArrangement == null) {
            /* create new DB, if we have no active DB to load files to */
            _projectAdapter.createArrangementAsync();
            /* load media to new arrangement when the arrangement is created */
            _projectAdapter.addOnNewArrangementListener(new OnNewArrangementListener() {

                @Override
                public void onNewArrangement(IArrangement arrangement) {
                    addMusicToPlayList(media);
                    _projectAdapter.removeOnNewArrangementListener(this);
                }
            });
        } else {
            addMusicToPlayList(media);
        }
    }

    /**
     * Music goes after the active music entry, at the next entry's start, or at -1 when no entry
     * follows. Unlike the first clip of a batch, a queued music file is marked not to be selected.
     */
    private void addMusicToPlayList(AndroidMedia media) {
        /* force creation */
        createPlayList(2);
        PlayList playlist = getAudioPlayList();
        long position = getCurrentInsertPosition(playlist);
        synchronized (this) {
            if (!playlist.isMediaFileToAddEmpty() || _arrangement == null) {
                /* queue the media while no arrangement is ready or other media is pending */
                /* pending media is loaded in the onSetCurrentArrangement callback */
                playlist.addMediaFileToAdd(new SelectableAndroidMedia(media, false));
            } else {
                /* load media file directly */
                playlist.selectNextEntry(true);
                _projectAdapter.loadFileAsync(_arrangement, media.path, 2, position);
            }
        }
    }

    /**
     * Treats both RESULT_OK and RESULT_FIRST_USER as success. A null data intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_FIRST_USER || resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                /* audio file */
                case INTENT_PICK_AUDIO:
                    if (data != null) {
                        // The picked content Uri is resolved to a file path, because loadFileAsync
                        // is given a path.
                        addMusic(new AndroidMedia(0, getRealPathFromURI(data.getData()), 0, null));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Checks weather audio time is bigger or equal to video time. If true the playlist has max length.
     * 
     * @return true if audio has greater or equal time than video, otherwise false
     */
    private boolean hasAudioPlayListMaxLength() {
        // Compares the end of the last audio object with the end of the last video object. Equal
        // ends, including both zero, count as full. Example: music ending at 90 s against clips
        // ending at 145 s is not full, so more music may be added.
        long overAllAudioTime = getOverallTimeFromTrack(2);
        long overAllVideoTime = getOverallTimeFromTrack(0);
        return overAllAudioTime >= overAllVideoTime;
    }

    /**
     * Returns real path from a android media content uri path.
     *
     * @param contentUri
     *        The media content uri path.
     * @return The real path.
     */
    private String getRealPathFromURI(Uri contentUri) {
        // Calls loadInBackground directly, so the MediaStore query for the DATA column runs on the
        // calling thread; the path is read from the first row.
        String[] proj = {
                MediaStore.Audio.Media.DATA
        };
        CursorLoader loader = new CursorLoader(getActivity(), contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * While a row is dragged, its duration label is blanked and the floating view is the row's
     * inner container. The drop listener restores the label through
     * updateGlobalPlayTimeForCurrentTrack.
     */
    private DragSortController buildController(final DragSortListView dslv, final PlayList playlist) {
        DragSortController controller = new DragSortController(dslv) {
            @Override
            public View getRenderedFloatView(View originalItemView) {
                playlist.getAdapter().setProjectDuration("");
                playlist.getAdapter().notifyDataSetChanged();
                return originalItemView.findViewById(R.id.arranger_playlistentry_container);
            }
        };
        controller.setRemoveEnabled(removeEnabled);
        controller.setRemoveMode(removeMode);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);

        controller.setFlingSpeedForRemoveItem(5000f);
        controller.setBackgroundColor(0x00000000);
        return controller;
    }

    /**
     * Selects whole playlist entry of clicked item.
     *
     * @param index
     *        Index of the clicked item.
     * @param playlist
     *        The playlist which shall be updated.
     */
    private void selectItem(int index, PlayList playlist, boolean fromUser) {
        // Out-of-range indexes are ignored. Otherwise the entry at that row is forwarded to the
        // listener with the list's track id.
        if (index >= 0 && index < playlist.getAdapter().getCount()) {
            IPlaylistEntry ple = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(index)).getIPlayListEntry();
            if (_onPlaylistEntrySelectedListener != null) {
                _onPlaylistEntrySelectedListener.onPlaylistEntrySelected(_arrangement, ple, playlist.getTrackID(), fromUser);
            }
        }
    }

    /**
     * Updates the selection according to a given playlist entry.
     *
     * @param ple
     *        The playlist entry which determines the selection.
     * @param playListID
     *        The TrackID for which the selection shall be updated.
     */
    private void selectItem(IPlaylistEntry ple, int playListID, boolean fromUser) {
        // Forwards the entry even when it is null, which stands for no selection on that track.
        if (_onPlaylistEntrySelectedListener != null) {
            _onPlaylistEntrySelectedListener.onPlaylistEntrySelected(_arrangement, ple, playListID, fromUser);
        }
    }

    public void setOnPlaylistEntrySelectedListener(OnPlaylistEntrySelectedListener listener) {
        _onPlaylistEntrySelectedListener = listener;
    }

    /**
     * remove media or audio
     *
     * @param pos
     *        local position in playlist
     */
    private void deleteItem(int pos, PlayList playlist) {
        // Asks for removal from the arrangement asynchronously and drops the row right away,
        // without waiting for the remove callback.
        IPlaylistEntry ple = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(pos)).getIPlayListEntry();
        if (ple != null) {
            // remove the playlistentry also from the arrangement
            _projectAdapter.removePlaylistEntryAsync(_arrangement, ple, true);
            // remove the single entry from the list
            playlist.getAdapter().removeItems(pos);
        }

    }

    /**
     * swap media to another position.
     *
     * @param from
     *        origin position
     * @param to
     *        target position
     */
    private void swapItem(int from, int to, PlayList playlist) {
        // Works out where the dragged entry should start in the timeline, from the rows as they
        // were before the local move. Moving later, it takes the start of the row after the
        // target, or the target's end when the target is last. Moving earlier, it takes the
        // target's start. Example: with starts 0, 10, 20, 30, dragging row 0 to row 2 gives 30,
        // and dragging row 3 to row 1 gives 10.
        if (from != to && playlist != null && playlist.getAdapter() != null) {
            long newStartTime;
            IPlaylistEntry pleOld = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(from)).getIPlayListEntry();
            IPlaylistEntry pleNew = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(to)).getIPlayListEntry();
            if (pleNew != null && pleOld != null) {

                long oldStartTime = pleOld.getStartTime();
                long newStartTimePle = pleNew.getStartTime();
                if (oldStartTime < newStartTimePle) {
                    IPlaylistEntry pleNextTo = null;
                    if (playlist.getAdapter().getCount() > to + 1) {
                        pleNextTo = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(to + 1)).getIPlayListEntry();
                    }
                    if (pleNextTo != null) {
                        newStartTime = pleNextTo.getStartTime();
                    } else {
                        newStartTime = pleNew.getEndTime();
                    }
                } else {
                    newStartTime = newStartTimePle;
                }
                // The local move comes first so the list shows the drop at once. _moveTargetPos
                // lets the later move callback select the row again.
                playlist.getAdapter().moveItem(from, to);
                _moveTargetPos = to;
                _projectAdapter.movePlaylistEntryAsync(_arrangement, pleOld, true, newStartTime);
            }
        }
    }

    /**
     * Null while the active track has no list.
     */
    public PlayList getCurrentPlayList() {
        return _playLists.get(_buttonBar.getActiveTrackID());
    }

    @Override
    public void onDestroy() {
        // The removals mirror the registrations in onCreate. Each list is then unhooked from its
        // adapter and the adapter is emptied.
        super.onDestroy();
        _projectAdapter.removeOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
        _projectAdapter.removeOnMovePlaylistEntryListener(_onMovePlaylistEntryListener);
        _projectAdapter.removeOnRemoveCurrentArrangementListener(_onRemoveCurrentArrangementListener);
        _projectAdapter.removeOnSetCurrentArrangementListener(_onSetCurrentArrangementListener);
        _projectAdapter.removeOnPlayListEntryEffectChangedListener(_onPlayListEntryEffectChangedListener);
        _projectAdapter.removeOnPlayListEntrysTransitionChangedListener(_onPlayListEntrysTransitionChangedListener);

        if (_playLists != null) {
            for (int i = 0; i < _playLists.size(); i++) {
                PlayList playlist = _playLists.valueAt(i);
                if (playlist != null) {
                    if (playlist.getListView() != null) {
                        playlist.getListView().setAdapter(null);
                    }
                    if (playlist.getAdapter() != null) {
                        playlist.getAdapter().clear();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stores the host as the selection listener. A host that does not implement it fails here
        // with a ClassCastException naming the required interface.
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface.
        // If not, it throws an exception.
        try {
            _onPlaylistEntrySelectedListener = (OnPlaylistEntrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlaylistEntrySelectedListener");
        }
    }

    /**
     * Sets update for things like project duration and so on.
     */
    public void updateGlobalPlayTimeForCurrentTrack() {
        // The update is posted to the UI thread, so it can be called from any thread, but it needs
        // an attached activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGlobalPlayTime(_buttonBar.getActiveTrackID());
            }
        });
    }

    /**
     * Sets the project/arrangement duration for button bar or other visualization according to what track shall be
     * updated.
     *
     * @param trackID
     *        The track which shall be updated.
     */
    public void updateGlobalPlayTime(int trackID) {
        // Does nothing unless the track has a list. Totals are divided by 1,000,000 into the
        // millisecond value that getTextFromTime formats.
        if (_playLists != null && _playLists.get(trackID) != null && _playLists.get(trackID).getAdapter() != null) {
            String text;
            long videoTime = getOverallTimeFromTrack(0);
            videoTime = videoTime / 1000000;
            switch (trackID) {
                case 0:
                    // The clip track shows its own total, for example 145000 ms as 02:25.
                    text = getTextFromTime(videoTime);
                    _playLists.get(trackID).getAdapter().setProjectDuration(text);
                    _playLists.get(trackID).getAdapter().notifyDataSetChanged();
                    break;
                case 2:
                    long audioTime = getOverallTimeFromTrack(2);
                    audioTime = audioTime / 1000000;
                    // The music track shows its own total followed by the clip total in
                    // parentheses, and uses its own total there when there are no clips. Example:
                    // audio 90000 and video 145000 after scaling give 01:30(02:25).
                    if (videoTime == 0) {
                        videoTime = audioTime;
                    }
                    text = getTextFromTime(audioTime);
                    text = text + "(" + getTextFromTime(videoTime) + ")";

                    _playLists.get(trackID).getAdapter().setProjectDuration(text);
                    _playLists.get(trackID).getAdapter().notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns summarized time of a track.
     *
     * @param trackID
     *        The id of the track for which the time shall be summarized.
     * @return end time of the last object on the track
     */
    private long getOverallTimeFromTrack(int trackID) {
        // Both lengths are the end of the last object of that major type in the current
        // arrangement. Track ids other than 0 and 2 give 0.
        long endOfLastObject;
        switch (trackID) {
            case 0:
                endOfLastObject = _projectAdapter.getEndOfLastObject(_arrangement, ProjectAdapter.MajorType.Video);
                return endOfLastObject;
            case 2:
                endOfLastObject = _projectAdapter.getEndOfLastObject(_arrangement, ProjectAdapter.MajorType.Audio);
                return endOfLastObject;
            default:
                break;
        }
        return 0;
    }

    /**
     * creates a time text from milliseconds, for example 145000 becomes 02:25
     *
     * @param duration
     *        a long value
     * @return the String
     */
    private String getTextFromTime(long duration) {
        // Hours appear only when nonzero, and minutes and seconds are padded to two digits.
        // Example: 3725000 gives 5 seconds and 62 minutes, which splits into 1 hour and 2 minutes,
        // so the text is 1:02:05.
        String shours;
        int seconds = (int) (duration / 1000) % 60;
        int sec = seconds % 60;

        int minutes = (int) ((duration - sec) / (1000 * 60));
        int hours = minutes / 60;
        minutes = minutes % 60;

        if (hours == 0) {
            shours = "";
        } else {
            shours = hours + ":";
        }

        return shours + (minutes > 9 ? ("" + minutes) : ("0" + minutes)) + ":" + (seconds > 9 ? ("" + seconds) : ("0" + seconds));
    }

    @Override
    public void onPlaylistEntrySelected(IArrangement arrangement, IPlaylistEntry entry, int track, boolean fromUser) {
        PlayList playlist = _playLists.get(track);
        if (playlist != null) {
            if (entry == null) {
                // no selection
                playlist.getListView().smoothScrollToPosition(playlist.getAdapter().getCount() - 1);
            } else {
                boolean matchedPlaylist = false;
                int matchedItem = 0;
                for (int i = 0; i < playlist.getAdapter().getCount(); i++) {
                    DecodeablePlayListEntry dple = (DecodeablePlayListEntry) playlist.getAdapter().getItem(i);
                    if (dple.getIPlayListEntry().getId() == entry.getId()) {
                        matchedItem = i;
                        playlist.setActivePosition(i);
                        dple.setSelected(true);
                        matchedPlaylist = true;
                    } else {
                        dple.setSelected(false);
                    }
                }
                if (matchedPlaylist) {
                    // refresh and scroll to item
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playlist.getAdapter().notifyDataSetChanged();
                        }
                    });
                    playlist.getListView().smoothScrollToPosition(matchedItem);
                }
            }
        }
    }

    /**
     * Get proper position were to insert the playlistEntry in playList.
     *
     * @param playlistEntry
     *        The playlistEntry which shall be inserted.
     * @return The position in the playlist where the playlistEntry shall be inserted.
     */
    private int getInsertIndex(IPlaylistEntry playlistEntry, PlayList playList) {
        /* set idx to count as default */
        int idx = playList.getAdapter().getCount();
        /* search for the right insert position in listView */
        for (int i = 0; i < playList.getAdapter().getCount(); i++) {
            // Finds the first row whose start is strictly later than the new entry, so equal
            // starts land after the existing row. Example: with starts 0, 5000, 9000, a new start
            // of 6000 gives index 2, while 9000 or later gives 3, the end.
            IPlaylistEntry currEntry = ((DecodeablePlayListEntry) playList.getAdapter().getItem(i)).getIPlayListEntry();
            long startPosCurEntry = currEntry.getStartTime();
            long startPosNewEntry = playlistEntry.getStartTime();
            if (startPosNewEntry < startPosCurEntry) {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Returns the start position of the entry following the active playlist entry, or -1 if there is none.
     *
     * @param playlist
     *        The playlist.
     * @return The position.
     */
    private long getCurrentInsertPosition(PlayList playlist) {
        // Example: with 3 rows and row 1 active, this returns the start of row 2. With the last
        // row active, or an empty list, -1 is returned and passed on to the loader as the
        // position.
        long position = -1;
        if (playlist.getAdapter().getCount() > 0) {
            int idx = playlist.getActivePosition() + 1;
            if (idx < playlist.getAdapter().getCount()) {
                IPlaylistEntry activeEntry = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(idx)).getIPlayListEntry();
                position = activeEntry.getStartTime();
            }
        }
        return position;
    }

    /**
     * Returns the end position of the last playlist entry.
     *
     * @param playlist
     *        The playlist.
     * @return The position.
     */
    private long getEndInsertPosition(PlayList playlist) {
        // Returns -1 for an empty list, otherwise the last row's end.
        long position = -1;
        if (playlist.getAdapter().getCount() > 0) {
            int idx = playlist.getAdapter().getCount() - 1;
            IPlaylistEntry activeEntry = ((DecodeablePlayListEntry) playlist.getAdapter().getItem(idx)).getIPlayListEntry();
            position = activeEntry.getEndTime();
        }
        return position;
    }

    /**
     * Returns the beginning position of the playlist, or -1 if it is empty.
     *
     * @param playlist
     *        The playlist.
     * @return The position.
     */
    private long getBeginningInsertPosition(PlayList playlist) {
        // Returns 0 when there are rows and -1 otherwise, the same empty value the other position
        // getters use.
        long position = -1;
        if (playlist.getAdapter().getCount() > 0) {
            position = 0;
        }
        return position;
    }

    /**
     * Switches to the track and selects the row. The track must already have a list, since
     * selectItem reads its adapter.
     */
    public void updateSelection(int trackID, int itemPos) {
        _buttonBar.setActiveButton(trackID);
        selectItem(itemPos, _playLists.get(trackID), true);
    }

    public int getVisibleTrackID() {
        return _buttonBar.getActiveTrackID();
    }

    /**
     * Invalidate the thumb of video clip playlistentry at pos.
     *
     * @param position
     *        The position.
     * @return true if successful else false.
     */
    public boolean invalidateVideoEntryThumbAt(int position) {
        // False when no clip list exists; otherwise the adapter's own result.
        return getVideoPlayList() != null && getVideoPlayList().getAdapter() != null ? getVideoPlayList().getAdapter().invalidateTumbAt(position)
                                                                                     : false;
    }

    /**
     * Invalidate the thumb of active video clip playlistentry.
     *
     * @return true if successful else false.
     */
    public boolean invalidateActiveVideoEntryThumb() {
        // Uses the clip list's active position, which onPlaylistEntrySelected keeps up to date.
        return getVideoPlayList() != null && getVideoPlayList().getAdapter() != null ? getVideoPlayList().getAdapter()
                .invalidateTumbAt(getVideoPlayList().getActivePosition()) : false;
    }

    public boolean isInsertModeOn() {
        return _insertMode;
    }

    /**
     * Only the music adapter follows the mode, and the redraw is posted to the UI thread.
     */
    public void setInsertMode(boolean insertMode) {
        _insertMode = insertMode;
        if (getAudioPlayList() != null) {
            getAudioPlayList().getAdapter().setInsertMode(_insertMode);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getAudioPlayList().getAdapter().notifyDataSetChanged();

                }
            });
        }

    }
    
    /**
     * Position and stream-end events need no action here; only state changes are used.
     */
    @Override
    public void onAudioPosition(Time position) {
    }
    
    @Override
    public void onVideoPosition(Time position) {
    }
    
    @Override
    public void onAudioStreamEnd() {
    }
    
    @Override
    public void onVideoStreamEnd() {
    }
    
    @Override
    public void onStateChange(final PlaybackController.State state) {

        // The change is posted to the main looper, so the mode switch runs on the UI thread
        // whichever thread reports the state. States other than PAUSED, STOPPED and RUNNING leave
        // the mode unchanged.
        Handler handlerTest = new Handler(Looper.getMainLooper());
        Message messageTest = Message.obtain(handlerTest, new Runnable() {
            @Override
            public void run() {
                if (state == PlaybackController.State.PAUSED || state == PlaybackController.State.STOPPED) {
                    setInsertMode(true);
                } else if (state == PlaybackController.State.RUNNING) {
                    setInsertMode(false);
                }
            }
        });
        messageTest.sendToTarget();

    }

    /**
     * Redraws the clip and music lists where they exist.
     */
    public void notifyDataSetChanged() {
        PlayList videoPlayList = getVideoPlayList();
        PlayList musicPlayList = getAudioPlayList();
        if (videoPlayList != null) {
            videoPlayList.getAdapter().notifyDataSetChanged();
        }
        if (musicPlayList != null) {
            musicPlayList.getAdapter().notifyDataSetChanged();
        }
    }

    public int getVideoPlayListItemCount() {

        // Returns 0 while no clip list exists.
        return getVideoPlayList() != null ? getVideoPlayList().getAdapter().getCount() : 0;


    }

    public int getAudioPlayListItemCount() {
        // Returns 0 while no music list exists.
        return getAudioPlayList() != null ? getAudioPlayList().getAdapter().getCount() : 0;

    }

    /**
     * Insert position for added media.
     * 
     */
    public enum INSERTPOS {
        /** Insert position is current position in timeline. */
        CURRENT,
        /** Insert position is before the first clip. */
        BEGINNING,
        /** Insert position is after the last clip. */
        END
    }

    public PlayList getVideoPlayList() {
        // Track ids 0 and 2 are the clip and music keys used throughout. The result is null until
        // that list is built.
        return _playLists.get(0);
    }

    public PlayList getAudioPlayList() {
        return _playLists.get(2);
    }

}
