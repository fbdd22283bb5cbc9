/*
 * Derives colour-correction values from a histogram of rendered pixels and feeds them into a
 * two-shader effect. On the first pass's texture release, createHistorgram reads the RGBA pixels
 * back with glReadPixels. HistogramInfo counts each channel's 256 bins and turns them into
 * normalized per-channel and luma-weighted min/max values plus mean luminance. Results are cached
 * in a static map keyed by the effect key plus the histogram id. They are then written into
 * AutoOptimizeEffect's static parameter descriptions and pushed to the second shader, while gamma
 * strength and histogram id arrive through updateEffectParameter.
 */
package com.dravalor.android.renderengine.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.effects.shader.AutoOptimizeShader;
import com.dravalor.android.renderengine.effects.shader.DefaultShader;
import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectDescription;
import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Shader index 0 is the DefaultShader and index 1 the AutoOptimizeShader, fixed by the order of
 * addShader in the constructor; every parameter update in this class targets index 1.
 */
public class AutoOptimize extends AbstractEffect {
	private static final String TAG = AutoOptimize.class.getSimpleName();

	/**
	 * Per-frame statistics computed once in the constructor; every float field ends up in the 0..1
	 * range because bin indices are divided by 255, and the initial values below are always
	 * overwritten there.
	 */
	public class HistogramInfo {
		/**
		 * One counter per 8-bit value for each colour channel; alpha gets no histogram.
		 */
		private int[]	_histogramRed	= new int[256];
		private int[]	_histogramGreen	= new int[256];
		private int[]	_histogramBlue	= new int[256];

		private int		_width			= 0;
		private int		_height			= 0;

		private float	_minContr		= 0.0f;
		private float	_maxContr		= 1.0f;
		private float	_lum			= 0.5f;

		private float	_minRed			= 0.0f;
		private float	_maxRed			= 1.0f;

		private float	_minGreen		= 0.0f;
		private float	_maxGreen		= 1.0f;

		private float	_minBlue		= 0.0f;
		private float	_maxBlue		= 1.0f;

		/**
		 * Expects pixelBuffer to hold tightly packed RGBA bytes from index 0, width*height*4 long,
		 * as createHistorgram allocates it; width and height serve only for the pixel count used
		 * in averaging and the threshold.
		 */
		public HistogramInfo(final int width, final int height, final ByteBuffer pixelBuffer) {
			_width = width;
			_height = height;

			long timeBefore = System.currentTimeMillis();

			// array() needs a buffer with an accessible backing array, such as one from
			// ByteBuffer.allocate, and throws otherwise; the loop then indexes the bytes directly.
			byte[] byteBuffer = pixelBuffer.array();
			for (int i = 0; i < pixelBuffer.capacity(); i += 4) {
				// & 0xFF turns the signed Java byte into an index 0..255; bytes i..i+2 are R, G, B
				// and byte i+3 (alpha) is skipped.
				_histogramRed[(byteBuffer[i] & 0xFF)]++;
				_histogramGreen[(byteBuffer[i + 1] & 0xFF)]++;
				_histogramBlue[(byteBuffer[i + 2] & 0xFF)]++;
			}
			((Buffer) pixelBuffer).clear();
			long timeAfter = System.currentTimeMillis();
			Debug.i(TAG, "Time for count: " + (timeAfter - timeBefore) + " ms");

			timeBefore = System.currentTimeMillis();

			// Matches the histogram total because the buffer holds exactly width*height pixels. In
			// the integer division below, 1920x1080 gives 2073600 / 2560 = 810. Any frame under
			// 2560 pixels gives 0, so no bin is skipped and each range stays 0..255.
			final int num_pixel = _width * _height;
			// bins holding fewer pixels than this are ignored when searching the value range
			final long threshold = num_pixel / 2560;

			int myRedMin = 0;
			int myGreenMin = 0;
			int myBlueMin = 0;

			int myRedMax = 255;
			int myGreenMax = 255;
			int myBlueMax = 255;

			double myRed = 0.0;
			double myGreen = 0.0;
			double myBlue = 0.0;

			// Scans upward from 0, and below downward from 255, to the first bin holding at least
			// threshold pixels, so a few stray dark or bright pixels do not widen the range; the
			// green and blue scans repeat this.
			while (_histogramRed[myRedMin] < threshold && myRedMin < 256) {
				myRedMin++;
			}

			while (_histogramRed[myRedMax] < threshold && myRedMax >= 0) {
				myRedMax--;
			}

			while (_histogramGreen[myGreenMin] < threshold && myGreenMin < 256) {
				myGreenMin++;
			}

			while (_histogramGreen[myGreenMax] < threshold && myGreenMax >= 0) {
				myGreenMax--;
			}

			while (_histogramBlue[myBlueMin] < threshold && myBlueMin < 256) {
				myBlueMin++;
			}

			while (_histogramBlue[myBlueMax] < threshold && myBlueMax >= 0) {
				myBlueMax--;
			}

			// Combines the per-channel limits with the 0.299/0.587/0.114 luma weights; minimums
			// R=16, G=20, B=10 give (4.784 + 11.74 + 1.14) / 255 ≈ 0.069.
			_minContr = (float) (0.299 * myRedMin + 0.587 * myGreenMin + 0.114 * myBlueMin) / 255.0f;
			_maxContr = (float) (0.299 * myRedMax + 0.587 * myGreenMax + 0.114 * myBlueMax) / 255.0f;

			_minRed = myRedMin / 255.0f;
			_maxRed = myRedMax / 255.0f;
			_minGreen = myGreenMin / 255.0f;
			_maxGreen = myGreenMax / 255.0f;
			_minBlue = myBlueMin / 255.0f;
			_maxBlue = myBlueMax / 255.0f;

			// Sums value times count per bin; the division by the pixel count below turns each sum
			// into that channel's mean value in 0..255.
			for (int i = 0; i < 256; i++) {
				myRed += (double) (_histogramRed[i] * i);
				myGreen += (double) (_histogramGreen[i] * i);
				myBlue += (double) (_histogramBlue[i] * i);
			}

			myRed /= (double) (num_pixel);
			myGreen /= (double) (num_pixel);
			myBlue /= (double) (num_pixel);

			// Mean luminance with the same weights as the contrast limits, normalized to 0..1; a
			// frame with every channel at 128 gives about 0.502.
			_lum = (float) (0.299 * myRed + 0.587 * myGreen + 0.114 * myBlue) / 255.0f;

			timeAfter = System.currentTimeMillis();
			Debug.i(TAG, "Time for other: " + (timeAfter - timeBefore) + " ms");
			Debug.i(TAG, toString());
		}

		/**
		 * @return the _width
		 */
		@SuppressWarnings("unused")
		public int getWidth() {
			return _width;
		}

		/**
		 * @param width
		 *            the _width to set
		 */
		@SuppressWarnings("unused")
		public void setWidth(final int width) {
			this._width = width;
		}

		/**
		 * @return the _height
		 */
		@SuppressWarnings("unused")
		public int getHeight() {
			return _height;
		}

		/**
		 * @param height
		 *            the _height to set
		 */
		@SuppressWarnings("unused")
		public void setHeight(final int height) {
			this._height = height;
		}

		/**
		 * @return the _minContr
		 */
		public float getMinContr() {
			return _minContr;
		}

		/**
		 * @param minContr
		 *            the _minContr to set
		 */
		@SuppressWarnings("unused")
		public void setMinContr(final float minContr) {
			this._minContr = minContr;
		}

		/**
		 * @return the _maxContr
		 */
		public float getMaxContr() {
			return _maxContr;
		}

		/**
		 * @param maxContr
		 *            the _maxContr to set
		 */
		@SuppressWarnings("unused")
		public void setMaxContr(final float maxContr) {
			this._maxContr = maxContr;
		}

		/**
		 * @return the _lum
		 */
		public float getLum() {
			return _lum;
		}

		/**
		 * @param lum
		 *            the _lum to set
		 */
		@SuppressWarnings("unused")
		public void setLum(final float lum) {
			this._lum = lum;
		}

		/**
		 * @return the _minRed
		 */
		public float getMinRed() {
			return _minRed;
		}

		/**
		 * @param minRed
		 *            the _minRed to set
		 */
		@SuppressWarnings("unused")
		public void setMinRed(final float minRed) {
			this._minRed = minRed;
		}

		/**
		 * @return the _maxRed
		 */
		public float getMaxRed() {
			return _maxRed;
		}

		/**
		 * @param maxRed
		 *            the _maxRed to set
		 */
		@SuppressWarnings("unused")
		public void setMaxRed(final float maxRed) {
			this._maxRed = maxRed;
		}

		/**
		 * @return the _minGreen
		 */
		public float getMinGreen() {
			return _minGreen;
		}

		/**
		 * @param minGreen
		 *            the _minGreen to set
		 */
		@SuppressWarnings("unused")
		public void setMinGreen(final float minGreen) {
			this._minGreen = minGreen;
		}

		/**
		 * @return the _maxGreen
		 */
		public float getMaxGreen() {
			return _maxGreen;
		}

		/**
		 * @param maxGreen
		 *            the _maxGreen to set
		 */
		@SuppressWarnings("unused")
		public void setMaxGreen(final float maxGreen) {
			this._maxGreen = maxGreen;
		}

		/**
		 * @return the _minBlue
		 */
		public float getMinBlue() {
			return _minBlue;
		}

		/**
		 * @param minBlue
		 *            the _minBlue to set
		 */
		@SuppressWarnings("unused")
		public void setMinBlue(final float minBlue) {
			this._minBlue = minBlue;
		}

		/**
		 * @return the _maxBlue
		 */
		public float getMaxBlue() {
			return _maxBlue;
		}

		/**
		 * @param maxBlue
		 *            the _maxBlue to set
		 */
		@SuppressWarnings("unused")
		public void setMaxBlue(final float maxBlue) {
			this._maxBlue = maxBlue;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "HistogramInfo [width=" + _width + ", height=" + _height + ", minContr=" + _minContr + ", "
			+ "maxContr=" + _maxContr + ", lum=" + _lum + ", minRed=" + _minRed + ", maxRed=" + _maxRed + ", "
			+ "minGreen=" + _minGreen + ", maxGreen=" + _maxGreen + ", minBlue=" + _minBlue + ", "
			+ "maxBlue=" + _maxBlue + "]";
		}
	}

	/**
	 * Static, so all AutoOptimize instances share one cache; entries are keyed by getKey(), which
	 * includes _histogramId, and only destroy removes them, emptying the whole map at once.
	 */
	private static HashMap<String, HistogramInfo>	_histograms		= new HashMap<String, HistogramInfo>();
	/**
	 * Set by updateEffectParameter; a new value makes getKey() name a different cache entry, so
	 * the next createHistorgram computes a fresh histogram if none exists for it.
	 */
	private long									_histogramId;

	/**
	 * Reused readback buffer, reallocated only when the frame size changes.
	 */
	private ByteBuffer								_pixelBuffer	= null;

	/**
	 * 
	 * @param context
	 * @param isVideo
	 * @param framebufferManager
	 */
	public AutoOptimize(final Context context, final boolean isVideo, final FramebufferManager framebufferManager) {
		// The add order fixes the indices used by getShader().get(1) in the methods below.
		addShader(new DefaultShader(context, new boolean[] { isVideo }));
		addShader(new AutoOptimizeShader(context, new boolean[] { isVideo }));
	}

	@Override
	public void updateEffectParameter(final IEffectDescription currentEffectDescription) {
		// Gamma strength is not derived from the histogram; it is forwarded from the effect
		// description straight to the second shader.
		IEffectParameterDescription<Float> gammaStrengthParameter = (IEffectParameterDescription<Float>) currentEffectDescription.getEffectParameter(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_GAMMA_STRENGTH);
		getShader().get(1).updateParameter(gammaStrengthParameter);
		// The current value is cast to Long, matching the Long-typed histogram id description.
		final long histogramId = (Long) (currentEffectDescription.getEffectParameter(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_HISTOGRAM_ID)).getCurrentValue();
		_histogramId = histogramId;
	}

	@Override
	public void destroy() {
		// Clears the static map, dropping the cached histograms of every instance, not only this
		// one's.
		_histograms.clear();
	}

	/**
	 * Must run while the frame to analyse is in the bound framebuffer, since glReadPixels reads
	 * from it. A histogram is computed only when none exists for the current key or the size
	 * changed, so later frames with the same key and size reuse the first frame's statistics.
	 */
	public void createHistorgram(final int width, final int height) {
		long timeBefore;
		long timeAfter;

		long timeBeforeAll = System.currentTimeMillis();
		boolean forceCreateHistogram = false;
		// A size change forces a fresh histogram because a cached entry for this key may stem from
		// other dimensions; for 1280x720 the new buffer is 1280*720*4 = 3686400 bytes.
		if (_pixelBuffer == null || (width * height * 4) != _pixelBuffer.capacity()) {
			_pixelBuffer = ByteBuffer.allocate(width * height * 4);
			_pixelBuffer.order(ByteOrder.nativeOrder());
			((Buffer) _pixelBuffer).position(0);
			forceCreateHistogram = true;
		}
		// glReadPixels() needs a buffer, it can't render directly to the given texture
		if (!_histograms.containsKey(getKey()) || forceCreateHistogram) {
			timeBefore = System.currentTimeMillis();
			// Reads width x height RGBA pixels, starting at the lower-left corner of the currently
			// bound framebuffer, into _pixelBuffer.
			GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, _pixelBuffer);
			timeAfter = System.currentTimeMillis();
			Debug.i(TAG, "Time used for read: " + (timeAfter - timeBefore) + " ms");
			GLESHelper.checkGlError("glReadPixels");
			HistogramInfo info = new HistogramInfo(width, height, _pixelBuffer);
			_histograms.put(getKey(), info);
		}

		long timeAfterAll = System.currentTimeMillis();
		Debug.i(TAG, "Time used for all: " + (timeAfterAll - timeBeforeAll) + " ms");

		Debug.i(TAG, _histograms.toString());

		// hInfo is null only when the map has no entry for the key; each parameter then falls back
		// to its description's default.
		HistogramInfo hInfo = _histograms.get(getKey());
		IEffectParameterDescription<Float> currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_MIN;
		// Each value is written into the static description object from AutoOptimizeEffect, and
		// that same object is handed to the shader, so these descriptions keep the last computed
		// values afterwards.
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_MIN.getDefaultValue().floatValue() : hInfo.getMinContr());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_MAX;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_MAX.getDefaultValue().floatValue() : hInfo.getMaxContr());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_LUM;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_LUM.getDefaultValue().floatValue() : hInfo.getLum());
		getShader().get(1).updateParameter(currentParameterValue);

		// Both switch parameters are always reset to their defaults (1.0 for contrast, 0.0 for
		// tone) rather than taken from the histogram.
		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_ON;
		currentParameterValue.setCurrentValue(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_CONTRAST_ON.getDefaultValue());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_RED_MIN;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_RED_MIN.getDefaultValue().floatValue() : hInfo.getMinRed());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_RED_MAX;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_RED_MAX.getDefaultValue().floatValue() : hInfo.getMaxRed());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MIN;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MIN.getDefaultValue().floatValue() : hInfo.getMinGreen());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MAX;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_GREEN_MAX.getDefaultValue().floatValue() : hInfo.getMaxGreen());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MIN;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MIN.getDefaultValue().floatValue() : hInfo.getMinBlue());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MAX;
		currentParameterValue.setCurrentValue(hInfo == null ? AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_BLUE_MAX.getDefaultValue().floatValue() : hInfo.getMaxBlue());
		getShader().get(1).updateParameter(currentParameterValue);

		currentParameterValue = AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_ON;
		currentParameterValue.setCurrentValue(AutoOptimizeEffect.AUTO_OPTIMIZE_PARAMETER_TONE_ON.getDefaultValue());
		getShader().get(1).updateParameter(currentParameterValue);
	}

	@Override
	public void releaseTextures(final int currentPassCounter) {
		// The histogram is taken only on pass 0, before the superclass releases the textures,
		// using the target texture's size as the readback area.
		if (currentPassCounter == 0) {
			ITexture texture = getTargetTexture();
			createHistorgram(texture.getWidth(), texture.getHeight());
		}
		super.releaseTextures(currentPassCounter);
	}

	@Override
	public String getKey() {
		// Appending the histogram id gives each id its own entry in the shared cache; an id of 7
		// yields the base key followed by "_7".
		return super.getKey() + "_" + Long.toString(_histogramId);
	}
}
