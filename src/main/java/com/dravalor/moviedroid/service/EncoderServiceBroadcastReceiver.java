/*
 * Turns the progress notification's cancel broadcast into stopService for EncoderService, whose
 * onDestroy cancels the running encode and ends the export as stopped.
 */
package com.dravalor.moviedroid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EncoderServiceBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		if ( "video_export_action_cancel".equals( intent.getAction() ) )
		{
			final Intent i = new Intent( context, EncoderService.class );
			context.stopService( i );
		}
	}
}
