package com.dravalor.android.renderengine;

import com.dravalor.android.videoengine.tools.Dimensions;

/**
 * Helper class to handle ROI.
 */
public final class ROIHelper {

	/**
	 * Find the ROI dimensions for a given objects dimensions and its target.
	 *
	 * @param objectDimensions			The dimensions of the object to be displayed.
	 * @param containerDimensions		The dimensions of the containers destination.
	 *
	 * @return The ROI dimensions.
	 */
	public static Dimensions getROIDimensions( Dimensions objectDimensions, Dimensions containerDimensions ) {
		// Fits the object inside the container with its aspect ratio kept. The smaller scale
		// factor limits the size.
		Dimensions roiDimensions;
		if( objectDimensions != null && containerDimensions != null ) {
			float xratio = (float)containerDimensions.getWidth() / (float)objectDimensions.getWidth();
			float yratio = (float)containerDimensions.getHeight() / (float)objectDimensions.getHeight();
			int width = containerDimensions.getWidth();
			int height = containerDimensions.getHeight();

			// keep aspect ratio.
			if( xratio < yratio ) {
				// Example: a 1920x1080 object in an 800x800 container gives xratio 0.4167 and
				// yratio 0.7407. The result is height 450, so 800x450.
				height = (int)(objectDimensions.getHeight() * xratio);
			} else {
				// The cast truncates, so the computed side is rounded down.
				width = (int)(objectDimensions.getWidth() * yratio);
			}

			roiDimensions = new Dimensions(width, height);
		} else {
			// If either input is null the result is 0x0.
			roiDimensions = new Dimensions( 0, 0 );
		}

		return roiDimensions;
	}
}
