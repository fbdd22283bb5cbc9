/*
 * Callback that takes an integer error code and the id of the affected clip.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface OnProjectErrorListener
{
    void onProjectError(int errorcode, int clipId);
}
