/*
 * Names the audio effect parameters; each constant's ordinal is its numeric ID, so reordering the
 * constants changes the IDs.
 */
package com.dravalor.android.moviedroid.vimapp.effects.audio;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;

public enum AudioEffectParameterID implements IEffectParameterID
{
	VOLUME_LEVEL;

	public int getID()
	{
		return ordinal();
	}  	
	
	public String getName()
	{
		return name();
	}
}
