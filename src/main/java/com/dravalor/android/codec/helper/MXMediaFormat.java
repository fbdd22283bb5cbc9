/*
 * Wraps one Android MediaFormat in typed accessors, one getter and one setter per key. Each getter
 * reads its key inside a try block; if the lookup throws, for example because the key is absent or
 * holds a different type, it logs a warning and returns a fallback: 0 for numbers and null for the
 * MIME type. Each setter writes its key straight into the wrapped format and then logs the new
 * value. The usage name has no effect on the format; it only labels log lines so that several
 * wrappers can be told apart.
 */
package com.dravalor.android.codec.helper;

import android.media.MediaFormat;

import com.dravalor.android.logging.Debug;

public class MXMediaFormat
{
	/**
	 * Base log tag; each log call adds the usage name in parentheses, giving for example
	 * "MXMediaFormat(default)".
	 */
	private static final String TAG = MXMediaFormat.class.getSimpleName();

	/**
	 * The wrapped format, never null once the constructor returns. Setters change this object in
	 * place, so any other holder of the same MediaFormat reference sees the changes.
	 */
	private MediaFormat _format	   = null;
	/**
	 * Used only in log tags; stays "default" unless a non-null name is set.
	 */
	private String		_usageName = "default";

	public MXMediaFormat(final MediaFormat mediaFormat, final String usageName)
	{
		super();

		// Rejecting null here lets every getter and setter dereference _format without a check of
		// its own.
		if (mediaFormat == null)
		{
			throw new NullPointerException("mediaFormat == null");
		}

		this._format = mediaFormat;
		// Goes through the setter so that a null usage name keeps the "default" label instead of
		// storing null.
		setUsageName(usageName);
	}

	/**
	 * Returns the wrapped instance itself, so edits made through it bypass the change logging in
	 * the setters below.
	 */
	public MediaFormat getMediaFormat() { return _format; }

	/**
	 * @param usageName
	 *            the usageName to set
	 */
	public void setUsageName(final String usageName)
	{
		// A null name is ignored and the previous label is kept.
		if (usageName != null)
		{
			_usageName = usageName;
		}
	}

	public int getAACProfile()
	{
		// The 0 fallback makes a missing key look the same as a stored profile of 0; callers that
		// need to tell them apart must check the MediaFormat directly.
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_AAC_PROFILE);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_AAC_PROFILE);
		}
		return value;
	}

	public int getBitRate()
	{
		int value = 0;
		try
		{
			// Any exception, not just a missing key, is caught, so a bit rate stored with a
			// non-integer type also yields 0.
			value = _format.getInteger(MediaFormat.KEY_BIT_RATE);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_BIT_RATE);
		}

		return value;
	}

	public int getChannelCount()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_CHANNEL_COUNT);
		}

		return value;
	}

	public int getChannelMask()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_CHANNEL_MASK);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_CHANNEL_MASK);
		}

		return value;
	}

	public int getColorFormat()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_COLOR_FORMAT);
		}

		return value;
	}

	/**
	 * Duration is read as a long and, following the key's unit, is in microseconds; the fallback
	 * is 0L.
	 */
	public long getDurationUs()
	{
		long value = 0;
		try
		{
			value = _format.getLong(MediaFormat.KEY_DURATION);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_DURATION);
		}

		return value;
	}

	public int getFlacCompressionLevel()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_FLAC_COMPRESSION_LEVEL);
		}

		return value;
	}

	public float getFrameRate()
	{
		float value = 0.0f;
		try
		{
			// The frame rate is read as a float first because setFrameRate below stores it as a
			// float.
			value = _format.getFloat(MediaFormat.KEY_FRAME_RATE);
		}
		catch (final ClassCastException ce)
		{
			// Fallback: the frame rate may be stored as an integer
			try
			{
				// Reached when the key holds an Integer instead of a float; for example, a stored
				// 30 comes back as 30.0f. If this second read also fails, the result stays 0.0f.
				value = _format.getInteger(MediaFormat.KEY_FRAME_RATE);
			}
			catch (final Exception e)
			{
				Debug.w(TAG + "(" + _usageName + ")",
					"Failed to get " + MediaFormat.KEY_FRAME_RATE);
			}

		}
		catch (final Exception e)
		{
			// Any other failure, such as the key being absent, skips the integer fallback entirely
			// and returns 0.0f.
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_FRAME_RATE);
		}

		return value;
	}

	public int getHeight()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_HEIGHT);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_HEIGHT);
		}

		return value;
	}

	public int getIFrameInterval()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_I_FRAME_INTERVAL);
		}

		return value;
	}

	/**
	 * Despite the name, this returns the raw integer flag instead of a boolean; 0 is returned both
	 * for a stored 0 and for a missing key.
	 */
	public int isADTS()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_IS_ADTS);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_IS_ADTS);
		}

		return value;
	}

	public int getMaxInputSize()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_MAX_INPUT_SIZE);
		}

		return value;
	}

	public String getMimeType()
	{
		// Unlike the numeric getters, the fallback here is null, so callers must check for null
		// before using the MIME type.
		String value = null;
		try
		{
			value = _format.getString(MediaFormat.KEY_MIME);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_MIME);
		}

		return value;
	}

	public int getSampleRate()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_SAMPLE_RATE);
		}

		return value;
	}

	public int getWidth()
	{
		int value = 0;
		try
		{
			value = _format.getInteger(MediaFormat.KEY_WIDTH);
		}
		catch (final Exception e)
		{
			Debug.w(TAG + "(" + _usageName + ")",
				"Failed to get " + MediaFormat.KEY_WIDTH);
		}

		return value;
	}

	/**
	 * @param aacProfile
	 *            set the aacProfile
	 */
	public void setAACProfile(final int aacProfile)
	{
		// Setters do no range checking; any value is written and overwrites what the key held
		// before, and the log line follows the write.
		_format.setInteger(MediaFormat.KEY_AAC_PROFILE, aacProfile);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_AAC_PROFILE + ": " + aacProfile);
	}

	/**
	 * @param bitRate
	 *            set the bitRate
	 */
	public void setBitRate(final int bitRate)
	{
		_format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_BIT_RATE + ": " + bitRate);
	}

	/**
	 * @param channelCount
	 *            set the channelCount
	 */
	public void setChannelCount(final int channelCount)
	{
		_format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_CHANNEL_COUNT + ": " + channelCount);
	}

	/**
	 * @param channelMask
	 *            set the channelMask
	 */
	public void setChannelMask(final int channelMask)
	{
		_format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_CHANNEL_MASK + ": " + channelMask);
	}

	/**
	 * @param codecColorFormat
	 *            set the codecColorFormat
	 */
	public void setColorFormat(final int codecColorFormat)
	{
		_format.setInteger(MediaFormat.KEY_COLOR_FORMAT, codecColorFormat);
		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_COLOR_FORMAT + ": "
				+ codecColorFormat);
	}

	/**
	 * @param durationUs
	 *            set the durationUs
	 */
	public void setDurationUs(final long durationUs)
	{
		_format.setLong(MediaFormat.KEY_DURATION, durationUs);
		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_DURATION + ": " + durationUs);
	}

	/**
	 * @param flacCompressionLevel
	 *            set the flacCompressionLevel
	 */
	public void setFlacCompressionLevel(final int flacCompressionLevel)
	{
		// Stored as an integer, matching the integer read in getFlacCompressionLevel.
		_format.setInteger(MediaFormat.KEY_FLAC_COMPRESSION_LEVEL, flacCompressionLevel);
		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_FLAC_COMPRESSION_LEVEL
				+ ": " + flacCompressionLevel);
	}

	/**
	 * @param frameRate
	 *            set the frameRate
	 */
	public void setFrameRate(final float frameRate)
	{
		// Written as a float, so a later getFrameRate succeeds on its first read without needing
		// the integer fallback.
		_format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_FRAME_RATE + ": " + frameRate);
	}

	/**
	 * @param height
	 *            set the height
	 */
	public void setHeight(final int height)
	{
		_format.setInteger(MediaFormat.KEY_HEIGHT, height);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_HEIGHT + ": " + height);
	}

	/**
	 * @param iFrameInterval
	 *            set the iFrameInterval
	 */
	public void setIFrameInterval(final int iFrameInterval)
	{
		_format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_I_FRAME_INTERVAL + ": " + iFrameInterval);
	}

	/**
	 * @param isADTS
	 *            set the isADTS
	 */
	public void setIsADTS(final int isADTS)
	{
		_format.setInteger(MediaFormat.KEY_IS_ADTS, isADTS);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_IS_ADTS + ": " + isADTS);
	}

	/**
	 * @param maxInputSize
	 *            set the maxInputSize
	 */
	public void setMaxInputSize(final int maxInputSize)
	{
		_format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_MAX_INPUT_SIZE + ": " + maxInputSize);
	}

	/**
	 * @param mimeType
	 *            the mimeType to set
	 */
	public void setMimeType(final String mimeType)
	{
		// A null MIME type is passed through to MediaFormat unchanged; no null check happens here.
		_format.setString(MediaFormat.KEY_MIME, mimeType);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_MIME + ": " + mimeType);
	}

	/**
	 * @param sampleRate
	 *            the sampleRate to set
	 */
	public void setSampleRate(final int sampleRate)
	{
		_format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_SAMPLE_RATE + ": " + sampleRate);
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(final int width)
	{
		_format.setInteger(MediaFormat.KEY_WIDTH, width);

		Debug.i(TAG + "(" + _usageName + ")",
			"MediaFormat changed - " + MediaFormat.KEY_WIDTH + ": " + width);
	}

	@Override
	public String toString() {
		// Delegates to the wrapped MediaFormat, so the usage name does not appear in the string.
		return _format.toString();
	}
}
