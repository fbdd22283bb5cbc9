/*
 * A SeekBar subclass for trimming video: it draws its own track, a playhead knob and two optional
 * trim knobs (start and end) that bound the range the playhead may take. onDraw rebuilds the track
 * rectangle on every frame, creates the trim-knob rectangles the first time they are needed, and
 * places every knob from its stored progress value. Touches either drag the playhead or drag a
 * trim knob. Trim knobs snap to the I-frame positions given through setIFramePositions, and every
 * playhead change is clamped between the two knob values by setProgressInternal. Trim-knob setters
 * do nothing until a first draw has created the knob rectangles.
 */
package com.dravalor.android.views.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.R;

import java.util.ArrayList;

public class MXVideoSlider extends SeekBar {

    public static final int START_POSITION_LEFT = 1;
    private static final String TAG = MXVideoSlider.class.getSimpleName();
    /**
     * Optional trim-knob drawables, loaded in init only when their attributes are set; while null,
     * every range operation that checks them is skipped.
     */
    protected Drawable _endKnob;
    protected Drawable _startKnob;
    protected int _mediaLength;
    /**
     * drawScale draws nothing while this is zero or less.
     */
    private int _scaleLineDistance;
    private Drawable _backgroundImage;
    private Drawable _progressBackgroundImage;
    private Drawable _progressImage;
    /**
     * Optional drawable painted between the two trim-knob centres, beneath _progressImage.
     */
    private Drawable _progressImageEdit;
    private Drawable _knob;
    /**
     * Optional flag drawn above the playhead that carries the text from _drawString or
     * _progressToShow when _drawProgress is on.
     */
    private Drawable _thumbWnd;
    private boolean _areKnobsVisible = true;
    private boolean _areKnobsEnabled = true;
    private Context _context;
    private boolean _drawProgress = false;
    /**
     * Text paint for the flag label, set up in init.
     */
    private Paint _p = new Paint();
    private Paint _paintScale = new Paint();

    /**
     * Chooses between the raw float and the rounded integer when the flag shows _progressToShow.
     */
    private boolean _asFloat = false;
    private boolean _scaleEnabled = false;
    private boolean _detailScale = true;
    private Paint _borderHighLightPaint = new Paint();
    /**
     * When non-null this string is shown on the flag instead of the number; setNumberToDraw resets
     * it to null.
     */
    private String _drawString = null;
    /**
     * Null until the first onDraw builds them, and nulled again by setKnobsVisible(false); the
     * coordinate and progress setters for the knobs do nothing while these are null.
     */
    protected Rect _startKnobBounds = null;
    protected Rect _endKnobBounds = null;
    private float _progressToShow = 0;
    /**
     * Display density, used to turn _textSize into pixels.
     */
    private float _denScale = 0.0f;
    private int _startKnobProgress = 0;
    /**
     * Label size in density-independent units; init scales it in place, so 16 at density 1.5
     * becomes 24 pixels.
     */
    private int _textSize = 16;

    /**
     * Insets of the track inside the slider bounds, in pixels; init replaces them only with
     * attribute values above zero.
     */
    private int _progressHorizontalPadding = 10;
    private int _progressVerticalPadding = 5;

    private int _endKnobProgress = 0;
    /**
     * Progress values that trim knobs snap to; null means no snapping.
     */
    private ArrayList<Integer> _iFramePositions = null;
    private boolean _showBorderHighLight = true;

    /**
     * Track rectangle from the most recent onDraw; every conversion between an x coordinate and a
     * progress value reads it, so those conversions reflect the last drawn layout.
     */
    protected Rect _progressBounds = new Rect();
    /**
     * Touch x at ACTION_DOWN; moves are measured relative to it.
     */
    protected float _xDown = 0;
    /**
     * Centre x of a trim knob when its drag began, after the down event has already moved it to
     * the touch point.
     */
    protected int _xPosEndKnobDown = 0;
    protected int _xPosStartKnobDown = 0;
    /**
     * The knob being dragged, or last dragged; ACTION_UP clears _draggedBounds but keeps this, so
     * drawStartAndEndKnobs keeps painting that knob on top.
     */
    protected Drawable _draggedDrawable = null;
    protected Rect _draggedBounds = null;

    /**
     * Errors from init, such as a missing background or knob attribute, are logged and not
     * rethrown, so construction itself does not throw.
     */
    public MXVideoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;
        try {
            init(attrs);
        } catch (Exception e) {
            Debug.e("MAGIXSLIDER", e);
        }
    }

    public MXVideoSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this._context = context;
        try {
            init(attrs);
        } catch (Exception e) {
            Debug.e("MAGIXSLIDER", e);
        }
    }

    protected int getStartKnobProgress() {
        return _startKnobProgress;
    }

    protected void setStartKnobProgress(int startKnobProgress) {
        this._startKnobProgress = startKnobProgress;
    }

    protected int getEndKnobProgress() {
        return _endKnobProgress;
    }

    protected void setEndKnobProgress(int endKnobProgress) {
        this._endKnobProgress = endKnobProgress;
    }

    /**
     * The cleared bounds are rebuilt on the next onDraw and moved back to the stored knob
     * progress, so progress survives hiding; while hidden, drawStartAndEndKnobs paints neither
     * knob.
     */
    public void setKnobsVisible(boolean areKnobsVisible) {
        _areKnobsVisible = areKnobsVisible;
        if (!_areKnobsVisible) {
            _startKnobBounds = null;
            _endKnobBounds = null;
        }
    }

    public boolean areKnobsVisible() {
        return _areKnobsVisible;
    }

    /**
     * With knobs disabled, a touch on a trim knob is still consumed by onTouchEvent but moves
     * nothing.
     */
    public void setKnobsEnabled(boolean areKnobsEnabled) {
        this._areKnobsEnabled = areKnobsEnabled;
        if (!areKnobsEnabled) {
            _startKnob.setState(EMPTY_STATE_SET);
            _endKnob.setState(EMPTY_STATE_SET);
        } else {
            _startKnob.setState(ENABLED_STATE_SET);
            _endKnob.setState(ENABLED_STATE_SET);
        }
    }

    public boolean areKnobsEnabled() {
        return _areKnobsEnabled;
    }

    /**
     * Callbacks for trim-knob drags: started on the down event, onDrag on every move with the
     * current knob progress, finished on the up event with the final progress; the flag is true
     * for the start knob.
     */
    public static interface OnDragKnobsChangedListener {
        public void onDragginStarted(boolean isStartDragged);

        public void onDraggingFinished(int progress, boolean isStartDragged);

        public void onDrag(int progress, boolean isStartDragged);
    }

    protected OnDragKnobsChangedListener _onDragKnobsChangedListener = null;

    public void setOnDragKnobsChangedListener(OnDragKnobsChangedListener listener) {
        this._onDragKnobsChangedListener = listener;
    }

    public OnDragKnobsChangedListener getOnDragKnobsChangedListener() {
        return _onDragKnobsChangedListener;
    }

    public int getStartProgress() {
        return this._startKnobProgress;
    }

    public int getEndProgress() {
        return this._endKnobProgress;
    }

    /**
     * Replaces any earlier list, truncating each long to int; a null argument keeps the previous
     * list. Knob values already set are not snapped again.
     */
    public void setIFramePositions(long[] iFramePositions) {
        if (iFramePositions == null) {
            Debug.e(TAG, "iFramePositions NULL");
            return;
        }
        _iFramePositions = new ArrayList<Integer>();
        for (long pos : iFramePositions) {
            _iFramePositions.add(new Integer((int) pos));
        }
    }

    /**
     * Enables or disables drawing the progress value above the knob.
     */
    public void drawProgress(boolean drawIt) {
        this._drawProgress = drawIt;
    }

    public void setStringToDraw(String stringToDraw) {
        this._drawString = stringToDraw;
    }

    /**
     * Clearing _drawString here is what makes the number, rather than an earlier string, appear on
     * the flag.
     */
    public void setNumberToDraw(float number, boolean draw_float) {
        this._asFloat = draw_float;
        this._progressToShow = number;
        this._drawString = null;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Enabled drawables get the enabled state set and disabled ones the empty state set, so
        // state-list drawables can show a disabled look; _knob and _backgroundImage are the two
        // drawables init requires, so they are used without a null check.
        if (enable) {
            if (_progressImage != null) {
                _progressImage.setState(ENABLED_STATE_SET);
            }
            if (_progressBackgroundImage != null)
                _progressBackgroundImage.setState(ENABLED_STATE_SET);
            if (_thumbWnd != null) {
                _thumbWnd.setState(ENABLED_STATE_SET);
            }
            if (_startKnob != null) {
                _startKnob.setState(ENABLED_STATE_SET);
            }
            if (_endKnob != null) {
                _endKnob.setState(ENABLED_STATE_SET);
            }
            _knob.setState(ENABLED_STATE_SET);
            _backgroundImage.setState(ENABLED_STATE_SET);
        } else {
            if (_progressImage != null) {
                _progressImage.setState(EMPTY_STATE_SET);
            }
            if (_progressBackgroundImage != null)
                _progressBackgroundImage.setState(EMPTY_STATE_SET);
            if (_thumbWnd != null) {
                _thumbWnd.setState(EMPTY_STATE_SET);
            }
            if (_startKnob != null) {
                _startKnob.setState(EMPTY_STATE_SET);
            }
            if (_endKnob != null) {
                _endKnob.setState(EMPTY_STATE_SET);
            }
            _knob.setState(EMPTY_STATE_SET);
            _backgroundImage.setState(EMPTY_STATE_SET);
        }
        super.setEnabled(enable);

    }

    @Override
    synchronized public void setMax(int max) {
        setEndKnobProgress(max);
        super.setMax(max);
    }

    protected OnSeekBarChangeListener _seekBarChangeListener = null;

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this._seekBarChangeListener = l;
    }

    @Override
    synchronized public void setProgress(int progress) {
        // Goes through the knob clamp, marked as not from the user.
        setProgressInternal(progress, false);
    }

    /**
     * Sets the start knob to the given progress, snapped to the nearest I-frame position.
     */
    public void setStartKnobByProgress(int progress) {
        setStartKnobByProgressInternal(progress, false);
    }

    /**
     * Sets the end knob to the given progress, snapped to the nearest I-frame position.
     */
    public void setEndKnobByProgress(int progress) {
        setEndKnobByProgressInternal(progress, false);
    }

    /**
     * Reads the two styleable sets; background and knob are required and throw when missing, while
     * each optional drawable is loaded only for a resource id above zero. Padding dimensions come
     * back in pixels and are truncated to int.
     */
    private void init(AttributeSet attrs) throws Exception {
        // Field initializers run after the super constructor, so _endKnobProgress is 0 here; this
        // aligns it with the maximum already set.
        setEndKnobProgress(getMax());
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.MXSlider);
        TypedArray videoTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MXSlider_Video);
        // Let's get background image from attribute
        int res = -1;
        res = typedArray.getResourceId(R.styleable.MXSlider_mxslider_background, -1);
        if (res < 0) {
            throw new Exception("Please setup slider background!");
        }
        _backgroundImage = getResources().getDrawable(res);
        _backgroundImage.setState(ENABLED_STATE_SET);

        // Let's get progress background bounds only if exists
        res = typedArray.getResourceId(R.styleable.MXSlider_mxslider_progress_background, -1);
        if (res > 0) {
            _progressBackgroundImage = getResources().getDrawable(res);
            _progressBackgroundImage.setState(ENABLED_STATE_SET);
        }

        // Let's get progress only if exists
        res = typedArray.getResourceId(R.styleable.MXSlider_mxslider_progress, -1);
        if (res > 0) {
            _progressImage = getResources().getDrawable(res);
            _progressImage.setState(ENABLED_STATE_SET);
        }
        // Let's get edit progress only if exists
        res = videoTypedArray.getResourceId(R.styleable.MXSlider_Video_mxslider_progress_edit, -1);
        if (res > 0) {
            _progressImageEdit = getResources().getDrawable(res);
            _progressImageEdit.setState(ENABLED_STATE_SET);
        }

        // Let's get flag only if exists
        res = typedArray.getResourceId(R.styleable.MXSlider_mxslider_flag, -1);
        if (res > 0) {
            _thumbWnd = getResources().getDrawable(res);
            _thumbWnd.setDither(true);
            _thumbWnd.setFilterBitmap(true);
            _thumbWnd.setState(ENABLED_STATE_SET);
        }

        res = typedArray.getResourceId(R.styleable.MXSlider_mxslider_knob, -1);
        if (res < 0) {
            throw new Exception("Please setup slider knob!");
        }
        _knob = getResources().getDrawable(res);
        _knob.setDither(true);
        _knob.setFilterBitmap(true);
        _knob.setState(ENABLED_STATE_SET);

        res = videoTypedArray.getResourceId(R.styleable.MXSlider_Video_mxslider_knob_start, -1);
        if (res > 0) {
            _startKnob = getResources().getDrawable(res);
            _startKnob.setDither(true);
            _startKnob.setFilterBitmap(true);
            _startKnob.setState(ENABLED_STATE_SET);
        }

        res = videoTypedArray.getResourceId(R.styleable.MXSlider_Video_mxslider_knob_end, -1);
        if (res > 0) {
            _endKnob = getResources().getDrawable(res);
            _endKnob.setDither(true);
            _endKnob.setFilterBitmap(true);
            _endKnob.setState(ENABLED_STATE_SET);
        }

        res = (int) videoTypedArray.getDimension(R.styleable.MXSlider_Video_mxslider_progress_horizontal_padding,
                -1);

        if (res > 0) {
            _progressHorizontalPadding = res;
        }
        res = (int) videoTypedArray.getDimension(R.styleable.MXSlider_Video_mxslider_progress_vertical_padding,
                -1);

        if (res > 0) {
            _progressVerticalPadding = res;
        }

        _denScale = _context.getApplicationContext().getResources().getDisplayMetrics().density;
        _textSize *= _denScale;
        _p.setTextSize(_textSize);
        _p.setColor(Color.BLACK);
        _p.setAntiAlias(true);
        _paintScale.setColor(Color.WHITE);
        _paintScale.setStrokeWidth(2);
        _paintScale.setAntiAlias(true);

        // Both arrays are recycled only after every attribute has been read.
        typedArray.recycle();
        videoTypedArray.recycle();
    }

    /**
     * Hooks that let subclasses shrink the track inward; both return 0 here.
     */
    protected int getLeftBoundsOffSet() {
        return 0;
    }

    protected int getRightBoundsOffSet() {
        return 0;
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        // Integer division happens before the conversion to float, so an odd height is rounded
        // down.
        float midY = this.getHeight() / 2;

        // Fill background
        _backgroundImage.setBounds(getSliderBounds());
        _backgroundImage.draw(canvas);

        // Draw progress area
        _progressBounds.set(getSlideBarBounds());
        _progressBounds.left += getLeftBoundsOffSet();
        _progressBounds.right -= getRightBoundsOffSet();
        // The progress drawable's bounds are kept in step with the track even though this method
        // never draws it.
        getProgressDrawable().setBounds(_progressBounds.left,
                _progressBounds.top, _progressBounds.right, _progressBounds.bottom);
        if (_progressBackgroundImage != null) {
            _progressBackgroundImage.setBounds(_progressBounds);
            _progressBackgroundImage.draw(canvas);
        }

        // Knob rectangles are created lazily because the track size is known only at draw time.
        if (_startKnobBounds == null && _startKnob != null) {
            _startKnobBounds = initializeStartKnobRect(_progressBounds);
        }
        if (_endKnobBounds == null && _endKnob != null) {
            _endKnobBounds = initializeEndKnobRect(_progressBounds);
        }

        // Placing the knobs from their progress on every frame keeps them correct after size
        // changes.
        repositionStartKnob();
        repositionEndKnob();

        float xProgress = getXProgress();

        // The highlighted range runs between the trim-knob centres, inset one pixel from the track
        // ends when a knob is absent.
        int progressDrawLeft = _progressBounds.left + 1;
        int progressDrawRight = _progressBounds.right - 1;
        if (_startKnobBounds != null) {
            // A knob whose centre, after the getBoundsOffset tolerance, lies outside the inset
            // track is marked invisible and is skipped by drawStartAndEndKnobs. With the offset of
            // 1, a start knob centred exactly on the track's left edge is still visible.
            if ((_startKnobBounds.centerX() + getBoundsOffset()) >= progressDrawLeft) {
                progressDrawLeft = _startKnobBounds.centerX();
                _startKnob.setVisible(true, true);
            } else {
                _startKnob.setVisible(false, true);
            }
            if (_startKnobBounds.centerX() > progressDrawLeft) {
                progressDrawLeft = _startKnobBounds.centerX();
            }
        }

        if (_endKnobBounds != null) {
            if ((_endKnobBounds.centerX() - getBoundsOffset()) <= progressDrawRight) {
                _endKnob.setVisible(true, true);
            } else {
                _endKnob.setVisible(false, true);
            }
            if (_endKnobBounds.centerX() < progressDrawRight) {
                progressDrawRight = _endKnobBounds.centerX();
            }
        }

        // Both range drawables get the same rectangle, one pixel inside the track vertically;
        // _progressImage is painted last and so sits on top.
        if (_progressImageEdit != null) {
            _progressImageEdit.setBounds(progressDrawLeft,
                    _progressBounds.top + 1, progressDrawRight, _progressBounds.bottom - 1);
            _progressImageEdit.draw(canvas);
        }

        if (_progressImage != null) {
            _progressImage.setBounds(progressDrawLeft,
                    _progressBounds.top + 1, progressDrawRight, _progressBounds.bottom - 1);
            _progressImage.draw(canvas);
        }

        drawStartAndEndKnobs(canvas, _progressBounds);

        // Draw current progress
        int xPosition = Math.round(xProgress - this._knob.getIntrinsicWidth()
                / 2);
        int yPosition = Math.round(midY);
        yPosition -= _knob.getIntrinsicHeight() / 2;
        int xEnd = Math.round(xProgress + this._knob.getIntrinsicWidth() / 2);
        int yEnd = Math.round(midY) + _knob.getIntrinsicHeight() / 2;
        _knob.setBounds(xPosition, yPosition, xEnd, yEnd);
        _knob.draw(canvas);
        // The flag sits directly above the playhead, with its label centred horizontally and its
        // baseline at the flag's vertical middle.
        if (_drawProgress && _thumbWnd != null) {
            xPosition = Math.round(xProgress - this._thumbWnd.getIntrinsicWidth() / 2);
            yPosition = this._knob.getBounds().top - this._thumbWnd.getIntrinsicHeight();
            xEnd = Math.round(xProgress + this._thumbWnd.getIntrinsicWidth() / 2);
            yEnd = this._knob.getBounds().top;
            _thumbWnd.setBounds(xPosition, yPosition, xEnd, yEnd);
            _thumbWnd.draw(canvas);
            String toShow = null;
            if (_drawString != null) {
                toShow = _drawString;
            } else {
                if (_asFloat) {
                    toShow = String.valueOf(this._progressToShow);
                } else {
                    toShow = String.valueOf(Math.round(this._progressToShow));
                }
            }
            canvas.drawText(toShow, this._thumbWnd.getBounds().left
                            + this._thumbWnd.getIntrinsicWidth() / 2 - this._p.measureText(toShow)
                            / 2,
                    this._thumbWnd.getBounds().bottom - this._thumbWnd.getIntrinsicHeight() / 2,
                    this._p);
        }

        if (_scaleEnabled) {
            drawScale(canvas);
        }
    }

    /**
     * Example: a 400-pixel-wide view with no padding and a horizontal padding of 10 gives a track
     * from x 10 to 390.
     */
    protected Rect getSlideBarBounds() {
        Rect sliderBarBounds = getSliderBounds();
        sliderBarBounds.left += _progressHorizontalPadding;
        sliderBarBounds.top += _progressVerticalPadding;
        sliderBarBounds.right -= _progressHorizontalPadding;
        sliderBarBounds.bottom -= _progressVerticalPadding;
        return sliderBarBounds;
    }

    /**
     * Returns a new Rect on each call, so callers may change it freely.
     */
    protected Rect getSliderBounds() {
        return new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                - getPaddingBottom());
    }

    public boolean isShowBorderHighLight() {
        return _showBorderHighLight;
    }

    /**
     * Pixel tolerance used by onDraw when deciding whether a trim knob lies on the track.
     */
    protected int getBoundsOffset() {
        return 1;
    }


    public void setShowBorderHighLight(boolean showBorderHighLight) {
        this._showBorderHighLight = showBorderHighLight;
    }

    public void enableScale() {
        _scaleEnabled = true;
    }

    public void updateMediaLength(int mediaLegthInMs) {
        _mediaLength = mediaLegthInMs;
    }

    public void disableScale() {
        _scaleEnabled = false;
    }

    /**
     * Major ticks are six pixels tall and ten one-pixel minor ticks follow each major tick.
     * Example: track 400 wide, media length 10000, line distance 1000 gives count 11; 400/11 is
     * integer division to 36, so major ticks fall every 36 pixels and minor ticks every 3.
     */
    protected void drawScale(Canvas canvas) {
        int progresslength = _progressBounds.right - _progressBounds.left;
        int topY = (_progressBounds.top + _progressBounds.bottom) / 2;
        int bottomY = (_progressBounds.top + _progressBounds.bottom) / 2;
        topY -= 3;
        bottomY += 3;
        if (_scaleLineDistance <= 0) {
            return;
        }
        int count = this.getCurrentMediaLength() / _scaleLineDistance + 1;
        if (count == 0) {
            return;
        }
        double progressdistance = progresslength / count;
        for (int i = 0; i < count; ++i) {
            int xPos = (int) (_progressBounds.left + i * (progressdistance));
            canvas.drawLine(xPos, topY, xPos, bottomY,
                    this._paintScale);
            if (_detailScale) {
                for (int j = 1; j < 11; ++j) {
                    int detailDistance = (int) (progressdistance / 10.0f);
                    int xPosDetail = xPos + (detailDistance) * j;
                    if (xPosDetail < this._progressBounds.right) {
                        canvas.drawLine(xPosDetail, (_progressBounds.top + _progressBounds.bottom)
                                / 2, xPosDetail,
                                (_progressBounds.top + _progressBounds.bottom) / 2 + 1, this._paintScale);
                    }
                }
            }
        }
    }

    /**
     * Maps the playhead value linearly onto the track. Example: left 10, width 380, max 1000,
     * progress 250 gives x 105.
     */
    protected float getXProgress() {
        return _progressBounds.left
                + (float) _progressBounds.width() / getMax() * getProgress();
    }

    /**
     * The knob currently or last dragged is drawn second so it covers the other when they overlap;
     * with no drag yet, the end knob is drawn on top.
     */
    private void drawStartAndEndKnobs(Canvas canvas, Rect progressDrawableBounds) {
        if (_areKnobsVisible) {
            Drawable lastSelectedDrawable;
            Rect lastSelectedRect;
            Drawable drawable;
            Rect rect;
            if ((_draggedDrawable != null)
                    && _draggedDrawable.equals(_startKnob)) {
                lastSelectedDrawable = _startKnob;
                lastSelectedRect = _startKnobBounds;
                drawable = _endKnob;
                rect = _endKnobBounds;
            } else {
                lastSelectedDrawable = _endKnob;
                lastSelectedRect = _endKnobBounds;
                drawable = _startKnob;
                rect = _startKnobBounds;
            }
            if ((drawable != null) && drawable.isVisible()) {
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
            if ((lastSelectedDrawable != null) && lastSelectedDrawable.isVisible()) {
                lastSelectedDrawable.setBounds(lastSelectedRect);
                lastSelectedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the event for the parent.
        if (!isEnabled())
            return false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                this._xDown = event.getX();
                boolean isClickOnStart = false;
                boolean isClickOnEnd = false;
                // Besides a direct hit, any touch left of the start knob counts as a start-knob
                // touch, and any touch right of the end knob as an end-knob touch.
                boolean isClickOnKnob = _knob.getBounds()
                        .contains(Math.round(event.getX()), Math.round(event.getY()));
                if (_startKnobBounds != null) {
                    isClickOnStart = _startKnobBounds.contains(Math.round(event
                                    .getX()),
                            Math.round(event.getY()))
                            || event.getX() < _startKnobBounds.left;
                }
                if (_endKnobBounds != null) {
                    isClickOnEnd = _endKnobBounds
                            .contains(Math.round(event.getX()),
                                    Math.round(event.getY()))
                            || event.getX() > _endKnobBounds.right;
                }
                // The playhead is grabbed when it is hit directly or when the touch falls between
                // the trim knobs.
                if (isClickOnKnob || (!isClickOnStart && !isClickOnEnd)) {
                    _knob.setState(PRESSED_ENABLED_STATE_SET);
                    if (_seekBarChangeListener != null) {
                        _seekBarChangeListener.onStartTrackingTouch(this);
                    }
                    onProgressDown();
                    invalidate();
                } else {
                    // When one touch hits both knob zones, the start knob wins only if it was the
                    // last one dragged; otherwise the end knob branch takes it.
                    if (_startKnobBounds != null && isClickOnStart && (!isClickOnEnd || _startKnob.equals(_draggedDrawable))) {
                        // For the case same time be clicked on start and end knob
                        if (_areKnobsEnabled) {
                            // The knob first jumps to the touch point, and its snapped centre
                            // becomes the drag origin.
                            setStartKnobByCoord(Math.round(event.getX()));
                            _draggedDrawable = _startKnob;
                            _draggedBounds = _startKnobBounds;
                            this._xPosStartKnobDown = _draggedBounds
                                    .centerX();
                            if (_onDragKnobsChangedListener != null) {
                                _onDragKnobsChangedListener.onDragginStarted(true);
                                onDraggingStarted();
                            }
                            _startKnob.setState(PRESSED_ENABLED_STATE_SET);
                            invalidate();
                            // Returning here stops the fall-through into ACTION_MOVE for trim-knob
                            // drags.
                            return true;
                        }
                    } else if (_endKnobBounds != null && isClickOnEnd) {
                        if (_areKnobsEnabled) {
                            setEndKnobByCoord(Math.round(event.getX()));
                            _draggedDrawable = _endKnob;
                            _draggedBounds = _endKnobBounds;
                            this._xPosEndKnobDown = _draggedBounds.centerX();
                            if (_onDragKnobsChangedListener != null) {
                                _onDragKnobsChangedListener.onDragginStarted(false);
                                onDraggingStarted();
                            }
                            _endKnob.setState(PRESSED_ENABLED_STATE_SET);
                            invalidate();
                            return true;
                        }
                    }
                }
            }
            // A touch down is also handled like a move to the touched position
            case MotionEvent.ACTION_MOVE: {
                if (_knob.getState() == PRESSED_ENABLED_STATE_SET) {
                    setProgressByCoordinate(Math.round(event.getX()));
                    invalidate();
                } else if ((_draggedBounds != null) && (_draggedDrawable != null)) {
                    // Trim knobs move by the finger's offset from the down point. Example: down at
                    // x 100 with the snapped knob centre at 96, then a move to 130, puts the knob
                    // at 126.
                    int dif = Math.round(event.getX()) - Math.round(this._xDown);
                    if (_draggedDrawable.equals(_startKnob)) {
                        int newPos = _xPosStartKnobDown + dif;
                        setStartKnobByCoord(newPos);
                        callOnDragListener(getStartProgress(), true);
                    } else if (_draggedDrawable.equals(_endKnob)) {
                        int newPos = _xPosEndKnobDown + dif;
                        setEndKnobByCoord(newPos);
                        callOnDragListener(getEndKnobProgress(), false);
                    }
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (_knob.getState() == PRESSED_ENABLED_STATE_SET) {
                    _knob.setState(ENABLED_STATE_SET);
                    if (_seekBarChangeListener != null) {
                        _seekBarChangeListener.onStopTrackingTouch(this);
                    }
                    onProgressUp();
                    invalidate();
                } else if (_draggedBounds != null) {
                    if (_draggedDrawable.equals(_startKnob)) {
                        if (_onDragKnobsChangedListener != null) {
                            _onDragKnobsChangedListener
                                    .onDraggingFinished(getStartProgress(), true);
                            onDraggingFinished();
                        }
                        _startKnob.setState(ENABLED_STATE_SET);
                    } else if (_draggedDrawable.equals(_endKnob)) {
                        if (_onDragKnobsChangedListener != null) {
                            _onDragKnobsChangedListener
                                    .onDraggingFinished(getEndProgress(), false);
                            onDraggingFinished();
                        }
                        _endKnob.setState(ENABLED_STATE_SET);
                    }
                    // _draggedDrawable is left set on purpose: it keeps the draw order and the
                    // tie-break for overlapping knobs.
                    _draggedBounds = null;
                    invalidate();
                }
                break;
            }
        }
        // Every event on an enabled slider is consumed, including ones no case handles.
        return true;
    }

    /**
     * Called on every move, even when the knob value has not changed.
     */
    protected void callOnDragListener(int progress, boolean isStart) {
        if (_onDragKnobsChangedListener != null) {
            _onDragKnobsChangedListener
                    .onDrag(progress, isStart);
        }
    }

    /**
     * Empty hooks for subclasses. The two drag hooks run only when a drag listener is set;
     * onUpdateProgress runs only when the clamped playhead value actually changes.
     */
    protected void onDraggingStarted() {

    }

    protected void onDraggingFinished() {

    }

    protected void onProgressDown() {

    }

    protected void onUpdateProgress(int progress) {

    }

    protected void onProgressUp() {

    }

    /**
     * Converts x to progress. Example: track left 10, width 380, max 1000, x 105 gives 95/380 =
     * 0.25, so 250.
     */
    protected void setStartKnobByCoord(int xPos) {
        if (_startKnob != null && _startKnobBounds != null) {
            int progress = Math.round(((float) (xPos - _progressBounds.left) / _progressBounds
                    .width()) * getMax());
            setStartKnobByProgressInternal(progress, true);
        }
    }

    /**
     * Clamps to 0..max, then snaps to the nearest I-frame. If that reaches the end knob, it drops
     * to the nearest I-frame at or below end minus 1, or to end minus 1 when none exists. If the
     * start then passes the playhead, the raw requested value is handed to setProgressInternal,
     * which clamps it into the new range. Example: frames 0, 300, 600, end 600, request 580 gives
     * nearest 600, then 300.
     */
    private void setStartKnobByProgressInternal(int progress, boolean fromUser) {
        if (_startKnob != null && _startKnobBounds != null) {
            setStartKnobProgress(Math.min(Math.max(0, progress),
                    this.getMax()));
            int iFrameProgress = roundProgressOnNearestIFramePosition(getStartKnobProgress());
            setStartKnobProgress(iFrameProgress);
            Debug.i(TAG, "setStartKnobByProgressInternal getStartKnobProgress " + getStartKnobProgress() + " getEndKnobProgress " + getEndKnobProgress());
            if (_endKnobBounds != null && getStartKnobProgress() >= getEndKnobProgress()) {
                setStartKnobProgress(roundProgressOnNextLowerIFramePosition(getEndKnobProgress() - 1));
            }
            if (getStartKnobProgress() > super.getProgress()) {
                this.setProgressInternal(progress, fromUser);
            }
            repositionStartKnob();
            invalidate();
        }
    }


    /**
     * The knob centre is right plus round((p/max − 1)·width), which equals left plus p/max·width
     * up to rounding. Example: left 10, right 390, width 380, max 1000, p 250 gives centre 105,
     * and with a 20-pixel knob the bounds run from 95 to 115.
     */
    protected void repositionStartKnob() {
        if (_startKnob != null) {
            float progressKoeff = (float) getStartKnobProgress() / getMax();
            _startKnobBounds.right = _progressBounds.right
                    + Math.round(((progressKoeff - 1) * _progressBounds.width())) + _startKnob.getIntrinsicWidth() / 2;
            _startKnobBounds.left = _startKnobBounds.right - _startKnob.getIntrinsicWidth();
        }
    }

    protected void setEndKnobByCoord(int xPos) {
        if (_endKnob != null && _endKnobBounds != null) {
            int progress = Math.round(((float) (xPos - _progressBounds.left) / _progressBounds
                    .width()) * getMax());
            setEndKnobByProgressInternal(progress, true);

        }
    }

    /**
     * Mirrors the start-knob logic: on reaching the start knob, the end moves to the nearest
     * I-frame at or above start plus 1, and a playhead beyond the new end is pulled back through
     * setProgressInternal.
     */
    private void setEndKnobByProgressInternal(int progress, boolean fromUser) {
        if (_endKnob != null && _endKnobBounds != null) {
            setEndKnobProgress(Math.min(Math.max(0, progress), this.getMax()));
            setEndKnobProgress(roundProgressOnNearestIFramePosition(getEndKnobProgress()));
            if (_startKnobBounds != null && getEndKnobProgress() <= getStartKnobProgress()) {
                this.setEndKnobProgress(roundProgressOnNextUpperIFramePosition(getStartKnobProgress() + 1));
            }
            if (getEndKnobProgress() < super.getProgress()) {
                this.setProgressInternal(progress, fromUser);
            }
            repositionEndKnob();
            invalidate();
        }
    }

    /**
     * Sets both knobs at once, snapping each; on conflict only the end is moved above the start.
     * Nothing is repositioned or invalidated here, so the new values appear on the next onDraw. It
     * does nothing until both knob rectangles exist.
     */
    public void updateKnobProgress(int startProgress, int endProgress) {
        if ((_startKnob != null) && (_startKnobBounds != null) && (_endKnob != null) &&
                (_endKnobBounds != null)) {
            setStartKnobProgress(Math.min(Math.max(0, startProgress),
                    this.getMax()));
            setStartKnobProgress(roundProgressOnNearestIFramePosition(getStartKnobProgress()));

            setEndKnobProgress(Math.min(Math.max(0, endProgress), this.getMax()));
            setEndKnobProgress(roundProgressOnNearestIFramePosition(getEndKnobProgress()));

            if (_startKnobBounds != null && getEndKnobProgress() <= getStartKnobProgress()) {
                this.setEndKnobProgress(roundProgressOnNextUpperIFramePosition(getStartKnobProgress() + 1));
            }
            if (getStartKnobProgress() > super.getProgress()) {
                this.setProgressInternal(startProgress, false);
            }
            if (getEndKnobProgress() < super.getProgress()) {
                this.setProgressInternal(endProgress, false);
            }
        }
    }

    /**
     * Uses the same x-to-progress mapping as the knob setters, marked as from the user.
     */
    protected void setProgressByCoordinate(int xPos) {
        int progress = Math.round(((float) (xPos - _progressBounds.left) / _progressBounds
                .width()) * getMax());
        setProgressInternal(progress, true);
    }

    /**
     * Holds the playhead inside [start, end]. Example: start 200, end 600 and value 700 give 600.
     * Callbacks fire only when the stored value changes.
     */
    protected void setProgressInternal(int value, boolean fromUser) {
        int progress = Math.max(getStartKnobProgress(),
                Math.min(value, getEndKnobProgress()));
        if (progress != super.getProgress()) {
            setSuperProgress(progress);
            onUpdateProgress(progress);
            triggerSeekBarChangeCallBack(progress, fromUser);
        }
    }

    /**
     * Calls SeekBar directly so the setProgress override, with its clamp and callbacks, is not
     * re-entered.
     */
    protected void setSuperProgress(int progress) {
        super.setProgress(progress);
    }

    protected void triggerSeekBarChangeCallBack(int progress, boolean fromUser) {
        if (_seekBarChangeListener != null) {
            _seekBarChangeListener.onProgressChanged(this, progress,
                    fromUser);
        }
    }

    /**
     * Skipped when the end value is 0, so the knob keeps its earlier bounds, which start at the
     * right end of the track.
     */
    protected void repositionEndKnob() {
        if (_endKnob != null && getEndKnobProgress() > 0) {
            float progressKoeff = (float) getEndKnobProgress() / getMax();
            _endKnobBounds.left = _progressBounds.right
                    + Math.round(((progressKoeff - 1) * _progressBounds.width())) - _endKnob.getIntrinsicWidth()
                    / 2;
            _endKnobBounds.right = _endKnobBounds.left + _endKnob.getIntrinsicWidth();
        }
    }

    /**
     * Returns the listed position closest to progress; ties keep the earliest in the list because
     * the comparison is strict. A null or empty list returns progress unchanged.
     */
    private int roundProgressOnNearestIFramePosition(int progress) {
        int newProgress = progress;
        if (_iFramePositions != null) {
            if (_iFramePositions != null) {
                int smallestDif = Integer.MAX_VALUE;
                for (int iFramePos : _iFramePositions) {
                    int dif = Math.abs(iFramePos - progress);
                    if (dif < smallestDif) {
                        smallestDif = dif;
                        newProgress = iFramePos;
                    }
                }
            }
        }
        return newProgress;
    }

    /**
     * Returns the largest position at or below progress, or progress itself when there is none.
     */
    private int roundProgressOnNextLowerIFramePosition(int progress) {
        int newProgress = progress;
        if (_iFramePositions != null) {
            if (_iFramePositions != null) {
                int smallestDif = Integer.MAX_VALUE;
                for (int iFramePos : _iFramePositions) {
                    int dif = progress - iFramePos;
                    if (dif >= 0 && dif < smallestDif) {
                        smallestDif = dif;
                        newProgress = iFramePos;
                    }
                }
            }
        }
        return newProgress;
    }

    /**
     * Returns the smallest position at or above progress, or progress itself when there is none.
     */
    private int roundProgressOnNextUpperIFramePosition(int progress) {
        int newProgress = progress;
        if (_iFramePositions != null) {
            if (_iFramePositions != null) {
                int smallestDif = Integer.MAX_VALUE;
                for (int iFramePos : _iFramePositions) {
                    int dif = iFramePos - progress;
                    if (dif >= 0 && dif < smallestDif) {
                        smallestDif = dif;
                        newProgress = iFramePos;
                    }
                }
            }
        }
        return newProgress;
    }

    /**
     * Centres the knob on the track's left edge. repositionStartKnob later rewrites only left and
     * right, so the top and bottom set here fix its vertical place until the bounds are rebuilt.
     */
    private Rect initializeStartKnobRect(Rect progressBackgroundBounds) {
        Rect r = new Rect();
        int left = (progressBackgroundBounds.left - _startKnob.getIntrinsicWidth() / 2);
        int top = (progressBackgroundBounds.centerY() - _startKnob
                .getIntrinsicHeight() / 2);
        int right = left + (_startKnob.getIntrinsicWidth());
        int bottom = top + _startKnob.getIntrinsicHeight();
        r = new Rect(left, top, right, bottom);
        return r;
    }

    /**
     * Centres the knob on the track's right edge; as with the start knob, only its vertical extent
     * survives repositioning.
     */
    private Rect initializeEndKnobRect(Rect progressBackgroundBounds) {
        Rect r = new Rect();
        int left = (progressBackgroundBounds.right - _endKnob.getIntrinsicWidth() / 2);
        int top = (progressBackgroundBounds.centerY() - _endKnob
                .getIntrinsicHeight() / 2);
        int right = left + (_endKnob.getIntrinsicWidth());
        int bottom = top + _endKnob.getIntrinsicHeight();
        r = new Rect(left, top, right, bottom);
        return r;
    }

    /**
     * Returns 0 here, so drawScale produces a single major tick at the track's left edge unless a
     * subclass overrides this.
     */
    protected int getCurrentMediaLength() {
        return 0;
    }
}
