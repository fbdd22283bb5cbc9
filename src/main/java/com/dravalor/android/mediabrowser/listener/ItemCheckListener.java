/*
 * Toggles a media item's checked state when its view is clicked, keeping the view's selected flag
 * and the checked-media map shared through CommunicationManager in step, then notifies the host.
 * The context passed in must itself implement IItemCheckCallback, or construction throws
 * IllegalStateException.
 */
package com.dravalor.android.mediabrowser.listener;

import android.content.Context;
import android.view.View;

import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

/**
 * Listener for a thumbnail pick
 * 
 * 
 */
public class ItemCheckListener implements View.OnClickListener {

	private Context _context;
	private CommunicationManager _communicationManager;
	private IItemCheckCallback _callback;
	private AndroidMedia _media;
	
	/**
	 * Constructs a ItemCheckListener with 2 arguments
	 * 
	 * @param context
	 *            Context of the calling activity
	 * @param media
	 *            AndroidMedia, represented by the view
	 */
	public ItemCheckListener(Context context, AndroidMedia media) {
		_context = context;
	    _communicationManager = CommunicationManager.getInstance(context);
		
		if (!(this._context instanceof IItemCheckCallback)) {
			throw new IllegalStateException("Activity must implement IItemDetailClickCallback interface.");
		}
		_callback = (IItemCheckCallback) _context;
		_media = media;
	}

	@Override
	public void onClick(View v) {

		// The view's selected flag decides the direction; the map entry keyed by media id is
		// removed or put to match, so a repeated put for one id just overwrites it.
		if (v.isSelected()) {
			v.setSelected(false);
			_communicationManager.getCurrentlyCheckedMediaHashMap().remove(_media.id);
		} else {
			v.setSelected(true);
			_communicationManager.getCurrentlyCheckedMediaHashMap()
                    .put(_media.id, _media);
		}
		
		// Fires in both directions, after the view and the map have already changed.
		_callback.OnItemCheck(_media);
	} 

 
 
}
