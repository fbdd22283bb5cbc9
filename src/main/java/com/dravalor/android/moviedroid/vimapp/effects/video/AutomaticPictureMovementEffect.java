/*
 * Defines the effect model for the automatic picture movement video type: an effect whose one-slot
 * description holds the integer MovementType parameter.
 */
package com.dravalor.android.moviedroid.vimapp.effects.video;

import com.dravalor.android.moviedroid.vimapp.effects.audio.AbstractVimappEffect;
import com.dravalor.android.renderengine.effects.EffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterID;

public class AutomaticPictureMovementEffect extends AbstractVimappEffect
{
	/**
	 * Parameter IDs are ordinals, so MovementType has ID 0.
	 */
	public static enum ParameterID implements IEffectParameterID
	{
		MovementType;

		public int getID()
		{
			return ordinal();
		}  	
		
		public String getName()
		{
			return name();
		}
	}
	
	/**
	 * Registered under VIMAPP_AUTOMATIC_PICTURE_MOVEMENT with Integer values; the constructor
	 * below adds it to each new instance's description.
	 */
	public static final EffectParameterDescription<Integer> 
		MOVEMENT_TYPE = new EffectParameterDescription<Integer>(
			VideoEffectType.VIMAPP_AUTOMATIC_PICTURE_MOVEMENT, 
			Integer.class, 
			ParameterID.MovementType, 
			"MovementType", 
			0, 
			7, 
			1, 
			0, 
			0);
	
	public AutomaticPictureMovementEffect() 
	{
		super(VideoEffectType.VIMAPP_AUTOMATIC_PICTURE_MOVEMENT, new EffectDescription(1)
		{{
			addEffectParameterDescription(MOVEMENT_TYPE);
		}});
	}
}
