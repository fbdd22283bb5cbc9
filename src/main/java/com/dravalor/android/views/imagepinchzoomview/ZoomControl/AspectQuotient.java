/*
 * Keeps the ratio of the content's aspect to the view's aspect as an Observable value that starts
 * at 1.
 */
package com.dravalor.android.views.imagepinchzoomview.ZoomControl;

import java.util.Observable;

/**
 * The image's aspect ratio divided by the view's: above 1 the image is relatively wider than the
 * view. An update that changes it marks it changed; the caller notifies the observers. Before
 * layout (a size of 0) the quotient is undefined and the last one stays.
 */
public class AspectQuotient extends Observable {

	private float mAspectQuotient = 1f;

	public float get() {
		return mAspectQuotient;
	}

	public void updateAspectQuotient(final float viewWidth, final float viewHeight,
			final float contentWidth, final float contentHeight) {
		// A non-positive size returns with no change, so none of the divisions below can divide by
		// zero.
		if (viewWidth <= 0 || viewHeight <= 0 || contentWidth <= 0 || contentHeight <= 0) {
			return;
		}
		// Example: 400x200 content in a 200x200 view gives 2 / 1 = 2.
		final float aspectQuotient = (contentWidth / contentHeight) / (viewWidth / viewHeight);
		if (aspectQuotient != mAspectQuotient) {
			mAspectQuotient = aspectQuotient;
			setChanged();
		}
	}
}
