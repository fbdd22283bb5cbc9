/*
 * Asks the user to confirm deleting a movie file. On OK it removes the file from the media store
 * and from disk, then closes the hosting activity with result code 2001. newInstance stores the
 * File in the fragment arguments so onCreateDialog can read it back, even after the system
 * recreates the fragment. Cancel has no listener, so it only dismisses the dialog.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.utilities.DatabaseUtilities;

import java.io.File;

public class DeleteMovieDialogFragment extends DialogFragment {

    public static DeleteMovieDialogFragment newInstance(File fileName) {
        DeleteMovieDialogFragment frag = new DeleteMovieDialogFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateDialog; a File is Serializable, so it can be
        // stored in the Bundle.
        args.putSerializable("key_delete_file_name", fileName);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = (File) getArguments().getSerializable("key_delete_file_name");
        return new DialogBuilder(getActivity()).setTitle(R.string.dialog_delete_title).setMessage(R.string.dialog_delete_text)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFile(file);
                        finish();
                    }
                }).create();
    }

    private void deleteFile(File file) {
        // The media store entry is removed by path before the file itself goes. The boolean from
        // delete() is ignored, so the activity is finished even if deleting failed.
        DatabaseUtilities.deleteMediaOfMediaStore(file.getAbsolutePath(), getActivity().getContentResolver());
        file.delete();
    }

    private void finish() {
        // The result is set before finish() so that the calling activity receives it.
        getActivity().setResult(2001);
        getActivity().finish();
    }
}
