/*
 * Lets the user edit the text of the title of the selected clip through TitleHandler. OK decides
 * among remove, update and add from the entered text and whether a title already exists, then
 * tells the listener. The listener is set only through show().
 */
package com.dravalor.android.moviedroid.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.TitleHandler;
import com.dravalor.android.moviedroid.gui.DialogBuilder;

/**
 * Asks for the text of the title of the selected clip. OK adds the title, changes its text, or
 * removes it when the text is empty; then the listener is told.
 */
public class TitleTextDialogFragment extends DialogFragment {

    private static final String TAG = TitleTextDialogFragment.class.getSimpleName();

    public interface OnChangeListener {
        void onChange();
    }

    /**
     * Not kept when the system recreates the dialog.
     */
    private OnChangeListener _listener;

    public static TitleTextDialogFragment show(Activity activity, OnChangeListener listener) {
        TitleTextDialogFragment dialog = new TitleTextDialogFragment();
        dialog._listener = listener;
        dialog.show(activity.getFragmentManager(), TAG);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final TitleHandler titleHandler = TitleHandler.getInstance();
        final EditText editText = new EditText(getActivity());
        if (titleHandler.hasTitle()) {
            // Prefilled only when a title exists, so editing starts from the current text.
            editText.setText(titleHandler.getText());
        }

        return new DialogBuilder(getActivity()).setTitle(R.string.dialog_title_text_title).setView(editText)
                .setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Text of only spaces counts as empty and removes the title; otherwise the
                        // untrimmed text is stored.
                        if (text.trim().isEmpty()) {
                            titleHandler.removeTitleFromProject();
                        } else if (titleHandler.hasTitle()) {
                            titleHandler.updateTitleText(text);
                        } else {
                            titleHandler.addTitleToProject(text);
                        }
                        // Checked because a dialog recreated by the system has no listener.
                        if (_listener != null) {
                            _listener.onChange();
                        }
                    }
                }).create();
    }
}
