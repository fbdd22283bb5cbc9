/*
 * Keeps zoom and pan in relative units, with pan 0.5 meaning centred and zoom held between 1 and
 * 20. Pan is clamped so the visible window never leaves the content. zoom and pan change the
 * shared ZoomState, clamp it, then notify its observers. The per-axis zoom comes from ZoomState
 * combined with the AspectQuotient, which must be set before zoom or pan is called; when that
 * quotient changes, update re-clamps the state.
 */
package com.dravalor.android.views.imagepinchzoomview.ZoomControl;

import java.util.Observable;
import java.util.Observer;

public class BasicZoomControl implements Observer {

	/**
	 * Base zoom step per animation frame, scaled by the factor in BackgroundAnimator.
	 */
	public static final int ZOOM_SPEED_ANIMATION = 14;

	private static final float MAX_ZOOM = 20.0f;
	private static final float MIN_ZOOM = 1.0f;
	private AspectQuotient mAspectQuotient;
	private final ZoomState mState = new ZoomState();

	private boolean			_changed 			= false;
	private float		    _density			= 1.0f;


	/**
	 * Moves the observer registration so only the current quotient triggers update; the argument
	 * must not be null.
	 */
	public void setAspectQuotient(final AspectQuotient aspectQuotient) {
		if (mAspectQuotient != null) {
			mAspectQuotient.deleteObserver(this);
		}
		mAspectQuotient = aspectQuotient;
		mAspectQuotient.addObserver(this);
	}



	public ZoomState getZoomState() {
		return mState;
	}

	public void zoom(final float zoom, final float zoomFocusX, final float zoomFocusY) {
		float aspectQuotient = mAspectQuotient.get();
		float prevZoomX = mState.getZoomX(aspectQuotient);
		float prevZoomY = mState.getZoomY(aspectQuotient);
		// Set zoom level.
		mState.setZoom(zoom);
		limitZoom();
		// Pan shifts so the point under the focus stays put; the focus is relative to the view,
		// 0.5 being the centre. Example: focus 1 with zoom going from 1 to 2 adds 0.5 * (1 - 0.5)
		// = 0.25, giving pan 0.75, which is exactly the new bound.
		float zoomX = mState.getZoomX(aspectQuotient);
		float zoomY = mState.getZoomY(aspectQuotient);
		// Modify pan.
		mState.setPanX(mState.getPanX()
				+ (zoomFocusX - 0.5f) * (1f / prevZoomX - 1f / zoomX));
		mState.setPanY(mState.getPanY()
				+ (zoomFocusY - 0.5f) * (1f / prevZoomY - 1f / zoomY));
		limitPan();
		// Notify observers.
		mState.notifyObservers();
	}

	public boolean pan(final float distanceX, final float distanceY) {
		float aspectQuotient = mAspectQuotient.get();
		float zoomX = mState.getZoomX(aspectQuotient);
		float zoomY = mState.getZoomY(aspectQuotient);
		// Dividing by zoom makes the same finger movement pan less content when zoomed in.
		mState.setPanX(mState.getPanX() + distanceX / zoomX);
		mState.setPanY(mState.getPanY() + distanceY / zoomY);
		// Returns the near-edge flag from limitPan, which only looks at the x axis.
		boolean retVal = limitPan();
		// Notify observers.
		mState.notifyObservers();
		return retVal;
	}

	/**
	 * Reset zoom and pan to initial state.
	 */
	public void resetZoomState() {
		getZoomState().setPanX(0.5f);
		getZoomState().setPanY(0.5f);
		getZoomState().setZoom(1f);
		getZoomState().notifyObservers();
	}

	private float getMaxPanDelta(final float zoom) {
		// Half the hidden fraction of content: zoom 1 gives 0, zoom 4 gives 0.375. Below 1 the
		// result would be negative, hence the floor at 0.
		return Math.max(0f, 0.5f * ((zoom - 1f) / zoom));
	}

	private void limitZoom() {
		if (mState.getZoom() < MIN_ZOOM) {
			mState.setZoom(MIN_ZOOM);
		} else if (mState.getZoom() > MAX_ZOOM) {
			mState.setZoom(MAX_ZOOM);
		}
	}

	private boolean limitPan() {
		float aspectQuotient = mAspectQuotient.get();
		float zoomX = mState.getZoomX(aspectQuotient);
		float zoomY = mState.getZoomY(aspectQuotient);

		float panMinX = 0.5f - getMaxPanDelta(zoomX);
		float panMaxX = 0.5f + getMaxPanDelta(zoomX);
		float panMinY = 0.5f - getMaxPanDelta(zoomY);
		float panMaxY = 0.5f + getMaxPanDelta(zoomY);
		
		// The flag is set when pan x lies within a band of 10% of each bound, scaled by density,
		// checked before clamping. At x zoom 2 with density 1 the bounds are 0.25 and 0.75, so the
		// flag is set below 0.275 or above 0.675. At zoom 1 both bounds are 0.5, and every pan
		// value sets the flag.
		_changed = false;
		
		// nah an der Grenze in X-Richtung
		if( mState.getPanX() < panMinX + panMinX * ( 0.10 * _density))
			_changed = true;
		if( mState.getPanX() > panMaxX - panMaxX * ( 0.10 * _density))
			_changed = true;
		
		// auf die Grenze begrenzen
		if (mState.getPanX() < panMinX)
			mState.setPanX(panMinX);
		if (mState.getPanX() > panMaxX)
			mState.setPanX(panMaxX);
		if (mState.getPanY() < panMinY)
			mState.setPanY(panMinY);
		if (mState.getPanY() > panMaxY)
			mState.setPanY(panMaxY);
		
		return _changed; 
	}

	// Called when the observed aspect quotient changes
	@Override
	public void update(final Observable observable, final Object data) {
		// A new aspect quotient changes the per-axis zoom, so the bounds are reapplied.
		limitZoom();
		limitPan();
	}

	public float getZoom() {
		return mState.getZoom();
	}
	
	public float getMaxZoom() {
		return MAX_ZOOM;
	}
	
	public float getMinZoom() {
		return MIN_ZOOM;
	}
	
	/**
	 * Widens or narrows the near-edge band in limitPan.
	 */
	public void setDensity(float density) {
		_density = density;
	}

}
