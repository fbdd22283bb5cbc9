/*
 * Keeps a title overlay on a fixed title track in step with the clip being edited and lets the
 * user move it with a draggable handle in the preview. It finds the title entry lying within the
 * current clip's time span, converts between the title's render-resolution target rect and
 * on-screen preview coordinates, and forwards text, font, size and colour changes to the project.
 * Positions are only synced once initializeDragHandle has supplied a playback controller and the
 * layout has reported its size. The singleton registers a playlist-entry listener with
 * ProjectAdapter on construction, and dispose removes it.
 */
package com.dravalor.android.moviedroid;

import android.view.View;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.views.dragviewlayout.DragViewLayout;
import com.dravalor.android.views.dragviewlayout.OnDragViewListener;
import com.dravalor.moviedroid.TitleStreamConfiguration;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ArrangementHelper;
import com.dravalor.moviedroid.vimapp.ITitleConfig;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.handler.SizePosEffectHandler;
import com.dravalor.mxmath.CDblRect;
import com.dravalor.mxmath.CRect;
import com.dravalor.mxmath.CSize;
import com.dravalor.mxmath.MxMath;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TitleHandler - handle the dragViewLayout and additional settings for title
 * Current title is found as PLE on track 3 and dragViewLayout allows to change
 * its position.
 */

public class TitleHandler {

    /**
     * Told when the handle is shown for editing and when it is hidden; listeners live in a
     * copy-on-write list, so they may add or remove themselves while being notified.
     */
    public interface OnTitleEditModeListener {
        void onTitleEditModeStart();

        void onTitleEditModeEnd();
    }

    private final static String TAG = TitleHandler.class.getSimpleName();
    private static final boolean DRAG_VIDEO_OBJECTS = false;
    /**
     * With DRAG_VIDEO_OBJECTS false the title track is 3; setting it true would make track 0 the
     * one searched and edited.
     */
    private static final int TITLE_TRACK_NUMBER = DRAG_VIDEO_OBJECTS ? 0 : 3;
    /**
     * Created lazily by getInstance and cleared by dispose, after which getInstance builds a new
     * instance.
     */
    private static TitleHandler _titleHandler;
    private final CopyOnWriteArrayList<OnTitleEditModeListener> _onTitleEditModeListeners = new CopyOnWriteArrayList<OnTitleEditModeListener>();
    private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();
    /**
     * _currentPLE is the clip whose time span bounds the title; _currentTitlePLE is the title
     * entry found inside it, or null when there is none.
     */
    private IPlaylistEntry _currentPLE;
    private IPlaylistEntry _currentTitlePLE;
    /**
     * Preview area fitted to the video aspect ratio, in layout pixels; set only when the layout
     * reports a size change.
     */
    private CRect _viewportRect;
    private DragViewLayout _dragViewLayout;
    private PlaybackController _playbackController;
    private View _dragHandle;
    private boolean _allowTitleTaps;
    private final OnCreatePlaylistEntryListener _onCreatePlaylistEntryListener;


    private TitleHandler() {
        // Only entries created on the title track matter: the title is looked up again and the
        // handle moved onto it; remove, trim and split events are ignored.
        _onCreatePlaylistEntryListener = new OnCreatePlaylistEntryListener() {
            @Override
            public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int track, boolean loaded) {
                if (track == TITLE_TRACK_NUMBER) {
                    updateCurrentTitlePLE();
                    updateDragHandlePosition();
                }
            }

            @Override
            public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int track) {

            }

            @Override
            public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry) {

            }

            @Override
            public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig, IPlaylistEntry playlistEntryNew) {

            }

        };
        _projectAdapter.addOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
    }

    /**
     * The first call constructs the instance, which registers its playlist-entry listener with
     * ProjectAdapter.
     */
    public static TitleHandler getInstance() {
        if (_titleHandler == null) {
            _titleHandler = new TitleHandler();
        }
        return _titleHandler;
    }

    /**
     * @param parentLayout    the parent DragViewLayout
     * @param dragHandle      the view which appears when a title is selected in preview
     * @param playbackController PlaybackController which is used to command the prosumer render engine
     */
    public void initializeDragHandle(DragViewLayout parentLayout, View dragHandle, PlaybackController playbackController) {
        // Keeps the controller and views for later position syncs; until this runs,
        // setTitlePosition and updateDragHandlePosition do nothing.
        _playbackController = playbackController;
        _dragViewLayout = parentLayout;
        _dragHandle = dragHandle;

        _dragViewLayout.setVirtualResolution(VideoConstants.getDefaultVideoWidth(), VideoConstants.getDefaultVideoHeight());
        _dragViewLayout.setClampToVirtualResolution(true);

        parentLayout.setOnDragViewListener(new OnDragViewListener() {
            // True only between onDragStart and onDragEnd, so onDrag moves the title only during a
            // drag this listener saw start.
            private boolean _dragging;

            @Override
            public void onDragStart(View view) {
                _dragging = true;
            }

            @Override
            public void onDrag(View view, int left, int top, int right, int bottom) {
                if (view == _dragHandle) {
                    if (_dragging){
                        setTitlePosition(new CRect(left, top, right, bottom));
                    }
                }
            }

            @Override
            public void onDragEnd(View view, int left, int top, int right, int bottom) {
                if (view == _dragHandle) {
                    // The final position is applied even without a preceding onDragStart, and the
                    // flag is reset whichever view was dragged.
                    setTitlePosition(new CRect(left, top, right, bottom));
                }

                _dragging = false;
            }

            @Override
            public void onLayoutSizeChanged(int width, int height) {
                if (_playbackController != null) {
                    Debug.i(TAG, "ViewPort Size changed to: " + width + ", " + height);
                    // The full layout rect is narrowed by MxMath to the video's aspect ratio, then
                    // the handle is repositioned for the new scale.
                    _viewportRect = new CRect(0, 0, width, height);
                    _viewportRect = MxMath.GetFixedAspectRatioRect(_viewportRect, _playbackController.getVideoAsr().asDouble());
                    updateDragHandlePosition();
                }
            }

            @Override
            public void onViewSelected(View view) {
                // Tapping the handle enters edit mode only when a title exists, taps are allowed
                // and the handle is not already showing.
                if (hasTitle() && isTitleTapAllowed() && view == _dragHandle) {
                    if (!isDragHandleVisible()) {
                        startEditMode();
                    }
                }
            }

            @Override
            public void onLayoutTap() {
                // A tap on the layout itself ends edit mode while the handle is visible.
                if (isTitleTapAllowed() && isDragHandleVisible()) {
                    stopEditMode();
                }
            }
        });
    }

    /**
     * Sets a new position for the title in the host application and commands the renderer to update
     * the projectPreview
     *
     * @param relRect - Rectangle in relation to the viewport
     */
    protected void setTitlePosition(CRect relRect) {
        // relRect is in layout pixels; subtracting the viewport's top-left makes it relative to
        // the fitted preview, and MxMath maps it into render-resolution coordinates before it is
        // stored on the title's size/position effect.
        IArrangement arrangement = _projectAdapter.getCurrentArrangement();

        // Also needs _viewportRect, which exists only after the layout has reported its size.
        if (hasTitle() && _playbackController != null && arrangement != null) {
            Debug.v(TAG, "Position from DragHandle: " + relRect);
            CSize renderRes = _playbackController.getTargetRes();
            CRect monitorRect = relRect.substract(_viewportRect.TopLeft());
            CDblRect rcDest = new CDblRect(MxMath.MonitorRectToDstRect(monitorRect, _viewportRect, renderRes));
            Debug.v(TAG, "set target rect: " + rcDest.toString());
            SizePosEffectHandler.setTargetRect(arrangement, _currentTitlePLE, rcDest, renderRes);

            // The handle is re-placed from the stored rect, then the current frame is rendered
            // again so the preview shows the move.
            updateDragHandlePosition();
            _playbackController.refreshFrameOnCurrentPosition();

        }
    }

    /**
     * Reverse of setTitlePosition: reads the title's stored target rect at render resolution, maps
     * it to preview coordinates and moves the handle there, under the same preconditions.
     */
    public void updateDragHandlePosition() {
        IArrangement arrangement = _projectAdapter.getCurrentArrangement();

        if (hasTitle() && _playbackController != null && arrangement != null) {
            CSize renderRes = _playbackController.getTargetRes();
            CDblRect rcRenderDbl = SizePosEffectHandler.getTargetRect(arrangement, _currentTitlePLE, renderRes);
            // Each double is truncated separately: left 10.7, top 5.2, width 100.9, height 50.5
            // gives a rect from (10,5) to (110,55).
            CRect rcRender = new CRect((int) rcRenderDbl.getLeft(), (int) rcRenderDbl.getTop(),(int) rcRenderDbl.Width() + (int)rcRenderDbl.getLeft(), (int)rcRenderDbl.getTop() + (int)rcRenderDbl.Height());
            final CRect rcMonitor = MxMath.DstRectToMonitorRect(rcRender, _viewportRect, renderRes);
            final int right = rcMonitor.Width() + rcMonitor.getLeft();
            final int bottom = rcMonitor.Height() + rcMonitor.getTop();

            if (_dragViewLayout != null) {
                // Posted to the layout's message queue, so the view change runs on the UI thread
                // whatever thread calls this, and takes effect later.
                _dragViewLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        _dragViewLayout.setViewSizePos(_dragHandle, rcMonitor.getLeft(), rcMonitor.getTop(), right, bottom);
                        Debug.d(TAG, "DragHandle set to: " + rcMonitor);
                    }
                });
            }
        }
    }

    /**
     * Adds only when the current clip has no title; the new title spans exactly that clip, e.g. a
     * clip from 2000 to 5000 gives position 2000 and duration 3000. Loading is asynchronous, so
     * _currentTitlePLE is filled later by the create-entry callback.
     */
    public void addTitleToProject(String text) {
        if (!hasTitle() && _currentPLE != null) {
            // No title entry exists yet, so the config is requested for a null entry and falls
            // back to a new TitleStreamConfiguration if the adapter returns null.
            ITitleConfig titleConfig = getTitleConfig();
            titleConfig.setText(text);


            long position = _currentPLE.getStartTime();
            long duration = _currentPLE.getEndTime() - position;
            if (!_projectAdapter.loadTitleAsync(_projectAdapter.getCurrentArrangement(), titleConfig, TITLE_TRACK_NUMBER, position, duration)) {
                Debug.e(TAG, "Failed to add a title");
            }
        }
    }

    /**
     * Does nothing without a title; a failure to start the modification is only logged, and the
     * handle and frame are refreshed either way.
     */
    public void updateTitleInProject(ITitleConfig iTitleConfig) {
        if (hasTitle()) {

            if (!_projectAdapter.modifyTitleAsync(_projectAdapter.getCurrentArrangement(), _currentTitlePLE, iTitleConfig)) {
                Debug.e(TAG, "Failed to modify title");
            }

            updateDragHandlePosition();
            _playbackController.refreshFrameOnCurrentPosition();
        }
    }

    public void removeTitleFromProject() {

        if (hasTitle()) {
            if (!_projectAdapter.removePlaylistEntryAsync(_projectAdapter.getCurrentArrangement(), _currentTitlePLE, false)) {
                Debug.e(TAG, "Failed to remove a title");
            }
            // Cleared at once without waiting for the async removal, so hasTitle is false
            // immediately; the entry listener ignores removals.
            _currentTitlePLE = null;
            hideDragHandle();
        }
    }

    /**
     * Changing the clip re-runs the title lookup but neither moves nor hides the handle.
     */
    public void updateCurrentPlayListEntry(IPlaylistEntry ple) {

        _currentPLE = ple;
        updateCurrentTitlePLE();
    }

    private void updateCurrentTitlePLE() {
        // Reset first so that no match leaves hasTitle false. A title qualifies when both its
        // start and end minus 1 pass isPleInTime for the current clip, e.g. 1000 to 5000 tests
        // 1000 and 4999; with several matches the last one iterated wins.
        _currentTitlePLE = null;
        IArrangement arrangement = _projectAdapter.getCurrentArrangement();
        if (arrangement != null && _currentPLE != null) {
            // look for a title 
            Collection<WeakReference<IPlaylistEntry>> playlistEntries = arrangement.getPlaylistEntries(TITLE_TRACK_NUMBER);

            for (WeakReference<IPlaylistEntry> playlistEntry : playlistEntries) {
                if (ArrangementHelper.isPleInTime(playlistEntry.get().getStartTime(), _currentPLE)
                        && ArrangementHelper.isPleInTime(playlistEntry.get().getEndTime() - 1, _currentPLE)) {
                    _currentTitlePLE = playlistEntry.get();
                }
            }
        }
    }

    public boolean hasTitle() {
        return _currentTitlePLE != null;
    }

    public void addOnTitleEditModeListener(OnTitleEditModeListener eventListener) {
        _onTitleEditModeListeners.add(eventListener);
    }

    public void removeOnTitleEditModeListener(OnTitleEditModeListener eventListener) {
        _onTitleEditModeListeners.remove(eventListener);
    }

    public void setTitleTapAllowed(boolean allowTitleTaps) {
        _allowTitleTaps = allowTitleTaps;
    }

    public boolean isTitleTapAllowed() {
        return _allowTitleTaps;
    }

     /**
      * Never returns null: the adapter's config for the current title, built from the default
      * config, or a new TitleStreamConfiguration when the adapter returns null.
      */
     public ITitleConfig getTitleConfig() {
         ITitleConfig titleConfig = _projectAdapter.getTitleConfig(_projectAdapter.getCurrentArrangement(), _currentTitlePLE, TitleStreamConfiguration.getDefaultConfig());
         return (titleConfig != null) ? titleConfig : new TitleStreamConfiguration();
     }

    public void updateTitleText(String text) {
        // Each update/save pair differs only in the boolean passed to the setter; all go through
        // updateTitleInProject, so without a title the config is built but nothing is sent.
        ITitleConfig titleConfig = getTitleConfig().setText(text);
        updateTitleInProject(titleConfig);
    }

    public void updateTitleFont(String fontName) {
        updateTitleInProject(getTitleConfig().setFontName(fontName, false));
    }

    public void saveTitleFont(String fontName) {
        updateTitleInProject(getTitleConfig().setFontName(fontName, true));
    }

    public void updateTitleFontSize(int fontSize) {
        updateTitleInProject(getTitleConfig().setFontSize(fontSize, false));
    }

    public void saveTitleFontSize(int fontSize) {
        updateTitleInProject(getTitleConfig().setFontSize(fontSize, true));
    }

    public void updateTitleColor(int androidColor) {
        updateTitleInProject(getTitleConfig().setAndroidColor(androidColor, false));
    }

    public void saveTitleColor(int androidColor) {
        updateTitleInProject(getTitleConfig().setAndroidColor(androidColor, true));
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

    public void hideDragHandle() {
        if (_dragHandle != null) {
            // Visibility changes are posted, so isDragHandleVisible reflects them only after the
            // runnable has run.
            _dragHandle.post(new Runnable() {
                @Override
                public void run() {
                    _dragHandle.setVisibility(View.GONE);
                }
            });
        }
    }

    public void showDragHandle() {
        if (_dragHandle != null) {
            _dragHandle.post(new Runnable() {
                @Override
                public void run() {
                    _dragHandle.setVisibility(View.VISIBLE);
                }
            });
            updateDragHandlePosition();
        }
    }

    /**
     * Reads the handle's visibility directly and needs initializeDragHandle to have set the
     * handle.
     */
    public boolean isDragHandleVisible() {
        return _dragHandle.getVisibility() == View.VISIBLE;
    }

    public void startEditMode() {

        // Listeners run after the show is only posted, so the handle may not be visible yet when
        // they are called.
        showDragHandle();
        for (OnTitleEditModeListener eventListener : _onTitleEditModeListeners) {
            eventListener.onTitleEditModeStart();
        }
    }

    public void stopEditMode() {
        hideDragHandle();
        for (OnTitleEditModeListener eventListener : _onTitleEditModeListeners) {
            eventListener.onTitleEditModeEnd();
        }
    }

    /**
     * Clears the edit-mode listeners, the playlist-entry listener and the singleton reference.
     */
    public void dispose() {
        // After this the playlist listener no longer drives this instance, and the next
        // getInstance call builds a fresh handler with no drag handle or controller.
        _onTitleEditModeListeners.clear();
        _projectAdapter.removeOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
        _titleHandler = null;
    }

}
