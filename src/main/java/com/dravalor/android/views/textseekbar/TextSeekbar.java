/*
 * Draws the current progress as text on a SeekBar. Constructors set defaults, and the
 * attribute-taking ones override them from XML before the text paint is built. For the two
 * thumb-related placements the top padding grows by the text size to leave room above the bar. On
 * each draw the text is measured, placed according to the chosen mode, and painted after the bar
 * so it sits on top; it comes from an optional formatter, else from the progress number.
 */
package com.dravalor.android.views.textseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.R;

public class TextSeekbar extends SeekBar {
	
	private ProgressTextFormatter _progressFormatter;
	final private String TAG = TextSeekbar.class.getSimpleName();
	/**
	 * Paint.setTextSize takes pixels, so this default is 18 px, not scaled by density.
	 */
	final private int DEFAULT_TEXTSIZE = 18;
	
	/**
	 * Opaque white in ARGB.
	 */
	final private int DEFALUT_COLOR = 0xFFFFFFFF;
	
	private Paint _textPaint; 
	private int _textColor;
	private int _textSize;
	private THUMBPOSITIONS _thumbPos;
	private Drawable _thumbDrawable;
	/**
	 * Pixel offset added to the y of every text position.
	 */
	private int _textOffsetVertical;

	/**
	 * Without attributes the mode stays Centered, so the padding is left unchanged.
	 */
	public TextSeekbar(Context context) {
		super(context);
		_textColor = DEFALUT_COLOR;
		_textSize = DEFAULT_TEXTSIZE;
		_thumbPos = THUMBPOSITIONS.Centered;
		_textOffsetVertical = 0;
		init();
	}

	public TextSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_textColor = DEFALUT_COLOR;
		_textSize = DEFAULT_TEXTSIZE;
		_thumbPos = THUMBPOSITIONS.Centered;
		_textOffsetVertical = 0;
		init(context,attrs);
	}

	public TextSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		_textColor = DEFALUT_COLOR;
		_textSize = DEFAULT_TEXTSIZE;
		_thumbPos = THUMBPOSITIONS.Centered;
		_textOffsetVertical = 0;
		init(context, attrs);
	}
	
	/**
	 * Passing null goes back to showing the bare progress number.
	 */
	public void setProgressTextFormatter(ProgressTextFormatter progressFormatter) {
		_progressFormatter = progressFormatter;
	}

	private void init() {
		initTextPaint();
		updatePaddings(_textSize);
	}

	private void init(Context context, AttributeSet attrs) {
		// Attributes are read first because the paint and the padding use the size, color and mode
		// they resolve.
		initAttrSave(context, attrs);
		initTextPaint();
		updatePaddings(_textSize);
	}

	private void initTextPaint() {
		_textPaint = new Paint();
		_textPaint.setAntiAlias(true);
		_textPaint.setColor(_textColor);
		_textPaint.setTextSize(_textSize);
	}

	/**
	 * Any exception is logged, and the fields keep whatever was set before it. If the thumb
	 * position attribute is absent, getString returns null, the call on it throws, and the mode
	 * stays Centered.
	 */
	private void initAttrSave(Context context, AttributeSet attrs) {
		try
		{
			initAttr(context,attrs);
		}catch(Exception e)
		{
			Debug.w(TAG, e);
		}
	}

	private void initAttr(Context context, AttributeSet attrs)
			throws Exception {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextSeekbar);
        // getDimension converts units such as sp or dp to pixels; the int cast truncates.
        _textSize = (int) a.getDimension(R.styleable.TextSeekbar_textseekbar_textsize, DEFAULT_TEXTSIZE);
        _textColor = a.getColor(R.styleable.TextSeekbar_textseekbar_textcolor, DEFALUT_COLOR);
        _textOffsetVertical = a.getDimensionPixelOffset(R.styleable.TextSeekbar_textseekbar_textoffset_vertical, 0);
        String thumPosName = a.getString(R.styleable.TextSeekbar_textseekbar_thumbposition).toLowerCase(); 
        // Names are matched case-insensitively against the enum constants; an unknown name falls
        // back to Centered.
        if(thumPosName.toLowerCase().equals(THUMBPOSITIONS.Centered.name().toLowerCase()))
        {
        	_thumbPos = THUMBPOSITIONS.Centered;
        }else if(thumPosName.toLowerCase().equals(THUMBPOSITIONS.StickOnThumb.name().toLowerCase()))
        {
        	_thumbPos = THUMBPOSITIONS.StickOnThumb;
        }else if(thumPosName.toLowerCase().equals(THUMBPOSITIONS.CenteredAboveThumb.name().toLowerCase()))
        {
            _thumbPos = THUMBPOSITIONS.CenteredAboveThumb;
        }else
        {
        	_thumbPos = THUMBPOSITIONS.Centered;
        }
        a.recycle();
	}

	private void updatePaddings(int textSize) {

		// Centered draws over the bar, so it needs no extra room. The other modes add the text
		// size in pixels to whatever top padding is already set.
		if(_thumbPos == THUMBPOSITIONS.StickOnThumb || _thumbPos == THUMBPOSITIONS.CenteredAboveThumb)
		{
			int l = getPaddingLeft();
			int t = getPaddingTop();
			int r = getPaddingRight();
			int b = getPaddingBottom();
			t += textSize;
			setPadding(l, t, r, b);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// The text is measured before super.onDraw but drawn after it, so it lands on top of the
		// bar and thumb.
		Rect bounds = new Rect();
		final String text = getKnobText();
		// Bounds are relative to the baseline, so their top is negative; the y values computed
		// below are baselines for drawText.
		_textPaint.getTextBounds(text, 0, text.length(), bounds);		
		Point p = getTextPosition(bounds, c);
		super.onDraw(c);
		c.drawText(text, p.x, p.y, _textPaint);
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		_thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	private Point getTextPosition(Rect bounds, Canvas c) {
		final Point p;
		switch (_thumbPos) {
		case StickOnThumb:
			p = getStickedTextPosition(bounds,c);
			break;
		case Centered:
			p = getCenteredTextPosition(bounds, c);
			break;
        case CenteredAboveThumb:
            p = getCenteredAboveThumbTextPosition(bounds, c);
            break;
		default:
			throw new RuntimeException("textseekbar_thumbposition attribute was not set properly - " + TextSeekbar.class.getSimpleName());
		}
		return p;
	}

	private Point getStickedTextPosition(Rect bounds, Canvas c) {
		Drawable progressDrawable = getProgressDrawable();
		// Example: bar width 400, progress 50 of 100, text centreX 15 and thumb width 40 give x =
		// 200 - 15 + 20 = 205, so the text follows the thumb.
		float relativeProgress = (float) getProgress() / (float)getMax(); 
		int x = (int)((float)progressDrawable.getBounds().width() * relativeProgress - bounds.centerX() + (_thumbDrawable.getIntrinsicWidth() / 2));
		// Places the baseline half a thumb height above the bar centre, shifted by the top padding
		// minus the bottom padding.
		int y = progressDrawable.getBounds().centerY() + getPaddingTop() - getPaddingBottom() - (_thumbDrawable.getIntrinsicHeight() / 2 );
		y += _textOffsetVertical; 
		return new Point(x, y);
	}
	
	private Point getCenteredAboveThumbTextPosition(Rect bounds, Canvas c) {
        Drawable progressDrawable = getProgressDrawable();
        // Centred horizontally over the whole view, at the same height as the StickOnThumb mode;
        // the progress does not move it.
        int x = getWidth()/2 - bounds.centerX();
        int y = progressDrawable.getBounds().centerY() + getPaddingTop() - getPaddingBottom() - (_thumbDrawable.getIntrinsicHeight() / 2 );
        y += _textOffsetVertical; 
        return new Point(x, y);
    }

	private Point getCenteredTextPosition(Rect bounds, Canvas c)
	{
		Drawable progressDrawable = getProgressDrawable();
		int x = getWidth()/2 - bounds.centerX();
		// Subtracting the text's centreY, which is negative, lowers the baseline so the middle of
		// the text meets the bar centre. Bounds from -14 to 0 give centreY -7 and move the text 7
		// px down.
		int y = progressDrawable.getBounds().centerY() + getPaddingTop() - getPaddingBottom() - bounds.centerY();
		y += _textOffsetVertical; 
		return new Point(x, y);
	}

	private String getKnobText(){
		// The formatter is called on every draw.
		return _progressFormatter != null ? _progressFormatter.format(getProgress()) : String.valueOf(getProgress());
	}

	/**
	 * The constant names double as the accepted XML values for textseekbar_thumbposition.
	 */
	private enum THUMBPOSITIONS {StickOnThumb,Centered,CenteredAboveThumb};
	
	public interface ProgressTextFormatter{
		public String format(int progress);
	}
}
