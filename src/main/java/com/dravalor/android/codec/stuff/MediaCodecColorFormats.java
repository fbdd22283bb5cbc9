/*
 * Probes which color formats an encoder of a given MIME type accepts, by configuring one encoder
 * instance with each color format advertised by every codec that lists the type. It also maps
 * common YUV420 color constants to readable names. Throwables from the probe are rethrown
 * unchanged through sneakyThrow after the encoder is released.
 */
package com.dravalor.android.codec.stuff;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;

import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;

import java.util.ArrayList;

public class MediaCodecColorFormats {

	private static final String TAG = MediaCodecColorFormats.class.getSimpleName();

	public static ArrayList<Integer> getSupportetColorFormats(String mimeType) {
		MediaCodec mediaCodec = null;
		try {
			// A positive color format is passed so that MediaFormatHelper does not call back into
			// this method to pick one; 640x480 is only a probe size.
			MXMediaFormat mediaFormat = MediaFormatHelper.getMediaFormat(mimeType, 640, 480, CodecCapabilities.COLOR_FormatYUV420Planar);
			mediaCodec = MediaCodec.createEncoderByType(mediaFormat.getMimeType());
			ArrayList<Integer> supportetFormats = new ArrayList<Integer>();
			// The encoder under test is always the one created by type above; the listed codecs
			// only supply candidate formats, so a format offered by several codecs is added once
			// per success and the list can hold duplicates.
			for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
				MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
				CodecCapabilities capabilities;
				try {
					capabilities = codecInfo.getCapabilitiesForType(mediaFormat.getMimeType());
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (int f = 0; f < capabilities.colorFormats.length; f++) {
					mediaFormat.setColorFormat(capabilities.colorFormats[f]);
					try {
						mediaCodec.configure(mediaFormat.getMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
						Debug.i(TAG, "MediaCodecInfo: " + codecInfo.getName() + " works with " + capabilities.colorFormats[f]);
						supportetFormats.add(capabilities.colorFormats[f]);
					} catch (Exception e) {
						Debug.d(TAG, "MediaCodecInfo: " + codecInfo.getName() + " works not with " + capabilities.colorFormats[f]);
					}
				}
			}
			mediaCodec.release();
			// Empty when no format configured successfully.
			return supportetFormats;
		} catch (Throwable t) {
			if (mediaCodec != null) {
				mediaCodec.release();
			}
			throw sneakyThrow(t);
		}
	}

	public static String getYuvName(int yuvFormat) {
		String format;
		switch (yuvFormat) {
			case CodecCapabilities.COLOR_FormatYUV420Planar:
				format = "CodecCapabilities.COLOR_FormatYUV420Planar";
				break;
			case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				format = "COLOR_FormatYUV420PackedPlanar";
				break;
			case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				format = "COLOR_FormatYUV420SemiPlanar";
				break;
			case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				format = "COLOR_FormatYUV420PackedSemiPlanar";
				break;
			case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				format = "COLOR_TI_FormatYUV420PackedSemiPlanar";
				break;
			default:
				// Unknown formats come back as their decimal number; only the first case carries
				// the CodecCapabilities prefix.
				format = "" + yuvFormat;
				break;
		}
		return format;
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
		// the RuntimeException return type lets callers write "throw sneakyThrow(t)" to satisfy
		// the compiler.
		throw (T) thrown;
	}
}
