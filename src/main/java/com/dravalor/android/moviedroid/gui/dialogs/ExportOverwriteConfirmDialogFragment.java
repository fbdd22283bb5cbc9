/*
 * Warns that exporting will overwrite an existing "<name>.mp4" video. On Continue it removes the
 * old path's media store entry and starts the encoder service for the same project and quality.
 * show() keeps one instance in a static field, so calls made while it exists return that dialog;
 * onDestroy clears the field. onCreate reads the name and quality from the arguments and derives
 * the output path, which the Continue handler uses. The dialog is built non-cancelable, so it
 * closes only through its buttons.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.moviedroid.service.EncoderServiceHelper;

public class ExportOverwriteConfirmDialogFragment extends DialogFragment {

    private static final String TAG = ExportOverwriteConfirmDialogFragment.class.getSimpleName();

    /**
     * Non-null from show() until onDestroy; it is static, so it is shared by every caller of
     * show().
     */
    private static ExportOverwriteConfirmDialogFragment _handler;
    private String _projectName;
    private int _quality;
    private String _videoFilePath;
    
    /**
     * While an instance already exists, the projectName and quality passed here are ignored and
     * the existing dialog is returned.
     */
    public static ExportOverwriteConfirmDialogFragment show(Activity context, String projectName, int quality) {
        if (_handler == null) {
            _handler = new ExportOverwriteConfirmDialogFragment();
            // The name and quality go into the arguments, which the system keeps when it
            // recreates the dialog.
            Bundle arguments = new Bundle();
            arguments.putString("key_project_name", projectName);
            arguments.putInt("key_quality", quality);
            _handler.setArguments(arguments);
            _handler.show(context.getFragmentManager(), TAG);
        }
        return _handler;
    }

    /**
     * The framework recreates the fragment through this no-argument constructor; its state then
     * comes only from the arguments.
     */
    public ExportOverwriteConfirmDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _projectName = getArguments().getString("key_project_name");
        _quality = getArguments().getInt("key_quality");
        // The output path is fixed once, from the name and quality given to show().
        _videoFilePath = MyVideosSaveHelper.getFileSavePath(_projectName, _quality);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _handler = null;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // For a project named "Trip", this gives part1 + " \"Trip.mp4\" " + part2.
        final String dialogText = getString(R.string.dialog_export_overwrite_description_part1) + " \"" + _projectName + ".mp4\" " + getString(R.string.dialog_export_overwrite_description_part2);
        return new DialogBuilder(getActivity()).setCancelable(false).setTitle(R.string.dialog_export_title).setMessage(dialogText).setNegativeButton(android.R.string.cancel, null).setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the media store entry for the output path is removed here; the file itself
                // is not deleted in this handler before the encoder starts.
                DatabaseUtilities.deleteMediaOfMediaStore(_videoFilePath, getActivity().getContentResolver());
                EncoderServiceHelper.startService(getActivity(), _projectName, _quality);
            }
        }).create();
    }


}
