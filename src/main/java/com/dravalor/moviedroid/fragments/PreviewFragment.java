/*
 * Drives the editor's video preview: a PlaybackController renders the current arrangement into the
 * preview surface and an audio target, while a zoomable slider, play/cut/zoom buttons and two time
 * labels show and edit the selected playlist entry (PLE). Project changes reach it through
 * ProjectAdapter listeners registered in onCreate and removed in onDestroy. Playback events reach
 * it through a position listener added in onStart. While playing, a timer keeps the current PLE,
 * slider and labels in line with the playback position. Dragging the slider knobs trims the PLE
 * asynchronously, and the flags _isUserTrimming and _isTmpTrimming stop the timer and the trim
 * callback from overwriting the GUI mid-gesture. Most GUI changes go through runOnUiThread, which
 * drops the work once the fragment is detached.
 */
package com.dravalor.moviedroid.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravalor.android.audio.engine.AudioTrackRenderTarget;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.TitleHandler;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.moviedroid.gui.OnZoomButtonClickListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IMixEffectUser;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnChangeArrangementLengthListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlayListEntriesTransitionChangedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnPlaylistEntrySelectedListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnProjectErrorListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnSetCurrentArrangementListener;
import com.dravalor.android.renderengine.surfaces.GLSurfaceView;
import com.dravalor.android.renderengine.surfaces.ISurfaceTextureHolder;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.TrackHelper;
import com.dravalor.android.videoengine.TimeSyncController;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.interfaces.IMixListEntry;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.android.views.dragviewlayout.DragViewLayout;
import com.dravalor.android.views.video.MXVideoSlider;
import com.dravalor.android.views.video.MXZoomVideoSlider;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.playback.OnPlaybackPositionListener;
import com.dravalor.moviedroid.playback.PlaybackController;
import com.dravalor.moviedroid.vimapp.ProjectAction;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;
import com.dravalor.moviedroid.vimapp.TransitionHelper;
import com.dravalor.mxmath.CSize;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Shows the video preview together with its playback and trimming controls
 */
public class PreviewFragment extends Fragment implements OnPlaylistEntrySelectedListener {
    /**
     * Width of the slider's zoom window; refreshZoomButtonEnabledState compares each PLE's media
     * length in milliseconds against it, so zoom is only offered for media longer than 15 s.
     */
    public static final int SLIDER_ZOOMWINDOW_SIZE_IN_MS = 15000; // ms
    /**
     * Slider resolution: progress values run from 0 to this maximum and are turned into fractions
     * of the PLE's media duration, so a large maximum gives fine seek steps on long clips.
     */
    private static final int MAX_SEEKBAR_VALUE = 536870911; // 2^29-1
    private static final String TAG = PreviewFragment.class.getSimpleName();

    private MainActivityTabs _mainActivityTabs;
    private final ProjectAdapter _projectAdapter = ProjectAdapter.getInstance();
    private IArrangement _currentArrangement;
    /**
     * Updated by the arrangement-length listener; updateSliderProgress skips positions beyond it
     * and does nothing while it is still 0.
     */
    private long _currentMaxLength; // current arrangement length

    private PlaybackController _playbackController;
    private final ArrayList<View> _videoRenderViews = new ArrayList<>();
    private final ArrayList<ProgressBar> _gapModeProgressBars = new ArrayList<>();
    private AudioTrackRenderTarget _audioTrackRenderTarget;

    private View _overlayView;
    private View _renderView;
    private MXZoomVideoSlider _mxVideoSlider;
    private ImageButton _buttonPlay;
    private ImageButton _buttonZoom;
    private ImageButton _buttonCut;
    private Timer _sliderTimer;
    /**
     * Playback position saved in onPause and restored by a seek in onResume; 0 means nothing is
     * restored.
     */
    private long _pausedPos = 0;
    private int _currentTrack = 0;

    /**
     * True while the user drags a knob or a cut is pending; the GUI timer skips position updates
     * while it is set so the slider isn't pulled away from the user's finger.
     */
    private boolean _isUserTrimming = false;
    /**
     * Set when a drag begins and the PLE is temporarily untrimmed to its full media range; the
     * next trim callback sees it, skips its GUI refresh and clears it, and onDrag only seeks once
     * it is cleared.
     */
    private boolean _isTmpTrimming = false;
    /**
     * Read by nothing here except onNewCurrentPLE and onPlaylistEntrySelected.
     */
    private boolean _newEntrySelectedByUser = false;
    /**
     * Lets updateGuiOnPosition switch the current PLE once even when playback is stopped, for
     * example right after a split; it is cleared after the next PLE change is seen.
     */
    private boolean _refreshGuiForNewPle = false;
    /**
     * When true, the next GUI selection seeks to project position 0 before seeking to the entry's
     * first visible frame; set on a new arrangement and cleared after that seek.
     */
    private boolean _projectLoaded = true;

    /**
     * Both end flags are written from playback end callbacks and read inside runnables posted to
     * the UI thread, hence volatile; both must be true before checkEnd pauses and rewinds.
     */
    private volatile boolean _videoEnded;
    private volatile boolean _audioEnded;

    private OnPlaylistEntrySelectedListener _onPlaylistEntrySelectedListener;
    private OnCreatePlaylistEntryListener _onCreatePlaylistEntryListener;
    private OnSetCurrentArrangementListener _onSetCurrentArrangementListener;
    private OnChangeArrangementLengthListener _onArrangementLengthListener;
    private OnPlaybackPositionListener _onPlaybackPositionListener;
    private OnPlayListEntriesTransitionChangedListener _onPlaylistEntriesTransitionChangedListener;
    private OnProjectErrorListener _onProjectErrorListener;
    private TextView _viewPLEPosition;
    private TextView _viewPLEDuration;
    private IPlaylistEntry _currentPLE = null;
    /**
     * Set only by pause() when it actually stopped playback, so resume() restarts playback only if
     * pause() was the one that stopped it.
     */
    private boolean _wasPlaying;

    /** @return the playback controller */
    public PlaybackController getPlaybackController() {
        return this._playbackController;
    }

    /**
     * When the preview surface becomes ready it is empty, so the frame at the current position is
     * redrawn into it.
     */
    private ISurfaceTextureHolder.OnSurfaceReadyListener _onSurfaceReadyListener = new ISurfaceTextureHolder.OnSurfaceReadyListener() {
        @Override
        public void onSurfaceReady() {
            refreshCurrentFrame();
        }
    };

    /**
     * Creates the controller, audio target and every project and playback listener before any view
     * exists; the views these listeners touch are created later in onCreateView, and the activity
     * must be a MainActivityTabs or the cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this._mainActivityTabs = (MainActivityTabs) getActivity();
        // prepare preview renderer
        this._audioTrackRenderTarget = createAudioRenderTarget();
        // The controller lives for the whole fragment; view-related setup is deferred to onStart
        // through initializeVideoPreview.
        this._playbackController = new PlaybackController(getActivity());
        // prepare needed listeners
        this._onPlaybackPositionListener = new OnPlaybackPositionListener() {

            // Stream-end and state callbacks come from the controller; state changes are forwarded
            // to the UI thread before touching buttons or the timer.
            @Override
            public void onVideoStreamEnd() {
                videoEnded();
            }

            @Override
            public void onVideoPosition(Time value) {
                if (PreviewFragment.this._isUserTrimming) return;
            }

            @Override
            public void onAudioStreamEnd() {
                audioEnded();
            }

            @Override
            public void onAudioPosition(Time position) {
            }

            @Override
            public void onStateChange(final PlaybackController.State state) {
                Debug.d(TAG, "onStateChange " + state);
                // Posted to the UI thread because the play button's image is changed and the
                // slider timer is created or cancelled here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fresh run clears both end flags so that an earlier end of one stream
                        // can't combine with a later end of the other and trigger checkEnd.
                        if (state == PlaybackController.State.RUNNING) {
                            _videoEnded = false;
                            _audioEnded = false;
                        }
                        switch (state) {
                            case STOPPED:
                            case PAUSED:
                                // Stopping or pausing cancels the timer so no more position
                                // updates arrive; nulling it lets the next RUNNING state create a
                                // new one.
                                if (_sliderTimer != null) {
                                    _sliderTimer.cancel();
                                    _sliderTimer = null;
                                }
                                _buttonPlay.setImageResource(R.drawable.ic_play_black);
                                break;
                            case RUNNING:
                                // Only one timer is ever created per running phase, since a
                                // repeated RUNNING state leaves an existing timer alone.
                                if (_sliderTimer == null) {
                                    _sliderTimer = new Timer("UpdateGuiTimer");
                                    // Period is one frame in milliseconds, e.g. 25 fps gives
                                    // round(1/25 × 1000) = 40 ms; without a known framerate it
                                    // falls back to 40 ms.
                                    _sliderTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // Runs on the timer's own thread, so
                                            // updateGuiOnPosition posts its view changes to the UI
                                            // thread itself.
                                            if (!PreviewFragment.this._isUserTrimming) {
                                                updateGuiOnPosition(new Time(_playbackController.getCurrentPosition()));
                                            }
                                        }
                                    }, 0, _playbackController.getFramerate() != null ? Math.round(1.f / _playbackController.getFramerate().asDouble() * TimeUnit.SECONDS.toMillis(1)) : 40);
                                }
                                _buttonPlay.setImageResource(R.drawable.ic_pause_black);
                                break;
                        }
                    }
                });
            }
        };

        _onArrangementLengthListener = new OnChangeArrangementLengthListener() {

            @Override
            public void onChangeLength(IArrangement arrangement, long length) {
                // Kept here for updateSliderProgress's bounds check and handed to the controller
                // so playback knows where the arrangement ends.
                PreviewFragment.this._currentMaxLength = length;
                _playbackController.setArrangementLength(length);
            }
        };

        // Adding or removing entries changes what is visible at the current position, so the still
        // frame and the activity's preview are refreshed.
        _onCreatePlaylistEntryListener = new OnCreatePlaylistEntryListener() {

            @Override
            public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int index) {
                refreshCurrentFrame();
                _mainActivityTabs.updateVideoPreview();
            }

            @Override
            public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int index, boolean isBulkCreation) {
                refreshCurrentFrame();
                _mainActivityTabs.updateVideoPreview();
            }

            // Called for every finished trim, including the temporary untrim started by a knob
            // drag.
            @Override
            public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry) {
                // The temporary untrim only opens the full media range for dragging; refreshing
                // the GUI for it would jump the slider, so it is skipped.
                if (!_isTmpTrimming) {
                    refreshDurationTextView(playlistEntry);
                    // The project position under the slider's current progress, so playback stays
                    // where the user left the slider after the trim.
                    long pos = convertCurrentObjectPosToProjectPos(_mxVideoSlider.getProgress(), _mxVideoSlider);
                    // Cleared before seeking so that the timer can resume updating the GUI from
                    // here on.
                    _isUserTrimming = false;
                    seekTo(pos, _currentPLE);
                    refreshSliderScaleLength();
                    refreshZoomButtonEnabledState();
                    updateGlobalPlaytime(_currentTrack);
                }
                // Cleared in both branches, so only the first trim callback after a drag start is
                // treated as temporary.
                _isTmpTrimming = false;
            }

            // After a cut the new second half becomes current: the flag lets the timer adopt it
            // even when paused, and the seek puts playback at its first frame.
            @Override
            public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry oldPlaylistEntry, IPlaylistEntry newPlaylistEntry) {
                _isUserTrimming = false;
                PreviewFragment.this._refreshGuiForNewPle = true;
                PreviewFragment.this.seekTo(newPlaylistEntry.getStartTime(), newPlaylistEntry);

                // Reports the new entry to the activity with fromGUI true, which is expected to
                // select it in this fragment as well.
                _onPlaylistEntrySelectedListener.onPlaylistEntrySelected(_currentArrangement, newPlaylistEntry, _currentTrack, true);
            }
        };

        _onSetCurrentArrangementListener = new OnSetCurrentArrangementListener() {

            @Override
            public void onSetCurrentArrangement(IArrangement arrangement) {
                // A new arrangement invalidates the current PLE and zoom state; _projectLoaded
                // makes the next selection start from position 0.
                PreviewFragment.this._currentArrangement = arrangement;
                _playbackController.setArrangement(arrangement);
                PreviewFragment.this._currentPLE = null;
                deactivateZoomMode();
                PreviewFragment.this._projectLoaded = true;
                _mainActivityTabs.updateVideoPreview();
            }
        };

        // A changed transition between entries alters the total play time, so the arranger's
        // global time is recomputed.
        _onPlaylistEntriesTransitionChangedListener = new OnPlayListEntriesTransitionChangedListener() {
            @Override
            public void onPlayListEntriesTransitionChanged(IArrangement arrangement, IPlaylistEntry fromPLE, IPlaylistEntry toPLE) {
                updateGlobalPlaytime(_currentTrack);
            }
        };

        // wire listeners
        this._projectAdapter.addOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
        // Each add here has a matching remove in onDestroy; the adapter is a shared instance and
        // would otherwise keep this fragment alive.
        this._projectAdapter.addOnSetCurrentArrangementListener(_onSetCurrentArrangementListener);
        _onProjectErrorListener = new PreviewProjectErrorListener();
        this._projectAdapter.addOnProjectErrorListener(_onProjectErrorListener);
        this._projectAdapter.addOnChangeArrangementLengthListener(_onArrangementLengthListener);
        this._projectAdapter.addOnPlayListEntrysTransitionChangedListener(_onPlaylistEntriesTransitionChangedListener);
    }

    /**
     * Both this fragment and the arranger list receive playback positions; the arranger must
     * already be in the fragment manager under fragmentArrangerListView.
     */
    private void addPlaybackPositionListener() {
        ArrangerListFragment arrangerFragment = (ArrangerListFragment) getFragmentManager().findFragmentById(R.id.fragmentArrangerListView);
        this._playbackController.addOnPlaybackPositionListener(_onPlaybackPositionListener);
        this._playbackController.addOnPlaybackPositionListener(arrangerFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, after onCreateView, because it needs the render view created there.
        initializeVideoPreview();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clean up to avoid leaks
        this._projectAdapter.removeOnChangeArrangementLengthListener(_onArrangementLengthListener);
        // Removes the same listener objects that onCreate added.
        this._projectAdapter.removeOnCreatePlaylistEntryListener(_onCreatePlaylistEntryListener);
        this._projectAdapter.removeOnSetCurrentArrangementListener(_onSetCurrentArrangementListener);
        this._projectAdapter.removeOnProjectErrorListener(_onProjectErrorListener);
        this._projectAdapter.removeOnPlayListEntrysTransitionChangedListener(_onPlaylistEntriesTransitionChangedListener);
    }

    /**
     * Sets the slider to the current position
     */
    public void setSliderToCurrentPosition() {
        // Maps the controller's project position onto the media-relative slider: the offset into
        // the PLE plus its media start, divided by the media duration, scaled to the slider
        // maximum.
        if (this._mxVideoSlider != null) {
            if (this._currentPLE != null && this._playbackController != null) {
                long time = this._playbackController.getCurrentPosition();
                // Offset from the PLE's start on the timeline; e.g. position 23 s with the PLE
                // starting at 20 s gives 3 s.
                long absoluteProgress = time - this._currentPLE.getStartTime();

                // Adding the media start converts the timeline offset into a position inside the
                // source media, e.g. 3 s + 2 s over 10 s of media gives 0.5, half the slider.
                double relProgress = ((double) (this._currentPLE.getMediaStartTime() + absoluteProgress) / this._currentPLE.getMediaDuration());
                this._mxVideoSlider.setProgress(Math.round((float) (this._mxVideoSlider.getMax() * relProgress)));
            } else {
                this._mxVideoSlider.setProgress(0);
            }
        }
    }

    /**
     * update slider progress when playback position change
     *
     * @param time current display playback time value as Time object
     */
    public void updateSliderProgress(Time time) {
        // Skips updates when there is no PLE, the arrangement length is still unknown, or the
        // position lies past the arrangement's end.
        if (this._mxVideoSlider != null && this._currentPLE != null && _currentMaxLength != 0 && _currentMaxLength >= time.getPosition()) {
            // Same mapping as setSliderToCurrentPosition, but for a given time instead of the
            // controller's current one.
            long absoluteProgress = time.getPosition() - this._currentPLE.getStartTime();
            double relProgress = ((double) (this._currentPLE.getMediaStartTime() + absoluteProgress) / this._currentPLE.getMediaDuration());
            this._mxVideoSlider.setProgress(Math.round((float) (this._mxVideoSlider.getMax() * relProgress)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the preview, overlay, slider, buttons and labels, and wires them to the
        // controller and project created in onCreate.
        View rootView = inflater.inflate(R.layout.fragment_preview, container, false);
        // wire interaction GUI and preview callbacks
        this._renderView = rootView.findViewById(R.id.preview);
        // The overlay holds the title drag layout and the gap-mode progress bar drawn above the
        // preview.
        this._overlayView = rootView.findViewById(R.id.preview_overlay);
        // Only render views that expose a surface texture can report readiness; the listener is
        // removed again in onDestroyView.
        if (this._renderView instanceof ISurfaceTextureHolder) {
            ((ISurfaceTextureHolder) this._renderView).addOnSurfaceReadyListener(_onSurfaceReadyListener);
        }
        ProgressBar progressBarOverlay = (ProgressBar) rootView.findViewById(R.id.preview_overlay_progress);
        // The overlay's spinner is registered like any other gap-mode bar, so
        // setProgressBarVisibility can show or hide it.
        addGapModeProgressBar(progressBarOverlay);
        this._playbackController.setOnGapModeChangeListener(new TimeSyncController.OnGapModeChangeListener() {
            @Override
            public void onGapModeChange(boolean isEmpty) {
                // The spinner shows only while playing through an empty stretch of the timeline;
                // when paused the empty frame needs no waiting indicator.
                setProgressBarVisibility(isEmpty && isPlaying() ? View.VISIBLE : View.GONE);
            }
        });

        DragViewLayout dragViewLayout = (DragViewLayout) this._overlayView.findViewById(R.id.preview_overlay_dragviewlayout);
        View titleDragHandle = dragViewLayout.findViewById(R.id.preview_overlay_title_drag_handle);
        TitleHandler titleHandler = TitleHandler.getInstance();
        // The title handler receives the controller so dragging titles can work with the current
        // playback state.
        titleHandler.initializeDragHandle(dragViewLayout, titleDragHandle, PreviewFragment.this.getPlaybackController());

        this._mxVideoSlider = (MXZoomVideoSlider) rootView.findViewById(R.id.seekBar_trimming);
        // The slider's maximum must be set before any progress is computed from getMax().
        this._mxVideoSlider.setMax(MAX_SEEKBAR_VALUE);
        // disable zoom by default
        this._mxVideoSlider.disableZoom();
        // Zoom and scale start off; the zoom button's listener turns them on and
        // deactivateZoomMode turns them off again.
        this._mxVideoSlider.disableScale();

        this._mxVideoSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user-driven changes seek; programmatic setProgress calls from the timer
                // would otherwise seek back into playback.
                if (fromUser && _playbackController != null && _currentPLE != null) {
                    // Uses the clock-aligned conversion so the seek lands on a time the playback
                    // clock can actually show.
                    long value = convertCurrentObjectPosToProjectPosFixed(progress, _mxVideoSlider);

                    // check if inside of the selected PLE
                    if (isVideoPositionInsidePle(value, _currentPLE))
                    {
                        // Seeking only inside the selected PLE keeps the slider, which covers a
                        // single entry, from moving playback into a neighbouring one.
                        seekTo(value, _currentPLE);
                        refreshPositionTextView(value - _currentPLE.getStartTime());
                    } else {
                        // we left the boundaries of the PLE
                        Debug.w(TAG, "position " + value + " is outside " + _currentPLE.getFileName() + " start: " + _currentPLE.getStartTime() + " end: " + _currentPLE.getEndTime());
                    }
                }
            }
        });

        // Handles the trim knobs: a drag start temporarily untrims the PLE to its full media
        // range, drags seek to show the frame under the knob, and the drag end commits a clamped
        // trim.
        this._mxVideoSlider.setOnDragKnobsChangedListener(new MXVideoSlider.OnDragKnobsChangedListener() {
            // Limits computed at drag start; -1 means no limit for that knob in the current drag.
            long _maxValidEndTrimPos = 0;
            long _maxValidStartTrimPos = 0;

            @Override
            public void onDraggingFinished(int progress, boolean isStart) {
                // The label records which knob was released in the tracked GUI event.
                String label = isStart ? "trim start" : "trim end";
                MXTracker.trackEvent("GUI", "VideoButton", label);
                // The knob position as a project time; the branches below clamp it before the PLE
                // is trimmed.
                long trimPos = convertCurrentObjectPosToProjectPos(progress, _mxVideoSlider);

                // End knob beyond the computed limit: the trim is clamped to the limit and the
                // knob is moved back there, e.g. limit 35 s, PLE start 10 s, media start 5 s over
                // 40 s media gives (35 − 10 + 5) / 40 = 0.75 of the slider.
                if (!isStart && trimPos > _maxValidEndTrimPos && _maxValidEndTrimPos != -1) {
                    // overtrim, clamp to the maximum valid position
                    trim(!isStart, _maxValidEndTrimPos);
                    long trackLength = _currentPLE.getMediaDuration();
                    float relativePos = (float) (_maxValidEndTrimPos - _currentPLE.getStartTime() + _currentPLE.getMediaStartTime()) / trackLength;
                    int sliderPos = (int) (_mxVideoSlider.getMax() * relativePos);
                    _mxVideoSlider.setEndKnobProgressUnZoomed(sliderPos);
                } else if (isStart && trimPos < _maxValidStartTrimPos) {
                    // overtrim, clamp to the maximum valid position
                    trim(!isStart, _maxValidStartTrimPos);
                    // Start knob before its limit: the trim is clamped and the start knob is moved
                    // to the limit's position relative to the PLE start.
                    long trackLength = _currentPLE.getMediaDuration();
                    float relativePos = (float) (_maxValidStartTrimPos - _currentPLE.getStartTime()) / trackLength;
                    int sliderPos = (int) (_mxVideoSlider.getMax() * relativePos);
                    _mxVideoSlider.setStartKnobProgressUnZoomed(sliderPos);
                } else if (isVideoPositionInsidePle(trimPos, _currentPLE)) {
                    // while trimming we should stay inside the range of the pressed knob
                    trim(!isStart, trimPos);
                } else if (trimPos >= _currentPLE.getEndTime()){
                    // Outside the PLE on either side the trim falls back to the PLE's own end or
                    // start.
                    trim(!isStart, _currentPLE.getEndTime());
                } else if (trimPos <= _currentPLE.getStartTime()) {
                    // The trim is asynchronous; onTrimPlaylistEntry refreshes the GUI once the
                    // project applies it.
                    trim(!isStart, _currentPLE.getStartTime());
                }

                // A changed start moves the entry's first visible frame, so the arranger's
                // thumbnail for the active entry is redrawn.
                refreshPositionTextView(_playbackController.getCurrentPosition());
                if (isStart) {
                    ArrangerListFragment arrangerFragment = (ArrangerListFragment) getFragmentManager().findFragmentById(R.id.fragmentArrangerListView);
                    arrangerFragment.invalidateActiveVideoEntryThumb();
                }
            }

            // Sets both trimming flags first so the GUI timer and the next trim callback leave the
            // slider alone during the gesture.
            @Override
            public void onDragginStarted(boolean isStart) {
                if (_currentPLE != null) {
                    _isUserTrimming = true;
                    _isTmpTrimming = true;
                    _maxValidEndTrimPos = -1;
                    _maxValidStartTrimPos = -1;

                    // Only the dragged knob gets a limit; the other stays -1.
                    if(isStart) {
                        _maxValidStartTrimPos = getValidTrimStartPosition(_currentPLE);
                        // Start knob: trims the start to where the media's first frame would sit
                        // on the timeline, e.g. PLE start 20 s with media start 2 s gives 18 s, so
                        // the whole head of the clip can be dragged into.
                        PreviewFragment.this.trim(!isStart, _currentPLE.getStartTime() - _currentPLE.getMediaStartTime());
                    } else {
                        // End knob: trims the end to where the media's last frame would sit, PLE
                        // start + media duration − media start.
                        _maxValidEndTrimPos = getValidTrimEndPosition(_currentPLE);
                        PreviewFragment.this.trim(!isStart, _currentPLE.getStartTime() + _currentPLE.getMediaDuration() - _currentPLE.getMediaStartTime());
                    }
                }
            }

            @Override
            public void onDrag(int progress, boolean isStart) {
                // While the temporary untrim hasn't come back yet, the PLE's bounds are stale and
                // no seek is done.
                _isUserTrimming = true;
                if (!_isTmpTrimming) {
                    long trimPos = convertCurrentObjectPosToProjectPos(progress, _mxVideoSlider);
                    // Seeks only inside the PLE, so the preview shows the frame under the knob.
                    if (isVideoPositionInsidePle(trimPos, _currentPLE)) {
                        seekTo(trimPos, _currentPLE);
                        // Shown duration is the knob span's share of the media, e.g. knobs at 0.25
                        // and 0.75 of a 10 s clip give 5 s.
                        long trimmedPleDuration = Math.round(((double)(_mxVideoSlider.getEndProgress() - _mxVideoSlider.getStartProgress()) / _mxVideoSlider.getMax() * _currentPLE.getMediaDuration()));
                        refreshDurationTextView(trimmedPleDuration);
                        refreshPositionTextView(trimPos - _currentPLE.getStartTime());
                    }
                }
            }
        });


        this._buttonPlay = (ImageButton) rootView.findViewById(R.id.button_play);
        this._buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePause();
            }
        });
        // The cut button splits the selected entry at the current playback position.
        this._buttonCut = (ImageButton) rootView.findViewById(R.id.button_cut);
        _buttonCut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MXTracker.trackEvent("GUI", "VideoButton", "cut");
                // The activity hands out the selection as a weak reference; get() is only called
                // inside the branch below.
                final WeakReference<IPlaylistEntry> entry = _mainActivityTabs.getSelectedPlaylistEntryReference();
                final WeakReference<IArrangement> arrangement = new WeakReference<IArrangement>(_projectAdapter.getCurrentArrangement());

                if (entry != null && arrangement != null) {
                    // Holds off timer updates until the split result or a project error clears the
                    // flag.
                    _isUserTrimming = true;

                    // The split runs in the project adapter; onSplitPlaylistEntry or
                    // PreviewProjectErrorListener reacts to its outcome.
                    _projectAdapter.splitPlaylistEntry(arrangement.get(), entry.get(), true, _playbackController.getCurrentPosition());
                }
            }
        });

        this._buttonZoom = (ImageButton) rootView.findViewById(R.id.button_zoom);
        _buttonZoom.setActivated(false);
        // The zoom listener gets the slider, this fragment and the button so it can switch zoom on
        // and off itself.
        _buttonZoom.setOnClickListener(new OnZoomButtonClickListener(this._mxVideoSlider, this, this._buttonZoom));

        this._viewPLEPosition = (TextView) rootView.findViewById(R.id.videoPositionTextView);
        // The position label starts at "0:00:00"; the duration label is filled on the first
        // selection.
        this._viewPLEPosition.setText(timestampAsText(0));
        this._viewPLEDuration = (TextView) rootView.findViewById(R.id.videoDurationTextView);

        return rootView;
    }

    /**
     * Detaches the surface listener and render view before the views go away so the controller
     * doesn't draw into a destroyed surface.
     */
    @Override
    public void onDestroyView() {
        if (this._renderView instanceof ISurfaceTextureHolder) {
            ((ISurfaceTextureHolder) this._renderView).removeOnSurfaceReadyListener(_onSurfaceReadyListener);
        }
        removeVideoRenderView(this._renderView);
        super.onDestroyView();
    }

    /**
     * Earliest allowed start position for a start-knob drag; for entries off track 0 it can reach
     * before the entry's start so the total of track 2 keeps up with track 0, which the code calls
     * video and music length.
     */
    private long getValidTrimStartPosition(IPlaylistEntry entry) {
        long result;
        if(entry == null) {
            result = 0;
        } else {
            // Totals the code calls video and music length, read from tracks 0 and 2 of the
            // current arrangement.
            final long overallVideoLength = TrackHelper.getOverallTimeFromTrack(0,
                    this._currentArrangement);
            final long overallMusicLength = TrackHelper.getOverallTimeFromTrack(2,
                    this._currentArrangement);
            long diff = overallVideoLength - overallMusicLength;
            // When the media start plus the track 2 total reaches the track 0 total, the limit
            // moves earlier by the surplus, e.g. start 10 s, media start 4 s, totals 60 s and 58
            // s: 4 + 58 ≥ 60, so the limit is 10 + 4 − 2 = 12 s.
            if(entry.getMediaStartTime() + overallMusicLength >= overallVideoLength && entry.getTrackIndex() != 0) {
                result = entry.getStartTime() + entry.getMediaStartTime() - diff;
            } else {
                // Otherwise the start knob may not go before the entry's current start.
                result = entry.getStartTime();
            }
        }
        return result;
    }

    private void setProgressBarVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (ProgressBar progressBar : _gapModeProgressBars) {
                    if (progressBar != null) {
                        progressBar.setVisibility(visibility);
                    }
                }
            }
        });
    }

    private void jumpToStart() {
        ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
        IPlaylistEntry firstPLe = null;
        for (WeakReference<IPlaylistEntry> pleReference : projectAdapter.getCurrentArrangement().getPlaylistEntries(_currentTrack)) {
            IPlaylistEntry ple = pleReference.get();
            if (ple.getStartTime() == 0) {
                firstPLe = ple;
                break;
            }
        }
        if (firstPLe != null) {
            this._onPlaylistEntrySelectedListener.onPlaylistEntrySelected(_currentArrangement, firstPLe, _currentTrack, true);
        }
    }


    /**
     * Latest allowed end position for an end-knob drag; by default the end of the untrimmed media,
     * e.g. start 10 s, media duration 30 s, media start 5 s gives 35 s.
     */
    private long getValidTrimEndPosition(IPlaylistEntry entry) {
        long result;
        if(entry == null) {
            result = 0;
        } else {
            result = entry.getStartTime() + entry.getMediaDuration() - entry.getMediaStartTime();

            // Entries on track 2 are also limited so that the track 2 total doesn't pass the track
            // 0 total.
            if(2 == entry.getTrackIndex()) {
                final long overAllVideoPosition = TrackHelper.getOverallTimeFromTrack(0,
                        this._currentArrangement);
                final long overAllMusicPosition = TrackHelper.getOverallTimeFromTrack(2,
                        this._currentArrangement);
                // The entry's current length on the timeline, taken out of the track total to get
                // what the other entries use.
                long currentEntryLength = entry.getEndTime() - entry.getStartTime();

                long overallWithoutCurrent = overAllMusicPosition - currentEntryLength;
                // Track 2 total if this entry were stretched to the end of its media.
                long overallWithMaxTrimCurrent = overallWithoutCurrent + entry.getMediaDuration() - entry.getMediaStartTime();
                long diff = overAllVideoPosition - overAllMusicPosition;
                // If that reaches the track 0 total, the end may only grow by the current gap,
                // e.g. totals 52 s and 50 s give end + 2 s; otherwise the media end from above
                // stands.
                if(overallWithMaxTrimCurrent >= overAllVideoPosition) {
                       result = entry.getEndTime() + diff;
                }
            }
        }
        return result;
    }

    /**
     * Inclusive range check between the PLE's start rounded up and its end rounded down to the
     * playback clock, so positions between clock ticks at the edges count as outside.
     */
    private boolean isVideoPositionInsidePle(long value, IPlaylistEntry ple) {
        return ple != null && this._playbackController != null && this._playbackController.alignToClockCeiling(ple.getStartTime()) <= value && value <= this._playbackController.alignToClockFloor(ple.getEndTime());
    }

    private AudioTrackRenderTarget createAudioRenderTarget() {
        AudioTrackRenderTarget audioTrackRenderTarget = new AudioTrackRenderTarget();
        audioTrackRenderTarget.initialize(48000, 16, 2);
        return audioTrackRenderTarget;
    }

    /**
     * Convert an object (e.g. image) slider value to a project time
     *
     * @param seekbarProgress single file slider value
     * @param objSeekBar      corresponding seek bar
     * @return converted time on track
     */
    private long convertCurrentObjectPosToProjectPos(int seekbarProgress, MXZoomVideoSlider objSeekBar) {
        // Unaligned slider-to-project conversion: fraction of the media duration, minus the media
        // start, added to the PLE's start on the timeline.
        long result;
        if (this._currentArrangement != null && this._currentPLE != null && this._currentPLE != null) {
            long pleDuration = this._currentPLE.getMediaDuration();
            // E.g. half the slider over 10 s of media gives 5 s into the media; with media start 2
            // s and PLE start 20 s the result is 20 + (5 − 2) = 23 s.
            long objProgress = Math.round(pleDuration * ((double) (seekbarProgress) / objSeekBar.getMax()));
            result = this._currentPLE.getStartTime() + (objProgress - this._currentPLE.getMediaStartTime());
        } else {
            // Without an arrangement or PLE the position falls back to 0.
            result = 0;
        }

        return result;
    }

    /**
     * Convert an object (e.g. image) slider value to a project time aligned to the playback clock
     *
     * @param seekbarProgress single file slider value
     * @param objSeekBar      corresponding seek bar
     * @return converted time on track
     */
    private long convertCurrentObjectPosToProjectPosFixed(int seekbarProgress, MXZoomVideoSlider objSeekBar) {

        if (this._currentArrangement != null) {
            // The PLE's span from start to start plus media duration, rounded inward to clock
            // ticks.
            long newStartTime = this._playbackController.alignToClockCeiling(this._currentPLE.getStartTime());
            long newEndTime = this._playbackController.alignToClockFloor(this._currentPLE.getStartTime() + this._currentPLE.getMediaDuration());
            if (this._currentPLE != null) {
                long pleDuration = newEndTime - newStartTime;
                // Measures progress from the start knob rather than from 0, then floors it to a
                // clock tick, so the result starts at the aligned PLE start.
                long objProgress = this._playbackController.alignToClockFloor((long) (pleDuration * ((double) (seekbarProgress - this._mxVideoSlider.getStartProgress()) / objSeekBar.getMax())));

                return newStartTime + objProgress;
            }
        }

        return 0;
    }

    /**
     * Disables the zoom mode in the gui
     */
    public void deactivateZoomMode() {
        // Posted to the UI thread because it can be reached from project listeners; it resets only
        // when zoom is actually on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PreviewFragment.this._mxVideoSlider != null && PreviewFragment.this._buttonZoom != null && PreviewFragment.this._mxVideoSlider.isZoomed()) {
                    PreviewFragment.this._mxVideoSlider.disableZoom();
                    PreviewFragment.this._mxVideoSlider.disableScale();
                    PreviewFragment.this._buttonZoom.setActivated(false);
                }
            }
        });
    }

    /**
     * The slider's scale shows the media length in milliseconds; the division by 1,000,000 treats
     * durations as nanoseconds, as timestampAsText does.
     */
    private void refreshSliderScaleLength() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_currentPLE == null) {
                    _mxVideoSlider.updateMediaLength(0);
                } else {
                    // The int cast limits the value to about 24 days in milliseconds.
                    int mediaDurationinMS = (int) (_currentPLE.getMediaDuration() / 1000000);
                    _mxVideoSlider.updateMediaLength(mediaDurationinMS);
                }
            }
        });
    }

    /**
     * Zoom makes sense only when the media is longer than the 15 s zoom window, e.g. 12 s disables
     * the button and 20 s enables it; without a PLE it is disabled.
     */
    private void refreshZoomButtonEnabledState() {
        if (this._buttonZoom != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_currentPLE == null) {
                        _buttonZoom.setEnabled(false);
                    } else if ((int) (_currentPLE.getMediaDuration() / 1000000) <= SLIDER_ZOOMWINDOW_SIZE_IN_MS) {
                        _buttonZoom.setEnabled(false);
                    } else {
                        _buttonZoom.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Moves playback and the slider to the first visible frame of a newly selected entry, after an
     * initial seek to 0 on a freshly loaded project.
     */
    private void refreshSliderPositionOnNewPLE(IPlaylistEntry entry) {
        // if we loaded a new project, we reset the slider to the beginning
        if (PreviewFragment.this._projectLoaded) {
            // The stayOnPle argument doesn't reach the controller; only the position is used by
            // seekTo.
            seekTo(0, entry);
            PreviewFragment.this._projectLoaded = false;
        }

        // The seek below is relative to the entry; the slider fraction adds the media start, e.g.
        // media start 2 s plus 1 s over 10 s puts the slider at 0.3.
        if (entry != null) {
            // set slider progress to first visible frame
            long firstVisibilePosOnPle = seekToFirstVisibleFrame(entry);

            float relativePos = (float) (entry.getMediaStartTime() + firstVisibilePosOnPle) / entry.getMediaDuration();
            int sliderPos = (int) (_mxVideoSlider.getMax() * relativePos);
            _mxVideoSlider.setProgress(sliderPos);
            refreshPositionTextView(firstVisibilePosOnPle);
        } else {
            _mxVideoSlider.setProgress(0);
            refreshPositionTextView(0);
        }
    }

    /**
     * With no selection, every control is disabled and both labels show zero.
     */
    private void onNoPLESelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the selection can change from non-UI callbacks
                // such as updateGuiOnPosition's timer.
                _mxVideoSlider.setEnabled(false);
                refreshDurationTextView(0);
                refreshPositionTextView(0);
                _buttonCut.setEnabled(false);
                _buttonZoom.setEnabled(false);
                _buttonPlay.setEnabled(false);
                //unselect selection in arranger
                resetAllSelections(_currentTrack);
            }
        });
    }

    /**
     * Re-enables the slider, cut and play; the zoom button is handled separately by
     * refreshZoomButtonEnabledState.
     */
    private void onPLESelected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != _mxVideoSlider) {
                    _mxVideoSlider.setEnabled(true);
                }

                if (null != _buttonCut) {
                    _buttonCut.setEnabled(true);
                }
                _buttonPlay.setEnabled(true);
            }
        });
    }

    /**
     * Called from updateGuiOnPosition when playback moves into another entry; it reports the entry
     * to the activity with fromGUI false, so no seek follows in onPlaylistEntrySelected.
     */
    private void onNewCurrentPLE(IPlaylistEntry newCurrentPLE) {
        _newEntrySelectedByUser = false;

        if (!_newEntrySelectedByUser) {
            _onPlaylistEntrySelectedListener.onPlaylistEntrySelected(_currentArrangement, newCurrentPLE, _currentTrack, false);
        }
    }

    /**
     * Realign slider knobs
     *
     * @param ple maybe trimmed PLE
     */
    private void realignSliderKnobs(final IPlaylistEntry ple) {
        // Places the knobs at the trimmed part of the media, e.g. media start 2 s and end 8 s of
        // 10 s gives 0.2 and 0.8 of the slider maximum.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ple != null) {
                    long pleOriginalDuration = ple.getMediaDuration();
                    double relStartProgress = (double) ple.getMediaStartTime() / pleOriginalDuration;
                    double relEndProgress = (double) ple.getMediaEndTime() / pleOriginalDuration;
                    final int startKnobProgress = (int) Math.round(_mxVideoSlider.getMax() * relStartProgress);
                    final int endKnobProgress = (int) Math.round(_mxVideoSlider.getMax() * relEndProgress);

                    _mxVideoSlider.updateKnobProgress(startKnobProgress, endKnobProgress);
                } else {
                    // Without a PLE the knobs span the whole slider.
                    _mxVideoSlider.updateKnobProgress(0, _mxVideoSlider.getMax());
                }
            }
        });
    }

    /**
     * The trimmed duration is media end minus media start; a null entry shows zero.
     */
    private void refreshDurationTextView(IPlaylistEntry ple) {
        if (ple != null) {
            refreshDurationTextView(ple.getMediaEndTime() - ple.getMediaStartTime());
        } else {
            refreshDurationTextView(0);
        }
    }

    /**
     * Both label updates are posted to the UI thread and check the view, which is null before
     * onCreateView.
     */
    private void refreshDurationTextView(final long duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String durationString = timestampAsText(duration);
                if (PreviewFragment.this._viewPLEDuration != null) {
                    PreviewFragment.this._viewPLEDuration.setText(durationString != null ? durationString : "");
                }
            }
        });
    }

    private void refreshPositionTextView(final long position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String positionString = timestampAsText(position);
                if (PreviewFragment.this._viewPLEPosition != null) {
                    PreviewFragment.this._viewPLEPosition.setText(positionString != null ? positionString : "");
                }
            }
        });
    }

    /**
     * Pauses the video playback
     */
    public void pause() {
        // pause(), play() and resume() check isPlaying() now, while the toggle itself happens
        // later on the UI thread.
        if (isPlaying()) {
            togglePause();
            _wasPlaying = true;
        }
    }

    /**
     * Starts the video playback
     */
    public void play() {
        if (!isPlaying()) {
            togglePause();
        }
    }

    /**
     * Resumes the video playback
     */
    public void resume() {
        // Only restarts playback that pause() stopped, and clears the mark so a second resume()
        // does nothing.
        if (!isPlaying() && _wasPlaying) {
            togglePause();
            _wasPlaying = false;
        }
    }

    /**
     * Toggles pause state of the video playback
     */
    public void togglePause() {
        // Hides the gap spinner up front; gap-mode changes can show it again once playback runs
        // through an empty stretch.
        setProgressBarVisibility(View.GONE);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The keep-screen-on flag follows the state read right after the toggle, so the
                // screen stays lit only while playing.
                if (PreviewFragment.this._playbackController != null) {
                    PreviewFragment.this._playbackController.togglePause();
                    if (_playbackController.isPlaying()) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            }
        });
    }

    // region life cycle methods

    @Override
    public void onPause() {
        super.onPause();

        // add to handle the GLSurfaceview correctly
        for (View renderView : this._videoRenderViews) {
            // GLSurfaceView needs its own pause and resume calls alongside the activity's; all
            // render views added through addVideoRenderView are covered.
            if (renderView instanceof GLSurfaceView) {
                ((GLSurfaceView) renderView).onPause();
            }
        }

        // Playback is paused before the position is read, so the saved position is where it
        // stopped.
        if (this._playbackController != null) {
            pause();
            // Saved before the controller's own onPause and sought to again in onResume.
            _pausedPos = _playbackController.getCurrentPosition();
            this._playbackController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // add to handle the GLSurfaceview correctly
        for (View renderView : this._videoRenderViews) {
            if (renderView instanceof GLSurfaceView) {
                ((GLSurfaceView) renderView).onResume();
            }
        }

        // The controller resumes first, then the saved position is sought to; a position of 0 is
        // skipped.
        if (this._playbackController != null) {
            this._playbackController.onResume();
            if (this._pausedPos > 0) {
                seekTo(this._pausedPos, null);
            }
        }
    }

    // endregion

    private String timestampAsText(long timeInNanos) {
        // Formats nanoseconds as minutes, seconds and frames within the second.
        String text = "";

        // Zero and negative times both show as "0:00:00".
        if (timeInNanos > 0) {
            long OneSecondInNano = TimeUnit.SECONDS.toNanos(1);
            // Fraction of the current second, e.g. 65.5 s gives 0.5.
            double nanoPartAsSeconds = (double)(timeInNanos % OneSecondInNano) / OneSecondInNano;
            // Frames are that fraction divided by one frame's length, e.g. 0.5 at 25 fps gives
            // 12.5, rounded to 13.
            long frames = Math.round(nanoPartAsSeconds / (1. / VideoConstants.getDefaultVideoFrameRate().asDouble()));

            // Minutes are padded to three characters and seconds wrap at 60, e.g. 65.5 s at 25 fps
            // becomes "  1:05:13".
            text = String.format("%3d", TimeUnit.NANOSECONDS.toMinutes(timeInNanos)) + ":"
                    + String.format("%02d", TimeUnit.NANOSECONDS.toSeconds(timeInNanos) % 60) + ":"
                    + String.format("%02d", frames);
        } else {
            // This literal has no minute padding, unlike the formatted branch.
            text = "0:00:00";
        }

        return text;
    }

    /**
     * trimEnd picks which side is trimmed; the trim runs asynchronously in the adapter and its
     * result arrives through onTrimPlaylistEntry or the error listener.
     */
    private void trim(boolean trimEnd, long engineTrimVideoPos) {
        if (this._currentArrangement != null && this._currentPLE != null) {
            this._projectAdapter.trimPlaylistEntryAsync(this._currentArrangement, this._currentPLE, true, engineTrimVideoPos, trimEnd);
        }
    }

    /**
     * Gets the {@link IPlaylistEntry} that matches the current playback position
     */
    public WeakReference<IPlaylistEntry> determineCurrentPle(int trackId) {
        // Null when there is no controller or when no entry covers the current position.
        return _playbackController != null ? determinePleOnPos(trackId, this._playbackController.getCurrentPosition()) : null;
    }

    private WeakReference<IPlaylistEntry> determinePleOnPos(int trackId, long pos) {
        WeakReference<IPlaylistEntry> currentPle = null;

        if (this._currentArrangement != null && this._playbackController != null) {
            // The cast requires getPlaylistEntries to return an ArrayList; any other list type
            // throws ClassCastException here.
            ArrayList<WeakReference<IPlaylistEntry>> entries = (ArrayList<WeakReference<IPlaylistEntry>>) this._currentArrangement.getPlaylistEntries(trackId);
            // start searching from the end
            for (int i = entries.size() - 1; i >= 0; i--){
                // Searching from the last entry means that where entries overlap, the later one
                // wins.
                WeakReference<IPlaylistEntry> entry = entries.get(i);
                // Entry bounds are rounded inward to clock ticks; a weak reference whose entry has
                // been collected would fail at get().
                long startTime = this._playbackController.alignToClockCeiling(entry.get().getStartTime());
                long endTime = this._playbackController.alignToClockFloor(entry.get().getEndTime());
                // Half-open range: a position exactly at an entry's aligned end belongs to the
                // next entry.
                if(startTime <= pos && pos < endTime) {
                    currentPle = entry;
                    break;
                }
            }
        }

        return currentPle;
    }

    /**
     * Only the position reaches the controller; the entry argument isn't read.
     */
    private void seekTo(long pos, IPlaylistEntry stayOnPle) {
        if (_playbackController != null) {
            _playbackController.seek(pos);
        }
    }

    /**
     * Jumps to the first visible frame of the given {@link IPlaylistEntry}
     */
    private long seekToFirstVisibleFrame(IPlaylistEntry entry) {
        // Returns the first visible position relative to the entry's start and seeks there; -1
        // marks "not found yet".
        long position = -1;
        // An entry with an incoming video transition is covered by its predecessor until that
        // predecessor's outgoing transition ends.
        if (entry instanceof IMixEffectUser) {
            IMixEffectUser user = (IMixEffectUser) entry;
            ITransition trans = user.getMixEffect(ProjectAdapter.MajorType.Video, IMixListEntry.TransitionDirection.IN);
            if (trans != null) {
                // has in transition, search for out transition
                IPlaylistEntry partner = TransitionHelper.findPlaylistEntryWithTransition(_currentArrangement, entry.getTrackIndex(), trans, ProjectAdapter.MajorType.Video, IMixListEntry.TransitionDirection.OUT);
                // E.g. entry starting at 10 s with its partner ending at 11 s gives 1 s, the first
                // moment after the overlap.
                if (partner != null) {
                    // we found the out transition PLE, set start pos to the end of it
                    position = partner.getEndTime() - entry.getStartTime();
                }
            }
        }

        // Without a transition partner, the entry's start offset is used; for a null entry -1
        // remains.
        if (position == -1) {
            if (entry == null) {
                position = -1;
            } else {
                position = entry.getStartOffset();
            }
        }

        // The seek is absolute, so the entry's start is added back; a null entry seeks nowhere and
        // reports 0.
        if (position != -1) {
            long seekPos = position + entry.getStartTime();
            seekTo(seekPos, entry);
        } else {
            position = 0;
        }

        return position;
    }

    /**
     * Central selection handler, called by the activity for GUI picks and by this fragment's own
     * paths; it resets zoom, scale, knobs and labels for the new entry.
     */
    @Override
    public void onPlaylistEntrySelected(IArrangement arrangement, final IPlaylistEntry entry, int trackIndex, boolean fromGUI) {
        // Assigned before the GUI refreshes because the posted runnables read _currentPLE when
        // they run.
        this._currentPLE = entry;
        this._currentTrack = trackIndex;
        deactivateZoomMode();
        refreshSliderScaleLength();
        refreshZoomButtonEnabledState();
        realignSliderKnobs(entry);
        refreshDurationTextView(entry);

        if (entry == null) {
            onNoPLESelected();
        } else {
            onPLESelected();
            // Bitmap entries have no media range to trim, so their knobs are hidden and disabled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (entry.getSpecialType() == IPlaylistEntry.SpecialType.Bitmap) {
                        PreviewFragment.this._mxVideoSlider.setKnobsVisible(false);
                        PreviewFragment.this._mxVideoSlider.setKnobsEnabled(false);
                    } else {
                        PreviewFragment.this._mxVideoSlider.setKnobsVisible(true);
                        PreviewFragment.this._mxVideoSlider.setKnobsEnabled(true);
                    }
                }
            });
        }

        // Only GUI selections seek; automatic changes from playback keep the current position.
        if (fromGUI) {
            refreshSliderPositionOnNewPLE(entry);
        }


        // Compared after _currentPLE has already been set to entry above.
        if (fromGUI && entry != null) {
            this._newEntrySelectedByUser = _currentPLE == null || _currentPLE.getId() != entry.getId();
            this._refreshGuiForNewPle = _newEntrySelectedByUser;
        }
    }

    /**
     * The host activity must implement OnPlaylistEntrySelectedListener; this fragment forwards
     * splits, jumps and playback-driven entry changes to it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Make sure that container activity implement the callback interface
        try {
            // The cast failure is rethrown with a message naming the activity.
            this._onPlaylistEntrySelectedListener = (OnPlaylistEntrySelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnPlaylistEntrySelectedListener");
        }
    }

    /**
     * @return value if the playback controller is playing
     */
    public boolean isPlaying() {
        // False when there is no controller.
        return _playbackController != null ? _playbackController.isPlaying() : false;
    }

    /**
     * Configures the controller for preview output; runs on every onStart, after the render view
     * exists.
     */
    private void initializeVideoPreview() {
        // Output size and prerender depth come from VideoConstants' defaults.
        this._playbackController.setTargetRes(new CSize(VideoConstants.getDefaultVideoWidth(), VideoConstants.getDefaultVideoHeight()));
        this._playbackController.setPrerenderFrameCount(VideoConstants.getDefaultPrerenderFrameCount());
        // use the default clock as timing source
        this._playbackController.setClock(this._playbackController.getDefaultClock());
        // The arrangement is read from the adapter again here so the controller follows any
        // project changes made while stopped.
        this._playbackController.setArrangement(this._projectAdapter.getCurrentArrangement());

        // set audio render target
        _playbackController.setAudioRenderTarget(this._audioTrackRenderTarget);

        // add preview renderer surface
        addVideoRenderView(this._renderView);

        // Position events start only after the controller is fully set up.
        addPlaybackPositionListener();
    }

    /**
     * These four need the fragment's view, so they may only be called between onCreateView and
     * onDestroyView.
     */
    public void hideVideoController() {
        getView().findViewById(R.id.videoControlContainer).setVisibility(View.GONE);
    }

    public void showVideoController() {
        getView().findViewById(R.id.videoControlContainer).setVisibility(View.VISIBLE);
    }

    public void hidePositionTexts() {
        getView().findViewById(R.id.videoPositionContainer).setVisibility(View.GONE);
    }

    public void showPositionTexts() {
        getView().findViewById(R.id.videoPositionContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Anchors the preview and overlay above the control bar inside their RelativeLayout parent.
     */
    public void setVideoAboveControls() {
        RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) _renderView.getLayoutParams();
        surfaceViewParams.addRule(RelativeLayout.ABOVE, R.id.videoControlContainer);

        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) _overlayView.getLayoutParams();
        overlayParams.addRule(RelativeLayout.ABOVE, R.id.videoControlContainer);
    }

    /**
     * Drops that anchor so the preview and overlay extend under the controls.
     */
    public void setVideoBehindControls() {
        RelativeLayout.LayoutParams surfaceViewParams = (RelativeLayout.LayoutParams) _renderView.getLayoutParams();
        surfaceViewParams.removeRule(RelativeLayout.ABOVE);

        RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) _overlayView.getLayoutParams();
        overlayParams.removeRule(RelativeLayout.ABOVE);
    }

    /**
     * Clears the prerenderer buffer if video isn't playing
     */
    public void flushPrerenderer() {
        // Only flushes while stopped.
        if (_playbackController != null && !_playbackController.isPlaying()) {
            _playbackController.flush();
        }
    }

    /**
     * Refreshes the current frame from the current position inside the render target
     */
    public void refreshCurrentFrame() {
        // Redrawing is left to the running playback while playing.
        if (!_playbackController.isPlaying()) {
            _playbackController.refreshFrameOnCurrentPosition();
        }
    }

    /**
     * Adds the given {@link IRenderTarget} to be preview targets
     */
    public void addVideoRenderView(View renderView) {
        // Views must implement IRenderTarget or the cast throws; the local list mirrors the
        // controller's targets so onPause and onResume can reach any GLSurfaceView among them.
        if (this._playbackController != null && renderView != null && !this._playbackController.hasVideoRenderTarget((IRenderTarget) renderView)) {
            this._playbackController.addVideoRenderTarget((IRenderTarget) renderView);
            this._videoRenderViews.add(renderView);
        }
    }

    /**
     * Removes the given {@link IRenderTarget} from preview targets
     */
    public void removeVideoRenderView(View renderView) {
        // Removes from both the controller and the local list, keeping them in step.
        if (this._playbackController != null && renderView != null && this._playbackController.hasVideoRenderTarget((IRenderTarget) renderView)) {
            this._playbackController.removeVideoRenderTarget((IRenderTarget) renderView);
            this._videoRenderViews.remove(renderView);
        }
    }

    /**
     * Adds the given {@link ProgressBar} to be made visible when the engine enters gap mode
     */
    public void addGapModeProgressBar(ProgressBar progressBar) {
        // Duplicates and null are ignored, so each bar is toggled once per visibility change.
        if (progressBar != null && !this._gapModeProgressBars.contains(progressBar)) {
            this._gapModeProgressBars.add(progressBar);
        }
    }

    /**
     * Removes the given {@link ProgressBar} from the "make visible on gap mode" list
     */
    public void removeGapModeProgressBar(ProgressBar progressBar) {
        if (progressBar != null && this._gapModeProgressBars.contains(progressBar)) {
            this._gapModeProgressBars.remove(progressBar);
        }
    }

    /**
     * Updates GUI according to the time value
     */
    private void updateGuiOnPosition(final Time time) {
        // Called from the slider timer's thread; finds the entry under the playback position on
        // the current track.
        WeakReference<IPlaylistEntry> newCurrentPLE = determinePleOnPos(this._currentTrack, time.getPosition());
        if (newCurrentPLE != null) {
            // A change of entry is adopted only while playing, right after a split, or after the
            // end of video, so a paused seek doesn't change the user's selection.
            if (_currentPLE == null || newCurrentPLE.get().getId() != _currentPLE.getId()) {
                if (_playbackController.isPlaying() || _refreshGuiForNewPle || _videoEnded) {
                    _currentPLE = newCurrentPLE.get();
                    onNewCurrentPLE(newCurrentPLE.get());
                }

                // The one-shot refresh flag is cleared once an entry change has been seen, adopted
                // or not.
                _refreshGuiForNewPle = false;
            }
        } else {
            // Between entries nothing is adopted; with no current entry the controls are still
            // enabled.
            if (_currentPLE == null) {
                onPLESelected();
            }
        }

        // The position label shows time since the current entry's start.
        if(_currentPLE != null) {
            refreshPositionTextView(time.getPosition() - _currentPLE.getStartTime());
        }

        // The slider mapping runs on the UI thread because the timer thread may not touch views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSliderProgress(time);
            }
        });
    }

    /**
     * Updates GUI when video stream ended
     */
    private void updateGuiOnStreamEnd() {
        // deactivate zoom if the project is finished
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // At the end of the project zoom is turned off and playback jumps to the first
                // entry.
                PreviewFragment.this._buttonZoom.setActivated(false);
                PreviewFragment.this._mxVideoSlider.disableZoom();
                PreviewFragment.this._mxVideoSlider.disableScale();
                // jumpToStart selects the entry starting at 0 through the activity, which leads to
                // a GUI-style selection and a seek there.
                PreviewFragment.this.jumpToStart();
            }
        });
    }

    /**
     * Runs on a ui thread
     */
    private void runOnUiThread(Runnable runnable) {
        // Detached fragments have no activity; the work is dropped with a warning instead of
        // failing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            Debug.w(TAG, "activity is null, this is probably a race condition problem!!!");
        }
    }

    /**
     * Audio and video end separately; the end is handled only once both have been reported.
     */
    private void audioEnded() {
        _audioEnded = true;
        checkEnd();
    }

    private void videoEnded() {
        _videoEnded = true;
        checkEnd();
    }

    /**
     * When both streams have ended, playback pauses, which also marks it for resume(), and the GUI
     * resets to the start.
     */
    private void checkEnd() {
        Debug.d(TAG, "checkEnd(): _videoEnded: " + _videoEnded + " _audioEnded: " + _audioEnded);
        if (_videoEnded && _audioEnded) {
            pause();
            updateGuiOnStreamEnd();
        }
    }

    /**
     * Delegates to the arranger list if the activity currently has one; otherwise nothing happens.
     */
    private void resetAllSelections(int trackType) {
        ArrangerListFragment arrangerListFragment = null;
        if (_mainActivityTabs != null) {
            arrangerListFragment = _mainActivityTabs.getArrangerListFragment();
        }
        if (arrangerListFragment != null) {
            arrangerListFragment.resetAllSelections(trackType);
        }
    }

    /**
     * Asks the arranger list, if present, to recompute total play time for _currentTrack.
     */
    private void updateGlobalPlaytime(int trackType) {
        ArrangerListFragment arrangerListFragment = null;
        if (_mainActivityTabs != null) {
            arrangerListFragment = _mainActivityTabs.getArrangerListFragment();
        }
        if (arrangerListFragment != null) {
            arrangerListFragment.updateGlobalPlayTime(_currentTrack);
        }
    }

    /**
     * Failed splits and trims clear both trimming flags so the timer resumes; any other failing
     * action throws and stops the caller.
     */
    class PreviewProjectErrorListener implements OnProjectErrorListener {

        @Override
        public void onProjectError(int errorcode, int action) {
            // Actions arrive as ordinals of ProjectAction, so they are compared against ordinal()
            // values.
            if (action == ProjectAction.SPLITPLAYLISTENTRY.ordinal()) {
                Debug.w(TAG, "Project Error while cutting!!!");
                PreviewFragment.this._isUserTrimming = false;
                PreviewFragment.this._isTmpTrimming = false;
            } else if (action == ProjectAction.TRIMPLAYLISTENTRY.ordinal()) {
                Debug.w(TAG, "Project Error while trimming!!!");
                PreviewFragment.this._isUserTrimming = false;
                PreviewFragment.this._isTmpTrimming = false;
            } else {
                // Unhandled actions throw a RuntimeException with the tag and action code in its
                // message.
                throw new RuntimeException(TAG + "Unhandled error on action: " + action);
            }
        }

    }

}
