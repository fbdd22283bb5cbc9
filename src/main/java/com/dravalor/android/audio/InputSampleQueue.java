/*
 * Keeps a bounded, reference-counted window of decoded audio buffers and serves fixed-size byte
 * blocks cut from it at any sample position. Producers push buffers in time order. A consumer
 * calls checkBuffer to learn whether the requested span is covered, needs more data, or lies
 * before or after the window. getBuffer then copies that span from each overlapping buffer into
 * one new sample. Buffer times are nanoseconds and are converted to sample counts with the
 * configured sample rate.
 */
package com.dravalor.android.audio;

import com.dravalor.android.audio.sample.AudioSample;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.utilities.referencecount.RefCountHelper;
import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.vimapp.audio.AudioConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class InputSampleQueue implements IDisposable
{	
	
	private final String _tag;
	/**
	 * Oldest buffer is at the head and newest at the tail; each entry holds one reference taken in
	 * push.
	 */
	private ArrayDeque<AudioSample> _samples;
	private int _sampleRate;
	private int _bitsPerSample;
	private int _channelCount;
	/**
	 * Maximum number of queued buffers; push evicts the head once this count is reached.
	 */
	private int _size;
	
	/**
	 * Outcome of checkBuffer: SeekBackward and SeekForward mean the requested start lies outside
	 * the queued window, while NeedMore means the queue is empty or the span runs past its end.
	 */
	public enum BufferResult
	{
		Succeeded,
		NeedMore,
		SeekForward,
		SeekBackward
	}

	public InputSampleQueue(String tag, int size, int sampleRate, int bitsPerSample, int channelCount)
	{
		_samples = new ArrayDeque<AudioSample>(size);
		_sampleRate = sampleRate;
		_bitsPerSample = bitsPerSample;
		_channelCount = channelCount;
		_size = size;
		_tag = tag;
	}
	
	/**
	 * Returns null for every result except Succeeded, so callers that need the reason must call
	 * checkBuffer themselves.
	 */
	public AudioSample getBuffer(long positionInNanos, long positionSamples, int sampleSizeBytes)
	{
		AudioSample outSample = null;
		BufferResult result = checkBuffer(positionSamples, sampleSizeBytes);
		if (result == BufferResult.Succeeded)
		{
			ArrayList<AudioSample> samples = getBuffersInRange(positionSamples, sampleSizeBytes);
			outSample = buildOneSample(samples, positionInNanos, positionSamples, sampleSizeBytes);
		}
		
		return outSample;
	}
	
	public BufferResult checkBuffer(long samplePosition, int sampleSizeBytes)
	{
		BufferResult result = BufferResult.NeedMore;
		long startPosition = getStartPositionSamples();
		long endPosition = getEndPositionSamples();
		// A bound of -1 means the queue is empty.
		if (startPosition == -1 || endPosition == -1)
		{
			result = BufferResult.NeedMore;
		}
		else if (samplePosition < startPosition)
		{
			result = BufferResult.SeekBackward;
			Debug.d(_tag, "seek backward requested: " + samplePosition + " Samples wanted, first positon is " + startPosition + " Samples");
		}
		else if (samplePosition > endPosition)
		{
			result = BufferResult.SeekForward;
			Debug.d(_tag, "seek forward requested: " + samplePosition + " Samples wanted, last positon is " + endPosition + " Samples");
		}
		else if (samplePosition >= startPosition)
		{
			// A position exactly at the end passes the seek checks, so the span length decides
			// here; for example, with start 1000, end 2000 and position 1900, a 200-sample span
			// ends at 2100 > 2000, giving NeedMore.
			long endSamplePosition = samplePosition + AudioConfig.calcChannelSamplesFromBufSize(sampleSizeBytes, _bitsPerSample, _channelCount);
			if (endSamplePosition > endPosition)
			{
				result = BufferResult.NeedMore;
			}
			else
			{
				result = BufferResult.Succeeded;
			}
		}
		return result;
	}
	
	public long getEndPositionSamples()
	{
		// The end is the last buffer's start plus its duration, converted to samples, so it is one
		// past its final sample.
		AudioSample sampleLast = _samples.peekLast();
		if (sampleLast == null)
			return -1;
		else
			return getSamplePosition(safeGetPosition(sampleLast.getPosition()) + safeGetPosition(sampleLast.getDuration()));
	}
	
	public long getStartPositionSamples()
	{
		AudioSample sampleFirst = _samples.peekFirst();
		if (sampleFirst == null)
			return -1;
		else
			return getSamplePosition(safeGetPosition(sampleFirst.getPosition()));
	}
	
	/**
	 * A buffer with no position or duration counts as starting at zero or having no length.
	 */
	private long safeGetPosition(Time time)
	{
		if (time != null)
			return time.getPosition();
		else
			return 0;
	}
	
	private long getSamplePosition(long sampleTimeInNanos)
	{
		return AudioConfig.calcSamplesFromNanos(sampleTimeInNanos, _sampleRate);
	}
	
	private void logVerbose(String text)
	{
		// verbose logging is disabled
	}
	
	private AudioSample buildOneSample(ArrayList<AudioSample> samples, long positionInNanos, long positionSamples, int sampleSizeBytes)
	{
		int used = 0;
		int toCopy = sampleSizeBytes;
		AudioSample outSample = new AudioSample(sampleSizeBytes);
		int destPos = 0;
		logVerbose("----------------------------");
		for(AudioSample sample : samples)
		{
			long startPosSamples = getSamplePosition(safeGetPosition(sample.getPosition()));
			logVerbose("startPosSamples " + startPosSamples);
			logVerbose("positionSamples " + positionSamples);
			// Offset into this buffer; it is zero for later buffers that begin after the requested
			// start, so those are copied from their first byte.
			long copyOffsetSamples = Math.max(0, positionSamples - startPosSamples);
			// Adds the remainder modulo the channel count; with 2 channels an offset of 3 becomes
			// 4, and 4 stays 4.
			copyOffsetSamples += copyOffsetSamples % _channelCount;
			
			long copyOffsetBytes = AudioConfig.calcBufSizeFromSamples(copyOffsetSamples, _bitsPerSample, _channelCount);
			if (copyOffsetBytes != 0)
				logVerbose("copyoffset: " + copyOffsetBytes);
			
			// Buffers whose used data ends at or before the offset contribute nothing.
			if (copyOffsetBytes < sample.getUsedLength())
			{
				// Copies at most what is still missing, so the output never exceeds
				// sampleSizeBytes; once toCopy reaches zero, later buffers copy zero bytes.
				int copyLengthBytes = (int) Math.min((int) (sample.getUsedLength() - copyOffsetBytes), toCopy);
				System.arraycopy(sample.getBuffer(), (int) copyOffsetBytes, outSample.getBuffer(), destPos, copyLengthBytes);
				destPos += copyLengthBytes;
				used += copyLengthBytes;
				toCopy -= copyLengthBytes;
				sample.setBufferPos(copyLengthBytes);
				long lowerChannelPosition = startPosSamples + AudioConfig.calcSamplesFromBufSize(copyOffsetBytes, _bitsPerSample, _channelCount);
				long upperChannelPosition = startPosSamples + AudioConfig.calcSamplesFromBufSize(copyOffsetBytes + copyLengthBytes, _bitsPerSample, _channelCount);
				logVerbose("copied samples " + lowerChannelPosition + " - " + upperChannelPosition + " from sample " + sample.hashCode());
				logVerbose("copied " + copyLengthBytes + " bytes from sample " + sample.hashCode());
			}
		}
		
		// The used length can be below sampleSizeBytes if the gathered buffers ran out, and the
		// duration is derived from the bytes actually copied.
		outSample.setUsedLength(used);
		outSample.setPosition(new SampleTime(_sampleRate, positionSamples));
		outSample.setDuration(new SampleTime(_sampleRate, AudioConfig.calcSamplesFromBufSize(used, _bitsPerSample, _channelCount)));
		
		logVerbose("next position " + (positionSamples + AudioConfig.calcSamplesFromBufSize(used, _bitsPerSample, _channelCount)));

		return outSample;
	}
	
	/**
	 * Collects, in queue order, the buffers from the one covering the start position through the
	 * one covering the end position, or returns null when none covers the start.
	 */
	private ArrayList<AudioSample> getBuffersInRange(long positionStartSamples, int bufsizeBytes)
	{
		ArrayList<AudioSample> samples = null;
		// The initial maximum makes min pick the first buffer's own start; after that, min with
		// the previous buffer's end lets a buffer that follows a gap count as covering positions
		// inside that gap.
		long lastBufferEnd = Long.MAX_VALUE;
		long positionEndSamples = positionStartSamples + AudioConfig.calcSamplesFromBufSize(bufsizeBytes, _bitsPerSample, _channelCount);
		boolean bAdd = false;
		for(AudioSample sample : _samples)
		{
			long itPosition = getSamplePosition(safeGetPosition(sample.getPosition()));
			long itEnd = getSamplePosition(safeGetPosition(sample.getPosition()) + safeGetPosition(sample.getDuration()));
			if (Math.min(itPosition, lastBufferEnd) <= positionStartSamples && itEnd > positionStartSamples)
				bAdd = true;
			if (bAdd)
			{
				if (samples == null)
					samples = new ArrayList<AudioSample>();
				samples.add(sample);
			}
			// Stops after the buffer that covers the end; if none does, every remaining buffer is
			// included.
			if (bAdd && (Math.min(itPosition, lastBufferEnd) <= positionEndSamples && itEnd > positionEndSamples))
				break;
			
			lastBufferEnd = itEnd;
		}
		return samples;
	}

	public void clear() 
	{
		// Drops the queue's reference to each buffer before emptying the deque.
		for(AudioSample sample : _samples)
			sample.release();
		_samples.clear();
	}

	/**
	 * Null is ignored; when the queue is full, the oldest buffer is removed and released before
	 * the new one is appended and retained.
	 */
	public void push(AudioSample sourceSample) 
	{
		if (sourceSample != null)
		{
			if (_samples.size() == _size)
			{
				AudioSample oldSample = _samples.pollFirst();
				RefCountHelper.safeRelease(oldSample);
			}
			_samples.addLast(sourceSample);
			sourceSample.addRef();
		}
	}

	@Override
	public void dispose() 
	{
		clear();
	}

}
