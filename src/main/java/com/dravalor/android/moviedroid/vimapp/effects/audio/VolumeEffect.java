/*
 * Volume effect whose single parameter, AUDIO_VOLUME_LEVEL, is described on a value scale that
 * native methods convert to and from decibels.
 */
package com.dravalor.android.moviedroid.vimapp.effects.audio;

import com.dravalor.android.renderengine.effects.EffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.EffectParameterDescription;

public class VolumeEffect extends AbstractVimappEffect {

	
	public static native double nativeGetMaxVolumeValue();
	public static native double nativeGetVolumeFromdB(final double dB);
	public static native double nativeValueTodB(final double value);
	public static native double nativedBToValue(final double dB);
	
	/**
	 * Built during class initialization from native calls, so the native library must already be
	 * loaded when this class is first used; the last two values passed are the scale value for 0
	 * dB.
	 */
	public static final EffectParameterDescription<Double> AUDIO_VOLUME_LEVEL = new EffectParameterDescription<Double>(
		AudioEffectType.VOLUME_LEVEL, 
		Double.class, 
		AudioEffectParameterID.VOLUME_LEVEL, 
		"Gamma", 
		0.0, 
		VolumeEffect.nativeGetMaxVolumeValue(), 
		(int)VolumeEffect.nativeGetMaxVolumeValue(), 
		VolumeEffect.nativedBToValue(0.0), 
		VolumeEffect.nativedBToValue(0.0));
		
	public VolumeEffect() 
	{ 
		// Each instance gets a fresh one-slot description that registers AUDIO_VOLUME_LEVEL.
		super(AudioEffectType.VOLUME_LEVEL, new EffectDescription(1) 
		{{
			addEffectParameterDescription(AUDIO_VOLUME_LEVEL);
		}});
	}	
}
