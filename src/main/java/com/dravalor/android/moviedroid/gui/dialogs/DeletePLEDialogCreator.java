/*
 * Builds a confirmation dialog for deleting the playlist entry currently selected in the main
 * tabbed activity. Building the dialog pauses the preview at once. OK asks the given project
 * adapter to remove the selected entry from the current arrangement asynchronously. Only Cancel
 * resumes the preview. The caller must show the returned dialog.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.moviedroid.MainActivityTabs;
import com.dravalor.moviedroid.fragments.PreviewFragment;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

import java.lang.ref.WeakReference;

public class DeletePLEDialogCreator {

    public static AlertDialog createDialog(final MainActivityTabs mainActivityTabs, final ProjectAdapter projectAdapter) {
        final PreviewFragment previewFragment = mainActivityTabs.getPreviewFragment();
        if (previewFragment != null) {
            // Pausing happens when the dialog is built, not when it is shown, so a dialog that is
            // built but never shown still leaves the preview paused.
            previewFragment.pause();
        }
        return new DialogBuilder(mainActivityTabs).setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_text).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selection and the arrangement are read when OK is clicked, so the entry
                // removed is the one selected at that moment. The arrangement comes from the
                // singleton, but the removal goes through the projectAdapter argument.
                WeakReference<IPlaylistEntry> currentPLEReference = mainActivityTabs.getSelectedPlaylistEntryReference();
                IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
                // Without a selection reference or an arrangement, OK removes nothing.
                if (currentPLEReference != null && arrangement != null) {
                    projectAdapter.removePlaylistEntryAsync(arrangement, currentPLEReference.get(), true);
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This resumes the preview fragment captured when the dialog was built.
                if (previewFragment != null) {
                    previewFragment.resume();
                }
            }
        }).create();
    }
}
