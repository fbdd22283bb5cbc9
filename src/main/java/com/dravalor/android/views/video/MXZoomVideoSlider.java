/*
 * Extends the video slider with a zoom that maps the bar onto a window of the full progress range.
 * The parent keeps the bar position in its own 0..max units, while knob positions are stored as
 * full-range values. convertToZoomedProgress and convertToUnzoomedProgress translate between the
 * two using _zoomStartOffsetMin and _zoomAreaSize; initZoom sets both, and the move methods shift
 * the offset. When the playhead or a knob is dragged into the outer sixteenth of the bar, a Timer
 * posts steps to the UI thread that scroll the window, and the matching up or finish callback
 * stops it. While zoomed, helper knobs at the bar edges stand in for knobs that lie outside the
 * window, and onDraw also draws a time scale for the visible window.
 */
package com.dravalor.android.views.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The MXZoomVideoSlider is a extension of the MXVideoSlider that features a implemntation of the so called 'trip-zoom'.
 * The MXZoomVideoSlider can zoom in to its progress area (progress area meaning the are between end and start knob positions) and therefore modifying start and end knob positions.<br>
 * @see MXVideoSlider 
 * 
 **/
public class MXZoomVideoSlider extends MXVideoSlider {
	
    
	/**
	 * Sets the width of the edge zones that start auto-scrolling, in progress units. For example,
	 * max 1000 gives bounds at 62 and 938.
	 */
	private final int MOVEBOUNDDIVIDER = 16;
    /**
     * While zoomed, the bar is inset on both sides by the view width divided by this value, so a
     * 1080 px view gives 54 px.
     */
    private final int PROGRESSOFFSETDIVIDER = 20;
    /** 2% of the zoomWindowLenght */
    private final float MOVESTEPMULTIPLIER = 0.02f;
    /** time between steps */
    private long MOVESTEPDELAY = 50;
    
    /** Timer used for user move background task*/
    private Timer _moveBackwardsTimer;
    /** Timer used for user move forward background task*/
    private Timer _moveForwardTimer;
    /**
     * These knob timers scroll the window while a real knob is held in an edge zone, and move that
     * knob with it.
     */
    private Timer _moveKnobBackwardsTimer;
    private Timer _moveKnobForwardTimer;

    /**
     * Selects the label format in drawScaleLines: MIN is mm:ss, SEC is ss.SS, MS is SS, and NONE
     * draws lines without text.
     */
    enum SCALETITLES{
        NONE, MS, SEC, MIN
    }
	// Drawn Objects
    private Paint _paintScale = new Paint();
    
    /**
     * These helpers are drawn at a bar edge while the real knob lies outside the visible window.
     * They are loaded from the same attributes as the main knobs and stay null when the attribute
     * is absent.
     */
    private Drawable _helperStartKnob;
    private Drawable _helperEndKnob;
    
    /**
     * These bounds stay null until the first onDraw, when the slide bar bounds are known.
     */
    private Rect _helperStartKnobBounds = null;
    private Rect _helperEndKnobBounds = null;
    
    /**
     * These hold the spacing in milliseconds of small and big scale lines. They are -1 when the
     * attribute is absent, and 0 when reading the attributes threw.
     */
    private int _smallScaleValue;
    private int _bigScaleValue;
    
    /**
     * This ratio is the full range divided by the window size. A value of 1 means no zoom, and any
     * other value sets _isZoomed and the bar insets.
     */
    private double _zoomFactor = 1;
    
    /**
     * Full-range progress shown at the bar's left edge. It ranges from 0 to getMax() -
     * _zoomAreaSize.
     */
    private int _zoomStartOffsetMin = 0;
    /**
     * Width of the visible window in full-range units, about getMax() / _zoomFactor.
     */
    private int _zoomAreaSize;
    private int _zoomWindowSizeMS;
    
	/**
	 * These edge-zone limits are in bar units. initMoveBounds sets them whenever setMax runs.
	 */
	private int _moveBoundRight = 0;
 	private int _moveBoundLeft = 0;
	
 	private boolean _isZoomed = false;
    /**
     * Last full-range value passed to setProgress. It is used only to tell whether an external
     * update moves forward or backward.
     */
    private int _lastProgress;
    /**
     * While either user move timer runs, setProgress ignores external updates, so playback cannot
     * fight the scroll.
     */
    private boolean _isForwardTaskRunning = false;
    private boolean _isBackwardTaskRunning = false;
    private boolean _isDragging = false;
    private boolean _isKnobDragging = false;
    /**
     * These flags also hide the matching helper knob in onDraw while the window scrolls with a
     * dragged knob.
     */
    private boolean _isForwardKnobTaskRunning;
    private boolean _isBackwardKnobTaskRunning;
	/**
	 * Set once a helper drag has been handed to the real knob. It stops checkKnobMove from
	 * starting knob timers in that drag.
	 */
	private boolean _isHelperDragging;

    private final String TAG = MXZoomVideoSlider.class.getSimpleName();

	
    /**
     * Helper positions in bar units, clamped to 0..getMax(). Outside a helper drag, the start
     * helper rests at 0 and the end helper at getMax().
     */
    private int _helperStartKnobProgress;
    private int _helperEndKnobProgress;
   
    /**
     * Centre x of each helper at touch down. Move deltas are added to these values.
     */
    private int _xPosEndKnobHelperDown;
    private int _xPosStartKnobHelperDown;
    
    
    public boolean isZoomed() {
        return _isZoomed;
    }


    /**
     * Runs init only after the parent constructor has set up the base slider.
     */
    public MXZoomVideoSlider(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }
    
    public MXZoomVideoSlider(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context, attributeSet);
    }
    
    /**
     * A failure while reading the scale attributes is only logged. The scale values then stay 0,
     * and drawScaleLines draws nothing for them.
     */
    private void init(Context context, AttributeSet attributeSet){
        initPaint(context);
        initBounds();
        try
        {
            initAttr(attributeSet, context);
        }
        catch (Exception e)
        {
            Debug.w(TAG, e);
        }
        initHelperKnobs(attributeSet);
    }

    private void initPaint(Context context) {
        _paintScale.setColor(Color.WHITE);
        _paintScale.setStrokeWidth(2);
        // Scale text size comes from a dimension resource, so it follows screen density.
        _paintScale.setTextSize(context.getResources().getDimension(R.dimen.zoomslider_scale_textsize));
        _paintScale.setAntiAlias(true);
    }

    /**
     * The call to setMax below runs the override, which replaces these bounds with the 1/16 edge
     * zones and resets the zoom.
     */
    private void initBounds() {
        _moveBoundLeft = 0;
        _moveBoundRight = this.getMax();
        setMax(getMax());
    }
    
    /**
     * The TypedArray is recycled once both values are read.
     */
    private void initAttr(AttributeSet attributeset, Context context) throws Exception {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeset, R.styleable.MXZoomVideoSlider);
        _smallScaleValue = obtainStyledAttributes.getInt(R.styleable.MXZoomVideoSlider_mxslider_zoom_scalesmall_in_ms,-1);
        _bigScaleValue = obtainStyledAttributes.getInt(R.styleable.MXZoomVideoSlider_mxslider_zoom_scalebig_in_ms,-1);
        obtainStyledAttributes.recycle();
    }
    
    /**
     * Any change of max drops the zoom back to factor 1. It also moves the end helper to the new
     * max and recomputes the edge zones.
     */
    @Override
    public synchronized void setMax(int max){
        super.setMax(max);
        _helperEndKnobProgress = max;
        initMoveBounds(max);
        initZoom(1);
    }
    
    /*
     * Overrriden methods for simulating zoom behavior
     */
    
    /*
     * getters
     */
    @Override
    protected int getEndKnobProgress(){
        // The parent stores the knob as a full-range value, and this converts it to bar units. The
        // result lies outside 0..getMax() when the knob is outside the window.
        return convertToUnzoomedProgress(super.getEndKnobProgress());
    }
    
    @Override
    protected int getStartKnobProgress(){
        return convertToUnzoomedProgress(super.getStartKnobProgress());
    }
    
    /**
     * Callers get the full-range position. The parent itself keeps the bar position.
     */
    @Override
    public synchronized int getProgress() {
        return convertToZoomedProgress(super.getProgress());
    }
    
    /*
     * setters
     */
    @Override
    protected void setStartKnobProgress(int progress){
        // The parent gets the full-range value. checkKnobMove then tests the bar-unit value
        // against the edge zones and may start or stop a knob timer.
        super.setStartKnobProgress(convertToZoomedProgress(progress));
        checkKnobMove(progress, true);
    }
    
    @Override
    protected void setEndKnobProgress(int progress){
        super.setEndKnobProgress(convertToZoomedProgress(progress));
        checkKnobMove(progress, false);
    }
    
    /**
     * Takes a full-range value and stores it without conversion. While zoomed, an end knob placed
     * before the window moves the window so that it ends at the knob, and a playhead beyond the
     * knob is pulled back to it.
     */
    public void setEndKnobProgressUnZoomed(int progress){
        //reset zoomStartValue if the new endOffSet is larger than the old
        if(_isZoomed && progress < _zoomStartOffsetMin){
            _zoomStartOffsetMin = progress - _zoomAreaSize;
        }
        
        //reset the progress if it is larger than the endKnobProgress
        if(_isZoomed && progress < this.getProgress()){
            this.setProgress(progress);
        }
        
        super.setEndKnobProgress(progress);
    }
    
    /**
     * Takes a full-range value. While zoomed, a start knob past the window start moves the window
     * to begin at the knob, and a playhead before the knob is pushed up to it.
     */
    public void setStartKnobProgressUnZoomed(int progress){
        //reset zoomStartValue if the new StartOffSet is larger than the old
        if(_isZoomed && progress > _zoomStartOffsetMin){
            _zoomStartOffsetMin = progress;
        }
        //reset the progress if it is smaller than the new startKnobProgress
        if(_isZoomed && progress > this.getProgress()){
            this.setProgress(progress);
        }
        
        super.setStartKnobProgress(progress);
    }
    
    @Override
    public synchronized void setProgress(int progress){
        // Example: with max 1000 and window 375..625, a progress of 500 becomes bar position 500.
        // A progress of 700 gives 1300, past the bar.
        if(!_isForwardTaskRunning && !_isBackwardTaskRunning){
            int unZoomedprogress = convertToUnzoomedProgress(progress);
            
            if(checkAndApplyExternalMove(progress, unZoomedprogress)){
                // Only reached when the window did not move.
                super.setSuperProgress(unZoomedprogress);
            }else{
                // The window moved, so the bar position is taken again relative to it.
                super.setSuperProgress(convertToUnzoomedProgress(progress));
            }
        }
    }
    
    /**
     * Example: 15000 ms of 60000 ms media with max 1000 gives a window of 250 and a factor of 4.
     * initZoom runs only when the factor comes out positive.
     */
    public void enableZoom(int zoomWindowSizeMS){
        //value between 0.0 and 1.0
        float relativeZoomWindowSize = (float)zoomWindowSizeMS / (float)getCurrentMediaLength();
        int windowsize = (int)(getMax() * relativeZoomWindowSize);
        double zoomFactor = (float)getMax() / (float)windowsize;
        
        //update zoomWindowSize
        _zoomWindowSizeMS = zoomWindowSizeMS;
        
        if(zoomFactor > 0){
            initZoom(zoomFactor);
        }
        
        invalidate();
    }
    
    public void disableZoom(){
        //initiate with default zoomfactor
        initZoom(1.0);
        invalidate();
    }
    
    
    /*
     * Overridden listener methods
     */
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Helper knobs are checked only while zoomed. Up and move events, and downs that miss a
        // helper, still reach the parent handler.
        if (_isZoomed) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    boolean handledTouch = handleTouchActionDown(event);

                    //if a draggable was pressed, return, else it is more up to the parent class to decide what happens
                    if (handledTouch) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    handleActionUp();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleActionMove(event);
                    break;
            }
        }

        return super.onTouchEvent(event);
    }
    
    /**
     * Turns a touch x into bar units across the slide bar width. For example, x 250 on a 0..1000
     * px bar with max 1000 gives 250. setEndKnobHelperByProgressInternal then clamps the value.
     */
    protected void setEndKnobHelperByCoord(int xPos){
        if(_helperEndKnob != null){
            if(_helperEndKnobBounds != null){
                Rect sliderBounds = getSlideBarBounds();
                
                int progress = Math.round(((xPos - sliderBounds.left) / (float)sliderBounds.width()) * this.getMax());

                setEndKnobHelperByProgressInternal(progress, true);
            }
        }
    }
    
    protected void setStartKnobHelperByCoord(int xPos){
        if(_helperStartKnob != null){
            if(_helperStartKnobBounds != null){
                Rect sliderBounds = getSlideBarBounds();
                
                int progress = Math.round(((xPos - sliderBounds.left) / (float)sliderBounds.width()) * this.getMax());
                
                // This unclamped value is overwritten at once by the clamped one in
                // setStartKnobHelperByProgressInternal.
                _helperStartKnobProgress = progress;
                
                setStartKnobHelperByProgressInternal(progress, true);
            }
        }
    }
    
    /**
     * Centres the helper on the x that its progress maps to, left + k * width. For example, with a
     * bar of 0..1000 px and progress 0, the helper spans -w/2..w/2.
     */
    protected void repositionStartKnobHelper(){
        Rect sliderBounds = getSlideBarBounds();
        float progressKoeff = (float)_helperStartKnobProgress / this.getMax();
        _helperStartKnobBounds.right = sliderBounds.right + Math.round((progressKoeff - 1) * sliderBounds.width()) + (_helperStartKnob.getIntrinsicWidth()/2);
        
        _helperStartKnobBounds.left = _helperStartKnobBounds.right - _helperStartKnob.getIntrinsicWidth();
    }
    
    protected void repositionEndKnobHelper(){
        Rect sliderBounds = getSlideBarBounds();
        float progressKoeff = (float)_helperEndKnobProgress / this.getMax();
        
        _helperEndKnobBounds.left = sliderBounds.right + Math.round((progressKoeff - 1) * sliderBounds.width()) - (_helperEndKnob.getIntrinsicWidth()/2);
        
        _helperEndKnobBounds.right = _helperEndKnobBounds.left + _helperEndKnob.getIntrinsicWidth();
    }

    /**
     * Playhead x comes from the parent's bar position over the parent's max, so it stays inside
     * the bar whatever the zoom.
     */
    @Override
    protected float getXProgress() {
        return this._progressBounds.left + ((float)this._progressBounds.width() / (float)super.getMax()) * (float)super.getProgress();
    }
    
    /*
     * Extended methods
     */
    @Override
    protected int getCurrentMediaLength() {
        return _mediaLength;
    }
    
    /**
     * The drag listener gets the full-range value rather than the bar position.
     */
    @Override
    protected void callOnDragListener(int progress, boolean isStartKnob) {
         if(this.getOnDragKnobsChangedListener() != null){
             this.getOnDragKnobsChangedListener().onDrag(convertToZoomedProgress(progress), isStartKnob);
         }
     }
    
    /**
     * Touch x becomes a bar-unit value relative to the inset progress bounds and is then passed to
     * the parent's setter.
     */
    @Override
    protected void setProgressByCoordinate(int xPos) {
        int progress = Math.round(((xPos - _progressBounds.left)/(float)this._progressBounds.width() ) * super.getMax());
        
        this.setProgressInternal(progress, true);
    }
    
    /**
     * Seek listeners always receive full-range progress. The timer steps use this to report a
     * playhead that stays still on the bar while the window moves under it.
     */
    @Override
    protected void triggerSeekBarChangeCallBack(int progress, boolean fromUser){
        int newProgress = convertToZoomedProgress(progress);
        if(_seekBarChangeListener != null){
            _seekBarChangeListener.onProgressChanged(this, newProgress, fromUser);
        }
    }
    
    @Override
    protected void onUpdateProgress(int progress){
        checkUserMove(progress);
    }

    /**
     * Lifting the finger ends both user scrolls.
     */
    @Override
    protected void onProgressUp() {
        stopUserMoveBackwardTimer();
        stopUserMoveForwardTimer();
        _isDragging = false;
    }
    
    @Override
    protected void onProgressDown() {
        _isDragging = true;
    }

    
    @Override
    protected void onDraggingStarted() {
        _isKnobDragging = true;
    }

    /**
     * Ending a knob drag stops both knob scrolls.
     */
    @Override
    protected void onDraggingFinished() {
        stopKnobMoveBackwardTimer();
        stopKnobMoveForwardTimer();
        _isKnobDragging = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached slider gets no touch that would end its auto-scroll, so its timers end here.
        stopUserMoveBackwardTimer();
        stopUserMoveForwardTimer();
        stopKnobMoveBackwardTimer();
        stopKnobMoveForwardTimer();
        super.onDetachedFromWindow();
    }
    
    /**
     * Override this method to hook up the onDraw method in order to change the drawables.
     * Your overridden method should call this method after your actions are finished.
     */
    @Override
    synchronized protected void onDraw(Canvas canvas){
        // The parent draws first, and the helpers are drawn on top of it.
        super.onDraw(canvas);
        
        Rect sliderBarBounds = this.getSlideBarBounds();
        
        //initialize bounds
        if(_helperStartKnobBounds == null){
            _helperStartKnobBounds = initializeHelperStartKnobRect(sliderBarBounds);
        }
        if(_helperEndKnobBounds == null){
            _helperEndKnobBounds = initializeHelperEndKnobRect(sliderBarBounds);
        }
        
        //reposition knobs
        repositionStartKnobHelper();
        repositionEndKnobHelper();
        
        
        //we have to override the visibility of the knobs since they are not visible on the MXZoomSlider
        if(getEndKnobProgress() > getMax() && !_isForwardKnobTaskRunning){
            _helperEndKnob.setVisible(true, true);
        }else{
            _helperEndKnob.setVisible(false, true);
        }
        
        // The start helper shows only while the start knob lies before the bar's left end and no
        // backward knob scroll runs.
        if((getStartKnobProgress() < 0) && !_isBackwardKnobTaskRunning){
            _helperStartKnob.setVisible(true, true);
        }else{
            _helperStartKnob.setVisible(false, true);
        }
        
        
        _helperEndKnob.setBounds(_helperEndKnobBounds);
        // Bounds are set even when the helper is hidden, so later hit tests use the current
        // position.
        if (_helperEndKnob.isVisible() && areKnobsVisible()) {
            _helperEndKnob.draw(canvas);
        }
        _helperStartKnob.setBounds(_helperStartKnobBounds);
        if (_helperStartKnob.isVisible()&& areKnobsVisible()) {
            _helperStartKnob.draw(canvas);
        }
    }

    @Override
    protected int getRightBoundsOffSet() {
        // When not zoomed there is no inset. Otherwise it is 1/20 of the view width on each side.
        return _zoomFactor==1 ? 0 : getWidth()/PROGRESSOFFSETDIVIDER;
    }

    @Override
    protected int getLeftBoundsOffSet() {
        return _zoomFactor==1 ? 0 : getWidth()/PROGRESSOFFSETDIVIDER;
    }
    
    @Override
    protected void drawScale(Canvas canvas) {
        // The scale is measured along the inset progress bounds, not the whole slide bar.
        final int progresslengthX = _progressBounds.right-_progressBounds.left;

        // center
        int ybase = (_progressBounds.top + _progressBounds.bottom)/2;
        
        // longer line
        int ytopMedium = ybase - 5;
        int ybottomMedium = ybase + 5;

        // small line
        int ytopSmall = ybase - 1;
        int ybottomSmall = ybase + 1;
        
		// These values convert the window into media time. For example, with max 1000, offset 375,
		// window 250 and 60000 ms media, the window starts at 22500 ms and lasts 15000 ms.
		double relativeStart = (double)_zoomStartOffsetMin / (double)getMax();
    	int zoomedStartTime = (int)(getCurrentMediaLength() * relativeStart);
    	int zoomWindowTimeLength = (int)(((double)_zoomAreaSize / (double)getMax()) * getCurrentMediaLength());
    
    	// draw longer lines with titles
        int startOffset = _bigScaleValue;
        // Big lines carry mm:ss labels and sit 5 px above and below the centre line. Small lines
        // are unlabelled and sit 1 px above and below it.
        drawScaleLines ( canvas, SCALETITLES.MIN, startOffset,
        								zoomedStartTime, zoomWindowTimeLength,
        								progresslengthX,
        								ytopMedium, ybottomMedium
            													);

        // draw small lines
        drawScaleLines ( canvas, SCALETITLES.NONE, _smallScaleValue, 
        								zoomedStartTime, zoomWindowTimeLength, 
        								progresslengthX, 
        								ytopSmall, ybottomSmall);

    }
    
    /*
     * Private methods
     */
    
    private void initMoveBounds(int max){
        // Each edge zone is a sixteenth of max, so max 1000 gives a left bound of 62 and a right
        // bound of 938.
        _moveBoundLeft = max / MOVEBOUNDDIVIDER;
        _moveBoundRight = max - (max / MOVEBOUNDDIVIDER);
    }
    
    /**
     * This variant skips checkKnobMove, so a timer step cannot start another timer, and it reports
     * the drag itself.
     */
    private void setEndKnobProgressUnChecked(int progress){
        int zoomedProgress = convertToZoomedProgress(progress);
        super.setEndKnobProgress(zoomedProgress);
        callOnDragListener(progress, false);
    }
    
    private void setStartKnobProgressUnChecked(int progress){
        super.setStartKnobProgress(convertToZoomedProgress(progress));
        callOnDragListener(progress, true);
    }
    
    /**
     * A touch counts only when it hits a visible helper. Returning false lets the parent test its
     * own knobs and bar.
     */
    private boolean handleTouchActionDown(MotionEvent event) {
        boolean startHelperKnobHit = false;
        boolean endHelperKnobHit = false;
        boolean handled = true;

        // Stores the touch x as the origin for move deltas in handleActionMove.
        _xDown = event.getX();
         
        if (_helperStartKnobBounds != null) {
            startHelperKnobHit = _helperStartKnobBounds.contains(Math.round(event.getX()), Math.round(event.getY()));
        }

        if (_helperEndKnobBounds != null) {
            endHelperKnobHit = _helperEndKnobBounds.contains(Math.round(event.getX()), Math.round(event.getY()));
        }
         
        if (startHelperKnobHit && _helperStartKnob.isVisible()) {
            setStartKnobHelperAsCurrentDraggable();
        } else if (endHelperKnobHit && _helperEndKnob.isVisible()) {
            setEndKnobHelperAsCurrentDraggable();
        } else {
            handled = false;
        }

        return handled;
    }

    private void handleActionMove(MotionEvent event) {
        if (_draggedBounds != null && _draggedDrawable != null) {
            // The move delta is the distance from the last stored touch x. That x is reset at a
            // handover, so the real knob then moves only by the distance travelled after it.
            int dif = Math.round(event.getX()) - Math.round(_xDown);

            if (_draggedDrawable.equals(_helperStartKnob) && areKnobsEnabled()) {
                int newPos = _xPosStartKnobHelperDown + dif;
                setStartKnobHelperByCoord(newPos);
                // Once the start helper is dragged right of the bar's left edge, the drag passes
                // to the real start knob and the helper returns to 0.
                if (newPos > _progressBounds.left) {
                    _helperStartKnob.setState(ENABLED_STATE_SET);
                    setStartKnobAsCurrentDraggable();
                    _xDown = event.getX();

                    _isHelperDragging = true;
                    _helperStartKnobProgress = 0;
                }
            } else if (_draggedDrawable.equals(_helperEndKnob) && areKnobsEnabled()) {
                int newPos = _xPosEndKnobHelperDown + dif;
                setEndKnobHelperByCoord(newPos);
                // Once the end helper is dragged left of the bar's right edge, the drag passes to
                // the real end knob and the helper returns to max.
                if (newPos < _progressBounds.right) {
                    _helperEndKnob.setState(ENABLED_STATE_SET);
                    setEndKnobAsCurrentDraggable();
                    _xDown = event.getX();

                    _isHelperDragging = true;
                    _helperEndKnobProgress = this.getMax();
                }
            }
        }
    }

    /**
     * Drops any helper drag and puts the helper back at its bar edge. A drag already handed to a
     * real knob is left to the parent.
     */
    private void handleActionUp() {
        _isHelperDragging = false;

        if (_draggedDrawable != null) {
            if (_draggedDrawable.equals(_helperStartKnob)) {
                _helperStartKnob.setState(ENABLED_STATE_SET);
                _draggedBounds = null;
                _helperStartKnobProgress = 0;
            } else if (_draggedDrawable.equals(_helperEndKnob)) {
                _helperEndKnob.setState(ENABLED_STATE_SET);
                _draggedBounds = null;
                _helperEndKnobProgress = getMax();
            }
        }
    }

    private void setStartKnobHelperByProgressInternal(int progress, boolean fromUser) {
        if (_helperStartKnob != null) {
            if (_helperStartKnobBounds != null) {
                // Clamping keeps the helper on the bar: -50 becomes 0, and values past max become
                // max.
                _helperStartKnobProgress = Math.min(Math.max(0, progress), this.getMax());
            }
        }
    }

    private void setEndKnobHelperByProgressInternal(int progress, boolean fromUser) {
        if (_helperEndKnob != null) {
            if (_helperEndKnobBounds != null) {
                _helperEndKnobProgress = Math.min(Math.max(0, progress), this.getMax());
            }
        }
    }
    
    private void setEndKnobHelperAsCurrentDraggable(){
        _draggedDrawable = _helperEndKnob;
        _draggedBounds = _helperEndKnobBounds;
        // Drag deltas for this helper are added to its centre at the moment it is picked up.
        _xPosEndKnobHelperDown = _draggedBounds.centerX();
        
        _helperEndKnob.setState(PRESSED_ENABLED_STATE_SET);
        invalidate();
    }
    
    private void setStartKnobHelperAsCurrentDraggable() {
        _draggedDrawable = _helperStartKnob;
        _draggedBounds = _helperStartKnobBounds;
        _xPosStartKnobHelperDown = _draggedBounds.centerX();
        
        _helperStartKnob.setState(PRESSED_ENABLED_STATE_SET);
        invalidate();
    }
    
    private void  setStartKnobAsCurrentDraggable(){
        _draggedDrawable = _startKnob;
        _draggedBounds = _startKnobBounds;
        // The real knob takes up the drag from the bar's left edge, where the helper was handed
        // over.
        _xPosStartKnobDown = _progressBounds.left;
        
        // set the flag that it has changed so it doesn't mess up the zoom
        if(_onDragKnobsChangedListener != null){
            _onDragKnobsChangedListener.onDragginStarted(true);
            onDraggingStarted();
        }
        
        _startKnob.setState(PRESSED_ENABLED_STATE_SET);
        _startKnob.setVisible(true, true);
    }
    
    private void setEndKnobAsCurrentDraggable(){
        _draggedDrawable = _endKnob;
        _draggedBounds = _endKnobBounds;
        // The real knob takes up the drag from the bar's right edge.
        _xPosEndKnobDown = _progressBounds.right;
        
        // set the flag that it has changed so it doesn't mess up the zoom
        if(_onDragKnobsChangedListener != null){
            _onDragKnobsChangedListener.onDragginStarted(false);
            onDraggingStarted();
        }
        
        _endKnob.setVisible(true, true);
        _endKnob.setState(PRESSED_ENABLED_STATE_SET);
    }

    /**
     * The helpers reuse the main slider's start and end knob attributes. Each one is created only
     * for a resource id above 0.
     */
    private void initHelperKnobs(AttributeSet attrs)
    {
        TypedArray obtainStyledAttributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.MXSlider_Video);
        
        int res = obtainStyledAttributes.getResourceId(R.styleable.MXSlider_Video_mxslider_knob_start, -1);
        if(res>0){
            _helperStartKnob = this.getResources().getDrawable(res);
            _helperStartKnob.setDither(true);
            _helperStartKnob.setFilterBitmap(true);
            _helperStartKnob.setState(ENABLED_STATE_SET);
        }
        
        res = obtainStyledAttributes.getResourceId(R.styleable.MXSlider_Video_mxslider_knob_end, -1);
        if(res>0){
            _helperEndKnob = this.getResources().getDrawable(res);
            _helperEndKnob.setDither(true);
            _helperEndKnob.setFilterBitmap(true);
            _helperEndKnob.setState(ENABLED_STATE_SET);
        }
        
        obtainStyledAttributes.recycle();
    }
    
    /**
     * Example: max 1000 and factor 4 give cutOff 750 and a window of 250. A bar position of
     * 500/1000 places the window at 375..625, so the playhead keeps its relative place. Factor 1
     * gives cutOff 0, so the window is the full range.
     */
    private void initZoom(double zoomValue){
        _zoomFactor = zoomValue;
        
        int cutOffValue = (int)(((double)getMax() / _zoomFactor) * (_zoomFactor-1));
        double relativePos;
        
        if(getMax() != 0){
            // The parent's bar position and max are read directly, which avoids the overridden
            // getProgress conversion.
            relativePos = (double)super.getProgress() / (double)super.getMax();
        }else{
            relativePos = 0;
        }
        
        _zoomAreaSize = getMax() - cutOffValue;
        _zoomStartOffsetMin = (int)(cutOffValue * relativePos);
        
        if(zoomValue != 1){
            _isZoomed = true;
        }else{
            _isZoomed = false;
        }
    }
    
    /**
     * Places the rectangle centred vertically on the bar, with its centre on the bar's left end.
     * repositionStartKnobHelper later moves it horizontally.
     */
    private Rect initializeHelperStartKnobRect(Rect progressBackgroundBounds) {
        @SuppressWarnings("deprecation")
        Rect r = new Rect();
        
        int left = progressBackgroundBounds.left - (_helperStartKnob.getIntrinsicWidth() / 2);
        int top = progressBackgroundBounds.centerY() - (_helperStartKnob.getIntrinsicHeight() / 2);
        int right = left + _helperStartKnob.getIntrinsicWidth();
        int bottom = top + _helperStartKnob.getIntrinsicHeight();
        
        r = new Rect(left, top, right, bottom);
        return r;
    }
    
    /**
     * The rectangle's centre sits on the bar's right end. repositionEndKnobHelper later moves it
     * horizontally.
     */
    private Rect initializeHelperEndKnobRect(Rect progressBackgroundBounds){
        @SuppressWarnings("deprecation")
        Rect r = new Rect();
        
        int left = progressBackgroundBounds.right - (_helperStartKnob.getIntrinsicWidth() / 2);
        int top = progressBackgroundBounds.centerY() - (_helperEndKnob.getIntrinsicHeight() / 2);
        int right = left + _helperEndKnob.getIntrinsicWidth();
        int bottom = top + _helperEndKnob.getIntrinsicHeight();
        
        r = new Rect(left, top, right, bottom);
        return r;
    }
    
    /**
     * Maps full-range to bar units. For example, with window 375..625 and max 1000, 625 gives 1000
     * and 300 gives -300; values outside the window fall outside 0..max.
     */
    private int convertToUnzoomedProgress(int progress){
    	
        if(_isZoomed){
            double relativeProgres;
            
            relativeProgres = (double)(progress - _zoomStartOffsetMin) / (double)_zoomAreaSize;
            int newProgress = (int)((double)super.getMax() * relativeProgres);
            
            progress = newProgress;
        }
        return progress;
    }
   
    /**
     * Maps bar units to full range. For example, with window 375..625, bar 0 gives 375 and bar 500
     * gives 500.
     */
    private int convertToZoomedProgress(int progress){
        if(_isZoomed){

            double relativeProgress = (double)progress / (double)super.getMax();
            progress = (int)(_zoomStartOffsetMin + (_zoomAreaSize * relativeProgress));
        }
        return progress;
    }
    
    /**
     * The tests use bar units. A forward scroll needs room for the window to move right, and a
     * backward scroll needs a window start above 0; otherwise any running timer is stopped.
     */
    private void checkKnobMove(int progress, boolean isStartKnob){
        if(_isZoomed && _isKnobDragging){
            if((progress > _moveBoundRight) && (_zoomStartOffsetMin < getMax() - _zoomAreaSize)){
                if(!_isForwardKnobTaskRunning && !_isHelperDragging){
                    startKnobMoveForwardTimer(isStartKnob);
                }
            }else{
                stopKnobMoveForwardTimer();
            }
             
            if((progress < _moveBoundLeft) && (_zoomStartOffsetMin > 0)){
                if(!_isBackwardKnobTaskRunning && !_isHelperDragging){
                    startKnobMoveBackwardTimer(isStartKnob);
                }
            }else{
                stopKnobMoveBackwardTimer();
            }
        }
    }
    
    /**
     * Works like checkKnobMove but for playhead drags. The right-hand test compares the window end
     * with max.
     */
    private void checkUserMove(int progress){
        if(_isZoomed && _isDragging){
            if((progress < _moveBoundLeft) && (_zoomStartOffsetMin > 0)){
                if(!_isBackwardTaskRunning){
                    startUserMoveBackwardTimer();
                }
            }else{
                stopUserMoveBackwardTimer();
            }
             
            if((progress > _moveBoundRight) && (_zoomStartOffsetMin + _zoomAreaSize < getMax())){
                if(!_isForwardTaskRunning){
                    startUserMoveForwardTimer();
                }
            }else{
                stopUserMoveForwardTimer();
            }
        }
    }
    
    private boolean checkAndApplyExternalMove(int progress, int unZoomedprogress){
        boolean result = false;
        // A user drag decides the window itself, so external updates during it never move the
        // window.
        if(_isZoomed && !_isDragging) {
            //The Zoomed field should be moved if the progress is:
            //bigger than an unzoomed maximal progress (moving forward)
            //smaller than an unzoomed minimal progress (moving backwards)
            
            boolean moveForward = false;
            
            if(_lastProgress < progress){
                moveForward = true;
            }
            
            _lastProgress = progress;
            
            
            // Moving forward past the bar's end puts the new position at the right edge. Moving
            // back into the left edge zone makes it the new left edge.
            if(unZoomedprogress > getMax() && moveForward){
                //move forward the visual view
                _zoomStartOffsetMin = progress - _zoomAreaSize;
            }else if(unZoomedprogress < _moveBoundLeft  && !moveForward){
                //move backward the visual view
                _zoomStartOffsetMin = progress;
            }else {    
                //If no boundaries were hit, just return true.
                result = true;
            }
        }else{
            result = true;    
        }
        
        return result;
    }
    
    private void startUserMoveForwardTimer(){
        // Each step is 2% of the window in progress units. For example, 15000 of 60000 ms with max
        // 1000 gives 5, which at 50 ms per step is 100 units a second.
        int moveValue = (int)(((float)_zoomWindowSizeMS / (float)_mediaLength) * getMax() * MOVESTEPMULTIPLIER);
        // A cancelled Timer cannot be rescheduled, so each start creates a new one. The task
        // starts immediately; each step is posted to the UI thread, where touch, drawing and
        // progress updates use the same window and knob values, and listener callbacks from it
        // arrive there.
        _moveForwardTimer = new Timer();
        _moveForwardTimer.schedule(new TimerTask() {           
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        moveUserZoomAreaForward(moveValue);
                    }
                });
            }
        }, 0, MOVESTEPDELAY);
        _isForwardTaskRunning = true;
    }
    
    private void startUserMoveBackwardTimer(){
        // Uses the same 2% step as the forward timer, posted to the UI thread.
        int moveValue = (int)(((float)_zoomWindowSizeMS / (float)_mediaLength) * getMax() * MOVESTEPMULTIPLIER);
        _moveBackwardsTimer = new Timer();
        _moveBackwardsTimer.schedule(new TimerTask() {           
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        moveUserZoomAreaBackwards(moveValue);
                    }
                });
            }
        }, 0, MOVESTEPDELAY);
        _isBackwardTaskRunning = true;
    }
    
    /**
     * A cancelled Timer cannot be reused, so the start methods create a new one each time.
     */
    private void stopUserMoveBackwardTimer(){
        if(_moveBackwardsTimer != null){
            _moveBackwardsTimer.cancel();
            _isBackwardTaskRunning = false;
        }
    }
    
    private void stopUserMoveForwardTimer(){
        if(_moveForwardTimer != null){
            _moveForwardTimer.cancel();
            _isForwardTaskRunning = false;
        }
    }
    
    private void startKnobMoveForwardTimer(final boolean isStartKnob){
        // The value is final so that the posted runnable can capture it.
        final int moveValue = (int)(((float)_zoomWindowSizeMS / (float)_mediaLength) * getMax() * MOVESTEPMULTIPLIER);
        // Like the user timers, the task fires immediately and then every MOVESTEPDELAY ms on the
        // UI thread.
        _moveKnobForwardTimer = new Timer();
        _moveKnobForwardTimer.schedule(new TimerTask() {           
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        moveKnobZoomAreaForward(moveValue, isStartKnob);
                    }
                });
            }
        }, 0, MOVESTEPDELAY);
        _isForwardKnobTaskRunning = true;
    }
    
    private void startKnobMoveBackwardTimer(final boolean isStartKnob){
        final int moveValue = (int)(((float)_zoomWindowSizeMS / (float)_mediaLength) * getMax() * MOVESTEPMULTIPLIER);
        _moveKnobBackwardsTimer = new Timer();
        _moveKnobBackwardsTimer.schedule(new TimerTask() {           
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        moveKnobZoomAreaBackwards(moveValue, isStartKnob);
                    }
                });
            }
        }, 0, MOVESTEPDELAY);
        _isBackwardKnobTaskRunning = true;
    }
    
    private void stopKnobMoveBackwardTimer(){
        if(_moveKnobBackwardsTimer != null){
            _moveKnobBackwardsTimer.cancel();
            _isBackwardKnobTaskRunning = false;
        }
    }
    
    private void stopKnobMoveForwardTimer(){
        if(_moveKnobForwardTimer != null){
            _moveKnobForwardTimer.cancel();
            _isForwardKnobTaskRunning = false;
        }
    }
    
    /**
     * The window never scrolls past the end knob. A step that would cross it sets the window end
     * exactly on the knob and stops the timer.
     */
    private void moveUserZoomAreaForward(int value){
        if(_zoomStartOffsetMin + _zoomAreaSize + value > super.getEndKnobProgress()){
            //maximum simply reached
            _zoomStartOffsetMin = super.getEndKnobProgress() - _zoomAreaSize;
            stopUserMoveForwardTimer();
        }else{
            _zoomStartOffsetMin += value;
            
            //update progress
            triggerSeekBarChangeCallBack(super.getProgress(), true);
        }
    }
    
    private void moveUserZoomAreaBackwards(int value){
        // The window never scrolls before the start knob. It is set exactly on the knob, and the
        // timer stops.
        if(_zoomStartOffsetMin - value > super.getStartKnobProgress()){
            _zoomStartOffsetMin -= value;
            
            //update progress
            triggerSeekBarChangeCallBack(super.getProgress(), true);
            
        }else{
            _zoomStartOffsetMin = super.getStartKnobProgress();
            stopUserMoveBackwardTimer();
        }
    }
    
    /**
     * Moving the window shifts the knob's bar position by about value * _zoomFactor. Adding that
     * back before storing keeps the knob under the finger while its full-range value advances by
     * about value. The timer stops once the window would pass max, without setting the window to
     * the end.
     */
    private void moveKnobZoomAreaForward(int value, boolean isStartKnob){
        if(_zoomStartOffsetMin + _zoomAreaSize + value > getMax()){
            stopKnobMoveForwardTimer();
        }else{
            
            _zoomStartOffsetMin += value;
            
            if(isStartKnob){
                setStartKnobProgressUnChecked((int)(getStartKnobProgress() + (value * _zoomFactor)));
            }else{
                setEndKnobProgressUnChecked((int)(getEndKnobProgress() + (value * _zoomFactor)));
            }
        }
    }
    
    private void moveKnobZoomAreaBackwards(int value, boolean isStartKnob){
        // Steps back until a step would reach 0. The window is then set to start at 0 and the
        // timer stops.
        if(_zoomStartOffsetMin - value > 0){
            _zoomStartOffsetMin -= value;
            
            if(isStartKnob){
                setStartKnobProgressUnChecked((int)(getStartKnobProgress() - (value * _zoomFactor)));
            }else{
                setEndKnobProgressUnChecked((int)(getEndKnobProgress() - (value * _zoomFactor)));
            }
        }else{
            _zoomStartOffsetMin = 0;
            stopKnobMoveBackwardTimer();
        }
    }
    
    /**
     * Draws nothing while lineDistanceMS is not above zero, as when the layout leaves the scale
     * attribute at its default of -1.
     */
    private void drawScaleLines( Canvas canvas, SCALETITLES scaleTitles,
            							int lineDistanceMS,
            							int zoomedStartTime,
            							int zoomWindowTimeLength,
            							int progresslengthX,
            							int topYLinePos,
            							int bottomYLinePos
                        )
	{
        if (lineDistanceMS <= 0) {
            return;
        }
        // Java's % keeps the dividend's sign, giving the offset of the first line at or before the
        // window start. For example, with a spacing of 1000, a start of 2500 gives -500, so the
        // first line falls before the bar and is skipped. A start of 500 gives 500, and a start of
        // 2000 gives 0, a line on the left edge.
        int startOffset = ((zoomedStartTime-lineDistanceMS) * -1) % lineDistanceMS; // negative part of time
        
        double relativeStartOffset = (double)startOffset / (double)zoomWindowTimeLength;
        int offsetX = ( (int) (progresslengthX * relativeStartOffset)) + _progressBounds.left;
        
        double scaleDistanceX = ((double)lineDistanceMS / (double)zoomWindowTimeLength) * progresslengthX;
        
        int xPos = offsetX;
        int i = 0;
        // Counts the whole intervals before the window start, used for labels. For example, a
        // start of 2500 gives 2, so the first drawn line (i = 1) is labelled 3000.
        int offestZone = zoomedStartTime/lineDistanceMS;
        
        SimpleDateFormat formatter = null;
        switch (scaleTitles) {
            case SEC:
                formatter = new SimpleDateFormat("ss.SS", Locale.getDefault());
                break;
            case MS:
                formatter = new SimpleDateFormat("SS", Locale.getDefault());
                break;
            case MIN:
                formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                break;
            default:
                break;
        }
        
        // start time lies inside the first line interval
        if((zoomedStartTime < lineDistanceMS) && (zoomedStartTime > 0)){
	        offestZone  += 1;
        }
        
        int sliderMarginBottom = (int)getContext().getResources().getDimension(R.dimen.zoomslider_textidicators_margin_bottom);
        int yPos = _progressBounds.bottom - sliderMarginBottom;

        // Lines are spaced from offsetX by multiples of the pixel distance, not summed step by
        // step, so rounding does not build up along the bar.
        while((xPos < _progressBounds.right)){
            if(xPos >= _progressBounds.left)
            {
                canvas.drawLine(xPos, topYLinePos , xPos, bottomYLinePos, _paintScale);
                
                int textTime = lineDistanceMS * (i + offestZone);
                
                if(formatter != null){
                    // The millisecond count is formatted as a Date in the default locale.
                    canvas.drawText(formatter.format(new Date(textTime)), xPos , yPos , _paintScale);
                }
            }

            i++;
            
            xPos = (int)(offsetX + (i * scaleDistanceX));
        }
    }
}
