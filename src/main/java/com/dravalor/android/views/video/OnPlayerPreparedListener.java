/*
 * Single callback saying a prepared video can now be started.
 */
package com.dravalor.android.views.video;

public interface OnPlayerPreparedListener
{
	void onPlayerPrepared();
}
