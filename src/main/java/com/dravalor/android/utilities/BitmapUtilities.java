/*
 * Decodes, samples, rotates, crops and composes Android bitmaps so they fit byte budgets derived
 * from the heap limit. File and byte-array decoding first reads only the image bounds, then picks
 * a power-of-two sample size from a budget with getScaleForResolutionWithMaxBytes, then decodes;
 * file decoding also passes the result through fitRotation and rotateBitmap. Most allocating
 * methods handle OutOfMemoryError the same way: the first failure calls System.gc() and retries
 * unchanged, and later failures retry at a smaller size. The static _gcCalled flag that drives
 * this is shared by every such method and by AsyncBitmapDecoder threads.
 */
package com.dravalor.android.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dravalor.android.logging.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtilities {
	private static final String TAG = BitmapUtilities.class.getSimpleName();
	/**
	 * IS_HONEYCOMB holds only for API levels 11 to 13; the broader IS_HONEYCOMB_AND_HIGHER
	 * switches on the texture-edge check in getScaleForResolutionWithMaxBytes.
	 */
	public static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT <= 13;
	public static final boolean IS_HONEYCOMB_AND_HIGHER = Build.VERSION.SDK_INT >= 11;

	/**
	 * Edge limit in pixels: on API 11 and up, sampling keeps halving until both scaled edges are
	 * strictly below it. It is public and non-final, so callers can change it.
	 */
	public static int MAX_TEXTURE_SIZE = 2048;

	/**
	 * Budgets in bytes, computed once at class load from the heap limit. The preview budget is a
	 * twentieth of the heap with a floor of 1,000,000; a 67,108,864-byte heap gives about
	 * 3,355,443.
	 */
	private static int STANDARD_MAX_PREVIEW_SIZE = Math.max(1000000, Math.round(Runtime.getRuntime().maxMemory() / 20.f));
	/**
	 * Edit budget is heap/40 clamped to 250,000..2,000,000; the same 64 MiB heap gives 1,677,722.
	 */
	private static int STANDARD_MAX_EDIT_SIZE = Math.max((Math.min(2000000, Math.round(Runtime.getRuntime().maxMemory() / 40.f))), 250000);
	/**
	 * Thumbnail budget is heap/40 clamped to 40,000..640,000, so a 64 MiB heap hits the 640,000
	 * cap.
	 */
	private static int STANDARD_MAX_THUMBNAIL_SIZE = Math.max((Math.min(640000, Math.round(Runtime.getRuntime().maxMemory() / 40.f))), 40000);
	/**
	 * Map preview budget is heap/256 clamped to 30,000..160,000; 64 MiB gives 262,144, which is
	 * capped to 160,000.
	 */
	private static int STANDARD_MAX_MAP_PREVIEW_SIZE = Math.max((Math.min(160000, Math.round(Runtime.getRuntime().maxMemory() / 256.f))), 30000);
	/**
	 * Camera overlay budget is heap/80 clamped to 150,000..2,000,000; 64 MiB gives about 838,861.
	 */
	private static int STANDARD_MAX_CAMERA_OVERLAY_SIZE = Math.max((Math.min(2000000, Math.round(Runtime.getRuntime().maxMemory() / 80.f))), 150000);

	/**
	 * Public, non-final copies of the computed defaults; DecodingTask falls back to MAX_EDIT_SIZE.
	 */
	public static int MAX_PREVIEW_SIZE = STANDARD_MAX_PREVIEW_SIZE;
	public static int MAX_EDIT_SIZE = STANDARD_MAX_EDIT_SIZE;
	public static int MAX_THUMBNAIL_SIZE = STANDARD_MAX_THUMBNAIL_SIZE;
	public static int MAP_PREVIEW_SIZE = STANDARD_MAX_MAP_PREVIEW_SIZE;
	public static int MAX_CAMERA_OVERLAY_SIZE = STANDARD_MAX_CAMERA_OVERLAY_SIZE;

	/**
	 * Number of shrink steps createBitmapCarefully has taken after its GC retry failed; it is
	 * reset to 0 on success.
	 */
	private static int _counter = 0;
	/**
	 * Set once a method has run System.gc() after an OutOfMemoryError, so the next failure takes
	 * the shrink path instead. The retrying methods clear it when they succeed.
	 */
	private static boolean _gcCalled = false;

	/**
	 * Note that height comes before width. The output is always width by height in ARGB_8888, and
	 * the source is stretched to fill it. A null source gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int height, int width, float xRadius, float yRadius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectF = new RectF(rect);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The mask colour never shows: SRC_IN keeps source pixels weighted by the mask's alpha, so
		// only its opacity matters.
		paint.setColor(0xff424242);
		// Clears to fully transparent, so the corners outside the rounded rectangle have alpha 0
		// and SRC_IN drops the source there.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, xRadius, yRadius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect draws the whole bitmap into rect, so the aspect ratio is not kept.
		canvas.drawBitmap(bitmap, null, rect, paint);
		return output;
	}

	/**
	 * Converts dp to px and truncates: 10 dip at density 1.5 gives 15, and 3 dip gives 4.5, which
	 * becomes 4.
	 */
	public static int convertDensityPixel(Context c, int dip) {
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dip * scale);
	}

	/**
	 * The result is RGB_565, so any alpha in src is lost. The watermark is centred and scaled to a
	 * quarter of the source width, keeping its own aspect ratio. src is recycled, so callers must
	 * not use it afterwards.
	 */
	public static Bitmap addBitmapOnBitmap(Bitmap src, Bitmap watermark) {
		Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);

		// 25% is the size
		int destWidth = (src.getWidth()) / 4;
		// Example: an 800-wide src gives destWidth 200, and a 400x100 watermark becomes 200x50.
		int resizedImgHeight = watermark.getHeight() * destWidth / watermark.getWidth();
		Bitmap scaledWatermark = Bitmap.createScaledBitmap(watermark, destWidth, resizedImgHeight, false);

		Paint paint = new Paint();
		// The halves use integer division before widening to float; an 800-wide src with a
		// 200-wide watermark gives left 300.
		float left = src.getWidth() / 2 - scaledWatermark.getWidth() / 2;
		float top = src.getHeight() / 2 - scaledWatermark.getHeight() / 2;

		canvas.drawBitmap(src, 0, 0, paint);
		canvas.drawBitmap(scaledWatermark, left, top, paint);

		src.recycle();

		return result;
	}

	/**
	 * Height comes before width here too. Each axis is scaled on its own, so the aspect can
	 * change: 400x200 resized to 100x100 uses factors 0.25 and 0.5. With withNew false the input
	 * is recycled.
	 */
	public static Bitmap resizeBitmap(Bitmap bm, boolean withNew, int newHeight, int newWidth, Config config) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// RESIZE THE BIT MAP
		Bitmap bmp = Bitmap.createBitmap(newWidth, newHeight, config);

		Canvas c = new Canvas(bmp);
		Matrix m = new Matrix();
		m.setScale(scaleWidth, scaleHeight);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setDither(true);

		c.drawBitmap(bm, m, p);

		if (!withNew) {
			bm.recycle();
		}
		return bmp;
	}

	/**
	 * Divides both edges by the integer scale, truncating, so 1001 wide at scale 2 gives 500. A
	 * non-OOM exception is logged and null is returned, but bm is still recycled when withNew is
	 * false.
	 */
	public static Bitmap resizeAndCopyBitmap(Bitmap bm, boolean withNew, Config config, boolean isMutable, int scale) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Integer division happens first; only the quotient is widened to float.
		float scaleWidth = width / scale;
		float scaleHeight = height / scale;
		Bitmap bmp = null;

		int scaledWidth = (int) scaleWidth;
		int scaledHeight = (int) scaleHeight;

		try {
			// RESIZE THE BIT MAP
			bmp = Bitmap.createBitmap(scaledWidth, scaledHeight, config);

			Canvas c = new Canvas(bmp);
			Matrix m = new Matrix();
			m.setScale(1.0f / scale, 1.0f / scale);

			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setDither(true);

			c.drawBitmap(bm, m, p);
		}
		catch (Exception ex) {
			Debug.e(TAG, ex);
		}
		catch (OutOfMemoryError ex) {
			// At this point bm has not been recycled yet, so the retry at double the scale decides
			// about recycling under the same withNew.
			return resizeAndCopyBitmap(bm, withNew, config, isMutable, scale * 2);
		}
		if (!withNew) {
			bm.recycle();
		}
		return bmp;
	}

	/**
	 * Returns bm itself when it is null or the angle is 0. Otherwise the angle is mapped through
	 * the chain below, where order matters: -90 becomes 270, -270 becomes 90, -180 becomes 180,
	 * and 270 falls through to 270. The result is a mutable copy in config, also shrunk by
	 * 1/sampleSize.
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int angle, boolean recycle, int sampleSize, Config config) {
		Bitmap tmp = null;
		if (bm != null && angle != 0) {
			try {
				// unsupported angles are logged and used unchanged
				int rotation = angle;
				if (angle % 270 == 0 && angle < 0)
					rotation = 90;
				else if (angle % 180 == 0)
					rotation = 180;
				else if (angle % 90 == 0 && angle < 0)
					rotation = 270;
				else if (angle % 270 == 0)
					rotation = 270;
				else if (angle % 90 == 0)
					rotation = 90;
				else {
					Debug.e(TAG, "Angle not supported!");
				}

				Debug.i(TAG, "Rotation: " + rotation);

				long tMillis = System.currentTimeMillis();
				Matrix m = new Matrix();
				// Rotation and scale are about the origin; createBitmap with a matrix sizes the
				// output to the transformed bounds, so 90 and 270 swap width and height.
				m.postRotate(rotation);
				m.postScale(1.0f / sampleSize, 1.0f / sampleSize);
				tmp = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
				tmp = tmp.copy(config, true);
				Debug.i(TAG, "rotation time: " + (System.currentTimeMillis() - tMillis));
			}
			catch (Exception e) {
				Debug.e(TAG, "Rotation Crash");
				Debug.e(TAG, e);
			}
			catch (OutOfMemoryError e) {
				// The first OOM collects garbage and retries unchanged. Later OOMs double the
				// sample size, starting from 2 when it was 0 or 1.
				if (!_gcCalled) {
					Debug.i(TAG, "GC called");
					System.gc();
					_gcCalled = true;
					return rotateBitmap(bm, angle, recycle, sampleSize, config);
				}
				else {
					int scale = 2;
					if (!(sampleSize == 0) && !(sampleSize == 1)) {
						scale = sampleSize * 2;
					}
					Debug.e(TAG, "Rotation OOM Crash, try again");
					return rotateBitmap(bm, angle, recycle, scale, config);
				}
			}
			// Recycling happens after the try, including when it ended in a logged non-OOM
			// exception.
			if (recycle) {
				bm.recycle();
			}
			// The flag is cleared only on this path, which is reached after the try without a
			// retry.
			_gcCalled = false;
			return tmp;
		}
		else {
			return bm;
		}
	}

	/**
	 * Estimates bytes at 4 per pixel for ARGB_8888 and 2 for anything else. Each step quarters the
	 * bytes and doubles the scale, up to 16 steps, and a non-positive budget gives 1. For example,
	 * 4000x3000 ARGB_8888 is 48,000,000 bytes; with a budget of 2,000,000 it goes to 12M at 2, 3M
	 * at 4 and 750K at 8, then stops at 8 because 500x375 is within MAX_TEXTURE_SIZE.
	 */
	public static int getScaleForResolutionWithMaxBytes(int width, int height, int maxSize, Config config) {
		int scale = 1;
		if (maxSize > 0) {
			double bytes;
			if (config.equals(Config.ARGB_8888)) {
				bytes = 4 * (width * height); // 8888 -> 4 bytes per pixel
			}
			else {
				bytes = 2 * (width * height);
			}
			for (int i = 0; i < 16; ++i) {
				if (bytes < maxSize) {
					if (!IS_HONEYCOMB_AND_HIGHER || ((IS_HONEYCOMB_AND_HIGHER) && ((width / scale < MAX_TEXTURE_SIZE) && (height / scale < MAX_TEXTURE_SIZE)))) {
						break;
					}
				}

				bytes /= 4;
				scale *= 2;
			}
		}
		return scale;
	}

	/**
	 * Doubles until both edges are strictly below maxEdge, giving up after 16 doublings. For
	 * example, 3000x2000 with maxEdge 1024 tries 1500x1000 at 2, then stops at 4 with 750x500.
	 */
	public static int getScaleForResolutionWithMaxEdge(int width, int height, int maxEdge) {
		int scale = 1;
		if (maxEdge > 0) {
			for (int i = 0; i < 16; ++i) {
				if ((width / scale) < maxEdge && (height / scale) < maxEdge) {
					break;
				}
				scale *= 2;
			}
		}
		return scale;
	}

	/**
	 * Opens the file twice: once for bounds and once for the sampled decode. A positive
	 * suggestedScale overrides the byte budget. The method returns null when the file is missing,
	 * on another exception, or once OOM retries reach scale 64.
	 */
	public static Bitmap decodeFile(File f, int size, int suggestedScale, Config format, boolean dithered) {
		FileInputStream fisDecodeInBounds = null;
		FileInputStream fisDecode = null;
		float scale = 1;

		try {
			Debug.i(TAG, "decodeFile: " + f.getName());
			// decode image size
			fisDecodeInBounds = new FileInputStream(f);
			Options o = new Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fisDecodeInBounds, null, o);
			try {
				fisDecodeInBounds.close();
				fisDecodeInBounds = null;
			}
			catch (Exception closeEx) {
				Debug.w(TAG, closeEx);
			}

			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			if (suggestedScale > 0) {
				scale = suggestedScale;
			}
			else {
				scale = getScaleForResolutionWithMaxBytes(width_tmp, height_tmp, size, format);
			}

			// Rounds the scale up to a power of two, capped at 64; 1, 2 and 4 pass through, 6
			// becomes 8, 20 becomes 32 and 100 becomes 64.
			if (scale == 3) {
				scale = 4;
			}
			else if (scale >= 5 && scale <= 8) {
				scale = 8;
			}
			else if (scale >= 9 && scale <= 16) {
				scale = 16;
			}
			else if (scale >= 17 && scale <= 32) {
				scale = 32;
			}
			else if (scale >= 33) {
				scale = 64;
			}

			// Bytes per pixel used only by the size log: 2 for RGB_565 and ARGB_4444, otherwise 4.
			float mult = 4;
			// decode with inSampleSize
			Options o2 = new Options();
			o2.inPreferredConfig = format;
			o2.inDither = dithered;
			o2.inSampleSize = (int) scale;
			fisDecode = new FileInputStream(f);
			Bitmap bmp = BitmapFactory.decodeStream(fisDecode, null, o2);
			bmp = fitRotation(bmp, f, format);
			if (format == Config.RGB_565 || format == Config.ARGB_4444) {
				mult = 2;
			}

			// The diagnostic logging runs only for images larger than 200 on both edges.
			if (width_tmp > 200 && height_tmp > 200) {
				Debug.i(TAG, "Width: " + width_tmp + " Height: " + height_tmp + "  Scale: " + scale);
				Debug.i(TAG, "Width: " + bmp.getWidth() + " Height: " + bmp.getHeight() + " BitmapSize: " + ((bmp.getWidth() * bmp.getHeight() * mult) / 1024f)
						/ 1024f + " BitmapFormat: " + bmp.getConfig().toString());
				Debug.i(TAG, "---------------------------------------------------------------------");
			}

			// Clearing on success means the next OOM in any method tries a GC first again.
			_gcCalled = false;
			return bmp;
		}
		catch (FileNotFoundException e) {
			Debug.e(TAG, e);
		}
		catch (OutOfMemoryError e) {
			Debug.w(TAG, "we retry decodeFile cause of an OutOfMemoryException");
			if (!_gcCalled) {
				Debug.i(TAG, "GC called");
				System.gc();
				_gcCalled = true;
				return decodeFile(f, size, suggestedScale, format, dithered);
			}
			else {
				// The doubled scale starts from the rounded value in effect at the failure, or 2
				// if bounds decoding failed first. For example, 8 retries at 16, then 32, and 64
				// stops and falls through to null.
				if (scale == 0 || scale == 1) {
					scale = 2;
				}
				else {
					scale = (int) (2 * scale);
				}
				if (scale < 64) {
					return decodeFile(f, size, (int) scale, format, dithered);
				}
			}
		}
		catch (Exception ex) {
			Debug.e(TAG, ex);
		}
		finally {
			// The bounds stream was set to null after a successful close, so only streams still
			// open are closed here.
			if (fisDecodeInBounds != null) {
				try {
					fisDecodeInBounds.close();
				}
				catch (IOException ignoredEx) {
				}
			}
			if (fisDecode != null) {
				try {
					fisDecode.close();
				}
				catch (IOException ignoredEx) {
				}
			}
		}
		return null;
	}

	/**
	 * Works like decodeFile but reads from memory and applies no rotation fix. A null array raises
	 * an exception that is logged, and null is returned.
	 */
	public static Bitmap decodeByteArray(byte[] data, int size, int suggestedScale, Config format, boolean dithered) {
		float scale = 1;
		try {
			// decode image size
			Options o = new Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			// Find the correct scale value. It should be the power of 2.
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			if (suggestedScale > 0) {
				scale = suggestedScale;
			}
			else {
				scale = getScaleForResolutionWithMaxBytes(width_tmp, height_tmp, size, format);
			}

			if (scale == 3) {
				scale = 4;
			}
			else if (scale >= 5 && scale <= 8) {
				scale = 8;
			}
			else if (scale >= 9 && scale <= 16) {
				scale = 16;
			}
			else if (scale >= 17 && scale <= 32) {
				scale = 32;
			}
			else if (scale >= 33) {
				scale = 64;
			}

			float mult = 4;
			// decode with inSampleSize
			Options o2 = new Options();
			o2.inPreferredConfig = format;
			o2.inDither = dithered;
			o2.inSampleSize = (int) scale;
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, o2);
			if (format == Config.RGB_565 || format == Config.ARGB_4444) {
				mult = 2;
			}

			if (width_tmp > 200 && height_tmp > 200) {
				Debug.i(TAG, "Width: " + width_tmp + " Height: " + height_tmp + "  Scale: " + scale);
				Debug.i(TAG, "Width: " + bmp.getWidth() + " Height: " + bmp.getHeight() + " BitmapSize: " + ((bmp.getWidth() * bmp.getHeight() * mult) / 1024f)
						/ 1024f + " BitmapFormat: " + bmp.getConfig().toString());
				Debug.i(TAG, "---------------------------------------------------------------------");
			}

			_gcCalled = false;
			return bmp;
		}
		catch (OutOfMemoryError e) {
			Debug.w(TAG, "we retry decodeFile cause of an OutOfMemoryException");
			if (!_gcCalled) {
				Debug.i(TAG, "GC called");
				System.gc();
				_gcCalled = true;
				return decodeByteArray(data, size, suggestedScale, format, dithered);
			}
			else {
				if (scale == 0 || scale == 1) {
					scale = 2;
				}
				else {
					scale = (int) (2 * scale);
				}
				if (scale < 64) {
					return decodeByteArray(data, size, (int) scale, format, dithered);
				}
			}
		}
		catch (Exception ex) {
			Debug.w(TAG, ex);
		}
		return null;
	}

	/**
	 * With withNew true, it returns a new copy or null on a non-OOM exception. With withNew false,
	 * it returns the copy or, on such an exception, the unchanged original. The original is not
	 * recycled here.
	 */
	public static Bitmap copyBitmapCarefully(Bitmap bitmap, Config config, boolean isMutable, boolean withNew) {
		Bitmap tmp = null;
		try {
			if (withNew) {
				tmp = bitmap.copy(config, isMutable);
			}
			else {
				bitmap = bitmap.copy(config, isMutable);
			}
		}
		catch (Exception ex) {
			Debug.e(TAG, ex);
		}
		catch (OutOfMemoryError e) {
			Debug.w(TAG, "we retry copyBitmapCarefully cause of an OutOfMemoryException");
			if (!_gcCalled) {
				Debug.i(TAG, "GC called");
				System.gc();
				_gcCalled = true;
				return copyBitmapCarefully(bitmap, config, isMutable, withNew);
			}
			else {
				// After GC did not help, this falls back to a half-size copy; resizeAndCopyBitmap
				// recycles the source when withNew is false.
				return resizeAndCopyBitmap(bitmap, withNew, config, isMutable, 2);
			}
		}
		_gcCalled = false;
		if (withNew) {
			return tmp;
		}
		else {
			return bitmap;
		}
	}

	/**
	 * The first OOM collects garbage and retries at the same size. Each later OOM increments
	 * _counter and divides both edges by 2^(_counter-1). For example, 2000x1500 retries at
	 * 2000x1500, then 1000x750, then 500x375. Success resets both statics.
	 */
	public static Bitmap createBitmapCarefully(int width, int height, Config config) {
		Bitmap tmp = null;
		try {
			tmp = Bitmap.createBitmap(width, height, config);
		}
		catch (Exception ex) {
			Debug.e(TAG, ex);
		}
		catch (OutOfMemoryError e) {
			Debug.w(TAG, "we retry createBitmapCarefully cause of an OutOfMemoryException");
			if (!_gcCalled) {
				System.gc();
				_gcCalled = true;
				return createBitmapCarefully(width, height, config);
			}
			else {
				_counter++;
				if (_counter >= 1) {
					return createBitmapCarefully(width / (1 << (_counter - 1)), height / (1 << (_counter - 1)), config);
				}
			}
		}
		_gcCalled = false;
		_counter = 0;
		return tmp;
	}

	public static void printMemoryUsage() {
	}

	/**
	 * Rotates only when f is null or its path passes SupportedFormats.isSupportedImageFormat, and
	 * only when MXExifManipulator.getRotation reports 90, 180 or 270. A rotated result recycles
	 * bm. With a null f the rotation stays 0, so bm comes back as it is.
	 */
	public static Bitmap fitRotation(Bitmap bm, File f, Config format) {
		Bitmap tmp = bm;
		// is image?
		if (f == null || SupportedFormats.isSupportedImageFormat(f.getPath())) {
			int rotation = 0;
			if (f != null) {
				rotation = MXExifManipulator.getRotation(f.getPath());
			}
			Debug.i(TAG, "FitRotation- rotation: " + rotation);
			if (rotation == 90 || rotation == 270 || rotation == 180) {
				Debug.i(TAG, "FitRotation - Gets fitted");
				tmp = rotateBitmap(bm, rotation, true, 1, format);
			}
			else {
				Debug.i(TAG, "FitRotation - Not fitted");
			}
		}
		return tmp;
	}

	/**
	 * Averages red, green and blue over every pixel through getPixel and returns 0xRRGGBB with a
	 * zero alpha byte. For example, 0xFF102030 and 0xFF304050 give 0x203040.
	 */
	public static int generateBalance(Bitmap source) {
		long color[] = new long[4];
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				int temp = source.getPixel(x, y);
				color[0] += (temp >> 24) & 0xFF;
				color[1] += (temp >> 16) & 0xFF;
				color[2] += (temp >> 8) & 0xFF;
				color[3] += temp & 0xFF;
			}
		}
		int r = (int) (color[1] / (source.getHeight() * source.getWidth()));
		int g = (int) (color[2] / (source.getHeight() * source.getWidth()));
		int b = (int) (color[3] / (source.getHeight() * source.getWidth()));
		return r << 16 | g << 8 | b;
	}

	/**
	 * Replaces each colour channel with 255 minus its value and forces alpha to 0xFF; 0x80102030
	 * becomes 0xFFEFDFCF.
	 */
	public static int invertPixel(int source) {
		long color[] = new long[4];
		int temp = source;
		color[0] += (temp >> 24) & 0xFF;
		color[1] += (temp >> 16) & 0xFF;
		color[2] += (temp >> 8) & 0xFF;
		color[3] += temp & 0xFF;
		int r = (int) (255 - color[1]);
		int g = (int) (255 - color[2]);
		int b = (int) (255 - color[3]);
		return (0xFF << 24 | r << 16 | g << 8 | b);
	}

	/**
	 * Centre-crops the longer side to a square and draws it into a thumbWidth square. For example,
	 * 800x600 takes source columns 100..700 and rows 0..600.
	 */
	@SuppressLint("NewApi")
	public static Bitmap createSquareThumbnail(Bitmap bmp, int thumbWidth, Config config) {
		if (bmp == null) {
			return null;
		}
		int bitmapWidth = bmp.getWidth();
		int bitmapHeight = bmp.getHeight();

		Bitmap thumb = Bitmap.createBitmap(thumbWidth, thumbWidth, config);
		// setHasAlpha exists only from API 12, which is why the lint check is suppressed and the
		// SDK level is tested.
		if (Build.VERSION.SDK_INT >= 12 && config == Config.ARGB_8888) {
			thumb.setHasAlpha(true);
		}
		Canvas c = new Canvas(thumb);

		Paint p = new Paint();

		Rect src = new Rect();

		if (bitmapWidth > bitmapHeight) {
			src.top = 0;
			src.bottom = bitmapHeight;
			src.left = 0 + (bitmapWidth - bitmapHeight) / 2;
			src.right = bitmapWidth - (bitmapWidth - bitmapHeight) / 2;
		}
		else {
			src.left = 0;
			src.right = bitmapWidth;
			src.top = 0 + (bitmapHeight - bitmapWidth) / 2;
			src.bottom = bitmapHeight - (bitmapHeight - bitmapWidth) / 2;
		}

		Rect dst = new Rect(0, 0, thumbWidth, thumbWidth);

		c.drawBitmap(bmp, src, dst, p);

		return thumb;
	}

	/**
	 * Decodes the task's path on its own thread with the task's byte budget, no suggested scale
	 * and no dithering. A mutable copy, or null on failure, is posted to the Handler as
	 * Message.obj; without a listener the result is dropped.
	 */
	public static class AsyncBitmapDecoder extends Thread {
		DecodingTask _task;

		public AsyncBitmapDecoder(DecodingTask task) {
			_task = task;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			Bitmap decoded = decodeFile(new File(_task._path), _task._size, 0, _task._bmpConfig, false);
			msg.obj = decoded != null ? decoded.copy(_task._bmpConfig, true) : null;
			if (_task._listener != null) {
				// Delivery goes through the Handler, so the bitmap reaches the Handler's thread
				// rather than this one.
				_task._listener.sendMessage(msg);
			}
		}

		/**
		 * The outer thread reads these private fields directly. The field initialisers are only
		 * defaults, because the constructor overwrites every field.
		 */
		public static class DecodingTask {
			private String _path = null;
			private int _size = BitmapUtilities.MAX_EDIT_SIZE;
			private Config _bmpConfig = Config.ARGB_8888;
			private Handler _listener;

			public DecodingTask(String path, int size, Config bmpConfig, Handler listener) {
				_path = path;
				_size = size;
				_bmpConfig = bmpConfig;
				_listener = listener;
			}
		}
	}

	/**
	 * The bitmap must be non-null, because createSquareThumbnail then returns null and compress
	 * would fail. The RGB_565 thumbnail is JPEG-encoded at quality 80 and recycled before the
	 * bytes are returned.
	 */
	public static byte[] getThumbnailInBytes(Bitmap bitmap, int size) throws IOException {
		byte[] tmp;
		Bitmap b = createSquareThumbnail(bitmap, size, Config.RGB_565);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		b.recycle();
		tmp = bos.toByteArray();
		bos.close();
		return tmp;
	}

	/**
	 * Reads bounds only and returns [width, height]. When the path's rotation is neither 0 nor
	 * 180, the pair is swapped. If reading the rotation throws, the values stay unswapped.
	 */
	public static int[] getBitmapSize(String path, boolean autoCorrectOrientation) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int size[] = new int[2];
		try {
			if (MXExifManipulator.getRotation(path) != 0 && MXExifManipulator.getRotation(path) != 180) {
				size[0] = opt.outHeight;
				size[1] = opt.outWidth;
			}
			else {
				size[0] = opt.outWidth;
				size[1] = opt.outHeight;
			}
		}
		catch (Exception e) {
			Debug.e(TAG, e);
			size[0] = opt.outWidth;
			size[1] = opt.outHeight;
		}

		return size;
	}

	/**
	 * Decodes at full size without sampling; only the pixel config and dithering are set.
	 */
	public static Bitmap decodeResource(Resources res, int resID, Config format, boolean dithered) {
		Options opt = new Options();
		opt.inDither = dithered;
		opt.inPreferredConfig = format;
		return BitmapFactory.decodeResource(res, resID, opt);
	}

	/**
	 * Returns [width, height], swapped for rotations of 90 or 270. It stays [0, 0] when the file
	 * cannot be opened, although the rotation is still looked up afterwards.
	 */
	public static int[] getDimensionsFromBitmap(File f) {
		// decode image size
		Options o = new Options();
		o.inJustDecodeBounds = true;
		FileInputStream fis = null;
		int size[] = new int[2];
		try {
			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			size[0] = o.outWidth;
			size[1] = o.outHeight;

		}
		catch (FileNotFoundException e) {
			Debug.e(TAG, e);
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				}
				catch (IOException ignoredEx) {
				}
			}
		}
		int rotation = MXExifManipulator.getRotation(f.getPath());
		if (rotation == 90 || rotation == 270) {
			int tmp = size[0];
			size[0] = size[1];
			size[1] = tmp;
		}
		return size;
	}
}
