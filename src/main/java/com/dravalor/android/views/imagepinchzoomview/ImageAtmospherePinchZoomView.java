/*
 * Paints soft coloured glows in the empty bands beside a pinch-zoom image, tinted with colours
 * sampled along the image's edges, and fades and flickers them with timers. A worker thread builds
 * four edge bitmaps from a source bitmap, which is either set explicitly or defaults to the
 * visible one. Each edge bitmap gets a one-pixel alpha strip holding interpolated alpha points.
 * onDraw stretches one pair into the gaps beside the image: left/right when the image is narrower
 * than the view, top/bottom when it is shorter. One 5 ms timer steps the overall alpha for fade-in
 * or fade-out. A separate 60 ms timer perturbs the strip alphas and requests redraws. Window
 * attach, detach and focus callbacks start fades and tear the state down.
 */
package com.dravalor.android.views.imagepinchzoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.dravalor.android.logging.Debug;

import java.util.Timer;
import java.util.TimerTask;

public class ImageAtmospherePinchZoomView extends ImagePinchZoomView {
	
	private static final String TAG = ImageAtmospherePinchZoomView.class.getSimpleName();
	/**
	 * Used both as the alpha change per fade step and as the tick count between new animation
	 * deltas. A fade from 0 takes 13 steps to reach 255 (12 × 20 = 240, then capped).
	 */
	private static final int ATMOSPHERE_ALPHA_STEP_SIZE = 20;

	/**
	 * Its alpha is reset to _atmosphereAlpha on every draw. _atmosphereAlphaPaint gets an XOR
	 * transfer mode when the lights are built.
	 */
	protected Paint _atmospherePaint = new Paint();
	protected Paint _atmosphereAlphaPaint = new Paint();
	
	/**
	 * Holds whichever fade timer is running; fade-in and fade-out share this slot, so only one of
	 * them can run at a time.
	 */
	private Timer  _invalidationtTimer = null;
	private Timer  _invalidationtAnimationTimer = null;
	
	private OnAtmosphereActionListener _listener;
	
	/**
	 * Called on the worker thread that builds the bitmaps, not on the UI thread.
	 */
	protected interface OnAtmosphereActionListener {
		
		public void onAtmosphereCreated();
		
	}
	
	private Rect _atmosphereSrcRectTop = new Rect();
	private Rect _atmosphereSrcRectBottom = new Rect();
	private Rect _atmosphereSrcRectLeft = new Rect();
	private Rect _atmosphereSrcRectRight = new Rect();

	/**
	 * Recomputed by calculateAtmosphereRects, and reused unchanged on frames where its conditions
	 * do not hold.
	 */
	private Rect _atmosphereDstRectTop = new Rect();
	private Rect _atmosphereDstRectBottom = new Rect();
	private Rect _atmosphereDstRectLeft = new Rect();
	private Rect _atmosphereDstRectRight = new Rect();

	/**
	 * Edge bitmaps are _atmosphereBitmapEdgeSize pixels deep and as long as the matching source
	 * edge.
	 */
	private Bitmap[] _atmosphereBitmaps = new Bitmap[4]; // left - right - top - bottom
	/**
	 * One-pixel strips in the same index order, as long as the source edge and stretched over the
	 * same destination as the edge bitmaps.
	 */
	private Bitmap[] _atmosphereAlphaBitmaps = new Bitmap[4];

	private Rect _atmosphereAlphaSrcRectTop = new Rect();
	private Rect _atmosphereAlphaSrcRectBottom = new Rect();
	private Rect _atmosphereAlphaSrcRectLeft = new Rect();
	private Rect _atmosphereAlphaSrcRectRight = new Rect();

	/**
	 * Each of these flags is read by onDraw on the UI thread and by timer or worker threads.
	 */
	protected boolean _drawAtmosphere = false;
	
	protected boolean _createAtmosphere = false;
	
	protected boolean _animateAtmosphere = false;

	/**
	 * Added to the start of each strip loop in the animation rewrite, which shifts where
	 * interpolation segments begin.
	 */
	private float _runningAlphaLeftPosition = 0;
	private float _runningSpeedLeft = 0.1f;
	private float _runningAlphaRightPosition = 0;
	private float _runningSpeedRight = 0.1f;
	private float _runningAlphaTopPosition = 0;
	private float _runningSpeedTop = 0.1f;
	private float _runningAlphaBottomPosition = 0;
	private float _runningSpeedBottom = 0.1f;
	
	/**
	 * Overall glow alpha, 0..255, changed only by the fade timers and reset to 0 on clean or when
	 * drawing is switched off.
	 */
	private int _atmosphereAlpha = 0;
	private int _atmosphereAlphaMax = 255;
	
	private boolean _atmosphereTopBottomCreated = false;
	private boolean _atmosphereLeftRightCreated = false;
	private boolean _atmosphereCreationInProgress = false;
	private boolean _atmosphereFadeInInProgress = false;
	private boolean _atmosphereFadeOutInProgress = false;
	
	private boolean _atmosphereIsShown = false;	
	
	/**
	 * Start values lie in 70..90 when the strips are first built; animation later keeps every
	 * point within 60..100.
	 */
	private int _atmosphereAnimationStartAlphaMin = 70;
	private int _atmosphereAnimationStartAlphaMax = 90;
	private int _atmosphereAnimationAlphaMin = 60;
	private int _atmosphereAnimationAlphaMax = 100;
	
	/**
	 * Pixel distance between alpha points along an edge, i.e. edge length / 6, for example 600 / 6
	 * = 100.
	 */
	private int _atmosphereAlphaStepSizeX = 0;
	private int _atmosphereAlphaStepSizeY = 0;

	/**
	 * Animation deltas are drawn from -2..2. The counter makes new deltas appear every 22nd
	 * animation tick: values 0..20 fail the test and 21 passes.
	 */
	private int _atmosphereAlphaStepChangeSize = 2;
	private int _atmosphereAlphaStepDrives = ATMOSPHERE_ALPHA_STEP_SIZE;
	private int _atmosphereAlphaCurrentStepDrives = 0;
	
	// used for atmospheres --
	
	private int _speed = 60;
	/**
	 * One glow bulb per 15 source pixels along an edge, so a 600 px edge gets 40 bulbs.
	 */
	private int _atmospherePointsDivide = 15;
	private int _atmosphereBlurSize = 2;
	/**
	 * Set by timer ticks; the next frame rewrites the visible pair's alpha strips and clears it.
	 * At most one pair is drawn per frame, since the two draw conditions need left > 5 and left <=
	 * 0 respectively.
	 */
	private boolean _createNewValues = true;
	/**
	 * Fade alpha changes only on ticks where this is 0. Starting at 1, the sequence runs
	 * 1,2,3,0,1,2,3,0, so the alpha steps every 4th 5 ms tick, about every 20 ms.
	 */
	private int _fadeCounter = 1;
	private final int _atmosphereAlphaPoints = 6;	// number of points along each edge; the alpha is interpolated between them
	private int[] _atmosphereAlphaTalePointsLeft = new int[_atmosphereAlphaPoints];		// alpha values (or alpha changes during animation) at the points
	private int[] _atmosphereAlphaTalePointsRight = new int[_atmosphereAlphaPoints];	
	private int[] _atmosphereAlphaTalePointsTop = new int[_atmosphereAlphaPoints];	
	private int[] _atmosphereAlphaTalePointsBottom = new int[_atmosphereAlphaPoints];
	/**
	 * Radius of each radial gradient, and half the width of the rectangle it is drawn into.
	 */
	private int _atmosphereRange = 80;
	private int _atmosphereBitmapEdgeSize = 60;
	/**
	 * 80 / 4 = 20: gradient centres sit this far beyond the edge bitmap's image-facing side. 80 ×
	 * 2 = 160: destination bands reach this far outside the view.
	 */
	private int _atmosphereDrawStart = _atmosphereRange / 4;
	private int _atmosphereDrawEnd = _atmosphereRange * 2;
	private int _atmosphereFadeWaitCount = 3;
	/**
	 * Cleared on detach and on focus loss. The creation loops check it to stop early, and
	 * stopAtmosphereFadeIn needs it to hand over to the animation.
	 */
	private boolean _attached = false;
	
	/**
	 * Colours are sampled from this bitmap. It needs at least 15 px in each dimension: below 6 the
	 * point step is 0, below 15 the bulb count is 0, and rows or columns 10 and size-11 are read.
	 */
	private Bitmap _atmoFromThisBitmap = null;
	
	public ImageAtmospherePinchZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageAtmospherePinchZoomView(Context context, float doubleTapZoomValue, boolean dragAnimation, AttributeSet attrs) {
		super(context, doubleTapZoomValue, dragAnimation, attrs);
		init(context);
	}
	
	public ImageAtmospherePinchZoomView(Context context, float doubleTapZoomValue, boolean dragAnimation) {
		super(context, doubleTapZoomValue, dragAnimation);
		init(context);
	}
	
	public ImageAtmospherePinchZoomView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * The log shows the outgoing bitmap, since _bitmap has not been replaced yet.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		Debug.i(TAG, "Bitmap set -> " + _bitmap);
		
		// Must run before super replaces _bitmap, because the identity comparison is against the
		// image being left.
		dropAtmosphereSourceIfShown();
		super.setImageBitmap(bitmap);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap, boolean recycle) {
		dropAtmosphereSourceIfShown();
		super.setImageBitmap(bitmap, recycle);
	}

	/**
	 * Filtering smooths the stretched 60 px bands and 1 px strips; anti-alias and dither are off.
	 */
	private void init(Context context) {
		setAtmospherePaintDrawConfigs(true, false, false);
	}

	/**
	 * A source bitmap that is the visible one goes with it, so the next atmospheres are built from
	 * the new image.
	 */
	private void dropAtmosphereSourceIfShown() {
		// Reference comparison, so a separately supplied source survives image changes.
		if (_atmoFromThisBitmap == _bitmap) {
			_atmoFromThisBitmap = null;
		}
	}

	/**
	 * Drops the source first, while _bitmap still refers to the image being cleaned, then recycles
	 * every atmosphere bitmap.
	 */
	@Override
	public void cleanBitmap() {
		dropAtmosphereSourceIfShown();
		super.cleanBitmap();
		
		cleanAtmospheres();
	}
	
	public void cleanAtmospheres() {
		Debug.i(TAG, "clean Atmospheres");
		
		// The order matters. If the view is attached and animation is enabled,
		// stopAtmosphereFadeIn restarts the animation timer. stopAtmosphereFadeOut then stops it
		// again, so all timers end stopped.
		stopAtmosphereAnimation();
		stopAtmosphereFadeIn();
		stopAtmosphereFadeOut();

		// The arrays may have been replaced through setAtmosphereBitmaps, so entries are
		// null-checked before recycling.
		if (_atmosphereBitmaps != null) {
			for (int i = 0; i < _atmosphereBitmaps.length; i++) {
				if (_atmosphereBitmaps[i] != null) {
					_atmosphereBitmaps[i].recycle();
					_atmosphereBitmaps[i] = null;
				}
			}
		}

		if (_atmosphereAlphaBitmaps != null) {
			for (int i = 0; i < _atmosphereAlphaBitmaps.length; i++) {
				if (_atmosphereAlphaBitmaps[i] != null) {
					_atmosphereAlphaBitmaps[i].recycle();
					_atmosphereAlphaBitmaps[i] = null;
				}
			}
		}
		
		// Resetting both created flags reopens the creation guard in drawAtmosphere. Clearing
		// _createAtmosphere keeps that guard closed until something sets it again.
		_atmosphereAlpha = 0;
		_atmosphereIsShown = false;
		_atmosphereLeftRightCreated = false;
		_atmosphereTopBottomCreated = false;
		_createAtmosphere = false;
	}
	
	/**
	 * The glow is painted after the image, and only when the image is usable and the parent's
	 * _mState exists.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if ((_bitmap != null) && (!_bitmap.isRecycled()) && (_mState != null)) {

			super.onDraw(canvas);

			drawAtmosphere(canvas);
		}
	}

	/**
	 * Creation starts lazily from a frame and finishes on a worker thread, so the bands appear on
	 * a later frame. Until both bitmaps of a pair exist and that pair is flagged, nothing is drawn
	 * for it.
	 */
	private void drawAtmosphere(Canvas canvas) {
		if (_drawAtmosphere){
			// Both flags must be false, and createAtmosphereBitmaps ignores calls while a worker
			// is running, so repeated frames during creation start only one thread.
			if (_createAtmosphere && !_atmosphereTopBottomCreated && !_atmosphereLeftRightCreated) {
				createAtmosphereBitmaps();
			}
			// left and right
			if ((_atmosphereBitmaps[0] != null) && (_atmosphereBitmaps[1] != null) && _atmosphereLeftRightCreated && _rectDst.top <= 0 && _rectDst.left > 5) {
				// Gets all four bitmaps, but that method uses only the pair whose own test passes.
				// It needs top == 0 exactly, while this branch also accepts top < 0.
				calculateAtmosphereRects(_atmosphereBitmaps[0], _atmosphereBitmaps[1], _atmosphereBitmaps[2], _atmosphereBitmaps[3]);
	
				_atmospherePaint.setAlpha(_atmosphereAlpha);
				canvas.drawBitmap(_atmosphereBitmaps[0], _atmosphereSrcRectLeft, _atmosphereDstRectLeft,_atmospherePaint);
				canvas.drawBitmap(_atmosphereBitmaps[1], _atmosphereSrcRectRight, _atmosphereDstRectRight,	_atmospherePaint);
				
				// Only the first drawn pair per timer tick gets its strips rewritten.
				if (_createNewValues) {
					createAlphaAtmospheresAnimationLeftRight(_atmosphereAlphaBitmaps[0], _atmosphereAlphaTalePointsLeft, _atmosphereAlphaBitmaps[1], _atmosphereAlphaTalePointsRight);
					
					_createNewValues = false;
				}
	
				// The strip is drawn over the same destination with XOR, so its varying per-pixel
				// alpha modulates the colour band beneath it along the edge.
				canvas.drawBitmap(_atmosphereAlphaBitmaps[0], _atmosphereAlphaSrcRectLeft, _atmosphereDstRectLeft,	_atmosphereAlphaPaint);
				canvas.drawBitmap(_atmosphereAlphaBitmaps[1], _atmosphereAlphaSrcRectRight, _atmosphereDstRectRight, _atmosphereAlphaPaint);
			}
			// top and bottom
			if ((_atmosphereBitmaps[2] != null) && (_atmosphereBitmaps[3] != null) && _atmosphereTopBottomCreated && _rectDst.left <= 0 && _rectDst.top > 5) {
				calculateAtmosphereRects(_atmosphereBitmaps[0], _atmosphereBitmaps[1], _atmosphereBitmaps[2], _atmosphereBitmaps[3]);
	
				_atmospherePaint.setAlpha(_atmosphereAlpha);
				canvas.drawBitmap(_atmosphereBitmaps[2], _atmosphereSrcRectTop, _atmosphereDstRectTop, _atmospherePaint);
				canvas.drawBitmap(_atmosphereBitmaps[3], _atmosphereSrcRectBottom, _atmosphereDstRectBottom, _atmospherePaint);
	
				if (_createNewValues) {
					createAlphaAtmospheresAnimationTopBottom(_atmosphereAlphaBitmaps[2], _atmosphereAlphaTalePointsTop, _atmosphereAlphaBitmaps[3], _atmosphereAlphaTalePointsBottom);
					
					_createNewValues = false;
				}
				
				canvas.drawBitmap(_atmosphereAlphaBitmaps[2], _atmosphereAlphaSrcRectTop, _atmosphereDstRectTop,	_atmosphereAlphaPaint);
				canvas.drawBitmap(_atmosphereAlphaBitmaps[3], _atmosphereAlphaSrcRectBottom, _atmosphereDstRectBottom, _atmosphereAlphaPaint);
			}
		}
	}
	
	/**
	 * Builds source and destination rectangles for the pair beside the image. Destinations run
	 * from the image edge outward past the view edge and shift by the zoom offset. For example,
	 * with unzoomed left 100 and no zoom, the left band spans -160..100, stretching the 60 px
	 * source to 260 px. Zoomed so left is 40, it spans -220..40.
	 */
	protected void calculateAtmosphereRects(Bitmap atmosphereLeft, Bitmap atmosphereRight, Bitmap atmosphereTop, Bitmap atmosphereBottom) {
		if ((atmosphereLeft != null) && (atmosphereRight != null) && _rectDst.top == 0 && _rectDst.left > 5) {
			// destination
			_atmosphereDstRectLeft.set(-_atmosphereDrawEnd + (_rectDst.left - _unzoomedRectDst.left), _rectDst.top, _rectDst.left, _rectDst.bottom);
			_atmosphereDstRectRight.set(_rectDst.right, _rectDst.top, getWidth() + _atmosphereDrawEnd + (_rectDst.right - _unzoomedRectDst.right), _rectDst.bottom);
			
			// source
			if (isZoomedIn()) {
				calculateRectangles(atmosphereLeft.getWidth(), atmosphereLeft.getHeight());
				
				_atmosphereAlphaSrcRectLeft.set(0, _rectSrc.top, 1, _rectSrc.bottom);
				_atmosphereAlphaSrcRectRight.set(0, _rectSrc.top, 1, _rectSrc.bottom);
				_atmosphereSrcRectLeft.set(0, _rectSrc.top, _atmosphereBitmapEdgeSize, _rectSrc.bottom);
				_atmosphereSrcRectRight.set(0, _rectSrc.top, _atmosphereBitmapEdgeSize, _rectSrc.bottom);
			}
			else {
				// Left and right bitmaps come from the same source height, so using the left
				// height for both strips gives equal spans.
				_atmosphereAlphaSrcRectLeft.set(0, 0, 1, atmosphereLeft.getHeight());
				_atmosphereAlphaSrcRectRight.set(0, 0, 1, atmosphereLeft.getHeight());
				_atmosphereSrcRectLeft.set(0, 0, _atmosphereBitmapEdgeSize, atmosphereLeft.getHeight());
				_atmosphereSrcRectRight.set(0, 0, _atmosphereBitmapEdgeSize, atmosphereRight.getHeight());
			}
		}
		if ((atmosphereTop != null) && (atmosphereBottom != null) && _rectDst.left == 0 && _rectDst.top > 5) {
			// destination
			_atmosphereDstRectTop.set(_rectDst.left, -_atmosphereDrawEnd + (_rectDst.top - _unzoomedRectDst.top), _rectDst.right, _rectDst.top);
			_atmosphereDstRectBottom.set(_rectDst.left, _rectDst.bottom, _rectDst.right, getHeight() + _atmosphereDrawEnd + (_rectDst.bottom - _unzoomedRectDst.bottom));

			// source
			if (isZoomedIn()) {
				calculateRectangles(atmosphereTop.getWidth(), atmosphereTop.getHeight());

				_atmosphereAlphaSrcRectTop.set(_rectSrc.left, 0, _rectSrc.right, 1);
				_atmosphereAlphaSrcRectBottom.set(_rectSrc.left, 0, _rectSrc.right, 1);
				_atmosphereSrcRectTop.set(_rectSrc.left, 0, _rectSrc.right, _atmosphereBitmapEdgeSize);
				_atmosphereSrcRectBottom.set(_rectSrc.left, 0, _rectSrc.right, _atmosphereBitmapEdgeSize);
			}
			else {
				_atmosphereAlphaSrcRectTop.set(0, 0, atmosphereTop.getWidth(), 1);
				_atmosphereAlphaSrcRectBottom.set(0, 0, atmosphereBottom.getWidth(), 1);
				_atmosphereSrcRectTop.set(0, 0, atmosphereTop.getWidth(), _atmosphereBitmapEdgeSize);
				_atmosphereSrcRectBottom.set(0, 0, atmosphereBottom.getWidth(), _atmosphereBitmapEdgeSize);
			}
		}
	}

	/**
	 * Runs on the worker thread. It builds the top and bottom strips from random points, then
	 * zeroes the points, then paints the glow bulbs. When both bitmaps already exist, for instance
	 * injected through setAtmosphereBitmaps, generation is skipped but the pair is still flagged
	 * created.
	 */
	private void createAtmosphereLightsTopBottom() {
		// atmosphere alpha mode drawing
		_atmosphereAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR)); 
		
		if ((_atmosphereBitmaps[2] == null) && (_atmosphereBitmaps[3] == null)) {
			Debug.i(TAG, "create Atmospheres Top Bottom");

	        // Returning here leaves the pair unflagged, so the next clean-and-create cycle builds
	        // it again.
	        if (!_attached) return;	// destroyed in time (activity)
			
			_atmosphereAlphaBitmaps[2] = Bitmap.createBitmap(_atmoFromThisBitmap.getWidth(), 1, Bitmap.Config.ARGB_8888);
			_atmosphereAlphaBitmaps[3] = Bitmap.createBitmap(_atmoFromThisBitmap.getWidth(), 1, Bitmap.Config.ARGB_8888);
			
			_atmosphereBitmaps[2] = Bitmap.createBitmap(_atmoFromThisBitmap.getWidth(), _atmosphereBitmapEdgeSize, Bitmap.Config.ARGB_8888);
			_atmosphereBitmaps[3] = Bitmap.createBitmap(_atmoFromThisBitmap.getWidth(), _atmosphereBitmapEdgeSize, Bitmap.Config.ARGB_8888);

			_atmosphereBitmaps[2].eraseColor(Color.BLACK);
			_atmosphereBitmaps[3].eraseColor(Color.BLACK);
			
			_atmosphereAlphaStepSizeX = getAtmospherePointDiff(_atmosphereAlphaPoints, false);

			// creating the alphapoints
			for (int i = 0; i < _atmosphereAlphaPoints; i++) {
				// min(random × 255, 90) then max(…, 70) gives a value in 70..90. About 65% of
				// draws exceed 90 and become 90, and about 27% fall below 70 and become 70.
				_atmosphereAlphaTalePointsTop[i] = (int) Math.max(Math.min(Math.random() * 255, _atmosphereAnimationStartAlphaMax),_atmosphereAnimationStartAlphaMin);
				_atmosphereAlphaTalePointsBottom[i] = (int) Math.max(Math.min(Math.random() * 255, _atmosphereAnimationStartAlphaMax),_atmosphereAnimationStartAlphaMin);
			}
			
			int fromPos = 0;
			int toPos = 1;
			
			int fromAlpha = 0;
			int toAlpha = 0;
			int alpha = 0;
			int change = 0;
	
			int xZero = 0;
			// Starts half a step in and runs one edge length, wrapping with modulo. For width 600
			// and step 100, x runs 50..649 and pixels 600..649 land on 0..49. The last segment,
			// 550..649, interpolates from point 5 back to point 0, so the strip joins seamlessly
			// at its ends.
			for (int x = _atmosphereAlphaStepSizeX / 2; x < _atmosphereAlphaBitmaps[2].getWidth() + _atmosphereAlphaStepSizeX / 2; x++) {
				if (xZero % _atmosphereAlphaStepSizeX == 0) {
					fromPos++;
					// fromPos - 1 and toPos wrap modulo 6, so each segment runs from one point to
					// the next and the last returns to point 0.
					fromAlpha = _atmosphereAlphaTalePointsTop[(fromPos - 1) % _atmosphereAlphaPoints];
	
					toAlpha = _atmosphereAlphaTalePointsTop[toPos++ % _atmosphereAlphaPoints];
	
					alpha = fromAlpha;

					_atmosphereAlphaBitmaps[2].setPixel(x % _atmosphereAlphaBitmaps[2].getWidth(), 0, Color.argb(alpha, 255, 255, 255));
	
					change = toAlpha - fromAlpha;
				}
				else {
					// Integer linear interpolation. From 70 to 90 with step 100 at offset 50: 70 +
					// 50 × 20 / 100 = 80. With a width under 6 the step is 0, the modulo throws
					// ArithmeticException, and the worker's catch cleans everything up.
					alpha = fromAlpha + ((xZero % _atmosphereAlphaStepSizeX) * change) / _atmosphereAlphaStepSizeX;
					
					_atmosphereAlphaBitmaps[2].setPixel(x % _atmosphereAlphaBitmaps[2].getWidth(), 0, Color.argb(alpha, 255, 255, 255));
				}
		
				xZero++;
			}
			
			fromPos = 0;
			toPos = 1;
			
			fromAlpha = 0;
			toAlpha = 0;
			alpha = 0;
			change = 0;
	
			xZero = 0;
			for (int x = _atmosphereAlphaStepSizeX / 2; x < _atmosphereAlphaBitmaps[3].getWidth() + _atmosphereAlphaStepSizeX / 2; x++) {
				if (xZero % _atmosphereAlphaStepSizeX == 0) {
					fromPos++;
					fromAlpha = _atmosphereAlphaTalePointsBottom[(fromPos - 1) % _atmosphereAlphaPoints];
	
					toAlpha = _atmosphereAlphaTalePointsBottom[toPos++ % _atmosphereAlphaPoints];
	
					alpha = fromAlpha;
					
					_atmosphereAlphaBitmaps[3].setPixel(x % _atmosphereAlphaBitmaps[3].getWidth(), 0, Color.argb(alpha, 255, 255, 255));
	
					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((xZero % _atmosphereAlphaStepSizeX) * change) / _atmosphereAlphaStepSizeX;
					
					_atmosphereAlphaBitmaps[3].setPixel(x % _atmosphereAlphaBitmaps[3].getWidth(), 0, Color.argb(alpha, 255, 255, 255));
				}
		
				xZero++;
			}
	
			// Zeroed so that a rewrite before the first animation deltas arrive adds nothing and
			// keeps the built alphas. From then on the arrays hold per-point deltas.
			for (int i = 0; i < _atmosphereAlphaPoints; i++) {
				_atmosphereAlphaTalePointsTop[i] = 0;
				_atmosphereAlphaTalePointsBottom[i] = 0;
			}

			// Gradient (Mixed)
			
			Paint p = new Paint();

			p.setFilterBitmap(true);
			
			// An inner blur of _atmosphereBlurSize softens each bulb's rim without spreading it
			// outward.
			p.setMaskFilter(new BlurMaskFilter(_atmosphereBlurSize, BlurMaskFilter.Blur.INNER));
			
			// SCREEN lets overlapping bulbs brighten each other instead of covering one another.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		
			Canvas c = new Canvas();
			
			Rect drawDstRect = new Rect();
			
			final int count = _atmoFromThisBitmap.getWidth() / _atmospherePointsDivide;	// define count of bulbs (drawings) -> draw between this count of point of the source-image some atmosphere and circulate it's alpha
			// With width 600: count is 40 and spacing is 15.
			final int positionX = getAtmospherePointDiff(count, false);
			
			// top and bottom
			for (int i = 1; i <= count; i++) {
                if (!_attached) return;	// destroyed in time

				int positionXNew = positionX * i;
				// For spacing 15, centres fall at 15i - 7, i.e. 8, 23, … 593.
				int position = positionXNew - (positionX / 2);	// center each bulb within its segment
				// Integer channel mean of rows 0 and 10 at this column.
				int pixel = getColorsMiddled(new int[] {_atmoFromThisBitmap.getPixel(position, 0), _atmoFromThisBitmap.getPixel(position, 10)});
				
				c.setBitmap(_atmosphereBitmaps[2]);
				
				// Centre at y = 60 + 20 = 80, 20 px past the top band's lower side, which faces
				// the image. The glow is therefore strongest at the image and fades to transparent
				// outward. The rectangle may extend past the bitmap, where the canvas clips it.
				RadialGradient gradient = new RadialGradient(position, _atmosphereBitmapEdgeSize + _atmosphereDrawStart, _atmosphereRange, pixel, 0, Shader.TileMode.CLAMP);
				
				p.setShader(gradient);
				
				drawDstRect.set(position - _atmosphereRange, 0, _atmosphereRange + position, _atmosphereBitmaps[2].getHeight());
				
				c.drawRect(drawDstRect, p);

				// Samples the last row and the row 10 above it.
				pixel = getColorsMiddled(new int[] {_atmoFromThisBitmap.getPixel(position, _atmoFromThisBitmap.getHeight() - 1), _atmoFromThisBitmap.getPixel(position, (_atmoFromThisBitmap.getHeight() - 1) - 10)});
				
				c.setBitmap(_atmosphereBitmaps[3]);
				
				// Centre at y = -20, just above the bottom band's upper side, which faces the
				// image.
				RadialGradient gradientBottom = new RadialGradient(position, -_atmosphereDrawStart, _atmosphereRange, pixel, 0, Shader.TileMode.CLAMP);
				
				p.setShader(gradientBottom);
				
				drawDstRect.set(position - _atmosphereRange, 0, _atmosphereRange + position, _atmosphereBitmaps[3].getHeight());
				
				c.drawRect(drawDstRect, p);
			}
		}
		
		// Set also when generation was skipped because both bitmaps already existed.
		_atmosphereTopBottomCreated = true;
	}

	/**
	 * Mirror of the top/bottom builder along the height: strips are one column wide and bands are
	 * _atmosphereBitmapEdgeSize wide.
	 */
	private void createAtmosphereLightsLeftRight() {
		// atmosphere alpha mode drawing
		_atmosphereAlphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		if ((_atmosphereBitmaps[0] == null) && (_atmosphereBitmaps[1] == null)) {
			Debug.i(TAG, "create Atmospheres Left Right");

	        if (!_attached) return;	// destroyed in time (activity)
	        
			_atmosphereAlphaBitmaps[0] = Bitmap.createBitmap(1, _atmoFromThisBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			_atmosphereAlphaBitmaps[1] = Bitmap.createBitmap(1, _atmoFromThisBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			_atmosphereBitmaps[0] = Bitmap.createBitmap(_atmosphereBitmapEdgeSize, _atmoFromThisBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			_atmosphereBitmaps[1] = Bitmap.createBitmap(_atmosphereBitmapEdgeSize, _atmoFromThisBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			
			_atmosphereBitmaps[0].eraseColor(Color.BLACK);
			_atmosphereBitmaps[1].eraseColor(Color.BLACK);

			_atmosphereAlphaStepSizeY = getAtmospherePointDiff(_atmosphereAlphaPoints, true);

			for (int i = 0; i < _atmosphereAlphaPoints; i++) {
				_atmosphereAlphaTalePointsLeft[i] = (int) Math.max(Math.min(Math.random() * 255, _atmosphereAnimationStartAlphaMax),_atmosphereAnimationStartAlphaMin);
				_atmosphereAlphaTalePointsRight[i] = (int) Math.max(Math.min(Math.random() * 255, _atmosphereAnimationStartAlphaMax),_atmosphereAnimationStartAlphaMin);
			}
			
			int fromPos = 0;
			int toPos = 1;
			
			int fromAlpha = 0;
			int toAlpha = 0;
			int alpha = 0;
			int change = 0;

			int yZero = 0;
			// Same periodic interpolation as the horizontal strips, indexed by row instead of
			// column.
			for (int y = _atmosphereAlphaStepSizeY / 2; y < _atmosphereAlphaBitmaps[0].getHeight() + _atmosphereAlphaStepSizeY / 2; y++) {
				if (yZero % _atmosphereAlphaStepSizeY == 0) {
					fromPos++;
					fromAlpha = _atmosphereAlphaTalePointsLeft[(fromPos - 1) % _atmosphereAlphaPoints];

					toAlpha = _atmosphereAlphaTalePointsLeft[toPos++ % _atmosphereAlphaPoints];

					alpha = fromAlpha;

					_atmosphereAlphaBitmaps[0].setPixel(0, y % _atmosphereAlphaBitmaps[0].getHeight(), Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((yZero % _atmosphereAlphaStepSizeY) * change) / _atmosphereAlphaStepSizeY;

					_atmosphereAlphaBitmaps[0].setPixel(0, y % _atmosphereAlphaBitmaps[0].getHeight(), Color.argb(alpha, 255, 255, 255));
				}

				yZero++;
			}
			
			fromPos = 0;
			toPos = 1;
			
			fromAlpha = 0;
			toAlpha = 0;
			alpha = 0;
			change = 0;

			yZero = 0;
			for (int y = _atmosphereAlphaStepSizeY / 2; y < _atmosphereAlphaBitmaps[1].getHeight() + _atmosphereAlphaStepSizeY / 2; y++) {
				if (yZero % _atmosphereAlphaStepSizeY == 0) {
					fromPos++;
					fromAlpha = _atmosphereAlphaTalePointsRight[(fromPos - 1) % _atmosphereAlphaPoints];

					toAlpha = _atmosphereAlphaTalePointsRight[toPos++ % _atmosphereAlphaPoints];

					alpha = fromAlpha;

					_atmosphereAlphaBitmaps[1].setPixel(0, y % _atmosphereAlphaBitmaps[1].getHeight(), Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((yZero % _atmosphereAlphaStepSizeY) * change) / _atmosphereAlphaStepSizeY;

					_atmosphereAlphaBitmaps[1].setPixel(0, y % _atmosphereAlphaBitmaps[1].getHeight(), Color.argb(alpha, 255, 255, 255));
				}

				yZero++;
			}
			
			for (int i = 0; i < _atmosphereAlphaPoints; i++) {
				_atmosphereAlphaTalePointsLeft[i] = 0;
				_atmosphereAlphaTalePointsRight[i] = 0;
			}

			// Gradient (Mixed)

			Paint p = new Paint();
			
			p.setFilterBitmap(true);
			
			p.setMaskFilter(new BlurMaskFilter(_atmosphereBlurSize, BlurMaskFilter.Blur.INNER));
			
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		
			Canvas c = new Canvas();
			
			Rect drawDstRect = new Rect();
			
			final int count = _atmoFromThisBitmap.getHeight() / _atmospherePointsDivide;	// define count of bulbs (drawings) -> draw between this count of point of the source-image some atmosphere and circulate it's alpha
			// With height 450: count is 30 and spacing is 15.
			final int positionY = getAtmospherePointDiff(count, true);
			
			// left and right
			for (int i = 1; i <= count; i++) {
                if (!_attached) return;	// destroyed in time

				int positionYNew = positionY * i;
				int position = positionYNew - (positionY / 2);	// center each bulb within its segment
				// Averages columns 0 and 10 of this row.
				int pixel = getColorsMiddled(new int[] {_atmoFromThisBitmap.getPixel(0, position), _atmoFromThisBitmap.getPixel(10, position)});
				
				c.setBitmap(_atmosphereBitmaps[0]);
				
				// Centre at x = 80, 20 px right of the left band's image-facing side. The right
				// band's centre at -20 mirrors it.
				RadialGradient gradient = new RadialGradient(_atmosphereBitmapEdgeSize + _atmosphereDrawStart, position, _atmosphereRange, pixel, 0, Shader.TileMode.CLAMP);
				
				p.setShader(gradient);
				
				drawDstRect.set(0, position - _atmosphereRange, _atmosphereBitmaps[0].getWidth(), _atmosphereRange + position);
				
				c.drawRect(drawDstRect, p);

				// Samples the last column and the column 10 to its left.
				pixel = getColorsMiddled(new int[] {_atmoFromThisBitmap.getPixel(_atmoFromThisBitmap.getWidth() - 1, position), _atmoFromThisBitmap.getPixel((_atmoFromThisBitmap.getWidth() - 1) - 10, position)});
				
				c.setBitmap(_atmosphereBitmaps[1]);
				
				RadialGradient gradientRight = new RadialGradient(-_atmosphereDrawStart, position, _atmosphereRange, pixel, 0, Shader.TileMode.CLAMP);
				
				p.setShader(gradientRight);
				
				drawDstRect.set(0, position - _atmosphereRange, _atmosphereBitmaps[1].getWidth(), _atmosphereRange + position);
				
				c.drawRect(drawDstRect, p);
			}
		}
		
		// Set also when generation was skipped because both bitmaps already existed.
		_atmosphereLeftRightCreated = true;
	}

	/**
	 * Returns the live array, not a copy, so callers see later changes and recycling.
	 */
	public Bitmap[] getAtmosphereBitmaps() {
		return _atmosphereBitmaps;
	}
	
	public Bitmap[] getAtmosphereAlphaBitmaps() {
		return _atmosphereAlphaBitmaps;
	}
	
	/**
	 * Arrays are stored by reference. Drawing indexes them 0..3 in the left, right, top, bottom
	 * order, cleanAtmospheres recycles whatever they hold, and non-null entries make the builders
	 * skip generation.
	 */
	public void setAtmosphereBitmaps(Bitmap[] atmosphereBitmaps, Bitmap[] atmosphereAlphaBitmaps) {
		_atmosphereBitmaps = atmosphereBitmaps;
		_atmosphereAlphaBitmaps = atmosphereAlphaBitmaps;
	}
	
	// Atmospherestuff
	
	private int getColorsMiddled(int[] colors) {
		// Channel-wise integer mean. For example, argb(255,100,0,0) and argb(255,50,0,0) give
		// argb(255,75,0,0). A single colour is returned unchanged; callers here always pass two.
		int r = 0;
		int g = 0;
		int b = 0;
		int a = 0;

		int runs = colors.length;

		if (runs == 1) {
			return colors[0];
		}

		for (int i = 0; i < runs; i++) {
			r += Color.red(colors[i]);
			g += Color.green(colors[i]);
			b += Color.blue(colors[i]);
			a += Color.alpha(colors[i]);
		}
		
		return Color.argb(a / runs, r / runs, g / runs, b / runs);
	}
	
	private int getAtmospherePointDiff(int count, boolean vertical) {
		// Integer division drops the remainder pixels. A count of 0 throws ArithmeticException,
		// which the worker's catch turns into cleanAtmospheres.
		int diff = vertical ? _atmoFromThisBitmap.getHeight() / count : _atmoFromThisBitmap.getWidth() / count;
		return diff;
	}

	/**
	 * Affects only the band paint; the strip paint keeps its defaults plus XOR.
	 */
	public void setAtmospherePaintDrawConfigs(boolean filterBitmap, boolean antiAlias, boolean dither) {
		if (_atmospherePaint != null) {
			_atmospherePaint.setFilterBitmap(filterBitmap);
			_atmospherePaint.setAntiAlias(antiAlias);
			_atmospherePaint.setDither(dither);
		}
	}
	
	/**
	 * Sets both flags without starting or stopping any timer, unlike drawAtmosphere(boolean) and
	 * animateAtmosphere, then requests a redraw.
	 */
	public void setAtmosphereConfig(boolean draw, boolean animate) {
		_drawAtmosphere = draw;
		_animateAtmosphere = animate;
		
		invalidate();
	}
	
	private void createAlphaBorderOnBitmap(float size) {
	}
	
	/**
	 * starts or stops the atmosphere.
	 */
	public void drawAtmosphere(boolean draw) {

		// Turning off resets the shown flag and the alpha, so the next fade-in starts from 0. The
		// bitmaps are kept, and turning on does not start a fade by itself.
		Debug.i(TAG, "draw Atmosphere set to -> " + draw);
		
		_drawAtmosphere = draw;
		if (!_drawAtmosphere) {
			_atmosphereIsShown = false;
			
			stopAtmosphereAnimation();
			stopAtmosphereFadeIn();
			stopAtmosphereFadeOut();
			
			_atmosphereAlpha = 0;
		}
	}
	
	/**
	 * starts or stops animating the atmosphere.<br>
	 * you also need to start the animation by {@link ImageAtmospherePinchZoomView#startAtmosphereAnimation() startAtmosphereAnimation}
	 */
	public void animateAtmosphere(boolean animate) {
		// Disabling stops the running animation timer; enabling only allows
		// startAtmosphereAnimation to run.
		_animateAtmosphere = animate;

		if (!_animateAtmosphere) {
			stopAtmosphereAnimation();
		}
	}
	
	/**
	 * Does nothing unless animation is enabled and no animation timer exists. The timer fires
	 * every _speed (60) ms with no delay. Each tick posts a redraw and, once any pair exists,
	 * marks the strips for rewrite. Every 22nd tick it replaces all 24 deltas with round(random ×
	 * 4) - 2, giving -2..2, where ±2 is half as likely as the middle values. Each rewrite adds a
	 * delta to the point's alpha and clamps it to 60..100, so a point at 70 with +2 reaches 100
	 * after 15 ticks, about 900 ms.
	 */
	public void startAtmosphereAnimation() {
		if(_animateAtmosphere) {
			Debug.i(TAG, "Start Atmosphereanimation!");

			if (_invalidationtAnimationTimer == null) {
				_invalidationtAnimationTimer = new java.util.Timer();
		
				_invalidationtAnimationTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							postInvalidate();
						}
						catch (Exception e) {
							Debug.w(TAG, e);
						}
		
						if (_atmosphereLeftRightCreated || _atmosphereTopBottomCreated) {
							if (_atmosphereAlphaCurrentStepDrives++ > _atmosphereAlphaStepDrives) {
								_atmosphereAlphaCurrentStepDrives = 0;
							
								final float stepDoubled = _atmosphereAlphaStepChangeSize * 2;
								
								// random alpha changes between -stepChangeSize and +stepChangeSize
								for (int i = 0; i < _atmosphereAlphaPoints; i++) {
									_atmosphereAlphaTalePointsLeft[i] = (int) (Math.round(Math.random() * stepDoubled)) - _atmosphereAlphaStepChangeSize;
									_atmosphereAlphaTalePointsRight[i] = (int) (Math.round(Math.random() * stepDoubled)) - _atmosphereAlphaStepChangeSize;
									_atmosphereAlphaTalePointsTop[i] = (int) (Math.round(Math.random() * stepDoubled)) - _atmosphereAlphaStepChangeSize;
									_atmosphereAlphaTalePointsBottom[i] = (int) (Math.round(Math.random() * stepDoubled)) - _atmosphereAlphaStepChangeSize;
								}
							}
							
							_createNewValues = true;
						}
					}
				}, 0, _speed);
			}
		}
	}
	
	/**
	 * Cancelled timers cannot be rescheduled, so the field is nulled and the next start creates a
	 * new Timer.
	 */
	public void stopAtmosphereAnimation() {
		Debug.i(TAG, "Stop Atmosphereanimation!");
		
		if (_invalidationtAnimationTimer != null) {
			_invalidationtAnimationTimer.cancel();
			_invalidationtAnimationTimer = null;
		}
	}
	
	/**
	 * Needs drawing enabled. If the glow is already marked shown, this only starts the animation.
	 * Otherwise it marks it shown, stops a running fade-out to free the shared timer slot, and
	 * steps the alpha up by 20 every 20 ms until 255. That is about 13 steps, roughly 260 ms,
	 * counted from when a pair exists.
	 */
	public void startAtmosphereFadeIn() {
		Debug.i(TAG, "Start Atmospherefadein!");

		if (_drawAtmosphere) {
			if (!_atmosphereIsShown) {
				_atmosphereIsShown = true;
				
				Debug.i(TAG, "Atmosphere not shown!");
				
				if (!_atmosphereFadeInInProgress) {
					Debug.i(TAG, "Atmosphere not fading in!");
					
					if (_atmosphereFadeOutInProgress) {
						stopAtmosphereFadeOut(); // first disable the opposing animation and then start the fadein animation
					}
					
					// If the slot is still occupied, no fade-in starts even though the glow is
					// already marked shown.
					if (_invalidationtTimer == null) {
						_invalidationtTimer = new java.util.Timer();
		
						_atmosphereFadeInInProgress = true;
		
						_invalidationtTimer.scheduleAtFixedRate(new TimerTask() {
							@Override
							public void run() {
								try {
									postInvalidate();
								}
								catch (Exception e) {
									Debug.w(TAG, e);
								}
		
								if (_fadeCounter == 0) {
									// Ticks before the worker has created a pair only post
									// redraws, so the fade waits for creation.
									if (_atmosphereLeftRightCreated || _atmosphereTopBottomCreated) {
										_createNewValues = true;
										
										_atmosphereAlpha = Math.min(_atmosphereAlpha + ATMOSPHERE_ALPHA_STEP_SIZE , _atmosphereAlphaMax);
		
										if (_atmosphereAlpha == _atmosphereAlphaMax) {
											// Cancelling from inside the task is allowed by Timer.
											// This also hands over to the animation timer when
											// attached.
											stopAtmosphereFadeIn();
											_fadeCounter = 1;
										}
									}
								}
		
								// make fading in process slow down a factor of fadeWaitCount
								if (_fadeCounter++ >= _atmosphereFadeWaitCount) {
									_fadeCounter = 0;
								}
							}
						}, 0, 5);
					}
				}
			}
			else {
				startAtmosphereAnimation();
			}
		}
	}
	
	/**
	 * Ending a fade-in starts the animation when the view is attached and animation is enabled, so
	 * a completed fade-in flows into flickering.
	 */
	public void stopAtmosphereFadeIn() {		
		if (_invalidationtTimer != null) {
			try {
				_invalidationtTimer.cancel();
				_invalidationtTimer = null;
			}
			catch (Exception e) {
				Debug.w(TAG, e);
			}
		}
		
		if (_attached) {
			startAtmosphereAnimation();
		}
		
		_atmosphereFadeInInProgress = false;
	}
	
	/**
	 * Runs only when the glow is shown, drawing is enabled and no fade-out is running. It steps
	 * the alpha down by 20 every 20 ms to 0, using the same tick counter as fade-in.
	 */
	public void startAtmosphereFadeOut() {
		Debug.i(TAG, "Start Atmospherefadeout!");

		if (_atmosphereIsShown && (!_atmosphereFadeOutInProgress) && _drawAtmosphere) {
			_atmosphereIsShown = false;
			
			// Frees the shared timer slot. With _attached already false, as on focus loss, this
			// does not restart the animation.
			if (_atmosphereFadeInInProgress) {
				stopAtmosphereFadeIn();
			}
		
			if (_invalidationtTimer == null) {
				_invalidationtTimer = new java.util.Timer();
	
				_atmosphereFadeOutInProgress = true;
	
				_invalidationtTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						try {
							postInvalidate();
						}
						catch (Exception e) {
							Debug.w(TAG, e);
						}
	
						// make the fadeout happen
						if (_fadeCounter == 0) {
							if ((_atmosphereLeftRightCreated) || (_atmosphereTopBottomCreated)) {
								_atmosphereAlpha = Math.max(_atmosphereAlpha - ATMOSPHERE_ALPHA_STEP_SIZE, 0);

								if (_atmosphereAlpha == 0) {
									stopAtmosphereFadeOut();
									_fadeCounter = 1;
								}
							}
						}
						
						// make fading out process slow down a factor of fadeWaitCount
						if (_fadeCounter++ >= _atmosphereFadeWaitCount) {
							_fadeCounter = 0;
						}
					}
				}, 0, 5);
			}
		}
	}
	
	/**
	 * Also stops the animation when it is enabled. It cancels whatever timer holds the shared
	 * slot, which is a fade-in's timer if one is running.
	 */
	public void stopAtmosphereFadeOut() {
		if (_animateAtmosphere) {
			stopAtmosphereAnimation();
		}
		
		if (_invalidationtTimer != null) {
			try {
				_invalidationtTimer.cancel();
				_invalidationtTimer = null;
			}
			catch(Exception e) {
				Debug.w(TAG, e);
			}
		}
		
		_atmosphereFadeOutInProgress = false;
	}

	/**
	 * Rewrites the strips in place. At each point it reads the current alpha at the point pixel
	 * and at the next point's pixel, adds that point's delta, clamps to 60..100, and interpolates
	 * between them. For example, alpha 99 with delta +2 gives 101, which is clamped to 100.
	 * fromPos and toPos carry over from the left pass into the right pass, so the right pass's
	 * point indices are offset by the left pass's boundary count modulo 6.
	 */
	public void createAlphaAtmospheresAnimationLeftRight(Bitmap left, int[] atmosphereAlphaPointsLeft, Bitmap right, int[] atmosphereAlphaPointsRight) {
		int fromPos = 0;
		int toPos = 1;

		int fromAlpha = 0;
		int toAlpha = 0;
		int alpha = 0;
		int change = 0;

		if (left != null) {
			int yZero = 0;
			// Starts half a step in plus the running offset and wraps modulo the height. The last
			// segment's end is read from the first point's pixel, already rewritten in this pass,
			// which keeps the ends joined.
			for (int y = _atmosphereAlphaStepSizeY / 2 + (int)_runningAlphaLeftPosition; y < left.getHeight() + _atmosphereAlphaStepSizeY / 2 + (int)_runningAlphaLeftPosition; y++) {
				if (yZero % _atmosphereAlphaStepSizeY == 0) {
					fromPos++;
					fromAlpha = Math.max(Math.min(atmosphereAlphaPointsLeft[(fromPos - 1) % _atmosphereAlphaPoints] + Color.alpha(left.getPixel(0, y % left.getHeight())), _atmosphereAnimationAlphaMax),_atmosphereAnimationAlphaMin);

					toAlpha = Math.max(Math.min(atmosphereAlphaPointsLeft[toPos++ % _atmosphereAlphaPoints] + Color.alpha(left.getPixel(0, (_atmosphereAlphaStepSizeY + y) % left.getHeight())),_atmosphereAnimationAlphaMax), _atmosphereAnimationAlphaMin);

					alpha = fromAlpha;

					left.setPixel(0, y % left.getHeight(), Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((yZero % _atmosphereAlphaStepSizeY) * change) / _atmosphereAlphaStepSizeY;

					left.setPixel(0, y % left.getHeight(), Color.argb(alpha, 255, 255, 255));
				}

				yZero++;
			}
			
			// Stores the bitmap back, so passing the array's own entries leaves the array
			// unchanged.
			_atmosphereAlphaBitmaps[0] = left;
		}

		if (right != null) {
			int yZero = 0;
			for (int y = _atmosphereAlphaStepSizeY / 2 + (int)_runningAlphaRightPosition; y < right.getHeight() + _atmosphereAlphaStepSizeY / 2 + (int)_runningAlphaRightPosition; y++) {
				if (yZero % _atmosphereAlphaStepSizeY == 0) {
					fromPos++;
					fromAlpha = Math.max(Math.min(atmosphereAlphaPointsRight[(fromPos - 1) % _atmosphereAlphaPoints] + Color.alpha(right.getPixel(0, y % right.getHeight())), _atmosphereAnimationAlphaMax),_atmosphereAnimationAlphaMin);

					toAlpha = Math.max(Math.min(atmosphereAlphaPointsRight[toPos++ % _atmosphereAlphaPoints] + Color.alpha(right.getPixel(0, (_atmosphereAlphaStepSizeY + y) % right.getHeight())),_atmosphereAnimationAlphaMax), _atmosphereAnimationAlphaMin);

					alpha = fromAlpha;

					right.setPixel(0, y % right.getHeight(), Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((yZero % _atmosphereAlphaStepSizeY) * change) / _atmosphereAlphaStepSizeY;

					right.setPixel(0, y % right.getHeight(), Color.argb(alpha, 255, 255, 255));
				}

				yZero++;
			}

			_atmosphereAlphaBitmaps[1] = right;
		}
	}

	/**
	 * Horizontal counterpart of the left/right rewrite, with the same clamping, wrapping and
	 * counters carried over between the two passes.
	 */
	public void createAlphaAtmospheresAnimationTopBottom(Bitmap top, int[] atmosphereAlphaPointsTop, Bitmap bottom,int[] atmosphereAlphaPointsBottom) {
		int fromPos = 0;
		int toPos = 1;

		int fromAlpha = 0;
		int toAlpha = 0;
		int alpha = 0;
		int change = 0;

		if (top != null) {
			int xZero = 0;
			for (int x = _atmosphereAlphaStepSizeX / 2 + (int)_runningAlphaTopPosition; x < top.getWidth() + _atmosphereAlphaStepSizeX / 2 + (int)_runningAlphaTopPosition; x++) {
				if (xZero % _atmosphereAlphaStepSizeX == 0) {
					fromPos++;
					fromAlpha = Math.max(Math.min(atmosphereAlphaPointsTop[(fromPos - 1) % _atmosphereAlphaPoints] + Color.alpha(top.getPixel(x % top.getWidth(), 0)), _atmosphereAnimationAlphaMax),_atmosphereAnimationAlphaMin);

					toAlpha = Math.max(Math.min(atmosphereAlphaPointsTop[toPos++ % _atmosphereAlphaPoints] + Color.alpha(top.getPixel((_atmosphereAlphaStepSizeX + x) % top.getWidth(), 0)),_atmosphereAnimationAlphaMax), _atmosphereAnimationAlphaMin);

					alpha = fromAlpha;

					top.setPixel(x % top.getWidth(), 0, Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((xZero % _atmosphereAlphaStepSizeX) * change) / _atmosphereAlphaStepSizeX;

					top.setPixel(x % top.getWidth(), 0, Color.argb(alpha, 255, 255, 255));
				}

				xZero++;
			}

			_atmosphereAlphaBitmaps[2] = top;
		}

		if (bottom != null) {
			int xZero = 0;
			for (int x = _atmosphereAlphaStepSizeX / 2 + (int)_runningAlphaBottomPosition; x < bottom.getWidth() + _atmosphereAlphaStepSizeX / 2 + (int)_runningAlphaBottomPosition; x++) {
				if (xZero % _atmosphereAlphaStepSizeX == 0) {
					fromPos++;
					fromAlpha = Math.max(Math.min(atmosphereAlphaPointsBottom[(fromPos - 1) % _atmosphereAlphaPoints] + Color.alpha(bottom.getPixel(x % bottom.getWidth(), 0)), _atmosphereAnimationAlphaMax),_atmosphereAnimationAlphaMin);

					toAlpha = Math.max(Math.min(atmosphereAlphaPointsBottom[toPos++ % _atmosphereAlphaPoints] + Color.alpha(bottom.getPixel((_atmosphereAlphaStepSizeX + x) % bottom.getWidth(), 0)),_atmosphereAnimationAlphaMax), _atmosphereAnimationAlphaMin);

					alpha = fromAlpha;

					bottom.setPixel(x % bottom.getWidth(), 0, Color.argb(alpha, 255, 255, 255));

					change = toAlpha - fromAlpha;
				}
				else {
					alpha = fromAlpha + ((xZero % _atmosphereAlphaStepSizeX) * change) / _atmosphereAlphaStepSizeX;

					bottom.setPixel(x % bottom.getWidth(), 0, Color.argb(alpha, 255, 255, 255));
				}

				xZero++;
			}

			_atmosphereAlphaBitmaps[3] = bottom;
		}
	}

	/**
	 * Spawns at most one worker at a time. The worker holds the view's monitor while it builds
	 * both pairs, then notifies the listener and clears the in-progress flag on every path,
	 * including when no image is set.
	 */
	public void createAtmosphereBitmaps() {
		if (!_atmosphereCreationInProgress) {
			_atmosphereCreationInProgress = true;

			new Thread(new Runnable() {
				@Override
				public void run() {
					if (_bitmap != null) {
						synchronized (ImageAtmospherePinchZoomView.this) {
							try {
								// use the visible bitmap if no source bitmap was set
								if (_atmoFromThisBitmap == null) {
									// Once set, the source is kept; cleanAtmospheres does not
									// clear it. cleanBitmap and setImageBitmap drop it only when it is the visible bitmap.
									_atmoFromThisBitmap = _bitmap;
								}

								// Builds the pair that the unzoomed layout shows first. A
								// letterboxed image gets top/bottom first, and everything else
								// gets left/right first.
								if (_unzoomedRectDst.left <= 0 && _unzoomedRectDst.top > 5) {
									createAtmosphereLightsTopBottom();
									createAtmosphereLightsLeftRight();
								}
								else {
									createAtmosphereLightsLeftRight();
									createAtmosphereLightsTopBottom();
								}
								
								// Called even when a builder returned early because the view was
								// detached.
								if (_listener != null) {
									_listener.onAtmosphereCreated();
								}
							}
							catch (Exception e) {
								Debug.w(TAG, e);
								
								// Any failure, such as a source too small to sample, recycles
								// whatever was built and stops the timers, from this worker
								// thread.
								cleanAtmospheres();
							}
						}
					}

					_atmosphereCreationInProgress = false;
				}
			}).start();
		}
	}
	
	/**
	 * Acts only when both pairs exist and both the create and draw flags are on.
	 */
	public void recreateAtmospheres(boolean recycleCurrent) {
		// recreate atmospheres if possible
		if ((_createAtmosphere) && (_atmosphereTopBottomCreated) && (_atmosphereLeftRightCreated) && (_drawAtmosphere)) {
			// cleanAtmospheres clears _createAtmosphere and _atmosphereIsShown. Re-setting the
			// flag lets the next frame rebuild, and the fade-in then starts from alpha 0.
			cleanAtmospheres();
			
			_atmosphereTopBottomCreated = false;
			_atmosphereLeftRightCreated = false;
			_createAtmosphere = true;
			startAtmosphereFadeIn();
		}
	}
	
	
	// activity lose focus overrides
	
	@Override
	protected void onDetachedFromWindow() {
		// _attached is cleared first so running builders stop and the fade-in stop inside
		// cleanAtmospheres does not restart the animation.
		Debug.i(TAG, "Detached STOP ANIMATION " + _bitmap);
		
		_attached = false;
		
        cleanAtmospheres();
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * _attached is set before the fade-in so its end can start the animation. The fade-in itself
	 * needs drawing enabled.
	 */
	@Override
	protected void onAttachedToWindow() {
		Debug.i(TAG, "Attached START ANIMATION " + _bitmap);
		
		_attached = true;
		
        startAtmosphereFadeIn();
		
		super.onAttachedToWindow();
	}

	/**
	 * Losing focus clears _attached before fading out, so in-flight builders stop and no animation
	 * restarts; the bitmaps are kept. Regaining focus fades back in.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (!hasWindowFocus) {
			Debug.i(TAG, "FOCUS CHANGED STOP ANIMATION");
			
			_attached = false;
			
            startAtmosphereFadeOut();
		}
		else {
			Debug.i(TAG, "FOCUS CHANGED START ANIMATION");

			_attached = true;
			
            startAtmosphereFadeIn();
		}

		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * Affects only future generation. Existing bitmaps stay until cleaned, and this source is not
	 * dropped by image changes unless it is the visible bitmap.
	 */
	public void setBitmapForAtmosphereMode(Bitmap from) {
		_atmoFromThisBitmap = from;
	}
	
	public void setOnAtmosphereLightListener(OnAtmosphereActionListener listener) {
		_listener = listener;
	}

	/**
	 * True only when both pairs are flagged, including pairs that were flagged without rebuilding
	 * because their bitmaps already existed.
	 */
	public boolean isAtmosphereCreated() {
		return _atmosphereLeftRightCreated && _atmosphereTopBottomCreated;
	}
}
