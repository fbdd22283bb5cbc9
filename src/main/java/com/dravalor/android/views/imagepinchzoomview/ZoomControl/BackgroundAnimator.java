/*
 * Runs a frame loop on an AsyncTask background thread and hands each frame to the listener on the
 * UI thread as two values plus a type code. A drag run starts from the remaining x and y distances
 * given to the six-argument constructor. It divides them by the factor every 20 ms until both fall
 * to 2% of their start. A zoom run steps a running value by ZOOM_SPEED_ANIMATION times the factor
 * every 16 ms toward the bound passed to execute.
 */
package com.dravalor.android.views.imagepinchzoomview.ZoomControl;

import android.os.AsyncTask;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.imagepinchzoomview.OnAnimationUpdateListener;

public class BackgroundAnimator extends AsyncTask<Float, Float, Float> {

	private static int SLEEP_TIME_AUTOZOOM = 16;
	private static int SLEEP_TIME_AUTODRAG = 20;

	public static final int ZOOM_OUT		= 0 ;
	public static final int ZOOM_IN			= 1 ;
	public static final int DRAG_TO_END		= 2 ;
	public static final int DRAG_END_REACHED= 3 ;

	private float 	_zoomValue 	= 0.0f;
	private float 	_factor 	= 0.0f;
	private float	_run		= 0.0f;
	private float	_dX			= 0.0f;
	private float	_dY 		= 0.0f;
	/**
	 * Initial distances, kept unchanged so the 2% stop threshold does not shrink along with _dX
	 * and _dY.
	 */
	private float	_holddX		= 0.0f;
	private float	_holddY		= 0.0f;
	private int		_animType 	= 0;

	private OnAnimationUpdateListener 	_listener				= null;

	public BackgroundAnimator(
			OnAnimationUpdateListener listener,
			int animationType,
			float factor
			){

		_animType	= animationType;
		_listener 	= listener;
		_factor		= factor;
	}

	public BackgroundAnimator(
			OnAnimationUpdateListener listener,
			int animationType,
			float factor,
			float  x, // remaining distance to scroll
			float  y  // remaining distance to scroll
			){

		_animType	= animationType;
		_listener 	= listener;
		_factor		= factor;
		_dX 		= x;
		_holddX		= x;
		_dY 		= y;
		_holddY		= y;
	}	

	@Override
	protected Float doInBackground(Float... out) {

		if (_animType == DRAG_TO_END) {
			while (!isCancelled()) {
				// first, wait
				try {
					Thread.sleep(SLEEP_TIME_AUTODRAG);
				} catch (InterruptedException e) {
					// Cancelling makes the while condition fail, so an interrupted sleep ends the
					// drag loop and returns 0.
					cancel(true);
				} 
				// check breaks
				// if the reminder is less than 2% of the original holddX change
				if (Math.abs(_dX) <= Math.abs(_holddX) / 50.0f &&
						Math.abs(_dY) <= Math.abs(_holddY) / 50.0f ) {
					// Both axes must be within 2% of their start. With a start of 100 and a factor
					// of 2, the values go 50, 25, 12.5, 6.25, 3.125, 1.5625, and the check on the
					// next frame stops at 1.5625.
					publishProgress(0.0f,0.0f,(float) DRAG_END_REACHED);
					return 1.0f;
				} else if (_dX < 0.0001 && _dX > -0.0001 && _dY < 0.0001 && _dY > -0.0001) {
					publishProgress(0.0f,0.0f,(float) DRAG_END_REACHED);
					return 1.0f;
				}
				// else, scroll to the end with an exponential slowdown
				_dX /= _factor;
				_dY /= _factor;
				publishProgress(_dX,_dY, (float) _animType);
			}
			publishProgress(0.0f,0.0f,(float) DRAG_END_REACHED);
			return 0.0f;
		}

		if( _animType == ZOOM_IN ){
			// For ZOOM_IN the execute argument is the target the running value climbs to from 0;
			// for ZOOM_OUT it is the start value counted down to 0. Either zoom type needs at
			// least one argument.
			_run = out[0];
		}
		else if( _animType == ZOOM_OUT ){
			_zoomValue = out[0];
		}

		while( true  ){

			if( _animType == ZOOM_OUT ){
				// The step is 14 times the factor, for example 1.4 per frame for a factor of 0.1.
				_zoomValue -= BasicZoomControl.ZOOM_SPEED_ANIMATION * _factor ;
			}
			else if( _animType == ZOOM_IN ){
				_zoomValue += BasicZoomControl.ZOOM_SPEED_ANIMATION * _factor;
			}

			try {
				Thread.sleep(SLEEP_TIME_AUTOZOOM);
			} catch (InterruptedException e) {
				Debug.w("BkgAnimator",e);
			} 

			// The running total is published before the bound check, so the last frame can
			// overshoot: zooming out from 20 with factor 1 publishes 6, then -8, and stops.
			publishProgress(_zoomValue,0.0f, (float) _animType);

			if( _animType == ZOOM_OUT && _zoomValue <= 0.00f ){
				return 1.00f;
			}
			else if( _animType == ZOOM_IN && _zoomValue >= _run){
				_zoomValue = 0.00f;
				_run = 0.00f;
				return 1.00f;
			}
		}

	}

	@Override
	protected void onProgressUpdate(Float... progress) {
		// Runs on the UI thread; progress[2] carries the animation type as a float, turned back
		// into the int codes above.
		_listener.onAnimationUpdate(progress[0], progress[1], progress[2].intValue());
	}

}
