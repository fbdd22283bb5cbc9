/*
 * Draws one bitmap chosen from state variants (default, pressed, active, disabled), scaled to fit
 * within 90% of the view, centred and rotated by the negated orientation. Icons come from a
 * drawable resource, set in XML or through setImageResource, whose states setIcons rasterizes into
 * bitmaps. They can also come from setImageBitmap, which builds a faded disabled variant. Touch,
 * enable and active changes re-run getCurrentIcon to pick the bitmap for onDraw.
 * _iconsFromResource marks resource-derived bitmaps, which are never recycled when replaced.
 */
package com.dravalor.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dravalor.android.utilities.BitmapUtilities;

public class MXOrientatedIconButton extends Button {
	private static final String TAG = MXOrientatedIconButton.class
			.getSimpleName();

	private int _orientation;
	private Bitmap _icon = null;
	private Bitmap _iconHighlighted = null;
	private Bitmap _iconDefault = null;
	private Bitmap _iconDisabled = null;
	private Bitmap _iconActive = null;
	private boolean _ignoreOrientation = false;
	private int _curResId = -1;
	private boolean _active = false;
	private boolean _iconsFromResource = false;

	public MXOrientatedIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// get custom attributes from XML
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.MXOrientatedButton_Icon);
		// The default is -1 and only a positive id loads icons, so a button without the attribute
		// starts with no icon.
		int defaultRes = a.getResourceId(
				R.styleable.MXOrientatedButton_Icon_mxorientatedbutton_icon, -1);
		if (defaultRes > 0) {

			Drawable d = getResources().getDrawable(defaultRes);
			setIcons(d);
		}

		_ignoreOrientation = a.getBoolean(
				R.styleable.MXOrientatedButton_mxorientatedbutton_ignore_orientation,
				false);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The superclass handles the pressed state and clicks, and its result is returned
		// unchanged.
		boolean returnValue = super.onTouchEvent(event);

		if (isEnabled()) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Pressed is cleared on release so the non-pressed icon is chosen right away.
				setPressed(false);
			}

			// if state of image button has changed then invalidate
			Bitmap newIcon = getCurrentIcon();
			// Bitmaps are compared by reference, and a redraw is requested only when a different
			// variant is chosen.
			if (newIcon != _icon) {
				_icon = newIcon;
				invalidate();
			}
		}

		return returnValue;
	}

	public void ignoreOrientation(boolean ignore) {
		_ignoreOrientation = ignore;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The superclass onDraw is not called, so the Button's own text is never drawn. View.draw
		// still paints the background before this method runs.
		if (_icon != null) {

			// Each axis is scaled on its own, so the aspect ratio can change. For a 100x60 view
			// and a 120x40 icon: maxW is 90, giving a factor of 0.75 for width 90. maxH is 54,
			// which is not below 40, so the height stays 40.
			float maxWFactor = (float) getWidth() * 0.9f;
			float maxHFactor = (float) getHeight() * 0.9f;
			float bitmapWFactor = 1.0f;
			float bitmapHFactor = 1.0f;

			if (maxWFactor < _icon.getWidth()) {
				bitmapWFactor = maxWFactor / _icon.getWidth();
			}

			if (maxHFactor < _icon.getHeight()) {
				bitmapHFactor = maxHFactor / _icon.getHeight();
			}

			int w = (int) (_icon.getWidth() * bitmapWFactor);
			int h = (int) (_icon.getHeight() * bitmapHFactor);

			// An odd size is cut to even so that halving it for centring is exact. For example, 91
			// becomes 90 and the factor becomes 90 divided by the icon width.
			if (w % 2 > 0) {
				w--;
				bitmapWFactor = (float) (w) / (float) _icon.getWidth();
			}
			if (h % 2 > 0) {
				h--;
				bitmapHFactor = (float) (h) / (float) _icon.getHeight();
			}

			// Continuing the example: x = 50 - 45 = 5 and y = 30 - 20 = 10.
			int bitmapTransX = (getWidth() / 2)
					- ((int) (_icon.getWidth() * bitmapWFactor) / 2);
			int bitmapTransY = (getHeight() / 2)
					- ((int) (_icon.getHeight() * bitmapHFactor) / 2);

			Matrix m = new Matrix();

			// The order matters: scale first, then move into place, then rotate about the view
			// centre, so the rotation acts on the bitmap's final position.
			m.postScale(bitmapWFactor, bitmapHFactor);
			m.postTranslate(bitmapTransX, bitmapTransY);

			if (!_ignoreOrientation) {
				m.postRotate(_orientation * -1, getWidth() / 2, getHeight() / 2);
			}
			
			// A recycled bitmap is skipped because drawing it would throw.
			if (!_icon.isRecycled()) {
				
				canvas.drawBitmap(_icon, m, getPaint());
			}
		}
	}

	public void setImageResource(int resId) {
		// Reloading is skipped when the same id is set again.
		if (resId != _curResId) {
			setIcons(getResources().getDrawable(resId));
			invalidate();
			_curResId = resId;
		}

	}

	public void setImageBitmap(Bitmap bitmap, boolean roundCorners) {
		// Bitmap icons have only default and disabled variants, so the pressed and active variants
		// are dropped.
		_iconActive = null;
		_iconHighlighted = null;

		if (bitmap != null  && !bitmap.isRecycled()) {
			// The previous default is recycled only when it did not come from a resource and is
			// not the same bitmap being set again.
			if(!_iconsFromResource && (_iconDefault != null) && !_iconDefault.equals(bitmap)) {
				_iconDefault.recycle();
				_iconDefault = null;
			}
			if (roundCorners) {
				// The corner radii are one tenth of the width and of the height.
				_iconDefault = makeRoundCorners(bitmap);
			} else {
				_iconDefault = bitmap;
			}
			
			if (!_iconsFromResource && _iconDisabled != null) {
				_iconDisabled.recycle();
			}
			_iconDisabled = null;
			_iconsFromResource = false;
			// The disabled variant uses a layer alpha of round(255 * 0.4) = 102.
			_iconDisabled = makeTransparentBitmap(_iconDefault,0.4f);
			
			
			_icon = getCurrentIcon();
			invalidate();
		} else {
			// A null or recycled bitmap clears the icon and its variants without recycling them.
			_icon = null;
			_iconDefault = null;
			_iconDisabled = null;
			invalidate();
		}
	}
	
	public boolean isIconSet() {
		return (_icon != null);
	}

	private void setIcons(Drawable d) {
		_iconHighlighted = null;
		_iconActive = null;
		_iconDisabled = null;
		_iconsFromResource = true;
		// setState returns true only when the drawable's appearance changes, so a variant is
		// captured only for a state that looks different.
		d.setState(View.EMPTY_STATE_SET);
		_iconDefault = drawableToBitmap(d);

		if (d.setState(View.PRESSED_ENABLED_STATE_SET)) {
			_iconHighlighted = drawableToBitmap(d);
		}

		if (d.setState(new int[] { android.R.attr.state_active })) {
			_iconActive = drawableToBitmap(d);
		}

		// If the enabled state differs from the empty state, the empty-state rendering becomes the
		// disabled icon and the enabled rendering becomes the default.
		if (d.setState(View.ENABLED_STATE_SET)) {
			_iconDisabled = _iconDefault;
			_iconDefault = drawableToBitmap(d);
		}

		_icon = getCurrentIcon();
	}
	
	private Bitmap makeRoundCorners(Bitmap bmp) {
		Bitmap result = BitmapUtilities.getRoundedCornerBitmap(bmp, bmp.getHeight(), bmp.getWidth(), bmp.getWidth()/10, bmp.getHeight()/10);
		return result;
	}
	
	public static Bitmap makeTransparentBitmap(Bitmap bmp, float transparency) {
		Bitmap result = null;
		
		if (bmp == null) {
		    result = null;
		}else{
		  // A rectangle is painted at alpha round(255 * transparency), then the bitmap is drawn
		  // over it with SRC_IN, so the bitmap's pixels are masked by that layer's alpha.
		  result = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		  final Canvas canvas = new Canvas(result);
		 
		  final Rect rect = new Rect(0, 0, bmp.getWidth(),bmp.getHeight());
		  final Paint paint = new Paint();
		  paint.setAntiAlias(true);
		  paint.setColor(Color.TRANSPARENT);
		  paint.setAlpha(Math.round(255f * transparency));
		 
		  canvas.drawARGB(0, 0, 0, 0);
		  canvas.drawRect(rect, paint);
		 
		  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		  canvas.drawBitmap(bmp, null, rect, paint);
		}

		return result;
	}
	
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		final Bitmap bitmap;

		// A BitmapDrawable hands back its own bitmap, so the bitmap is shared rather than copied.
		// Other drawables are rendered at their intrinsic size, and createBitmap throws if that
		// size is zero or negative.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap
					.createBitmap(drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight(),
							Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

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

	@Override
	public void setEnabled(boolean enabled) {
		// Pressed is cleared before the state changes, so a disabled button never shows the
		// highlighted icon.
		setPressed(false);

		super.setEnabled(enabled);

		_icon = getCurrentIcon();
		invalidate();
	}

	public boolean isActive() {
		return _active;
	}

	public void setActive(boolean active) {
		_active = active;
		_icon = getCurrentIcon();
		invalidate();
	}

	/**
	 * The priority is disabled, then pressed, then active, then default. Each check falls through
	 * when its variant is null, so the default bitmap is the fallback.
	 */
	private Bitmap getCurrentIcon() {
		return (!isEnabled() && (_iconDisabled != null)) ? _iconDisabled
				: (isPressed() && (_iconHighlighted != null)) ? _iconHighlighted
						: (isActive() && (_iconActive != null)) ? _iconActive
								: _iconDefault;
	}
}
