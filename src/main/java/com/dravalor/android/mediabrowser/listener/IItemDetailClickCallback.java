package com.dravalor.android.mediabrowser.listener;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.util.ArrayList;

/**
 * Implemented by the hosting activity. ItemContentClickListener requires its context to implement
 * this and throws if it does not.
 */
public interface IItemDetailClickCallback {

	/**
	 * An item in the mediabrowser has been clicked. A reference to the array
	 * with all media objects are returned and also the position that was pressed.
	 * 
	 * @param mediaArray list of medias
	 * @param pos position of the selected item in mediaArray.
	 *            
	 */
	void OnItemDetailClick(ArrayList<AndroidMedia> mediaArray, int pos);
}
