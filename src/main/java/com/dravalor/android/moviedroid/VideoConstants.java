/*
 * Holds the app's video presets (bitrates, 720p/1080p sizes, 16:9 aspect, outro file) and works
 * out device-dependent values from them. Preview width and height come from MemoryManager's large
 * memory class: half of 1080p on devices above the threshold, a quarter otherwise. The prerender
 * frame count builds on that width, rounds it to a power-of-two texture side and asks how many
 * such frames fit in the framebuffer cache. Frame rates come from camcorder profile 6 when the
 * device has it.
 */
package com.dravalor.android.moviedroid;

import android.media.CamcorderProfile;

import com.dravalor.android.met.R;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.videoengine.tools.Dimensions;
import com.dravalor.moviedroid.MemoryManager;
import com.dravalor.mxmath.Ratio;

public class VideoConstants {

	/**
	 * Threshold for getCPULargeMemoryClass; only values strictly above it get the half-1080p
	 * preview size.
	 */
	private final static int		HIGH_RES_PREVIEW_MIN_APP_MEMORY	= 300;
	public final static String		OUTRO_TARGET_FILENAME			= "/DCIM/met_outro.mp4";
	public final static int			OUTRO_VIDEO_RESOURCE			= R.raw.outro_met_720p;
	/**
	 * Example: 3 * 1000 * 1000 gives 3,000,000; the 720p and 1080p values scale the same way.
	 */
	public static final int			DEFAULT_BITRATE_480P			= 3 * 1000 * 1000;
	public static final int			DEFAULT_BITRATE_720P			= 7 * 1000 * 1000;
	public static final int			DEFAULT_BITRATE_1080P			= 12 * 1000 * 1000;
	public static final int			DEFAULT_VIDEO_HEIGHT_480P		= 480;
	public static final Dimensions	VIDEO_RES_1080					= new Dimensions(1920, 1080);
	public static final Dimensions	VIDEO_RES_720					= new Dimensions(1280, 720);
	public static final Ratio		DEFAULT_VIDEO_FRAME_ASR			= new Ratio(16, 9);
	private static final int		MIN_PRERENDER_SIZE				= 30;

	/**
	 * @return the frame rate of the camcorder profile 6 if available, otherwise 30/1
	 */
	public static Ratio getDefaultVideoFrameRate() {
		// Checks hasProfile before get, and still guards against null, so any missing profile
		// falls through to 30/1.
		if (CamcorderProfile.hasProfile(6)) {
			CamcorderProfile cmp = CamcorderProfile.get(6);
			if (cmp != null)
				return new Ratio(cmp.videoFrameRate, 1);
		}
		return new Ratio(30, 1);
	}

	/**
	 * Gives exactly the result of getDefaultVideoFrameRate.
	 */
	public static Ratio getExportFrameRate(CamcorderProfile profile) {
		return getDefaultVideoFrameRate();
	}

	public static int getDefaultPrerenderFrameCount() {
		int result = MIN_PRERENDER_SIZE;
		final int gpuMax = MemoryManager.getInstance().getGPUMaxTextureSize();
		final long maxCache = MemoryManager.getInstance().getMaxFramebufferCacheSize();
		// pot is the power-of-two texture side that GLESHelper returns for the preview width, with
		// gpuMax also passed in.
		final int pot = GLESHelper.getNextHigherPOT(getDefaultVideoWidth(), gpuMax);
		if (maxCache != 0 && gpuMax != 0) {
			// Counts how many pot x pot frames at 4 bytes each fit in the cache, never returning
			// fewer than 30. Example: a 268435456 cache with pot 1024 gives 268435456 / 1024 /
			// 1024 / 4 = 64 frames. If either value is zero, the result stays 30.
			long maxFrames = (maxCache / pot) / pot / 4;
			result = Math.max((int) maxFrames, MIN_PRERENDER_SIZE);
		}
		return result;
	}

	/**
	 * Gives 1920 / 2 = 960 or 1920 / 4 = 480; the height method gives 540 or 270 under the same
	 * test.
	 */
	public static int getDefaultVideoWidth() {
		if (MemoryManager.getInstance().getCPULargeMemoryClass() > HIGH_RES_PREVIEW_MIN_APP_MEMORY) {
			return VIDEO_RES_1080.getWidth() / 2;
		}
		else {
			return VIDEO_RES_1080.getWidth() / 4;
		}
	}

	public static int getDefaultVideoHeight() {
		if (MemoryManager.getInstance().getCPULargeMemoryClass() > HIGH_RES_PREVIEW_MIN_APP_MEMORY) {
			return VIDEO_RES_1080.getHeight() / 2;
		}
		else {
			return VIDEO_RES_1080.getHeight() / 4;
		}
	}
}
