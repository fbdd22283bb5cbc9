package com.dravalor.android.utilities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.view.Display;
import android.widget.RelativeLayout;

import com.dravalor.android.logging.Debug;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CameraUtilities {
	public static final String MX_RATIO_SUFFIX = "*";
	private static String TAG = CameraUtilities.class.getSimpleName();
	public static final int PREVIEW_QUALITY_GOOD = 1;
	public static final int PREVIEW_QUALITY_COMPROMISE = 2;
	public static final int PREVIEW_QUALITY_FAST = 3;
	private static final int GROUP_TOLERANCE = 10;
	/**
	 * One seventh of the maximum heap, computed once when the class is loaded;
	 * isSystemReadyForPreviewBuffer compares preview sizes against it.
	 */
	public static final long MAX_MEMORY_FOR_PREVIEW = Runtime.getRuntime().maxMemory() / 7;

    public static boolean isSystemReadyForPreviewThreading(Camera.Size previewSize){
        return true;
    }

    public static boolean isSystemReadyForPreviewBuffer(Camera.Size previewSize){
        // default is always false
        boolean isReady = false;

        // we'll stick with the max heap size as a de facto standard to set some lower boundary for 'sane' options, 30 MB should be quite reasonable
        if(Runtime.getRuntime().maxMemory() >= 30000000) {
        	// Only reached on heaps of at least 30,000,000 bytes. The estimate is pixel count
        	// times 16; for 1280x720 that is 921600 * 16 = 14,745,600 bytes, which must not exceed
        	// MAX_MEMORY_FOR_PREVIEW.
        	isReady = (previewSize.width * previewSize.height * 4 * 4) <= MAX_MEMORY_FOR_PREVIEW;
        }

        return isReady;
    }

	// only returns int[] on API 9 or higher
	@TargetApi(9)
	public static int[] getHighestPreviewRate(Camera cam) {
		int[] result = null;
		
		// Below API 9 the loop is skipped and null is returned.
		if (Build.VERSION.SDK_INT >= 9){
			List<int[]> rates = cam.getParameters().getSupportedPreviewFpsRange();
			
			for (int[] rate : rates) {
				// Index 1 is the upper bound of the range. On equal upper bounds the first range
				// in the list is kept.
				if (result == null || rate[1] > result[1]){
					result = rate;
				}
			}
		}
		
		return result;
	}

	public static Camera.Size getHighestResolution(Camera c, List<Camera.Size> stillSizes, float previewRatio) {
		Camera.Size res = null;
		if(c != null && stillSizes != null) {
			for(int i = 0; i < stillSizes.size(); i++) {
				Camera.Size s = stillSizes.get(i);
				// A wider size always wins. At equal width the size whose aspect ratio is closest
				// to previewRatio wins.
				if(res == null || s.width > res.width) {
					res = s;
				} else if (s.width >= res.width) {
					if(res == null || (Math.abs((float)s.width / (float)s.height - previewRatio) < Math.abs((float)res.width / (float)res.height - previewRatio))) {
						res = s;
					}
				}
			}

			// The 1280x720 fallback is only used for an empty list. If c or stillSizes is null,
			// null is returned.
			if(res == null && c != null) {
				res = c.new Size(1280, 720);
			}
		}
		
		return res;
	}

	/**
	 * Compares every provided picture sizes to the previous one and checks, if there is a next sized picture. If nothing was found, highest will be returned
	 * @param c
	 * @param pictureSizes
	 * @param previousPicSize
	 * @return
	 */
	public static Camera.Size getNextHigherResolution(Camera c, List<Camera.Size> pictureSizes, Camera.Size previousPicSize) {
		Camera.Size newPicSize = null;
		if(previousPicSize != null && pictureSizes != null) {
			// select highest size if no size found
			for(Iterator iterator = pictureSizes.iterator(); iterator.hasNext();) {
				Camera.Size s = (Camera.Size) iterator.next();
				// Starts from the largest area, so if nothing is at least as large as
				// previousPicSize in both dimensions, the largest size is returned.
				if(newPicSize == null || s.width * s.height > newPicSize.width * newPicSize.height) {
					newPicSize = s;
				}
			}

			// debug output
			Debug.i("CameraUtilities", "camera picture sizes:");
			for(Iterator iterator = pictureSizes.iterator(); iterator.hasNext();) {
				Camera.Size s = (Camera.Size) iterator.next();
				Debug.i("CameraUtilities", s.width + "x" + s.height);
			}

			for(Iterator iterator = pictureSizes.iterator(); iterator.hasNext();) {
				Camera.Size s = (Camera.Size) iterator.next();
				if(s.width >= previousPicSize.width && s.height >= previousPicSize.height) {
					// Among sizes at least as large in both dimensions, the one with the smallest
					// width step wins; equal width steps are decided by the smaller height step.
					// The loop is empty when the list is, so newPicSize cannot be null here.
					if(s.width - previousPicSize.width < newPicSize.width - previousPicSize.width) {
						newPicSize = s;
					} else if(s.width - previousPicSize.width == newPicSize.width - previousPicSize.width && s.height - previousPicSize.height < newPicSize.height - previousPicSize.height) {
						newPicSize = s;
					}
				}
			}

			if(newPicSize == null && c != null) {
				newPicSize = c.new Size(1280, 720);
			}
		}

		return newPicSize;
	}

	/**
	 * @param sizes
	 * @param returnToleranceCount
	 *            The amount of different sized previews to search for; the last (smallest) one found will be returned
	 * @param w
	 *            width
	 * @param h
	 *            height
	 * @return optimal size
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int returnToleranceCount, int w, int h) {
		final double ASPECT_TOLERANCE = 0.06;
		// targetRatio stays fixed to the caller's w and h, even after w and h shrink later on.
		double targetRatio = (double) w / h;
		if (sizes == null) return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		ArrayList<Camera.Size> returnList = new ArrayList<Camera.Size>();
		// Values below 1 are treated as 1.
		final int RETURN_TOLERANCE = Math.max(1,returnToleranceCount);

		double ratioTolerance = ASPECT_TOLERANCE;
		// Tolerance starts at 0.06 and grows by 0.06 only after a pass that picks nothing. The
		// search gives up once the tolerance reaches 2.
		while (ratioTolerance < 2 && returnList.size() < RETURN_TOLERANCE) {

			// try to find optimal size
			for (Camera.Size size : sizes) {
				if (size.width == 0 || size.height == 0) continue;
				double ratio = (double) size.width / size.height;

				if (Math.abs(ratio - targetRatio) > ratioTolerance)
					continue;

				if (Math.abs(size.height - h) + Math.abs(size.width - w) < minDiff) {
					// A size qualifies only if it was not picked before and has a smaller area
					// than the last pick, so the picks strictly shrink.
					if(!returnList.contains(size) && (returnList.size() == 0 || returnList.get(returnList.size()-1).width * returnList.get(returnList.size()-1).height > size.width * size.height)) {
						optimalSize = size;
						minDiff = Math.abs(size.height - h) + Math.abs(size.width - w);
					}
				}
			}

			// if optimalSize was found
			if (optimalSize != null) {
				returnList.add(optimalSize);

				// do not search further after complete range was queried
				boolean rangeCompleted = true;
				for(Iterator i = sizes.iterator(); i.hasNext(); ) {
					Camera.Size curS = (Camera.Size) i.next();
					// The search stops once the pick is the smallest area in the list, because no
					// smaller pick is possible.
					if(curS.width * curS.height < optimalSize.width * optimalSize.height) {
						rangeCompleted = false;
					}
				}

				if(rangeCompleted) {
					break;
				}

				optimalSize = null;
				minDiff = Double.MAX_VALUE;

				// The next target is the first pick divided by 1.5, then by 2.5, and so on. A
				// first pick of 1920x1080 gives 1280x720, then 768x432.
				w = (int)((returnList.get(0)).width / (0.5f + returnList.size()));
				h = (int)((returnList.get(0)).height / (0.5f + returnList.size()));

				// search again with the same tolerance
				continue;
			}

			// widen the tolerance only if nothing was found
			ratioTolerance += ASPECT_TOLERANCE;
		}

		// Returns the smallest of the picks, or null when nothing matched within the tolerance.
		return returnList.size() == 0 ? null : returnList.get(returnList.size() - 1);
	}

	/**
	 * calculates the position and size, so that the whole video preview will be shown on screen
	 * 
	 * @param c
	 * @param previewSize
	 * @return The RelativeLayout.LayoutParams, to add to the widget
	 */
	public static RelativeLayout.LayoutParams fitSurfaceOnPreview(Context c, Camera.Size previewSize) {
		Display d = ScreenUtilities.getDisplay(c);
		float prevSizeDimensions = (float) previewSize.width / (float) previewSize.height;
		float screenSizeDimensions = (float) d.getWidth() / (float) d.getHeight();
		int height;
		int width;
		
		// -1 is the fill-parent value. Example: a 4:3 preview on a 1920x1080 display fills the
		// height, and its width is round(1080 * 1.333) = 1440. The display size is used, not the
		// parent's size.
		if (prevSizeDimensions < screenSizeDimensions) {
			height = -1; // fill parent
			width = Math.round(d.getHeight() * prevSizeDimensions);
		} else {
			width = -1; // fill parent
			height = Math.round(d.getWidth() / prevSizeDimensions);
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		return layoutParams;
	}

	/**
	 * @param resString
	 *            - String containing all resolutions, separated by "|"
	 * @return resolutions (String) as an array
	 */
	public static String[] getSortedResolutionArrayOutOfString(String resString) { 
		String[] resArray = null;
		try {
			// The pipe is escaped because split takes a regex. Trailing empty strings are dropped,
			// so "a|b|" gives {"a", "b"}. A null input is logged and null is returned.
			resArray = resString.split("\\|");

		} catch (Exception e) {
			Debug.w("CameraUtilities", "error while sorting resString");
		}

		return resArray;
	}
	
	@SuppressLint("NewApi")
	public static boolean isFrontCam(int camId) {
		// On that device with fewer than two cameras, every id counts as front-facing.
		if((Build.MANUFACTURER.equalsIgnoreCase("ASUS") && Build.MODEL.equalsIgnoreCase("Nexus 7")) && Camera.getNumberOfCameras() < 2) {
			return true;
		} else {
			return Build.VERSION.SDK_INT >= 9 && camId == Camera.CameraInfo.CAMERA_FACING_FRONT;
		}
	}
	
	/**
	 * The function stops the preview, removes all callbacks and releases the camera
	 * @param cam - The camera to release
	 */
	public static void releaseCameraFull(Camera cam) {

		if ( cam != null )  {
			try { 

				//clean the camera
				cam.stopPreview();
				cam.addCallbackBuffer(null);
				cam.setPreviewCallback(null);
				cam.setPreviewCallbackWithBuffer(null);
				cam.setOneShotPreviewCallback(null);

				cam.release();
			}
			catch(Exception e) {
				Debug.w("CameraUtilities", "Something went wrong releasing the camera: " + e);
			}
		}
	}

	/**
	 * Creates a new possibleSize compatible with srcResolution and given aspectRatio (if possible). Advantage: Created size is already very close to srcResolution instead of just random
	 * @param cam
	 * @param sizes - list of possible sizes
	 * @param srcW - srcResolution width
	 * @param srcH - srcResolution height
	 * @param destRatioW2H
	 */
	public static Camera.Size buildPartnerForSize(Camera cam, List<Camera.Size> sizes, int srcW, int srcH, float destRatioW2H) {
		// try to find at least one possible partner
		final float aspectToleranceW2H = 0.05f;

		float srcRatioW2H = (float)srcW / (float)srcH;
		// Bounds on partner width and height for destRatioW2H plus or minus 0.05. For srcH 720 and
		// 16/9, width must lie within 1244..1316.
		int maxPartnerW = Math.round(srcH * (destRatioW2H + aspectToleranceW2H));
		int minPartnerW = Math.round(srcH * (destRatioW2H - aspectToleranceW2H));
		int maxPartnerH = Math.round(srcW / (destRatioW2H - aspectToleranceW2H));
		int minPartnerH = Math.round(srcW / (destRatioW2H + aspectToleranceW2H));

		Camera.Size newSize = null;
		for(Iterator<Camera.Size> i = sizes.iterator(); i.hasNext();) {
			Camera.Size curSize = i.next();

			// A size within GROUP_TOLERANCE pixels of the source width or height, with the other
			// side in range, already counts as a partner, so nothing is built.
			if(Math.abs(curSize.width - srcW) < GROUP_TOLERANCE && curSize.height >= minPartnerH && curSize.height <= maxPartnerH) {
				return null;            
			} else if(Math.abs(curSize.height - srcH) < GROUP_TOLERANCE && curSize.width >= minPartnerW && curSize.width <= maxPartnerW) {
				return null;            
			}	        	
		}

		if(cam != null) {
			// create second resolution, that has a compatible aspect ratio (if possible)
			if(destRatioW2H > srcRatioW2H) {
				newSize = cam.new Size(srcW, Math.round(srcW / destRatioW2H));
			} else { // destRatioW2H <= srcRatioW2H
				newSize = cam.new Size(Math.round(srcH * destRatioW2H), srcH);
			}
		}

		return newSize;
	}
	
	/**
	 * Prepares a resolution string in this style [int]x[int] * |
	 * The star is needed for dravalor free resolution string
	 * @param prevString - given string, where the returned string will be based on
	 * @param curSize - new Size which will be added
	 * @param useMxFormat - format is either free camera (with %curSize.width%x%curSize.height% and star after) or preview res. (without star)
	 * @return
	 */
	public static String buildResolutionString(String prevString, Camera.Size curSize, boolean useMxFormat) {
		String returnSize = "";
		if(useMxFormat) {
			// Every entry ends with "|" so getSortedResolutionArrayOutOfString can split the
			// result. For 640x480 this appends "640x480 *|" or "640x480|".
			returnSize = prevString + curSize.width + "x" + curSize.height + " " + MX_RATIO_SUFFIX +"|";
		} else {
			returnSize = prevString + curSize.width + "x" + curSize.height + "|";
		}

		return returnSize;
	}	

	public static String getRatioSuffix(Camera.Size s) {
		return getRatioSuffix(s.width, s.height);
	}

	public static String getRatioSuffix(int w, int h) {
		float curRatio = (float)w /(float)h;

		final float oneToOne = 1.0f;
		final float fourToThree = 4.0f / 3.0f;
		final float fiveToThree = 5.0f / 3.0f;
		final float ratio16to9 = 16.0f / 9.0f;

		// compare 1:1 ratio
		String result = "1:1";
		float smallestDif = Math.abs(oneToOne - curRatio);

		// compare 4:3 ratio
		if(Math.abs(fourToThree - curRatio) < smallestDif) {
			result = "4:3";
			smallestDif =  Math.abs(fourToThree - curRatio);
		}

		// compare 5:3 ratio
		if(Math.abs(fiveToThree - curRatio) < smallestDif) {
			result = "5:3";
			smallestDif =  Math.abs(fiveToThree - curRatio);
		}

		// compare 15:9 ratio
		if(Math.abs(fiveToThree - curRatio) < smallestDif) {
			result = "15:9";
			smallestDif =  Math.abs(fiveToThree - curRatio);
		}

		// compare ratio16to9 ratio
		if(Math.abs(ratio16to9 - curRatio) < smallestDif) {
			result = "16:9";
			smallestDif =  Math.abs(ratio16to9 - curRatio);
		}

		// When no named ratio is within 0.1, the nearest i:9 with i in 1..29 is used. A ratio of
		// 2.0 gives "18:9". On ties the smaller i wins.
		if(smallestDif > 0.1f) {
			// add exotic ratios as integers
			smallestDif = Float.MAX_VALUE;
			for(int i = 1; i < 30; i++) {
				float dif = Math.abs((float)i / 9.0f - curRatio);
				if(dif < smallestDif) {
					result = Integer.toString(i) + ":9";
					smallestDif = dif;
				}
			}
		}

		return result;
	}

	/**
	 * Searches for the partnerResolution (it has already the same width or height) in a given list of resolutions
	 * @param availableSizes
	 * @param srcSize
	 * @return
	 */
	public static Camera.Size getPartnerSize(List<Camera.Size> availableSizes, Camera.Size srcSize) {
		for(Iterator i = availableSizes.iterator(); i.hasNext(); ) {
			Camera.Size s = (Camera.Size) i.next();
			// Returns the first match in list order, which can be srcSize itself if it is in the
			// list.
			if(s.width == srcSize.width || s.height == srcSize.height) {
				return s;
			}
		}

		return null;
	}

	public static List<Camera.Size> sortResolutionList(List<Camera.Size> unsortedSizes) {
		List<Camera.Size> sortedSizes = new ArrayList<Camera.Size>();

		// sort resolution from high_res to low_res
		if(unsortedSizes != null) {
			for(Iterator i = unsortedSizes.iterator(); i.hasNext(); ) {
				Camera.Size curSize = (Camera.Size) i.next();

				// add first resolution instantly
				if(sortedSizes.size() == 0) {
					sortedSizes.add(curSize);
				} else {
					for(int k = 0; k < sortedSizes.size(); k++) {
						Camera.Size compSize = sortedSizes.get(k);
						// Insertion by descending area. Equal areas are inserted before the
						// existing entry, so later input comes first among them. Returns an empty
						// list for null input.
						if(curSize.width * curSize.height >= compSize.width * compSize.height) {
							sortedSizes.add(k, curSize);
							break;
						} else if (k == sortedSizes.size() - 1){
							sortedSizes.add(curSize);
							break;
						}
					}
				}
			}

		}

		return sortedSizes;
	}

	/**
	 * Returns the usual sizes to use for videos. It searches for the video sizes and if it's no present it returns the preview sizes.
	 * @param cam
	 * @return
	 */
	@SuppressLint("NewApi")
	public static List<Camera.Size> getUsableVideoSizes(Camera cam) {
		List<Camera.Size> v = null;
		if (Build.VERSION.SDK_INT >= 11) {
			v = cam.getParameters().getSupportedVideoSizes();
		}

		// Falls back to preview sizes when the platform reports no separate video sizes, and
		// always below API 11.
		if (v == null) {
			v = cam.getParameters().getSupportedPreviewSizes();
		}

		return v;
	}

	/**
	 * Reasonable profile for video recording. Highest quality will be used where possible.
	 */
	@SuppressLint("NewApi")
	public static CamcorderProfile getUseableVideoProfile( int camId ){

		//try high quality first
		CamcorderProfile cp = null;
		try {
			if (Build.VERSION.SDK_INT >= 9) {
				// Below API 9 camId is ignored. On failure the code tries 1080p, 720p and 480p on
				// API 11 and up, returning the first one that does not throw, and then
				// QUALITY_LOW. Null is returned if every attempt fails.
				cp = CamcorderProfile.get(camId, CamcorderProfile.QUALITY_HIGH);
			}else{
				cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			}
		}catch(Exception e){
			Debug.e(TAG, e);
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					cp = CamcorderProfile.get(camId, CamcorderProfile.QUALITY_1080P);
					return cp;
				}catch(Exception e1){
					Debug.e(TAG, e1);
					try {
						cp = CamcorderProfile.get(camId, CamcorderProfile.QUALITY_720P);
						return cp;
					}catch(Exception e2){
						Debug.e(TAG, e2);
						try {
							cp = CamcorderProfile.get(camId, CamcorderProfile.QUALITY_480P);
							return cp;
						}catch(Exception e3){
							Debug.e(TAG, e3);
						}
					}
				}
			}

			//fall back to the low quality profile
			try {
				if (Build.VERSION.SDK_INT >= 9) {
					cp = CamcorderProfile.get(camId, CamcorderProfile.QUALITY_LOW);
				}else{
					cp = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
				}
			}catch(Exception e1){
				Debug.e(TAG, e1);
			}
		}

		return cp;
	}

	public static File createMediaFilePath(String path, String prefix, String extension) {
		// Trailing separators are stripped so exactly one separator joins the path and the name.
		while(path.endsWith(File.separator)) {
			path = path.substring(0, path.lastIndexOf(File.separator));
		}

		// create path if not present
		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory()) {
			dir.mkdirs();
		}

		// find new date-time combined name
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date d = new Date();
		try {
			// If the call throws, the time taken when d was constructed is kept.
			d = Calendar.getInstance().getTime();
		} catch(Exception e) {
			Debug.w(TAG, e);
		}

		String fileName = df.format(d);
		int fileCounter = 1;
		String additionName = "";

		// The name is prefix, timestamp, an optional "_1", "_2", ... and the extension. Only
		// existence is checked; no file is created here.
		while(true) {
			File checkFile = new File(path + File.separator + prefix + fileName + additionName  + "." + extension);
			if(!checkFile.exists()) {
				return checkFile;
			}

			additionName = "_" + fileCounter;
			fileCounter++;
		}
	}
}
