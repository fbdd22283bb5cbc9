/*
 * Displays a bitmap that the user zooms by pinching or double tapping and pans by dragging,
 * drawing the crop window described by a shared ZoomState. Touches arrive through
 * delegateTouchEvent, which tracks a mode (NONE, PREDRAG, DRAG, ZOOM) and calls zoom and pan on
 * the BasicZoomControl. When the ZoomState notifies its observers, update() invalidates the view,
 * and onDraw turns the state into source and destination rectangles. Pinch spread maps to scale as
 * _zoomVal raised to (distance / 1000), and _saveDist carries the accumulated distance from one
 * pinch to the next. Double taps and flings after a drag run a BackgroundAnimator, which reports
 * back through onAnimationUpdate, while a chain of flags detects a zoomed image being pushed
 * against its edge and arms _switchOnZoom.
 */
package com.dravalor.android.views.imagepinchzoomview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.AspectQuotient;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.BackgroundAnimator;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.BasicZoomControl;
import com.dravalor.android.views.imagepinchzoomview.ZoomControl.ZoomState;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * Shows and zooms into a bitmap. Has two dragging modes. One free dragging mode
 * (with animation) and one drag mode with pre-dragging, which changes zoom
 * states when the bitmap is zoomed.
 *
 * One controls the view through the state given to setZoomState(). One has to
 * delegate the TouchEvents to delegateTouchEvent, because
 * onTouchEvent(MotionEvent) in this class does nothing!
 *
 */
public class ImagePinchZoomView extends MXRobustImageView implements Observer, OnAnimationUpdateListener {

    /**
     * Tag passed to Debug.w when drawing or layout throws.
     */
    private static final String TAG = ImagePinchZoomView.class.getSimpleName();

    /**
     * the context
     */
    protected Context _context;

    /**
     * the current bitmap
     */
    protected Bitmap _bitmap;

    /**
     * Paint object for drawing bitmap
     */
    protected final Paint _imagePaint = new Paint();

    /**
     * use cached RectF objects in onDraw
     */
    private final RectF _rectSrcF = new RectF();
    private final RectF _rectDstF = new RectF();
    /**
     * Integer rectangles drawn in onDraw, rebuilt each frame by calculateRectangles; _rectDst is
     * also read by isScreenXFilledZoomed, so that check reflects the last drawn frame.
     */
    protected final Rect _rectSrc = new Rect();
    protected final Rect _rectDst = new Rect();

    /**
     * helper for the aspect ratio
     */
    protected final AspectQuotient _aspectQuotient = new AspectQuotient();

    /**
     * current ZoomState instance
     */
    protected ZoomState _mState;

    /*
     * ZoomControl
     */
    private BasicZoomControl _zoomControl;

    /*
     * Animation stuff
     */
    private float _downX;
    private float _downY;
    /**
     * Positions are kept in parent coordinates (view left/top plus event x/y), and move deltas are
     * divided by the view size, so pan values are fractions of the view.
     */
    private float _oldX;
    private float _oldY;
    // for the drag animation
    private float _oldestX; // second modified oldX
    /**
     * _oldestX/_oldestY lag one move behind _oldX/_oldY, so on ACTION_UP the last move step sets
     * the fling direction and speed.
     */
    private float _oldestY; // second modified oldY

    /**
     * zoom dragging
     */
    private float _scale = 0;
    /**
     * Base of the exponential spread-to-scale mapping: a 0 px spread gives scale 1, negative
     * spreads give less than 1, and 240 px gives 18^0.24, about 2.0.
     */
    private int _zoomVal = 18;

    /* spread dragging */
    private float _tmpDist = 0;
    /**
     * _tmpDist is the signed spread of the current pinch relative to its start; _tmpScale is the
     * scale when the last pinch ended.
     */
    private float _tmpScale = 0;
    protected float _saveDist = 0; // save the drag distance dragged in spread dragging between dragging
    /**
     * _lastDist holds the spread at which maximum zoom was first hit; _isLastDist stays true while
     * the scale is clamped, and _isTheStart marks a clamp at minimum zoom.
     */
    private float _lastDist = 0;
    private boolean _isLastDist = false;
    private boolean _isTheStart = false;

    // dragging animations
    protected boolean _isZoomingIn = false;
    protected boolean _isZoomingOut = false;
    private BackgroundAnimator _bkgAnim;
    protected boolean _isAutoDragging = false;

    /**
     * double tap logic
     */
    private static final long DOUBLE_TAP_TIME_START = 50;
    /**
     * A second tap counts as a double tap only if it lands more than 50 ms and at most 300 ms
     * after the stored tap time; _time is -1 until the first tap.
     */
    private static final long DOUBLE_TAP_TIME_END = 300;
    private long _time = -1;
    /**
     * Pixel distance a single finger must move from its down point before the gesture becomes a
     * drag.
     */
    private int _scaledTouchSlop;
    /**
     * double tap zoom factor
     */
    private float _zoomFactor = 2;

    /*
     * "change" dragging
     */
    private boolean _switchOnZoom = false;
    /**
     * The pan flags advance in order: first edge hit, finger lifted, second edge hit, then
     * _switchOnZoom once the finger moves far enough further.
     */
    private boolean _checkedPanFirstTime = false;
    private boolean _checkedPanSecondTime = false;
    private boolean _panCheckableSecondTime = false;
    private float _distanceToSwitch = 0;
    /**
     * Screen density, used to scale the 100 dp switch threshold and passed to the zoom control.
     */
    private float _density;

    /**
     * While false, delegateTouchEvent ignores every event.
     */
    private boolean _isZoomActivated = true;

    /**
     * if moved, drag animation
     */
    private boolean _dragAnimation = false;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int PREDRAG = 2;
    private static final int ZOOM = 3;
    /**
     * A single finger starts in NONE, passes through PREDRAG on the move that exceeds touch slop
     * and is DRAG from then on; a second pointer selects ZOOM.
     */
    private int _mode = NONE;
    private PointF _mid = new PointF();
    private float _oldDist = 1f;
    /**
     * Double-tap zoom-in animates toward the distance _in * _zoomFactor; with the default factor 2
     * that is 200, a scale of 18^0.2, about 1.78.
     */
    private float _in = 100f;

    /**
     * Copy of the last destination rectangle drawn while not zoomed in.
     */
    protected Rect _unzoomedRectDst = new Rect();

    
    /**
     * Defaults: double-tap factor 2 and drag animation off.
     */
    public ImagePinchZoomView(Context ctx) {
        super(ctx);
        init(ctx);
        setDoubleTapZoomFactor(2);
        setDragAnimation(false);
    }

    public ImagePinchZoomView(
        Context ctx,
        float doubleTapZoomValue,
        boolean dragAnimationEnabled) {
        super(ctx);
        init(ctx);
        setDoubleTapZoomFactor(doubleTapZoomValue);
        setDragAnimation(dragAnimationEnabled);
    }

    public ImagePinchZoomView(
        Context ctx,
        float doubleTapZoomValue,
        boolean dragAnimation,
        AttributeSet attr) {
        super(ctx, attr);
        init(ctx);
        setDoubleTapZoomFactor(doubleTapZoomValue);
        setDragAnimation(dragAnimation);
    }

    // important for inflation e.g. xml layouts!
    public ImagePinchZoomView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        init(ctx);
        setDoubleTapZoomFactor(2);
        setDragAnimation(false);
    }

    /**
     * Sets up painting, touch slop, density and a fresh zoom control whose state this view
     * observes.
     */
    private void init(Context ctx) {
        this.setBackgroundColor(Color.BLACK);
        setImagePaintDrawConfigs(false, true, true);
        _context = ctx;
        _scaledTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        Resources rsrcs = _context
            .getApplicationContext()
            .getResources();
        DisplayMetrics dmetrics = rsrcs.getDisplayMetrics();
        // Density must be read before setZoomControl, which hands it to the control; in the other
        // order the control would receive 0.
        _density = dmetrics.density;
        // construct a basic zoom control
        final BasicZoomControl zoomControl = new BasicZoomControl();
        setZoomControl(zoomControl);
        final ZoomState zoomState = zoomControl.getZoomState();
        setZoomState(zoomState);
        // The control and this view share one AspectQuotient, so ratio updates made here reach the
        // control's zoom math.
        zoomControl.setAspectQuotient(getAspectQuotient());
        zoomControl.resetZoomState();
    }

    /**
     * Stores the new bitmap for drawing, recycles a different previous bitmap, and recomputes the
     * aspect ratio from the current view size; before layout that size is 0 and onLayout
     * recomputes it.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null && !bm.isRecycled()) { // don't update bitmap on null or recycled bitmaps
            if (bm != _bitmap && (_bitmap != null && !_bitmap.isRecycled())) {
                _bitmap.recycle(); // clean up unused old bitmap to prevent memory leaks
                _bitmap = null;
            }
            _bitmap = bm; // use new bitmap for drawing otherwise
            _aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), _bitmap.getWidth(), _bitmap.getHeight());
            _aspectQuotient.notifyObservers();
        }
        invalidate();
    }

    /**
     * Same as setImageBitmap(Bitmap), but the previous bitmap is recycled only when recycle is
     * true, so a caller can keep using it.
     */
    public void setImageBitmap(Bitmap bm, boolean recycle) {
        super.setImageBitmap(bm);
        if (bm != null && !bm.isRecycled()) { // don't update bitmap on null or recycled bitmaps
            if (bm != _bitmap && (recycle && _bitmap != null && !_bitmap.isRecycled())) {
                _bitmap.recycle(); // clean up unused old bitmap to prevent memory leaks
                _bitmap = null;
            }
            _bitmap = bm; // use new bitmap for drawing otherwise
            _aspectQuotient.updateAspectQuotient(getWidth(), getHeight(), _bitmap.getWidth(), _bitmap.getHeight());
            _aspectQuotient.notifyObservers();
        }
        invalidate();
    }
    
    public Bitmap getBitmap() {
        return _bitmap;
    }

    /**
     * Drives zooming and panning from raw touch events; the view's own onTouchEvent does not
     * handle them.
     */
    public void delegateTouchEvent(MotionEvent ev) {
        if (_isZoomActivated) {
            // Only the first pointer's coordinates feed drag logic; the second pointer matters
            // only through spacing and midPoint.
            float x = ev.getX(0);
            float y = ev.getY(0);

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running fling animation, but a double-tap zoom animation is
                // left to finish.
                if (!_isZoomingIn && !_isZoomingOut && _bkgAnim != null) {
                    _bkgAnim.cancel(true);
                    _isAutoDragging = false;
                }
                _downX = this.getLeft() + x;
                _downY = this.getTop() + y;
                _oldX = _oldestX = this.getLeft() + x;
                _oldY = _oldestY = this.getTop() + y;
                break;
            // A second finger records the starting spread and enters ZOOM; this is skipped once
            // the edge switch is armed.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!_switchOnZoom) {
                    synchronized (this) {
                        if (ev.getPointerCount() < 3) {
                            _oldDist = spacing(ev);
                        }
                    }
                    _mode = ZOOM;
                    resetZoomSwitchStates();
                }
                break;
            // Lifting one of two fingers folds this pinch's spread into _saveDist, so the next
            // pinch continues from the current scale instead of from 1.
            case MotionEvent.ACTION_POINTER_UP:
                if (!_switchOnZoom) {
                    synchronized (this) {
                        if (ev.getPointerCount() == 2) {
                            // If the scale was clamped, only the spread up to the maximum
                            // (_lastDist) is kept, and a clamp at minimum restarts from 0, so
                            // spreading beyond a limit is not stored.
                            if (_isLastDist) {
                                if (!_isTheStart) {
                                    _saveDist += _lastDist;
                                } else {
                                    _saveDist = 0;
                                }
                                _isTheStart = _isLastDist = false;
                            } else {
                                // Both directions add the signed _tmpDist; for example a 240 px
                                // spread leaves _saveDist at 240 and the scale near 2.
                                if (_scale < _tmpScale) {
                                    _saveDist += _tmpDist;
                                } else if (_scale > _tmpScale) {
                                    _saveDist += _tmpDist;
                                } else {
                                    // An unchanged scale at or below 1 clears the saved distance.
                                    if (_scale <= 1) {
                                        _saveDist = 0;
                                    }
                                }
                            }
                            _tmpScale = _scale;
                            _mode = NONE;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The first ACTION_UP after the first edge hit allows the second check; an
                // ACTION_UP after the second hit clears the whole chain.
                if (_checkedPanSecondTime) {
                    resetZoomSwitchStates();
                } else if (_checkedPanFirstTime) {
                    _panCheckableSecondTime = true;
                }

                long time = new Date().getTime();
                // A tap outside the window, or the first tap, only records its time.
                if (_time >= 0 && time - _time <= DOUBLE_TAP_TIME_END) {
                    long timeDiff = time - _time;
                    if (timeDiff > DOUBLE_TAP_TIME_START) { // ignore taps that follow too quickly
                        // Not zoomed in: animate type 1 toward _in * _zoomFactor; zoomed in:
                        // animate type 0 down from the current _saveDist.
                        if (!isZoomedIn()) {
                            resetZoomSwitchStates();
                            if (!_isZoomingOut && !_isZoomingIn) {
                                _isZoomingIn = true;
                                _bkgAnim = new BackgroundAnimator(this, 1, _zoomFactor);
                                _bkgAnim.execute(new Float[] { _in * _zoomFactor });
                            }
                        } else { // going out
                            if (!_isZoomingIn && !_isZoomingOut) {
                                _isZoomingOut = true;
                                _bkgAnim = new BackgroundAnimator(this, 0, _zoomFactor);
                                _bkgAnim.execute(new Float[] { _saveDist });
                            }
                        }
                    }
                } else {
                    _time = time;
                }

                // After a drag, a fling animation is started with the last move step, measured
                // from _oldestX/_oldestY to the up position as fractions of view width and height.
                if (_mode == DRAG && !_switchOnZoom && !_isZoomingIn && !_isZoomingOut && _dragAnimation) {
                    _bkgAnim = new BackgroundAnimator(this, PREDRAG, 1.15f, (this.getLeft() + x - _oldestX) / getWidth(), (this.getTop() + y - _oldestY) / getHeight());
                    _bkgAnim.execute(new Float[] { 0F });
                    _isAutoDragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While a double-tap animation runs, moves only update the stored positions.
                if (!_isZoomingIn && !_isZoomingOut) {
                    // For example, a 54 px move in a 1080 px wide view gives 0.05; pan receives
                    // the negated delta so the content follows the finger.
                    float deltaX = (this.getLeft() + x - _oldX) / getWidth();
                    float deltaY = (this.getTop() + y - _oldY) / getHeight();
                    if (_mode == ZOOM) {
                        float newDist = spacing(ev);
                        midPoint(_mid, ev);
                        // Both branches give the same signed spread, newDist - _oldDist; for
                        // example 300 px shrinking to 200 px gives -100 and, with _saveDist 0, a
                        // scale of 18^-0.1, about 0.75, before clamping.
                        if (newDist < _oldDist) {
                            _tmpDist = -(_oldDist - newDist);
                            _scale = (float) Math.pow(_zoomVal, (_tmpDist + _saveDist) / 1000);
                        } else {
                            _tmpDist = newDist - _oldDist;
                            _scale = (float) Math.pow(_zoomVal, (_tmpDist + _saveDist) / 1000);
                        }

                        // Clamp to the control's limits and remember, on the first clamped move
                        // only, which limit was hit.
                        if (_scale >= _zoomControl.getMaxZoom()) {
                            _scale = _zoomControl.getMaxZoom();
                            if (!_isLastDist) {
                                _lastDist = _tmpDist;
                                _isLastDist = true;
                            }
                        } else if (_scale < _zoomControl.getMinZoom()) {
                            _scale = _zoomControl.getMinZoom();
                            if (!_isLastDist) {
                                _isTheStart = true;
                                _isLastDist = true;
                            }
                        } else {
                            _isLastDist = false;
                        }
                        // Zoom is centred on the finger midpoint, given as fractions of the view
                        // size.
                        _zoomControl.zoom(_scale, _mid.x / getWidth(), _mid.y / getHeight());
                    } else if (_mode == DRAG) {
                        // A pan that returns true while the zoomed image fills the width sets the
                        // first flag; after a finger-up, the next such pan sets the second.
                        if (!_checkedPanSecondTime && _zoomControl.pan(-deltaX, -deltaY) && isScreenXFilledZoomed()) {
                            if (!_checkedPanFirstTime) {
                                _checkedPanFirstTime = true;
                            } else if (_panCheckableSecondTime) {
                                _checkedPanSecondTime = true;
                            }
                        } else if (_checkedPanSecondTime) {
                            if (!_switchOnZoom) {
                                // Once armed, the drag keeps panning; a pan returning false drops
                                // the whole chain.
                                if (!_zoomControl.pan(-deltaX, -deltaY)) {
                                    resetZoomSwitchStates();
                                }
                            }
                            // For example, at density 2 the finger must move more than 200 px from
                            // its down point: leftward when panX is past 0.5, rightward when it is
                            // below 0.5.
                            _distanceToSwitch = _downX - (this.getLeft() + x);
                            if ((_distanceToSwitch > 100 * _density && _zoomControl.getZoomState().getPanX() > 0.5) 
                                || (_distanceToSwitch < -100f * _density && _zoomControl.getZoomState().getPanX() < 0.5)) {
                                if (!_switchOnZoom) {
                                    _switchOnZoom = true;
                                }
                            }
                        } else {
                            if (_checkedPanFirstTime) {
                                resetZoomSwitchStates();
                            }
                        }
                        _oldestX = _oldX;
                        _oldestY = _oldY;
                    } else {
                        // In NONE mode, distance from the down point decides when the touch
                        // becomes a drag.
                        float disX = (_downX - x + this.getLeft());
                        float disY = (_downY - y + this.getTop());
                        float spacing = FloatMath.sqrt(disX * disX + disY * disY);
                        if (spacing >= _scaledTouchSlop) {
                            _mode = PREDRAG;
                        }
                    }
                }

                // On the move that enters DRAG, both previous positions are reset to the current
                // point so the first drag delta does not include the slop distance.
                if (_mode == PREDRAG) { // NOTE predrag is only put before the wanted drag mode starts
                    _oldX = _oldestX = this.getLeft() + x;
                    _oldY = _oldestY = this.getTop() + y;
                    _mode = DRAG;
                } else {
                    _oldX = this.getLeft() + x;
                    _oldY = this.getTop() + y;
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, end the current mode.
                _mode = NONE;
                break;
            }
        }
    }
    
    // touch events are handled through delegateTouchEvent
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means this view does not consume the touch stream.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only when a live bitmap and a zoom state exist; errors while drawing are logged
        // and not thrown.
        if (_bitmap != null && !_bitmap.isRecycled() && _mState != null) { // don't draw null or recycled bitmaps
            try {
                calculateRectangles(_bitmap.getWidth(), _bitmap.getHeight());
                canvas.drawBitmap(_bitmap, _rectSrc, _rectDst, _imagePaint);
                // While any animation flag is set, each frame schedules the next, so the animation
                // keeps being drawn.
                if (_isAutoDragging || _isZoomingIn || _isZoomingOut) {
                    invalidate();
                }
            } catch (Exception e) {
                Debug.w(TAG, e);
            }
            if (!isZoomedIn()) {
                _unzoomedRectDst.set(_rectDst);
            }
        }
    }

    /**
     * Applies the filtering, anti-alias and dither flags used when drawing the bitmap; init turns
     * off filtering and turns on anti-alias and dither.
     */
    public void setImagePaintDrawConfigs(boolean filterBitmap, boolean antiAlias, boolean dither) {
        if (_imagePaint != null) {
            _imagePaint.setFilterBitmap(filterBitmap);
            _imagePaint.setAntiAlias(antiAlias);
            _imagePaint.setDither(dither);
        }
    }

    public void setDragAnimation(boolean drag) {
        // Below API 11 the flag stays false, so flings after a drag never run there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            _dragAnimation = drag;
        }
    }

    public boolean isDragAnimation() {
        return _dragAnimation;
    }

    /**
     * Set the double tap zoom scale factor
     * 
     * @param factor the zoom factor applied on double tap
     */
    public void setDoubleTapZoomFactor(float factor) {
        _zoomFactor = factor;
    }

    public float getDoubleTapZoomFactor() {
        return _zoomFactor;
    }

    public void setZoomActivated(boolean activate) {
        _isZoomActivated = activate;
    }

    public boolean isZoomActivated() {
        return _isZoomActivated;
    }

    /**
     * Returns true if zoomed in
     * 
     * @return true if the zoom is above 1
     */
    public boolean isZoomedIn() {
        // The small tolerance keeps zoom values that round to about 1 from counting as zoomed in.
        return !(_mState.getZoom() <= 1.00001f);
    }

    /**
     * Checks if screen is filled, taking the zoom state into account
     * 
     * @return true when screen is filled with bitmap, even when zoomed
     */
    public boolean isScreenXFilledZoomed() {
        return isZoomedIn() && _rectDst.width() >= getWidth();
    }

    /**
     * @return true when "change" is possible (screen filled now)
     */
    public boolean isZoomedButChangeable() {
        return _switchOnZoom;
    }

    /**
     * Moves this view's observer registration from the old state to the new one so only the
     * current state triggers redraws.
     */
    public void setZoomState(ZoomState state) {
        if (_mState != null) {
            _mState.deleteObserver(this);
        }
        _mState = state;
        _mState.addObserver(this);
        invalidate();
    }

    /**
     * Passes the density read in init to the new control.
     */
    public void setZoomControl(BasicZoomControl zoomControl) {
        _zoomControl = zoomControl;
        _zoomControl.setDensity(_density);
    }

    public AspectQuotient getAspectQuotient() {
        return _aspectQuotient;
    }

    /**
     * Recycles and drops the current bitmap; onDraw then draws nothing until a new bitmap is set.
     */
    public void cleanBitmap() {
        if (_bitmap != null && !_bitmap.isRecycled()) {
            _bitmap.recycle(); // clean up unused old bitmap to prevent memory leaks
            _bitmap = null;
        }
    }

    /**
     * Calculate source and destination rectangles. (Uses ZoomState)
     */
    protected void calculateRectangles(final int fullImageWidth, final int fullImageHeight) {
        // Converts zoom and pan into a bitmap crop and a screen rectangle: zoomX is screen pixels
        // per bitmap pixel, and the crop is view size divided by zoom, centred on pan times bitmap
        // size. For example, with a 1000 px view, a 500 px bitmap and state zoom 1, zoomX is 2 and
        // the crop is 500 px wide; at panX 0.4 its left is -50, so it clamps to 0 and the
        // destination left moves in by 100 px, leaving a border.
        int deltaRecSrcWidth;
        int deltaRecSrcHeight;
        final float z = _aspectQuotient.get();

        // get view dimension
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // get bitmap dimension
        final int bitmapWidth = fullImageWidth;
        final int bitmapHeight = fullImageHeight;

        // get pan position
        final float panX = _mState.getPanX();
        final float panY = _mState.getPanY();

        // get zoom values and compute zoomed bitmap dimension
        final float zoomX = _mState.getZoomX(z) * viewWidth / bitmapWidth;
        final float zoomY = _mState.getZoomY(z) * viewHeight / bitmapHeight;

        // Find out what portion of the bitmap will be visible.
        deltaRecSrcWidth = Math.round(viewWidth / zoomX);
        deltaRecSrcHeight = Math.round(viewHeight / zoomY);

        // Position the crop area around the pan position.
        this._rectSrcF.left = bitmapWidth * panX - viewWidth / (2 * zoomX);
        this._rectSrcF.top = bitmapHeight * panY - viewHeight / (2 * zoomY);
        this._rectSrcF.right = this._rectSrcF.left + (viewWidth / zoomX);
        this._rectSrcF.bottom = this._rectSrcF.top + (viewHeight / zoomY);

        this._rectDstF.left = 0;
        this._rectDstF.top = 0;
        this._rectDstF.right = getRight() - getLeft();
        this._rectDstF.bottom = getBottom() - getTop();

        // bounds checking left
        if (this._rectSrcF.left < 0) {
            this._rectDstF.left += -this._rectSrcF.left * zoomX;
            this._rectSrcF.left = 0;
        }

        // bounds checking for right side
        if (this._rectSrcF.right > bitmapWidth) {
            this._rectDstF.right -= (this._rectSrcF.right - bitmapWidth) * zoomX;
            this._rectSrcF.right = bitmapWidth;
            deltaRecSrcWidth = Math.round(bitmapWidth - this._rectSrcF.left);
        }

        // bounds checking top
        if (this._rectSrcF.top < 0) {
            this._rectDstF.top += -this._rectSrcF.top * zoomY;
            this._rectSrcF.top = 0;
        }

        // bounds checking bottom
        if (this._rectSrcF.bottom > bitmapHeight) {
            this._rectDstF.bottom -= (this._rectSrcF.bottom - bitmapHeight) * zoomY;
            this._rectSrcF.bottom = bitmapHeight;
            deltaRecSrcHeight = Math.round(bitmapHeight - this._rectSrcF.top);
        }

        // convert RectF to Rect
        this._rectSrcF.round(this._rectSrc);
        this._rectDstF.round(this._rectDst);

        // re-adjust right/bottom bounds
        this._rectSrc.right = this._rectSrc.left + deltaRecSrcWidth;
        this._rectSrc.bottom = this._rectSrc.top + deltaRecSrcHeight;
    }

    /**
     * Detects layout changes that affect the visible size of the image.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        try {
            // Recomputes the aspect ratio for the new size; with no bitmap yet, _bitmap.getWidth()
            // throws and the exception is only logged.
            _aspectQuotient.updateAspectQuotient(right - left, bottom - top, _bitmap.getWidth(), _bitmap.getHeight());
            // now update all observers!
            _aspectQuotient.notifyObservers();
        } catch (Exception e) {
            Debug.w(TAG, e);
        }
    }

    public void setNewFrame(int left, int top, int right, int bottom) {
        // Exposes the protected setFrame so callers can place the view directly.
        setFrame(left, top, right, bottom);
    }

    /**
     * Each reset clears its own flag and every later one in the edge-switch chain.
     */
    private void resetZoomSwitchStates() {
        _checkedPanFirstTime = false;
        resetZoomSwitchCheckSecond();
    }

    public void resetZoomSwitchCheckSecond() {
        _panCheckableSecondTime = false;
        resetZoomSwitchSecond();
    }

    public void resetZoomSwitchSecond() {
        _checkedPanSecondTime = false;
        _switchOnZoom = false;
    }

    @Override
    public void onAnimationUpdate(float x, float y, int animationType) {
        // Fling step: pans by the step, and reaching the edge with a filled width arms both the
        // first and second checks at once.
        if (animationType == PREDRAG) {
            if (_zoomControl.pan(-x, -y) && isScreenXFilledZoomed()) {
                _checkedPanFirstTime = true;
                _panCheckableSecondTime = true;
            }
        } else if (animationType == 3) {
            // stop drawing as the animation ran through
            _isAutoDragging = false;
        } else { // it is the zoom animation
            // x is the animated spread, mapped to scale exactly as a pinch is, and zoom centres on
            // the first down point.
            final float scale = (float) Math.pow(_zoomVal, x / 1000);
            _zoomControl.zoom(scale, _downX / getWidth(), _downY / getHeight());

            // Zoom-in ends at its target distance, which is saved so a later pinch continues from
            // that scale.
            if (_isZoomingIn && x >= _zoomFactor * _in) {
                _isZoomingIn = false;
                _saveDist = x;
            }
            // Zoom-out ends once the distance is at most 1, and the saved distance restarts at 0.
            if (_isZoomingOut && x <= 1) {
                _isZoomingOut = false;
                _saveDist = 0;
            }
        }
        invalidate();
    }

    /**
     * Distance in pixels between the first two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into point.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called when the observed zoom state or aspect quotient notifies observers; redraws with
        // the new values.
        invalidate();
    }
}
