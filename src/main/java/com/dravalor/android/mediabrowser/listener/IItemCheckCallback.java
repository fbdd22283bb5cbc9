package com.dravalor.android.mediabrowser.listener;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;

/**
 * Implemented by the hosting activity. ItemCheckListener casts its context to this type and throws
 * if it is not.
 */
public interface IItemCheckCallback {

	/**
	 * Any item in the mediabrowser has been check(selected) or unchecked. The
	 * media that was hit is passed as an argument.
	 * 
	 * @param media Either the media that was just checked or it's state was reversed.
	 *            Don't assume it's in the checked state or not cause the others
	 *            call manipulated it already.
	 */
	void OnItemCheck(AndroidMedia media);
}
