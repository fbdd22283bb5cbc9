package com.dravalor.android.moviedroid.gui.preferences;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.DialogBuilder;

/**
 * A preference that shows a Dialog when clicked with an WebView in the center of it.
 *
 */
public class WebViewDialogPreference extends Preference implements DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener {
	private final String mWebViewUrl;
	private Dialog mDialog;
	private int mWhichButtonClicked;
	private CharSequence mDialogTitle;

	
	public WebViewDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebViewDialogPreference, defStyle, 0);

		// dialog title attribute
		mDialogTitle = a.getString(0);
		// Falls back to the preference's own title when the layout gives no dialog title
		// attribute.
		if (mDialogTitle == null) {
			mDialogTitle = getTitle();
		}

		// url attribute of the web view
		mWebViewUrl = a.getString(1);

		// Recycle only after both attributes are read; the TypedArray must not be used afterwards.
		a.recycle();
	}
	
	/**
	 * @param context The context to use
	 * @param attrs The xml attributes (from the layout xml File)
	 */
	public WebViewDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}
	
	/**
	 * Called when the element is clicked on in the preferences Layout. Will
	 * call showDialog(null).
	 */
	@Override
	protected void onClick() {
		showDialog(null);
	}
	
	/**
	 * Creates a dialog with the given title, a WebView loading the configured url and an ok button,
	 * restores the given state if there is one and shows the dialog.
	 */
	protected void showDialog(Bundle state) {
		
		
		// Reset on every show, so a dismissal by back key or outside touch reports a negative
		// result; only the ok button sets BUTTON_POSITIVE.
		mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
				
		WebView view = new WebView(getContext());
		view.loadUrl(mWebViewUrl);
		
		
		DialogBuilder ab = new DialogBuilder(getContext());
		ab.setTitle(mDialogTitle).setView(view)
				.setPositiveButton(android.R.string.ok, this);
	
		mDialog = ab.create();
		// Saved state is restored before show(), so the dialog appears already restored.
		if (state != null) {
			mDialog.onRestoreInstanceState(state);
		}
		mDialog.setOnDismissListener(this);
		mDialog.show();

	}

	public void onClick(DialogInterface dialog, int which) {
		mWhichButtonClicked = which;
	}

	/**
	 * Clears mDialog first, so onActivityDestroy() sees no dialog once it is gone.
	 */
	public void onDismiss(DialogInterface dialog) {
		mDialog = null;
		// True only when the ok button was the last button clicked before the dismissal.
		onDialogClosed(mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE);
	}

	protected void onDialogClosed(boolean positiveResult) {

	}

	public void onActivityDestroy() {
		// Nothing to do when no dialog was opened or it is already hidden.
		if (mDialog == null || !mDialog.isShowing()) {
			return;
		}
		mDialog.dismiss();
	}



}
