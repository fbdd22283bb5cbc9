/*
 * Time value that also records its sample rate and sample count, keeping the inherited nanosecond
 * position derived from them so that sums at one rate can be done in whole samples.
 */
package com.dravalor.android.audio;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.vimapp.audio.AudioConfig;

public class SampleTime extends Time
{
	private int _sampleRate;
	private long _samples;
	
	public SampleTime(long position)
	{
		super(position);
		
	}
	
	public SampleTime(int sampleRate, long sampleCount)
	{
		this(AudioConfig.calcNanosFromSamples(sampleCount, sampleRate));
		_sampleRate = sampleRate;
		_samples = sampleCount;
	}
	
	public long getSamples()
	{
		return _samples;
	}
	
	/**
	 * Keeps the nanosecond position in step with the new count.
	 */
	public void setSamples(long samples)
	{
		_samples = samples;
		setPosition(AudioConfig.calcNanosFromSamples(samples, _sampleRate));
	}
	
	public int getSampleRate()
	{
		return _sampleRate;
	}

	@Override
	public Time add(Time other) 
	{
		Time time;
		// Sums whole sample counts only when both values share a rate; otherwise it falls back to
		// the nanosecond addition in Time.
		if ((other instanceof SampleTime) && (((SampleTime) other).getSampleRate() == getSampleRate()))
		{
			long sum = ((SampleTime) other).getSamples() + getSamples();
			time = new SampleTime(getSampleRate(), sum);
		}
		else
		{
			time = super.add(other);
		}
		return time;
	}
	
	
}
