/*
 * Dialog fragment that shows a title, a message and one OK button, whose click is forwarded to an
 * optional listener. Title and text are stored in the arguments Bundle by one of two factories,
 * either as strings or as string resource ids, and are read back in onCreateDialog when the dialog
 * is built.
 */
package com.dravalor.android.libsendactionreceiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class SimpleAlertDialogFragment extends DialogFragment {

	private static final String KEY_TITLE = "KEY_TITLE";
	private static final String KEY_TEXT = "KEY_TEXT";
	private static final String KEY_TITLE_RES = "KEY_TITLE_RES";
	private static final String KEY_TEXT_RES = "KEY_TEXT_RES";

	/**
	 * Held only in a field and not in the arguments, so a fragment recreated from its arguments
	 * has no listener, and OK then just closes the dialog.
	 */
	private AlertDialogFragmentListener _alertDialogFragmentListener;

	public void setDialogListener(AlertDialogFragmentListener listener) {
		_alertDialogFragmentListener = listener;
	};

	public static SimpleAlertDialogFragment newInstance(int title, int text)
    {
		SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment();
		final Bundle args = new Bundle();
        args.putInt(KEY_TITLE_RES, title);
        args.putInt(KEY_TEXT_RES, text);
		frag.setArguments(args);
		return frag;
	}
    public static SimpleAlertDialogFragment newInstance(String title, String text) {
        SimpleAlertDialogFragment frag = new SimpleAlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_TITLE, (title));
        args.putString(KEY_TEXT, (text));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // String values win over resource ids; a resource id is read only when its string is
        // absent. If neither is present, the title or text stays null.
        String title = getArguments().getString(KEY_TITLE);
        String text = getArguments().getString(KEY_TEXT);
        if (title == null && getArguments().containsKey(KEY_TITLE_RES))
            title = getString(getArguments().getInt(KEY_TITLE_RES));
        if (text == null && getArguments().containsKey(KEY_TEXT_RES))
            text = getString(getArguments().getInt(KEY_TEXT_RES));

        // The positive button closes the AlertDialog itself; the listener, when set, runs from
        // that click.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (_alertDialogFragmentListener != null)
                                _alertDialogFragmentListener.onOKClicked();
                        }
                    }
                ).create();
    }

	public interface AlertDialogFragmentListener {
		void onOKClicked();
	}
}
