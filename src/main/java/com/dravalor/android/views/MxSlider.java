/*
 * Draws a SeekBar entirely from five drawables named in XML attributes, without calling
 * super.onDraw: an outer background, a track, a fill, a knob and an optional bubble with text
 * above the knob. The constructors load and check those attributes through init, and any exception
 * from it is caught and logged. onDraw reads the bounds of the inherited progress drawable, turns
 * a value into a knob x position according to the start mode, and paints the layers back to front.
 * The setters only store state, so their effect appears on the next draw, and setEnabled dims
 * every layer.
 */
package com.dravalor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dravalor.android.logging.Debug;

public class MxSlider extends SeekBar
{
    /**
     * Start modes read by onDraw: MIDDLE fills outward from the track centre using the signed
     * value from setFlagProgress, LEFT fills from the left edge to getProgress, and RIGHT fills
     * from getProgress to the right edge.
     */
    public static final int START_POSITION_MIDDLE = 0;
    public static final int START_POSITION_LEFT = 1;
    public static final int START_POSITION_RIGHT = 2;

    private NinePatchDrawable _progressImage;
    private NinePatchDrawable _backgroundImage;
    private Drawable _thumbWnd;
    private Drawable _knob;
    private NinePatchDrawable _backBackgroundImage;
    
    private RectF _backBounds = new RectF();
    private RectF _newBounds = new RectF();
    private Rect _roundedRect = new Rect();
	private boolean _drawProgress = false;
	/**
	 * Signed value used only in MIDDLE mode and kept apart from the SeekBar's own progress.
	 */
	private int _progress = 0;
	private float _progressToShow = 0f;
	private boolean _asFloat = false;
	private Paint _p = new Paint();
	private float _denScale = 0f;
	/**
	 * Scaled by screen density in init, so at density 2 the 16 becomes 32 px.
	 */
	private int _textSize = 16;
	/**
	 * Pixel height of the track and fill, which are centred vertically on the content area.
	 */
	private int _sliderHigh = 0;
	private int _pos = START_POSITION_LEFT;
	private String _drawString = null;
	private Context _context;
    
    public MxSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _context = context;
        try
        {
			init(attrs);
		}
        catch (Exception e){Debug.e("MAGIXSLIDER",e);}
    }
    
    public MxSlider(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _context = context;
        try
        {
			init(attrs);
		} 
        catch (Exception e){Debug.e("MAGIXSLIDER",e);}
    }
    
    private void init(AttributeSet attrs) throws Exception
    {
    	// Each resource id defaults to -1, so a negative result means the attribute is absent; the
    	// first missing one throws and the drawables after it stay unset.
    	TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MXSlider);
        int res;
        res = ta.getResourceId(R.styleable.MXSlider_mxslider_progress, -1);
        if (res < 0) throw new Exception("Please setup progress image!");
        // The casts require nine-patch images for the fill, track and outer background, while the
        // knob and bubble may be any Drawable.
        _progressImage = (NinePatchDrawable)getResources().getDrawable(res); 
        
        res = ta.getResourceId(R.styleable.MXSlider_mxslider_progress_background, -1);
        if (res < 0) throw new Exception("Please setup progress background image!");
        _backgroundImage = (NinePatchDrawable)getResources().getDrawable(res);
        
        res = ta.getResourceId(R.styleable.MXSlider_mxslider_flag, -1);
        if (res < 0) throw new Exception("Please setup slider flag!");
        _thumbWnd = getResources().getDrawable(res);
        _thumbWnd.setDither(true);
        _thumbWnd.setFilterBitmap(true);
        
        res = ta.getResourceId(R.styleable.MXSlider_mxslider_knob, -1);
        if (res < 0) throw new Exception("Please setup slider knob!");
        _knob = getResources().getDrawable(res);
        _knob.setDither(true);
        _knob.setFilterBitmap(true);

        res = ta.getResourceId(R.styleable.MXSlider_mxslider_background, -1);
        if (res < 0) throw new Exception("Please setup slider background!");
        _backBackgroundImage = (NinePatchDrawable)getResources().getDrawable(res);
        
        res = (int)ta.getDimension(R.styleable.MXSlider_mxslider_progress_height, -1f);
        if (res < 0) throw new Exception("Please setup progress high correctly!");
        _sliderHigh = res;
        
        _denScale  = _context.getApplicationContext().getResources().getDisplayMetrics().density;
        _textSize = (int)(_textSize * _denScale);
        _p.setTextSize(_textSize);
        _p.setColor(0xff000000);
        _p.setAntiAlias(true);
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) 
    {
		Rect bounds = getProgressDrawable().getBounds();
		
		// Vertical centre of the padded content, e.g. height 100, top padding 10, bottom padding
		// 20 gives 100 - 70/2 - 20 = 45, which is 10 + 35.
		float middleSlider = getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop())/2 - getPaddingBottom();//draw slider in the center of control
		
		_backBackgroundImage.setBounds(bounds.left,getPaddingTop() - getPaddingBottom(),getWidth(),getHeight());
		_backBackgroundImage.draw(canvas);
		
		float middle = 0;
		if(_pos ==START_POSITION_MIDDLE)
		{
			if(_progress>=0)
			{
				// Half the track width stands for half of max, so width 200, max 100 and value 25
				// give 100 / 50 * 25 = 50 px right of centre.
				middle = bounds.centerX()+getPaddingLeft() + (bounds.width()/2f)/(getMax()/2f)*_progress;
				_newBounds.set(bounds.centerX()+getPaddingLeft(), bounds.top+getPaddingTop(), middle, bounds.bottom+getPaddingTop());
			}
			else
			{
				// The negative side mirrors this, and the rect runs from the knob to the centre so
				// its left stays below its right.
				middle = bounds.centerX()+getPaddingLeft() - (bounds.width()/2f)/(getMax()/2f)*(_progress*-1);
				_newBounds.set(middle, bounds.top+getPaddingTop(), bounds.centerX()+getPaddingLeft(), bounds.bottom+getPaddingTop());
			}
		}
		else if(_pos ==START_POSITION_RIGHT)
		{
			// Width 200, max 100 and progress 30 put the knob 200 / 100 * 30 = 60 px from the
			// track's left edge.
			middle = bounds.left+getPaddingLeft() + (float)bounds.width()/getMax() * getProgress();
			_newBounds.set(middle, bounds.top+getPaddingTop(), bounds.right+getPaddingLeft(), bounds.bottom+getPaddingTop());
		}
		else
		{
			middle = bounds.left+getPaddingLeft() + (float)bounds.width()/getMax() * getProgress();
			_newBounds.set(bounds.left+getPaddingLeft(), bounds.top+getPaddingTop(), middle, bounds.bottom+getPaddingTop());
		}
		
		_backBounds.set(bounds.left+getPaddingLeft(), bounds.top+getPaddingTop(), bounds.right+getPaddingLeft(), bounds.bottom+getPaddingTop());
		
		_backBounds.round(_roundedRect);
		// The track keeps the track's horizontal extent but takes the fixed _sliderHigh height,
		// centred on middleSlider.
		_backgroundImage.setBounds(_roundedRect.left,(int)(middleSlider - (_sliderHigh/2)),_roundedRect.right,(int)(_sliderHigh/2+ middleSlider));
		_backgroundImage.draw(canvas);
		
		_newBounds.round(_roundedRect);
		// The fill is inset by 1 px on every side so the track's edge stays visible around it.
		_progressImage.setBounds(_roundedRect.left+1,(int)(middleSlider - (_sliderHigh/2))+1,_roundedRect.right-1,(int)(_sliderHigh/2+ middleSlider)-1);
		_progressImage.draw(canvas);
		
		// The knob is centred on (middle, middleSlider) at its intrinsic size; the bubble below
		// reads its top, so it must be bounded first.
		_knob.setBounds((int)(middle-_knob.getIntrinsicWidth()/2),(int)middleSlider-_knob.getIntrinsicHeight()/2,(int)(_knob.getIntrinsicWidth()/2+middle), (int)middleSlider + _knob.getIntrinsicHeight()/2);
		_knob.draw(canvas);
		
		if(_drawProgress)
		{
			_thumbWnd.setBounds((int)(middle - _thumbWnd.getIntrinsicWidth()/2), (int)(_knob.getBounds().top - _thumbWnd.getIntrinsicHeight()), (int)(_thumbWnd.getIntrinsicWidth()/2 + middle),  _knob.getBounds().top);
			_thumbWnd.draw(canvas);
			String text=null;
			// Text priority: an explicit string, then the number as float, then the number
			// truncated to int.
			if(_drawString!=null)
				text = _drawString;
			else if(_asFloat)
				text = String.valueOf(_progressToShow);
			else
				text = String.valueOf((int)_progressToShow);
			// Text is centred horizontally in the bubble, with its baseline at the bubble's
			// vertical middle.
			canvas.drawText(text, _thumbWnd.getBounds().left + _thumbWnd.getIntrinsicWidth()/2 - _p.measureText(text)/2f, _thumbWnd.getBounds().bottom - _thumbWnd.getIntrinsicHeight()/2, _p);
		}
	}
    
    public void drawProgress(boolean draw)
    {
    	_drawProgress = draw;
    }
    
    public void setFlagProgress(int progress)
    {
    	_progress = progress;
    }
    
    public void setStringToDraw(String s)
    {
    	_drawString = s;
    }
    
    /**
     * Clears any string so that the number is shown again.
     */
    public void setNumberToDraw(float val, boolean asFloat)
    {
    	_asFloat = asFloat;
    	_progressToShow = val;
    	_drawString = null;
    }
    
    public void setStartPosition(int pos)
    {
    	_pos = pos;
    }
    
    @Override
    public void setEnabled(boolean enabled) 
    {
    	if(enabled)
    	{
    		_progressImage.setAlpha(255);
    		_backgroundImage.setAlpha(255);
    		_thumbWnd.setAlpha(255);
    		_knob.setAlpha(255);
    		_backBackgroundImage.setAlpha(255);
    	} 
    	else 
    	{
    		// Disabled layers drop to alpha 150 and the knob to 100, and enabling restores 255.
    		_progressImage.setAlpha(150);
    		_backgroundImage.setAlpha(150);
    		_thumbWnd.setAlpha(150);
    		_knob.setAlpha(100);
    		_backBackgroundImage.setAlpha(150);
    	}
    	super.setEnabled(enabled);
    	
    }
}
