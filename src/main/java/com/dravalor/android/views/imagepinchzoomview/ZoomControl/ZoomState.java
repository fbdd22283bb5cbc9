/*
 * An Observable holding a zoom and a pan that all start at 0. Each setter marks a change only for
 * a different value, so one notifyObservers call after several setters sends a single update.
 * getZoomX and getZoomY turn the single zoom and the aspect quotient into a factor for each axis.
 */
package com.dravalor.android.views.imagepinchzoomview.ZoomControl;

import java.util.Observable;

/**
 * Zoom and pan of an image. Zoom 1 shows the whole image fitted into the view; pan is the point
 * of the image at the view's centre, as fractions of the image size (0.5 is the middle). Setters
 * mark the state changed; the caller notifies the observers.
 */
public class ZoomState extends Observable {

	private float mZoom;
	private float mPanX;
	private float mPanY;

	public float getZoom() {
		return mZoom;
	}

	public void setZoom(final float zoom) {
		if (zoom != mZoom) {
			mZoom = zoom;
			setChanged();
		}
	}

	public float getPanX() {
		return mPanX;
	}

	public void setPanX(final float panX) {
		if (panX != mPanX) {
			mPanX = panX;
			setChanged();
		}
	}

	public float getPanY() {
		return mPanY;
	}

	public void setPanY(final float panY) {
		if (panY != mPanY) {
			mPanY = panY;
			setChanged();
		}
	}

	/**
	 * Horizontal zoom relative to the view width. With an image wider than the view (quotient
	 * above 1) the width fits at zoom 1; a narrower image is scaled down by the quotient.
	 */
	public float getZoomX(final float aspectQuotient) {
		// Example: a quotient of 0.5 at zoom 2 gives min(2, 1) = 1.
		return Math.min(mZoom, mZoom * aspectQuotient);
	}

	/**
	 * Vertical zoom relative to the view height, the counterpart of getZoomX.
	 */
	public float getZoomY(final float aspectQuotient) {
		// Example: a quotient of 2 at zoom 1 gives x = min(1, 2) = 1 and y = min(1, 0.5) = 0.5, so
		// the wider image fills the width and half the height.
		return Math.min(mZoom, mZoom / aspectQuotient);
	}
}
