/*
 * Shows an informational dialog warning that export would overwrite the source. Its single button,
 * labelled OK, only dismisses it. show() keeps the instance in a static field, so repeated calls
 * return the open dialog, and onDestroy clears the field.
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;

public class ExportSourceOverwriteDialogFragment extends DialogFragment {

    private static final String TAG = ExportSourceOverwriteDialogFragment.class.getSimpleName();
    private static ExportSourceOverwriteDialogFragment _handler;

    /**
     * Until the previous instance is destroyed, this returns that instance without showing another
     * one.
     */
    public static ExportSourceOverwriteDialogFragment show(Activity context) {
        if (_handler == null) {
            _handler = new ExportSourceOverwriteDialogFragment();
            _handler.show(context.getFragmentManager(), TAG);
        }
        return _handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _handler = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // OK is registered as the negative button with no listener, so pressing it only closes the
        // dialog.
        return new DialogBuilder(getActivity()).setTitle(R.string.dialog_export_overwrite_source_title).setMessage(R.string.dialog_export_overwrite_source_text).setNegativeButton(android.R.string.ok, null).create();
    }


}
