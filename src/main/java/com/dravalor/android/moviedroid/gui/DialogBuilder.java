/*
 * Builds alert dialogs whose title and message come from the app's own layouts instead of the
 * platform defaults. Text passed to setTitle or setMessage goes into custom_dialog_title or
 * custom_dialog_message, and the view is installed with setCustomTitle or setView. The views are
 * inflated with the context kept in the field, while the builder itself runs on a
 * ContextThemeWrapper.
 */
package com.dravalor.android.moviedroid.gui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravalor.android.met.R;

/**
 * own dialog Builder to better deal with <br>
 * titles & messages in the dialogs to assure to work correctly
 * on various OS versions
 *  
 */
@SuppressLint("InflateParams")
public class DialogBuilder extends AlertDialog.Builder
{
	private Context context;

	public DialogBuilder(Context context)
	{
		// Defaults to the Holo dialog theme.
		this(context, android.R.style.Theme_Holo_Dialog);
	}

	public DialogBuilder(Context context, int theme)
	{
		super(new ContextThemeWrapper(context, theme));
		// The unwrapped context is kept for inflating the custom views, so they use the caller's
		// theme rather than the wrapper's.
		this.context = context;
	}
	
	@Override
	public DialogBuilder setTitle(int resourceId)
	{
		// Resolves the string through getContext, the themed wrapper, and then reuses the
		// CharSequence overload.
		return setTitle(getContext().getString(resourceId));
	}
	
	@Override
	public DialogBuilder setTitle(CharSequence title)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_title, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_custom_title);
		textView.setText(title);
		setCustomTitle(view);
		
		return this;
	}
	
	@Override
	public DialogBuilder setMessage(int resourceId)
	{
		return setMessage(getContext().getString(resourceId));
	}
	
	@Override
	public DialogBuilder setMessage(CharSequence message)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_message, null);
		TextView textView = (TextView) view.findViewById(R.id.dialog_custom_message);
		textView.setText(message);
		// Uses setView, so the message occupies the dialog's content view; a later setView call
		// replaces it.
		setView(view);
		
		return this;
	}
}
