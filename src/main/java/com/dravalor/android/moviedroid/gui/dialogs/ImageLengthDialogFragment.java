/*
 * Lets the user set how long the selected still-image (Bitmap) playlist entry plays, in minutes,
 * seconds and frames. The change can also apply to every image entry that starts at or after the
 * selected one. OK converts the picker values to nanoseconds and runs the trims on a background
 * thread. That thread requests each trim asynchronously from ProjectAdapter, then waits on
 * TRIM_WAITER until the listener's onTrimPlaylistEntry notifies it, so entries are trimmed one at
 * a time. The listener is registered before the thread starts and removed after the last trim.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.ArrangerListFragment;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class ImageLengthDialogFragment extends DialogFragment {

    private static final String TAG = ImageLengthDialogFragment.class.getSimpleName();

    /**
     * Non-null from show() until onDismiss; a second show() call in that time returns this
     * instance.
     */
    private static ImageLengthDialogFragment _handler;
    private MainActivityTabs _mainActivityTabs;
    /**
     * Assigned only when "apply to all" is checked; the worker thread dismisses it after the
     * trims.
     */
    private static ProgressDialog _progressDialog;
    /**
     * Monitor that pairs each trim request with its completion callback.
     */
    private Object TRIM_WAITER = new Object();

    public static ImageLengthDialogFragment show(Activity context) {
        if (_handler == null) {
            _handler = new ImageLengthDialogFragment();
            _handler.show(context.getFragmentManager(), TAG);
        }
        return _handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the host is not a MainActivityTabs, the cast fails and the field stays null, so
            // onCreateDialog returns no dialog.
            _mainActivityTabs = (MainActivityTabs) getActivity();
        } catch (ClassCastException e) {
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (_mainActivityTabs == null) {
            return null;
        }
        final WeakReference<IPlaylistEntry> currentPLERef = _mainActivityTabs.getSelectedPlaylistEntryReference();
        final IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
        // Only Bitmap entries get a dialog. With no selection, no arrangement, or another entry
        // type, the method falls through to return null.
        if (currentPLERef != null && arrangement != null && currentPLERef.get().getSpecialType() == IPlaylistEntry.SpecialType.Bitmap) {

            final double frameRate = VideoConstants.getDefaultVideoFrameRate().asDouble();
            // For example, at 25 fps one frame lasts 40 ms.
            final double frameTimeMili = 1000 / frameRate;
            // The media duration is divided by 1,000,000, so it is treated as nanoseconds and
            // truncated to whole milliseconds.
            final long miliseconds = Math.round(currentPLERef.get().getMediaDuration() / 1000000);
            // Integer division gives whole seconds and whole minutes; for example, 125,500 ms
            // gives 125 s and 2 min.
            final int durationInSec = Math.round(miliseconds / 1000);
            final int durationInMin = Math.round(durationInSec / 60);
            // These are the frames left within the current second. At 25 fps, 125,500 ms is 3137.5
            // frames; 3137.5 % 25 is 12.5, which rounds to 13.
            final int durationInFrames = (int) Math.round((miliseconds / frameTimeMili) % frameRate);

            final View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_imagelength, null);
            final NumberPicker minPicker = (NumberPicker) rootView.findViewById(R.id.dialog_imagelength_picker_min);
            final NumberPicker secPicker = (NumberPicker) rootView.findViewById(R.id.dialog_imagelength_picker_sec);
            final NumberPicker framesPicker = (NumberPicker) rootView.findViewById(R.id.dialog_imagelength_picker_frames);
            final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.dialog_imagelength_apply_to_all);
            minPicker.setMinValue(0);
            // Minutes run up to 600. Wrapping is off on all three pickers, so values stop at their
            // limits instead of rolling over.
            minPicker.setMaxValue(600);
            minPicker.setValue(durationInMin);
            minPicker.setWrapSelectorWheel(false);
            secPicker.setMinValue(0);
            secPicker.setMaxValue(59);
            // only the seconds within the current minute; the minutes are on their own picker
            secPicker.setValue(durationInSec % 60);
            secPicker.setWrapSelectorWheel(false);
            framesPicker.setMinValue(0);
            // The last frame index is one below the rounded frame rate, so 0 to 24 at 25 fps.
            framesPicker.setMaxValue((int) Math.round(frameRate) - 1);
            framesPicker.setValue(durationInFrames);
            framesPicker.setWrapSelectorWheel(false);

            return new DialogBuilder(getActivity()).setTitle(R.string.dialog_imagelength_title).setView(rootView).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For example, 2 min, 5 s and 13 frames at 25 fps give 120e9 + 5e9 +
                            // round(40 × 13) × 1e6 = 125,520,000,000 ns.
                            final long minutesInNano = TimeUnit.NANOSECONDS.convert(minPicker.getValue(), TimeUnit.MINUTES);
                            final long secondsInNano = TimeUnit.NANOSECONDS.convert(secPicker.getValue(), TimeUnit.SECONDS);
                            final long framesInNano = Math.round(frameTimeMili * framesPicker.getValue()) * 1000000;
                            final long durationInNano = minutesInNano + secondsInNano + framesInNano;

                            // The listener is registered before the worker starts, so that the
                            // first trim callback can wake it.
                            ProjectAdapter.getInstance().addOnCreatePlaylistEntryListener(_createPlaylistEntryListener);
                            if (checkBox.isChecked()) {
                                // The progress dialog is created on the UI thread, and only when
                                // the change applies to all following entries.
                                _progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.dialog_imagelength_progress_text));
                            }
                            // The trims run off the UI thread because each one blocks in wait()
                            // until its callback arrives.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    if (!checkBox.isChecked()) {
                                        changeSinglePLELength(currentPLERef.get(), durationInNano);
                                    } else {
                                        changeEveryFollowingPLELength(currentPLERef.get(), durationInNano);
                                    }
                                    ProjectAdapter.getInstance().removeOnCreatePlaylistEntryListener(_createPlaylistEntryListener);
                                    if (_progressDialog != null) {
                                        _progressDialog.dismiss();
                                    }
                                }
                            }).start();
                            // These updates run right after the thread is started, without waiting
                            // for the trims to finish.
                            final ArrangerListFragment arrangerListFragment = _mainActivityTabs.getArrangerListFragment();
                            if (arrangerListFragment != null) {
                                arrangerListFragment.updateGlobalPlayTimeForCurrentTrack();
                            }

                            final PreviewFragment previewFragment = _mainActivityTabs.getPreviewFragment();
                            if (previewFragment != null) {
                                previewFragment.deactivateZoomMode();
                            }

                        }
                    }).create();
        }
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the field here lets the next show() call create a new dialog.
        _handler = null;
    }

    // Blocks until the listener reports that the trim has been applied.
    private void changeSinglePLELength(IPlaylistEntry currentPLE, long duration) {
        // The lock is held across the request and the wait, so a callback on another thread cannot
        // notify before this thread is waiting. The new end time is the entry's start time plus
        // the chosen duration.
        synchronized (TRIM_WAITER) {
            final ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
            projectAdapter.trimPlaylistEntryAsync(projectAdapter.getCurrentArrangement(), currentPLE, true, currentPLE.getStartTime() + duration, true);
            try {
                TRIM_WAITER.wait();
            } catch (InterruptedException e) {
                // An interrupt is logged, and the method then returns without waiting further.
                e.printStackTrace();
            }
        }
    }

    private void changeEveryFollowingPLELength(IPlaylistEntry currentPLE, long duration) {
        final ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
        final Collection<WeakReference<IPlaylistEntry>> pleReferences = projectAdapter.getCurrentArrangement().getPlaylistEntries(0);
        for (WeakReference<IPlaylistEntry> pleReference : pleReferences) {
            final IPlaylistEntry playlistEntry = pleReference.get();
            synchronized (TRIM_WAITER) {
                // The start-time test includes the selected entry itself. Each match is trimmed to
                // its start time plus the duration, and the loop waits for that trim's callback
                // before it requests the next one.
                if (playlistEntry.getSpecialType() == IPlaylistEntry.SpecialType.Bitmap && playlistEntry.getStartTime() >= currentPLE.getStartTime()) {
                    projectAdapter.trimPlaylistEntryAsync(projectAdapter.getCurrentArrangement(), playlistEntry, true, playlistEntry.getStartTime() + duration, true);
                    try {
                        TRIM_WAITER.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the trim callback does anything; the other callbacks are empty.
     */
    private final OnCreatePlaylistEntryListener _createPlaylistEntryListener = new OnCreatePlaylistEntryListener() {

        @Override
        public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry entry, int track) {
        }

        @Override
        public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int track, boolean p) {
        }

        @Override
        public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry entry) {
            synchronized (TRIM_WAITER) {
                // Any trim callback wakes the waiting worker, whichever entry was trimmed.
                TRIM_WAITER.notifyAll();
            }
        }

        @Override
        public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry originalPlaylistEntry, IPlaylistEntry newPlaylistEntry) {
        }
    };
}
