/*
 * Draws an image button's image, and an optional overlay drawable, on a canvas rotated about the
 * centre by the negated orientation. The background is painted by View.draw before onDraw, so it
 * is not rotated. setImageBitmap can round the corners and ignores null or recycled bitmaps.
 * onOrientationChanged redraws only when the angle actually changes.
 */
package com.dravalor.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.BitmapUtilities;

public class MXOrientatedImageButton extends ImageButton {

	private boolean _ignoreOrientation = false;
	private int _orientation = 0;
	private Drawable _overlayDrawable = null;

	public MXOrientatedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void ignoreOrientation(boolean ignore) {
		_ignoreOrientation = ignore;
	}

	/**
	 * This does not trigger a redraw, unlike onOrientationChanged.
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

	public void setImageBitmap(Bitmap bm, boolean roundedCorners) {
		if ((bm != null) && !bm.isRecycled()) {
			if (roundedCorners) {
				// The corner radii are one twentieth of each side. For example, a 200x100 bitmap
				// gets radii of 10 and 5.
				super.setImageBitmap(BitmapUtilities.getRoundedCornerBitmap(bm,
						bm.getHeight(), bm.getWidth(), bm.getWidth() / 20,
						bm.getHeight() / 20));
			} else {
				super.setImageBitmap(bm);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (!_ignoreOrientation) {

			// rotate once around the center for later drawing
			canvas.rotate(_orientation * -1, getWidth() / 2f, getHeight() / 2f);
		}

		super.onDraw(canvas);

		if (_overlayDrawable != null) {
			// The overlay covers the background bounds inset by the padding, which is the content
			// area.
			Rect bounds = getBackground().getBounds();
			_overlayDrawable.setBounds(new Rect(bounds.left + getPaddingLeft(),
					bounds.top + getPaddingTop(), bounds.right
							- getPaddingRight(), bounds.bottom
							- getPaddingBottom()));

			_overlayDrawable.draw(canvas);
		}

		canvas.restore();
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			// Pressed is cleared only when the button is disabled. Enabling leaves the pressed
			// state as it is.
			setPressed(false);
		}
		super.setEnabled(enabled);
	}

	public void setOverlayDrawable(int resourceId) {
		try {
			_overlayDrawable = getContext().getResources().getDrawable(
					resourceId);

		} catch (Exception ex) {
			// If loading fails, the failure is logged and the previous overlay is kept, but a
			// redraw still follows.
			Debug.w("OrientatedImageButton", ex);
		}

		invalidate();
	}

	public void resetOverlayDrawable() {
		_overlayDrawable = null;
		invalidate();
	}

}
