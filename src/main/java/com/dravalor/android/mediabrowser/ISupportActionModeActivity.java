/*
 * Exposes the host activity's current support ActionMode to callers that hold only this interface
 * type.
 */
package com.dravalor.android.mediabrowser;

import android.support.v7.view.ActionMode;

public interface ISupportActionModeActivity
{

	public abstract ActionMode getActionMode();

}
