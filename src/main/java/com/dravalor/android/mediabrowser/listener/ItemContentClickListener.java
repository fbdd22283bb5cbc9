package com.dravalor.android.mediabrowser.listener;

import android.content.Context;
import android.view.View;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

/**
 * Listener set that react if a thumbnail was picked.
 * 
 * 
 */
public class ItemContentClickListener implements View.OnClickListener {

	private Context _context;
	private IItemDetailClickCallback _callback;
	private ArrayList<AndroidMedia> _medias;
	private AndroidMedia _media;
	private int _pos;
	
	/**
	 * Constructs a ItemContentClickListener with 3 arguments
	 * 
	 * @param context
	 *            Context of the calling activity
	 * @param medias
	 *            The List of AndroidMedia, one represented by the view
	 * @param pos
	 *            The position of the view
	 */
	public ItemContentClickListener(Context context,
			ArrayList<AndroidMedia> medias, int pos) {
		_context = context;
		_pos = pos;
		
		// Fails at construction unless the context is an activity implementing
		// IItemDetailClickCallback.
		if (!(this._context instanceof IItemDetailClickCallback)) {
			throw new IllegalStateException(
					"Activity must implement IItemDetailClickCallback interface.");
		}

		_callback = (IItemDetailClickCallback) _context;

		_medias = medias;
		// pos must be a valid index into medias, or get throws here.
		_media = medias.get(pos);
	}

	@Override
	public void onClick(View v) {
		// The receiver gets the full list plus the index, not just the clicked media.
		_callback.OnItemDetailClick(_medias, _pos);
	}

}
