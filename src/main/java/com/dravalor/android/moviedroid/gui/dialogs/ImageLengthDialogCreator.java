/*
 * Builds a dialog for changing how long a still-image playlist entry lasts, then applies the
 * chosen length on a background thread. createDialog pauses the preview and reads the selected
 * entry's media duration into a counter. While the minus and plus buttons are held, they step that
 * counter by whole frames. Pressing OK registers a listener on the project adapter and starts a
 * worker thread. The worker trims either the selected entry or every image entry starting at or
 * after it, waiting on the shared TRIM_WAITER monitor until each trim reports completion, then
 * removes the listener, closes the dialog and refreshes the arranger play time.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.VideoConstants;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.gui.IIncrementalTouchCallback;
import com.dravalor.android.moviedroid.gui.OnIncrementalTouchListener;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.moviedroid.vimapp.interfaces.OnCreatePlaylistEntryListener;
import com.dravalor.android.utilities.TimeCodeFormatHelper;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

@Deprecated
public class ImageLengthDialogCreator {
    private static final long MAX_DURATION = 5400000000000L;//the upper limit for the image length
    /**
     * Static, so one monitor is shared by every dialog and both change methods, and any trim
     * notification wakes every thread waiting on it.
     */
    private static Object TRIM_WAITER = new Object();//to wait and notify the trimming feature after changing the PlaylistEntry length
	/**
	 * Returns null without building anything when there is no selection reference, no current
	 * arrangement, or the selected entry is not a Bitmap entry, so callers must handle a null
	 * dialog.
	 */
	public static AlertDialog createDialog(final MainActivityTabs mainActivity, final ProjectAdapter projectAdapter) {
		final WeakReference<IPlaylistEntry> currentPLE = mainActivity.getSelectedPlaylistEntryReference();
		final PreviewFragment previewFragment = mainActivity.getPreviewFragment();
		if (previewFragment.isPlaying())
			previewFragment.togglePause();
		final IArrangement currentArrangement = projectAdapter.getCurrentArrangement();
		AlertDialog dialog = null;
		if (currentPLE != null && currentArrangement != null && currentPLE.get().getSpecialType() == IPlaylistEntry.SpecialType.Bitmap) {//create the dialog, if a image ple is selected
			LayoutInflater inflater = mainActivity.getLayoutInflater();
			View v = inflater.inflate(R.layout.dialog_imagelengthbutton, null);
			final ProgressBar progress = (ProgressBar) v.findViewById(R.id.dialog_imagelength_progress);//the progress of changing the value
			progress.setVisibility(View.GONE);
			final CheckBox checkbox = (CheckBox)v.findViewById(R.id.dialog_imagelength_apply_to_all);
			final LinearLayout widget = (LinearLayout)v.findViewById(R.id.dialog_imagelength_widget);//the widget for changing the value
			// An AtomicLong lets the touch callbacks and the OK handler share and change one value
			// from inner classes, which can only capture final locals.
			final AtomicLong currentDuration = new AtomicLong();
			currentDuration.set(currentPLE.get().getMediaDuration());
			final TextView text = (TextView)v.findViewById(R.id.dialog_imagelength_text);//the text which contains the current length
			final ImageButton decreaseButton = (ImageButton)v.findViewById(R.id.dialog_imagelength_minus);//the button to decrease the length
			final ImageButton increaseButton = (ImageButton)v.findViewById(R.id.dialog_imagelength_plus);//the button to increase the length
			final int fps = VideoConstants.getDefaultVideoFrameRate().getNumerator();//the framerate every image will use
			// Integer division, so at 30 fps one step is 33,333,333 ns.
			final long frameTime = 1000000000 / fps;//the duration of one frame in ns
			text.setText(TimeCodeFormatHelper.getFormattedMinutesTimeCode(currentDuration.get(), fps));
			decreaseButton.setOnTouchListener(new OnIncrementalTouchListener(new IIncrementalTouchCallback() {
				private int durationMultiplier = 1;
				@Override
				public void onIncrement(int durationPressedMillis) {
					// The step grows with hold time: 1 frame per tick at first, 4 past 3 s, 34
					// past 6 s and 345 past 8 s, with ticks every 50 ms.
					if (durationPressedMillis > 8000)
						durationMultiplier = 345;
					else if (durationPressedMillis > 6000)
						durationMultiplier = 34;
					else if (durationPressedMillis > 3000)
						durationMultiplier = 4;
					else
						durationMultiplier = 1;
					final long duration = (-frameTime) * durationMultiplier;
					// Clamps at zero: with 20,000,000 left and a step of -33,333,333 the sum is
					// negative, so the length becomes 0 instead.
					if (currentDuration.get()+duration >= 0)
						currentDuration.addAndGet(duration);
					else
						currentDuration.set(0l);
					// The label is updated through runOnUiThread, so the view is only touched on
					// the UI thread whichever thread delivers onIncrement.
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text.setText(TimeCodeFormatHelper.getFormattedMinutesTimeCode(currentDuration.get(), fps));
						}
					});
				}
			}, 50));//the rate for the touch refresh in ms
			increaseButton.setOnTouchListener(new OnIncrementalTouchListener(new IIncrementalTouchCallback() {
				private int durationMultiplier = 1;
				@Override
				public void onIncrement(int durationPressedMillis) {
					if (durationPressedMillis > 8000)
						durationMultiplier = 345;
					else if (durationPressedMillis > 6000)
						durationMultiplier = 34;
					else if (durationPressedMillis > 3000)
						durationMultiplier = 4;
					else
						durationMultiplier = 1;
					final long duration = frameTime * durationMultiplier;
					// Mirrors the decrease path but clamps at MAX_DURATION instead of zero.
					if (currentDuration.get()+duration <= MAX_DURATION)
						currentDuration.addAndGet(duration);
					else
						currentDuration.set(MAX_DURATION);
					mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							text.setText(TimeCodeFormatHelper.getFormattedMinutesTimeCode(currentDuration.get(), fps));
						}
					});
				}				
			}, 50));//the rate for the touch refresh in ms
			// The positive button gets an empty listener here because its real handler is attached
			// in onShow below.
			dialog = new DialogBuilder(mainActivity)
					.setTitle(R.string.dialog_imagelength_title)
					.setView(v)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			final AlertDialog createdDialog = dialog;
			// Replacing the button's click listener after show stops the dialog from closing
			// automatically on OK, so it stays open with the progress bar until the worker
			// dismisses it.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					final Button positiveButton = createdDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					positiveButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// Read once on click, so the worker applies the value as it was when
							// OK was pressed.
							final long duration = currentDuration.get() * 1000000;
							progress.setVisibility(View.VISIBLE);//show progressbar
							widget.setAlpha(0.5f);//show the widget, that the interaction will get locked
							checkbox.setEnabled(false);//disable the checkbox, when the interaction is locked
							// Only onTrimPlaylistEntry acts: it wakes the worker blocked in
							// TRIM_WAITER.wait(), so each trim finishes before the next one starts
							// or the dialog closes.
							final OnCreatePlaylistEntryListener changeAllImagesListener = new OnCreatePlaylistEntryListener() {
								@Override
								public void onCreatePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int track, boolean isLast) {
								}
								@Override
								public void onSplitPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntryOrig, IPlaylistEntry playlistEntryNew) {
								}
								@Override
								public void onRemovePlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry, int backupID) {
								}
								@Override
								public void onTrimPlaylistEntry(IArrangement arrangement, IPlaylistEntry playlistEntry) {
                                    synchronized (TRIM_WAITER) {
                                        TRIM_WAITER.notifyAll();//notify that the trimming is over now
                                    }
								}
							};
							// Registered before the worker starts so trim completions reach it,
							// and removed once the worker is done.
							projectAdapter.addOnCreatePlaylistEntryListener(changeAllImagesListener);
							// Trimming runs off the UI thread because each trim blocks on
							// TRIM_WAITER until its completion callback arrives.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if (checkbox.isChecked())
										changeEveryFollowingPLELength(currentPLE.get(), duration);
									else
										changeSinglePLELength(currentPLE.get(), duration);
									projectAdapter.removeOnCreatePlaylistEntryListener(changeAllImagesListener);
									createdDialog.dismiss();
									final PreviewFragment previewFragment =	mainActivity.getPreviewFragment();
									mainActivity.getArrangerListFragment().updateGlobalPlayTimeForCurrentTrack();
									previewFragment.deactivateZoomMode();
								}
							}).start();
						}
					});
				}
			});
		}
		return dialog;
	}
	
	/**
	 * The lock is taken before the async trim starts, and wait() releases it, so the completion
	 * callback can only notify once this thread is already waiting. The new end is the start time
	 * plus duration. An interrupt is only logged before the method returns.
	 */
	private static void changeSinglePLELength(IPlaylistEntry ple, long duration) {
        synchronized (TRIM_WAITER) {//prepare for wait for the trimming ending notifying 
			final ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
			projectAdapter.trimPlaylistEntryAsync(projectAdapter.getCurrentArrangement(), ple, true, ple.getStartTime()+duration, true);
			try {
				TRIM_WAITER.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Walks getPlaylistEntries(0) in order and gives the same duration to each Bitmap entry whose
	 * start time is at or after the selected entry's, the selected entry included, awaiting each
	 * trim before moving on. Non-image and earlier entries are left unchanged.
	 */
	private static void changeEveryFollowingPLELength(IPlaylistEntry ple, long duration) {
		final ProjectAdapter projectAdapter = ProjectAdapter.getInstance();
		for (final WeakReference<IPlaylistEntry> plesW : projectAdapter.getCurrentArrangement().getPlaylistEntries(0)) {
			final IPlaylistEntry ple1 = plesW.get();
            // The lock is held per entry, so other threads can take TRIM_WAITER between entries.
            synchronized (TRIM_WAITER) {//prepare for wait for the trimming ending notifying 
				if (ple1.getSpecialType() == IPlaylistEntry.SpecialType.Bitmap && ple1.getStartTime() >= ple.getStartTime()) {
					projectAdapter.trimPlaylistEntryAsync(projectAdapter.getCurrentArrangement(), ple1, true, ple1.getStartTime()+duration, true);
					try {
						TRIM_WAITER.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
