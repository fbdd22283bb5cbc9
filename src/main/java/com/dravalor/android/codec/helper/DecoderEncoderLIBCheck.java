package com.dravalor.android.codec.helper;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Environment;

import com.dravalor.android.codec.decoder.Decoder;
import com.dravalor.android.codec.enums.CodecCompletionState;
import com.dravalor.android.codec.enums.CodecDataType;
import com.dravalor.android.codec.enums.CodecError;
import com.dravalor.android.codec.enums.DecoderMode;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.media.videomanipulator.stuff.OutputSurface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Probes how many video decoders, each rendering into its own OutputSurface, can be open at the
 * same time. Decoders are opened one after another and left running until one reports an error or
 * count is reached. All of them are then closed together, and the run waits for their shutdown.
 */
public class DecoderEncoderLIBCheck
{
	/**
	 * Pairs a started decoder with its surface, so the surface can be released once that decoder
	 * reports EVERYTHING_SHUT_DOWN.
	 */
	public class DecoderAndSurface
	{
		Decoder _decoder = null;
		OutputSurface _surface = null;

		public DecoderAndSurface(final Decoder decoder, final OutputSurface surface)
		{
			super();
			this._decoder = decoder;
			this._surface = surface;
		}

		public Decoder getDecoder()
		{
			return _decoder;
		}

		public OutputSurface getOutputSurface()
		{
			return _surface;
		}
	}

	/**
	 * Result of one probe run. Formats, buffer sizes and buffer counts come from the first decoder
	 * that reports them, and later decoders never overwrite them.
	 */
	public class DecoderInfos
	{
		private int			   _maxDecoderCount	 = 0;
		private CodecError	   _codecError		 = null;
		private String		   _errorMessage	 = null;
		private MXMediaFormat  _usedInputFormat	 = null;
		private MXMediaFormat  _usedOutputFormat = null;
		private int			   _maxInputBufferCount	 = 0;
		private int			   _maxOutputBufferCount = 0;
		private int			   _inputBufferSize		 = 0;
		private int			   _outputBufferSize	 = 0;

		/**
		 * @return the maxDecoderCount
		 */
		public int getMaxDecoderCount() { return _maxDecoderCount; }

		/**
		 * @param maxDecoderCount the maxDecoderCount to set
		 */
		public void setMaxDecoderCount(final int maxDecoderCount)
		{
			this._maxDecoderCount = maxDecoderCount;
		}

		/**
		 * @return the codecError
		 */
		public CodecError getCodecError() { return _codecError; }

		/**
		 * @param codecError the codecError to set
		 */
		public void setCodecError(final CodecError codecError) { this._codecError = codecError; }

		/**
		 * @return the errorMessage
		 */
		public String getErrorMessage() { return _errorMessage; }

		/**
		 * @param errorMessage the errorMessage to set
		 */
		public void setErrorMessage(final String errorMessage) { this._errorMessage = errorMessage; }

		/**
		 * @return the usedInputFormat
		 */
		public MXMediaFormat getUsedInputFormat() { return _usedInputFormat; }

		/**
		 * @param usedInputFormat the usedInputFormat to set
		 */
		public void setUsedInputFormat(final MXMediaFormat usedInputFormat)
		{
			this._usedInputFormat = usedInputFormat;
		}

		/**
		 * @return the usedOutputFormat
		 */
		public MXMediaFormat getUsedOutputFormat() { return _usedOutputFormat; }

		/**
		 * @param usedOutputFormat the usedOutputFormat to set
		 */
		public void setUsedOutputFormat(final MXMediaFormat usedOutputFormat)
		{
			this._usedOutputFormat = usedOutputFormat;
		}

		/**
		 * @return the inputBufferCount
		 */
		public int getMaxInputBufferCount() { return _maxInputBufferCount; }

		/**
		 * @param inputBufferCount the inputBufferCount to set
		 */
		public void setMaxInputBufferCount(final int inputBufferCount)
		{
			this._maxInputBufferCount = inputBufferCount;
		}

		/**
		 * @return the outputBufferCount
		 */
		public int getMaxOutputBufferCount() { return _maxOutputBufferCount; }

		/**
		 * @param outputBufferCount the outputBufferCount to set
		 */
		public void setMaxOutputBufferCount(final int outputBufferCount)
		{
			this._maxOutputBufferCount = outputBufferCount;
		}

		/**
		 * @return the inputBufferSize
		 */
		public int getInputBufferSize() { return _inputBufferSize; }

		/**
		 * @param inputBufferSize the inputBufferSize to set
		 */
		public void setInputBufferSize(final int inputBufferSize)
		{
			this._inputBufferSize = inputBufferSize;
		}

		/**
		 * @return the outputBufferSize
		 */
		public int getOutputBufferSize() { return _outputBufferSize; }

		/**
		 * @param outputBufferSize the outputBufferSize to set
		 */
		public void setOutputBufferSize(final int outputBufferSize)
		{
			this._outputBufferSize = outputBufferSize;
		}

		@Override
		public String toString()
		{
			return "DecoderInfos [maxDecoderCount=" + _maxDecoderCount + ", codecError=" + _codecError
				+ ", errorMessage=" + _errorMessage
				+ ", usedInputFormat=" + _usedInputFormat + ", usedOutputFormat=" + _usedOutputFormat
				+ ", maxInputBufferCount=" + _maxInputBufferCount + ", maxOutputBufferCount="
				+ _maxOutputBufferCount + ", inputBufferSize=" + _inputBufferSize
				+ ", outputBufferSize=" + _outputBufferSize + "]";
		}
	}

	private static final String				  TAG	   = DecoderEncoderLIBCheck.class.getSimpleName();

	/**
	 * Guards _finished, _closeCount and the error fields of _decoderInfos set from decoder
	 * callbacks. It is also the monitor that both probe phases wait on.
	 */
	private final Object					  LOCK_OBJ = new Object();

	private static DecoderEncoderLIBCheck _coderLIBCheck	= null;

	private ArrayList<DecoderAndSurface>  _decoderAndSurfaces = new ArrayList<DecoderAndSurface>();

	private String						  _baseDir = null;

	String _fileName = "check.mp4";

	private int						_closeCount	  = 0;
	private boolean					_finished	  = false;
	private DecoderInfos			_decoderInfos = null;

	private DecoderEncoderLIBCheck()
	{
		super();

		// The test copy of the resource is written to, and deleted from, DCIM under the fixed name
		// in _fileName.
		_baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
	}

	/**
	 * All check methods use the fields of this one instance, including _decoderInfos, which each
	 * run replaces.
	 */
	public static DecoderEncoderLIBCheck getInstance()
	{
		if (_coderLIBCheck == null)
		{
			_coderLIBCheck = new DecoderEncoderLIBCheck();
		}

		return _coderLIBCheck;
	}

	/**
	 * checks the maximum decoder which could run parallel. The maximum check is based on the
	 * surface, if and only if the surface can be created.
	 * 
	 * @param context
	 *            the context for getting the Resources
	 * @param resource
	 *            the R.something id of a file in the ressources folder
	 * @return DecoderInfos the information about the decoder INFOs {@link com.dravalor.android.codec.helper.DecoderEncoderLIBCheck.DecoderInfos}
	 */
	public DecoderInfos check(final Context context, final int resource)
	{
		// Runs the default probe of 20 decoders. The boolean result is dropped, and the details
		// are read from _decoderInfos instead.
		check(context, resource, 20);

		final DecoderInfos decoderInfos = this._decoderInfos;

		return decoderInfos;
	}

	/**
	 * checks the maximum decoder which could run parallel. The maximum check is based on the
	 * surface, if and only if the surface can be created.
	 * @param context
	 * 			  the context for getting the Resources
	 * @param resource
	 *            the R.something id of a file in the ressources folder
	 * @param count
	 *            the number of decoder to be check
	 * @return true, can be used for count decoders. false if it was aborted due an error (
	 *         especially on surface decoder configuration this means it cannot handle
	 *         count decoders)
	 */
	public boolean check(final Context context, final int resource, final int count)
	{
		String audioFile = copyResource(context, resource);
		if (audioFile == null)
		{
			this._decoderInfos = new DecoderInfos();
			this._decoderInfos.setErrorMessage("Test file could not be copied");
			return false;
		}

		boolean isOk = check(audioFile, count);

		return isOk;
	}

	public DecoderInfos check(final String audioFile)
	{
		check(audioFile, 20);

		return this._decoderInfos;
	}

	/**
	 * checks the maximum decoder which could run parallel. The maximum check is based on the
	 * surface, if and only if the surface can be created.
	 * 
	 * @param audioFile
	 *            the path of the file to be decoded
	 * @param count
	 *            the number of decoder to be check
	 * @return true if more than one decoder could run parallel, false otherwise
	 */
	public boolean check(final String audioFile, final int count)
	{

		boolean result = true;
		try
		{
			final long start = System.currentTimeMillis();

			checkDecoder(audioFile, true, count);

			Debug.i(TAG, "Time for check: " + (System.currentTimeMillis() - start) + " ms");

			// This stays at count when no decoder failed. Otherwise it is the index of the failing
			// decoder, which is the number opened before it. For example, count 20 with an error
			// on index 3 gives 3, and the result is true.
			final int maxDecoderCount = _decoderInfos.getMaxDecoderCount();
			if (maxDecoderCount > 1)
			{
				// decoder can be used more than one times.
				result = true;
			}
			else
			{
				result = false;
			}
		}
		finally
		{
			// Removes only the fixed DCIM copy. A caller-supplied audioFile at any other path is
			// left alone.
			deleteResource();
		}

		return result;
	}

	public DecoderInfos getLastDecoderInfos() { return _decoderInfos; }

	private void checkDecoder(final String audioFile, final boolean surface, final int count)
	{
		Debug.d(TAG, "Start check decoder count - Surface: " + surface + " Count: " + count);

		// Reset on every run, so each check starts from a fresh DecoderInfos seeded with count as
		// the maximum.
		this._finished = false;
		this._decoderInfos = new DecoderInfos();
		this._decoderInfos.setMaxDecoderCount(count);

		int i = 0;
		while (i < count && this._finished == false)
		{
			// Final copy of the loop index for the listener. It is the value recorded as the
			// maximum if this decoder fails.
			final int j = i;

			final DecoderAndSurface decoderAndSurface =
				checkDecoder(audioFile, surface, i, new Decoder.OnDecoderErrorListener()
			{
				@Override
				public void onDecoderError(final CodecError codecError, final String errorMessage)
				{
					Debug.w(TAG + " " + j, "CodecError: " + codecError + " | ErrorMessage: " + errorMessage);

					synchronized (LOCK_OBJ)
					{
						// Only the first error is recorded. Errors from decoders already running,
						// or errors raised during shutdown, change nothing once _finished is set.
						if (DecoderEncoderLIBCheck.this._finished == false)
						{
							_decoderInfos.setMaxDecoderCount(j);
							_decoderInfos.setCodecError(codecError);
							_decoderInfos.setErrorMessage(errorMessage);
						}

						DecoderEncoderLIBCheck.this._finished = true;

						LOCK_OBJ.notifyAll();
					}
				}
			});

			// Null means setDataSource or prepare failed. The loop then waits for the error
			// callback to set _finished, and does not wait if that already happened.
			if (decoderAndSurface == null)
			{
				// i should be the maximum count of decoder of this device.
				synchronized (LOCK_OBJ)
				{
					if (this._finished == false)
					{
						try
						{
							LOCK_OBJ.wait();
						}
						catch (final InterruptedException e)
						{
							Debug.w(TAG, e);
						}
					}
				}
			}
			else
			{
				// A decoder that reported an error after it was prepared is still added here, so
				// it is closed below.
				_decoderAndSurfaces.add(decoderAndSurface);
			}

			++i;
		}

		Debug.i(TAG, "Close remaining decoder!");
		for (i = 0; i < _decoderAndSurfaces.size(); i++)
		{
			final DecoderAndSurface decoderAndSurface = _decoderAndSurfaces.get(i);

			final Decoder decoder = decoderAndSurface.getDecoder();
			if (decoder.isClosing() == true && decoder.isClosed() == true && decoder.isError() == true)
			{
				Debug.i(TAG + " " + i, "Decoder already closing or closed!");
			}
			else
			{
				Debug.i(TAG + " " + i, "Close decoder!");
				// Counted before close() is called, so a completion callback that arrives early
				// still finds this decoder included.
				synchronized (LOCK_OBJ)
				{
					++_closeCount;
				}

				decoder.setOnDecoderCompletionListener(new Decoder.OnDecoderCompletionListener()
				{

					@Override
					public void onCompletion(final CodecCompletionState codecState)
					{
						if (codecState
							.equals(CodecCompletionState.EVERYTHING_SHUT_DOWN))
						{
							// The surface is freed only after full shutdown, so the codec never
							// renders into a released surface.
							decoderAndSurface.getOutputSurface().release();

							synchronized (LOCK_OBJ)
							{
								if (--_closeCount == 0)
								{
									Debug.i(TAG, "Last decoder closed!");

									LOCK_OBJ.notifyAll();
								}
								else
								{
									Debug.i(TAG, _closeCount + " decoder not closed yet!");
								}
							}
						}
					}
				});

				// If close() returns false, no completion callback is expected, so the count is
				// taken back here.
				final boolean isClosing = decoder.close();
				if (isClosing == false)
				{
					synchronized (LOCK_OBJ)
					{
						--_closeCount;
					}
				}
			}
		}
		_decoderAndSurfaces.clear();

		synchronized (LOCK_OBJ)
		{
			// Waits until the last completion. The wait is skipped when every close() returned
			// false.
			while (_closeCount > 0)
			{
				try
				{
					LOCK_OBJ.wait();
				}
				catch (final InterruptedException e)
				{
					Debug.w(TAG, e);
				}
			}
		}

		Debug.i(TAG, this._decoderInfos.toString());

		Debug.d(TAG, "Whole check finished with count " + _decoderInfos.getMaxDecoderCount() + " !");
	}

	private DecoderAndSurface checkDecoder(final String audioFile, final boolean surface,
		final int i, final Decoder.OnDecoderErrorListener onDecoderErrorListener)
	{
		DecoderAndSurface result = null;

		Debug.i(TAG + " " + i, "Start check decoder!");

		final Decoder decoder = new Decoder();
		decoder.setOnDecoderErrorListener(onDecoderErrorListener);
		final boolean ok = decoder.setDataSource(audioFile, DecoderMode.VIDEO_ONLY);
		if (ok == true)
		{
			final MXMediaFormat format = decoder.getCodecInputFormat(CodecDataType.VIDEO);
			if (_decoderInfos.getUsedInputFormat() == null)
			{
				_decoderInfos.setUsedInputFormat(format);
			}

			decoder.setOnOutputFormatChangedListener(new Decoder.OnOutputFormatChangedListener()
			{
				@Override
				public void onOutputFormatChanged(final CodecDataType codecDataType,
					final MXMediaFormat format)
				{
					if (_decoderInfos.getUsedOutputFormat() == null)
					{
						_decoderInfos.setUsedOutputFormat(format);
					}
				}

				@Override
				public void onOutputBufferChanged(final CodecDataType codecDataType,
					final ByteBuffer byteBuffer)
				{
					// Read once, from the first decoder whose output buffer changes. The capacity
					// of buffer 0 stands for all buffers.
					if (_decoderInfos.getInputBufferSize() == 0)
					{
						final CodecState codecState = decoder.getCodecState(CodecDataType.VIDEO);

						_decoderInfos.setInputBufferSize(codecState.getInputBuffer(0).capacity());
						_decoderInfos.setMaxInputBufferCount(codecState.getInputBuffer().length);

						_decoderInfos.setOutputBufferSize(codecState.getOutputBuffer(0).capacity());
						_decoderInfos.setMaxOutputBufferCount(codecState.getOutputBuffer().length);

					}
				}
			});

			OutputSurface oSurface = null;
			if (surface == true)
			{
				// The surface size follows the input track's width and height. A missing key gives
				// 0, because MXMediaFormat returns 0 in that case.
				oSurface = new OutputSurface(format.getWidth(), format.getHeight());
				oSurface.setupSurface();

				decoder.setSurface(oSurface.getSurface());
			}

			decoder.setAutomaticMode(false, false);

			final boolean prepared = decoder.prepare();
			if (prepared == true)
			{
				decoder.start();

				// Notifies from the seventh rendered frame on, or at end of stream. Frames
				// rendered before this listener is set are not counted.
				final boolean[] framesReady = new boolean[] { false };
				decoder.setOnVideoFrameReadyListener(new Decoder.OnVideoFrameReadyListener()
				{
					int i = 0;
					@Override
					public void onVideoFrameReady(final MediaCodec.BufferInfo info)
					{
						++i;
						if (i > 6 || (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
						{
							synchronized (LOCK_OBJ)
							{
								framesReady[0] = true;
								LOCK_OBJ.notifyAll();
							}
						}
					}
				});

				// The 30 sample requests are issued while holding the lock. A notification from
				// another thread therefore cannot run before the wait below and be lost.
				synchronized (LOCK_OBJ)
				{
					for (int j = 0; j < 30; j++)
					{
						decoder.getNextSample(CodecDataType.VIDEO);
					}

					// wait until enough frames are ready or an error occurred
					try
					{
						// Waits for this decoder's seventh frame or end of stream, or for an
						// error callback from any decoder.
						while (framesReady[0] == false && this._finished == false)
						{
							LOCK_OBJ.wait();
						}
					}
					catch (final InterruptedException e)
					{
						Debug.w(TAG + " " + i, e);
					}
				}

				Debug.i(TAG + " " + i, "Return from decoder check!");

				// oSurface is null when surface is false.
				result = new DecoderAndSurface(decoder, oSurface);
			}
		}

		return result;
	}

	private String copyResource(final Context context, final int resource)
	{
		Debug.i(TAG, "Copy test file!");

		// Copies the raw resource in 10 KiB chunks. After an IOException the partial copy is
		// removed and null is returned.
		final File tmpFile = new File(_baseDir, _fileName);

		try
		{
			final byte[] readData = new byte[1024*10];
			final InputStream fis = context.getResources().openRawResource(resource);
			final FileOutputStream fos = new FileOutputStream(tmpFile);

			int i = fis.read(readData);

			while (i != -1)
			{
				fos.write(readData, 0, i);
				i = fis.read(readData);
			}

			fos.close();
		}
		catch (final IOException e)
		{
			Debug.w(TAG, e);
			deleteResource();
			return null;
		}

		return tmpFile.getPath();
	}

	private void deleteResource()
	{
		Debug.i(TAG, "Delete test file!");

		final File tmpFile = new File(_baseDir, _fileName);

		if (tmpFile.exists())
		{
			tmpFile.delete();
		}
	}
}
