/*
 * Builds encoder MediaFormats, wrapped in MXMediaFormat, for a MIME type and frame size.
 * getMediaFormat looks up a CamcorderProfile for the chosen camera to borrow its bitrate and frame
 * rate, and falls back to size-based defaults when no profile is found. It fixes the I-frame
 * interval at 10 and picks a color format, probing MediaCodecColorFormats when none is given.
 * checkConfiguration tries a finished format on a fresh encoder.
 */
package com.dravalor.android.codec.stuff;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dravalor.android.codec.helper.MXMediaFormat;
import com.dravalor.android.logging.Debug;

public class MediaFormatHelper {

	private final static String TAG = MediaFormatHelper.class.getSimpleName();

	/**
	 * Written as the I-frame interval, which MediaFormat reads in seconds.
	 */
	private final static int STANDARD_I_FRAME_INTERVAL = 10;
	private final static int STANDARD_FRAME_RATE = 30;
	/**
	 * Bitrates in bits per second, chosen by pixel count in setBitRate when no profile supplies
	 * one.
	 */
	private final static int STANDARD_BITRATE_SD = 2000000;
	private final static int STANDARD_BITRATE_HD = 7000000;
	private final static int STANDARD_BITRATE_FULL_HD = 12000000;

	/** Creates a MediaFormat using the first supported color format. */
	public static MXMediaFormat getMediaFormat(String mimeType, int width, int height) {
		// Zero makes setColorFormat take the first probed color format.
		return getMediaFormat(mimeType, width, height, 0);
	}

	public static MXMediaFormat getMediaFormat(String mimeType, int width, int height, int colorFormat) {
		return getMediaFormat(mimeType, width, height, colorFormat, null);
	}

	public static MXMediaFormat getMediaFormat(String mimeType, int width, int height, int colorFormat, String mediaFormatName) {
		Debug.i(TAG, "-----------Create MediaFormat configuration------------");
		MXMediaFormat format;
		// Both branches keep the requested width and height; the profile only supplies bitrate and
		// frame rate, and its own frame size is merely logged.
		CamcorderProfile camcorderProfile = getVideoProfile(width, height);
		if (camcorderProfile == null) {
			format = new MXMediaFormat(MediaFormat.createVideoFormat(mimeType, width, height), mediaFormatName);
			Debug.i(TAG, "MediaFormat created with - width: " + width + " height: " + height + " mime: " + mimeType);
			// Zero makes setBitRate and setFrameRate use the defaults.
			setBitRate(format, width, height, 0);
			setFrameRate(format, 0);
		} else {
			format = new MXMediaFormat(MediaFormat.createVideoFormat(mimeType, width, height), mediaFormatName);
			Debug.i(TAG, "MediaFormat created with - width: " + camcorderProfile.videoFrameWidth + " height: " + camcorderProfile.videoFrameHeight + " mime: " + mimeType);
			setBitRate(format, width, height, camcorderProfile.videoBitRate);
			setFrameRate(format, camcorderProfile.videoFrameRate);
		}
		// Always 0 here, so the interval is always STANDARD_I_FRAME_INTERVAL.
		setIFrameRateInterval(format, 0);
		setColorFormat(format, mimeType, colorFormat);
		Debug.i(TAG, "-------------------------------------------------------");
		return format;
	}

	private static void setIFrameRateInterval(MXMediaFormat format, int iframe) {
		format.setIFrameInterval(iframe == 0 ? STANDARD_I_FRAME_INTERVAL : iframe);
	}

	private static void setBitRate(MXMediaFormat format, int width, int height, int bitrate) {
		if (bitrate == 0) {
			// By pixel count: 1280x720 = 921,600 reaches the HD threshold and gets 7,000,000;
			// 1920x1080 and above get 12,000,000; 640x480 = 307,200 gets 2,000,000.
			if (width * height >= 1920 * 1080) {
				format.setBitRate(STANDARD_BITRATE_FULL_HD);
			} else if (width * height >= 1280 * 720) {
				format.setBitRate(STANDARD_BITRATE_HD);
			} else {
				format.setBitRate(STANDARD_BITRATE_SD);
			}
		} else {
			format.setBitRate(bitrate);
		}
	}

	private static void setFrameRate(MXMediaFormat format, int framerate) {
		format.setFrameRate(framerate == 0 ? STANDARD_FRAME_RATE : framerate);
	}

	private static void setColorFormat(MXMediaFormat format, String mimeType, int colorFormat) {
		// Zero or negative takes index 0 of the probed list; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		format.setColorFormat((colorFormat <= 0) ? MediaCodecColorFormats.getSupportetColorFormats(mimeType).get(0) : colorFormat);
	}

	/** Trys to find a maching video resolution in terms of CamcorderProfile. If there is no profil found it returns null */
	public static CamcorderProfile getVideoProfile(int width, int height) {
		// Try to get the same or a similar profil
		return getVideoProfile(width, height, false);
	}

	/**
	 * The first pass (checkSD false) tries qualities from 1080P down, each only if the size passes
	 * its threshold, and returns the first that CamcorderProfile.get delivers without throwing; a
	 * thrown exception is logged and the next step is tried. If no step returns, a second pass
	 * with checkSD true ignores the thresholds and returns the first quality that does not throw,
	 * starting at 1080P. E.g. 100x300 fails every first-pass test, including QCIF, since its
	 * height is not below 240, so the second pass decides.
	 */
	private static CamcorderProfile getVideoProfile(int width, int height, boolean checkSD) {
		Debug.i(TAG, "Try to find video profile with width: " + width + " height: " + height);
		int cameraId = getCameraID();

		// Try to find 1080P
		try {
			// Only the width is tested for 1080P.
			if (width >= 1920 || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_1080P);
			}
		} catch (Exception e) {
			Debug.e(TAG, "1080P profile not available");
		}

		// Try to find 720P - WVGA (15:9), WVGA (16:9)
		try {
			if ((width >= 1280 && height >= 720) || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_720P);
			}
		} catch (Exception e) {
			Debug.e(TAG, "720P profile not available");
		}

		// Try to find WVGA (5:3)
		try {
			if ((width >= 600 && height >= 480) || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P);
			}
		} catch (Exception e) {
			Debug.e(TAG, "480P profile not available");
		}

		// Try to find CIF (4:3)
		try {
			if ((width >= 352 && height >= 288) || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_CIF);
			}
		} catch (Exception e) {
			Debug.e(TAG, "CIF profile not available");
		}

		// Try to find QVGA (4:3)
		try {
			if ((width >= 320 && height >= 240) || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QVGA);
			}
		} catch (Exception e) {
			Debug.e(TAG, "QVGA profile not available");
		}

		// Try to find QCIF (4:3)
		try {
			// In the first pass QCIF needs both dimensions below the QVGA size.
			if ((width < 320 && height < 240) || checkSD) {
				return CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_QCIF);
			}
		} catch (Exception e) {
			Debug.e(TAG, "QCIF profile not available");
		}

		// Reached only at the end of the first pass; null comes back only when the second pass
		// also finds nothing.
		if (!checkSD) {
			return getVideoProfile(width, height, true);
		}

		Debug.w(TAG, "No VideoProfile found!");
		return null;
	}

	/**
	 * Returns the first back-facing camera; without one, the last front-facing camera; otherwise,
	 * including when there are no cameras, 0.
	 */
	private static int getCameraID() {
		int numberOfCameras = Camera.getNumberOfCameras();
		int curentCameraIndex = 0;
		Camera.CameraInfo cameraInfo;
		for (int i = 0; i < numberOfCameras; i++) {
			cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				curentCameraIndex = i;
				break;
			} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				curentCameraIndex = i;
			}
		}
		return curentCameraIndex;
	}

	public static boolean checkConfiguration(MXMediaFormat format) {
		try {
			boolean result = false;
			// Throwables from creating the encoder are rethrown below; a configure failure is only
			// logged and yields false.
			MediaCodec mediaCodec = MediaCodec.createEncoderByType(format.getMimeType());
			try {
				mediaCodec.configure(format.getMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				result = true;
			} catch (Exception e) {
				Debug.e(TAG, e);
			}
			// Released after configure, whether it succeeded or threw.
			mediaCodec.release();
			return result;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
