/*
 * Mixes an audio transition into a single output sample. calc dispatches on the transition's type,
 * and only CROSSFADE has a branch. calcCrossfade takes sources 0 and 1, which must both expose
 * byte buffers through ISampleBuffer, and allocates an AudioSample of the default buffer size. It
 * then hands the inputs, the output, the position, the length and the default audio format to a
 * native routine, whose int result becomes the output's used length.
 */
package com.dravalor.android.audio.transition;

import com.dravalor.android.audio.sample.AudioSample;
import com.dravalor.android.moviedroid.vimapp.interfaces.ISampleBuffer;
import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;
import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.mixlist.interfaces.ITransition;
import com.dravalor.android.vimapp.audio.AudioConfig;

public class AudioTransitionCalculator {
	public static IMXSample calc(ITransition trans) {
		IMXSample sample = null;
		
		// A null transition, a non-audio type or a type with no case here all give null.
		if(trans != null) {
			ITransitionType type = trans.getID();
			
			if(type instanceof AudioTransitionType) {
				AudioTransitionType aTrans = (AudioTransitionType) type;
				
				switch(aTrans) {
					case CROSSFADE: sample = calcCrossfade(trans); break;
				}
			}
		}
		
		return sample;
	}
	
	private static IMXSample calcCrossfade(ITransition trans) {
		AudioSample resultSample = null;
		
		if(trans != null) {
			IMXSample s1 = trans.getUsedSource(0);
			IMXSample s2 = trans.getUsedSource(1);
			
			// A missing source (null fails instanceof) or one without a buffer means no output is
			// allocated and null is returned.
			if(s1 instanceof ISampleBuffer && s2 instanceof ISampleBuffer) {
				resultSample = new AudioSample(AudioConfig.getInstance().getDefaultAudioBufSize());
				
				// The native routine writes into the new sample's buffer; position and length go
				// in as the raw longs from Time.getPosition.
				int newUsedLength = nativeCalcCrossfade(((ISampleBuffer)s1).getBuffer(), ((ISampleBuffer)s1).getUsedLength(),			// input buffer 1
														((ISampleBuffer)s2).getBuffer(), ((ISampleBuffer)s2).getUsedLength(),			// input buffer 2
														resultSample.getBuffer(), resultSample.getUsedLength(),			// output buffer
														trans.getPosition().getPosition(), trans.getLength().getPosition(),				// position, length
														AudioConfig.DEFAULT_AUDIO_SAMPLE_RATE, AudioConfig.DEFAULT_AUDIO_BITS_PER_SAMPLE, AudioConfig.DEFAULT_AUDIO_CHANNELS);																	// sample rate, bits per sample, channels
				
				// Only the returned byte count marks valid data, so the output's used length must
				// be set from it.
				resultSample.setUsedLength(newUsedLength);
			}
		}
		
		return resultSample;
	}
	
	
	/** Natives */
	private static native int nativeCalcCrossfade(byte[] inBuffer1, long usedLength1, byte[] inBuffer2, long usedLength2, byte[] outBuffer, long outBufferLength, long position, long length, int sampleRate, int bitsPerSample, int channels);
}
