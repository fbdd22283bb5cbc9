/*
 * Applies an effect's volume level to audio sample data in place through a native routine.
 */
package com.dravalor.android.moviedroid.vimapp.effects.audio;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffect;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;

public final class AudioEffectCalculator {
	private static native void nativeSetVolumeToBuffer(byte[] buffer, final int dataLength, final double volume);
	
	/**
	 * Calculates the new input IMXSample according to the given IEffect
	 */
	public static IMXSample calc(final IEffect effect, final IMXSample input)
	{
		// The input reference is returned as is, and any change happens inside its buffer. A null
		// description, a missing volume parameter or an input that is not an ISampleBuffer leaves
		// the sample untouched.
		IMXSample out = input;
		
		IEffectDescription effectDescription = effect.getEffectDescription();
		if(effectDescription != null)
		{
			IEffectParameterDescription<Double> audioVolumeLevelEffect = effectDescription.getEffectParameter(VolumeEffect.AUDIO_VOLUME_LEVEL);
			if(audioVolumeLevelEffect != null)
			{
				Double currentValue = audioVolumeLevelEffect.getCurrentValue();
				Debug.d("AudioEffectCalculator", "currentValue: " + currentValue);
				
				// The stored parameter value is first turned into decibels and then into the gain
				// factor that the native buffer routine takes.
				double volume = VolumeEffect.nativeGetVolumeFromdB(VolumeEffect.nativeValueTodB(currentValue));
				
				if(input instanceof ISampleBuffer)
				{
					ISampleBuffer input_sb = (ISampleBuffer)input;
					// Only the used length of the buffer is processed, not its full capacity.
					nativeSetVolumeToBuffer(input_sb.getBuffer(),input_sb.getUsedLength(),volume);
				}
			}
			
		}
		
		return out;
	}
}
