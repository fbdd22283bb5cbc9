/*
 * Draws a button's background, an icon and a text label under the icon, all rotated about the view
 * centre by the negated orientation unless orientation is ignored. setContent supplies the icon
 * and text and rescales the text size to display density. The icon rectangle is fitted to the
 * bitmap's aspect ratio when the bitmap size is known, and uses fixed margins otherwise.
 * onOrientationChanged stores a new angle and redraws.
 */
package com.dravalor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dravalor.android.logging.Debug;

public class MXOrientatedButton extends Button {
	/**
	 * The tag is taken from MXOrientatedIconButton, so warnings are logged under that class's
	 * name.
	 */
	private static final String TAG = MXOrientatedIconButton.class
			.getSimpleName();

	private int _orientation;
	private boolean _ignoreOrientation = false;
	private Drawable _icon = null;
	private String _text = null;
	private Rect r = new Rect();
	private float _scale = 1f;
	private float _textSize = 10f;
	private Paint _p = new Paint();
	private int _bitmapWidth = 0;
	private int _bitmapHeight = 0;

	public MXOrientatedButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MXOrientatedButton);

		_ignoreOrientation = a.getBoolean(
				R.styleable.MXOrientatedButton_mxorientatedbutton_ignore_orientation,
				false);

	}

	public void setContent(Bitmap icon, String text) {
		// These sizes enable the aspect-ratio fitting in onDraw. The Drawable overload leaves them
		// unchanged.
		_bitmapWidth = icon.getWidth();
		_bitmapHeight = icon.getHeight();

		_icon = new BitmapDrawable(icon);

		_text = text;

		// The size is divided by the previous scale before multiplying by density, so repeated
		// calls do not compound. With density 2: 10/1*2 = 20, and a second call gives 20/2*2 = 20.
		_textSize /= _scale;
		_scale = getContext().getApplicationContext().getResources()
				.getDisplayMetrics().density;

		_textSize *= _scale;
		_p.setTextSize(_textSize);
		_p.setColor(Color.BLACK);
		_p.setAntiAlias(true);
	}

	public void setContent(Drawable icon, String text) {
		_icon = icon;
		_text = text;

		_textSize /= _scale;
		_scale = getContext().getApplicationContext().getResources()
				.getDisplayMetrics().density;

		_textSize *= _scale;
		_p.setTextSize(_textSize);
		_p.setColor(Color.BLACK);
		_p.setAntiAlias(true);
	}

	public void ignoreOrientation(boolean ignore) {
		_ignoreOrientation = ignore;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// rotate and draw icon according to the current saved orientation
		canvas.save();

		if (!_ignoreOrientation) {

			// Degrees are negated and the pivot is the view centre, so an orientation of 90 turns
			// the drawing 90 degrees counterclockwise.
			canvas.rotate(_orientation * -1, getWidth() / 2, getHeight() / 2);
		}

		try {
			// The background is drawn here, inside the rotation. A failure such as a recycled
			// bitmap is logged instead of thrown.
			getBackground().draw(canvas);
		} catch (Exception ex) {
			// don't crash
			Debug.w(TAG, "don't crash because of recycled Bitmap!");
		}

		r.set(0, 0, getWidth(), getHeight());
		if ((_bitmapHeight > 0) && (_bitmapWidth > 0)) {
			int targetBorderSize = 0;
			int height = r.bottom - r.top;
			int width = r.right - r.left;

			// A wide bitmap gets horizontal margins of 16 dp and a height fitted to its ratio,
			// centred vertically. For a 100x100 view at scale 1 and a 200x100 bitmap: width 68,
			// height 34, border 33, so the rectangle runs from top 33 to bottom 67.
			if (_bitmapWidth > _bitmapHeight) {
				r.left += 16 * _scale;
				r.right -= 16 * _scale;
				width = r.right - r.left;
				int targetHeight = _bitmapHeight * width / _bitmapWidth;
				targetBorderSize = height - targetHeight;
				targetBorderSize /= 2;
				r.top += targetBorderSize;
				r.bottom -= targetBorderSize;
			} else {
				// A tall or square bitmap gets a top margin of 14 dp, a bottom margin of 18 dp and
				// a fitted width. For a 100x100 view and a 50x100 bitmap: height 68, width 34,
				// border 33, so the rectangle runs from left 33 to right 67.
				r.top += 14 * _scale;
				r.bottom -= 18 * _scale;

				height = r.bottom - r.top;
				int targetWidth = _bitmapWidth * height / _bitmapHeight;
				targetBorderSize = width - targetWidth;
				targetBorderSize /= 2;
				r.left += targetBorderSize;
				r.right -= targetBorderSize;
			}

			height = r.bottom - r.top;
			width = r.right - r.left;

		} else {
			// Without a known bitmap size, the same fixed margins are applied on all four sides.
			r.top += 14 * _scale;
			r.bottom -= 18 * _scale;

			r.left += 16 * _scale;
			r.right -= 16 * _scale;
		}

		if (_icon != null) {

			_icon.setBounds(r);
			try {

				_icon.draw(canvas);
			} catch (Exception ex) {
				// don't crash
				Debug.w(TAG, "don't crash because of recycled Bitmap!");
			}
		}
		// The text is centred horizontally, with its baseline one text size below the icon
		// rectangle. _text must be set before the first draw.
		canvas.drawText(_text, (getWidth() / 2)
				- (_p.measureText(_text) / 2.0f), r.bottom + _textSize, _p);

		// Restoring here undoes the rotation applied after save.
		canvas.restore();

	}

	/**
	 * Unlike onOrientationChanged, this does not trigger a redraw.
	 */
	public void setOrientation(int orientation) {
		_orientation = orientation;
	}

	public int getOrientation() {
		return _orientation;
	}

	public void onOrientationChanged(int orientationConstant) {
		// only rotate and invalidate if orientation has changed
		if (orientationConstant != _orientation) {
			_orientation = orientationConstant;

			invalidate();
		}
	}

}
