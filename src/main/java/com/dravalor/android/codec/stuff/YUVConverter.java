/*
 * Converts YUV420 frames into RGBA bytes with RenderScript's YUV-to-RGB intrinsic. All state is
 * static: one RenderScript context lives until release, while the intrinsic and its input and
 * output allocations are rebuilt whenever the frame size changes. convertYUVtoRGBA maps MediaCodec
 * color constants onto a RenderScript input layout and delegates to convertYuvToRgbRS.
 */
package com.dravalor.android.codec.stuff;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.dravalor.android.logging.Debug;

public class YUVConverter {

	private static final String TAG = YUVConverter.class.getSimpleName();

	/**
	 * Shared by all callers; the allocations are sized for _width x _height.
	 */
	private static ScriptIntrinsicYuvToRGB _yuvToRgb = null;
	private static Allocation _aIn = null, _aOut = null;
	private static RenderScript _rs = null;
	private static int _width = 0, _height = 0;

	public static void convertYUVtoRGBA(Context context, int yuvFormat, byte[] yuv, byte[] argb, int width, int height) {
		switch (yuvFormat) {
			case CodecCapabilities.COLOR_FormatYUV420Planar:
			case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				// Planar layouts are fed as YV12; unknown formats take the same path in the
				// default case.
				convertYuvToRgbRS(context, yuv, argb, width, height, ImageFormat.YV12, false);
				break;
			case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
			case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
			case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				// Semi-planar layouts are fed as NV21, and the red and blue channels are swapped
				// afterwards.
				convertYuvToRgbRS(context, yuv, argb, width, height, ImageFormat.NV21, true);
				break;
			default:
				convertYuvToRgbRS(context, yuv, argb, width, height, ImageFormat.YV12, false);
				break;
		}
	}

	private static void convertYuvToRgbRS(Context context, byte[] yuv, byte[] argb, int width, int height, int inputFormat, boolean rotateRB) {
		// A size change with an existing script destroys it and both allocations; nulling
		// _yuvToRgb forces the rebuild below.
		if ((_width == 0 || _width != width || _height == 0 || _height != height) && _yuvToRgb != null) {
			_yuvToRgb.destroy();
			_yuvToRgb = null;
			_aIn.destroy();
			_aOut.destroy();
		}
		_width = width;
		_height = height;
		if (_yuvToRgb == null) {
			if (_rs == null) {
				// The Context is only used here, on the first conversion or after release.
				_rs = RenderScript.create(context);
			}
			RenderScript rs = _rs;
			Debug.e(TAG, "YUVsize: " + yuv.length + " ARGBsize: " + argb.length);

			_yuvToRgb = ScriptIntrinsicYuvToRGB.create(rs, Element.U8_4(rs));
			Type.Builder yuvType = new Type.Builder(rs, Element.createPixel(rs, Element.DataType.UNSIGNED_8, Element.DataKind.PIXEL_YUV));
			yuvType.setX(width);
			yuvType.setY(height);
			yuvType.setMipmaps(false);
			yuvType.setYuvFormat(inputFormat);
			_aIn = Allocation.createTyped(rs, yuvType.create());
			Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs));
			rgbaType.setX(width);
			rgbaType.setY(height);
			rgbaType.setMipmaps(false);
			_aOut = Allocation.createTyped(rs, rgbaType.create(), Allocation.USAGE_SCRIPT);
		}
		// yuv and argb must fit the allocations built for width x height; argb receives four bytes
		// per pixel.
		_aIn.copyFrom(yuv);
		_yuvToRgb.setInput(_aIn);
		_yuvToRgb.forEach(_aOut);
		_aOut.copyTo(argb);

		if (rotateRB) {
			// swap red and blue channel of every pixel
			for (int i = 0; i < argb.length; i += 4) {
				byte b = argb[i];
				argb[i] = argb[i + 2];
				argb[i + 2] = b;
			}
		}
	}

	public static int getYuvSize(int width, int height) {
		// The Y plane plus two quarter-size chroma planes; e.g. 640x480 gives 307,200 + 2 * 76,800
		// = 460,800. Odd sizes round the chroma planes down: 5x5 gives 25 + 2 * 4 = 33.
		return (height * width) + 2 * ((height / 2) * (width / 2));
	}

	/**
	 * Afterwards the next conversion recreates the context, the script and the allocations.
	 */
	public static void release() {
		if (_yuvToRgb != null) {
			_yuvToRgb.destroy();
			_yuvToRgb = null;
			_aIn.destroy();
			_aOut.destroy();
		}
		if (_rs != null) {
			_rs.destroy();
			_rs = null;
		}
	}
}
