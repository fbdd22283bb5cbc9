/*
 * An image view that changes its measured size to keep a fixed aspect ratio, 16:9 by default.
 * After normal measurement it either computes the height from the width or, with fixedHeight, the
 * width from the height.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dravalor.android.met.R;
import com.dravalor.android.views.cachingadapter.SafeImageView;

public class DefinedImageView extends SafeImageView {

	private int _numerator = 16;
	private int _denominator = 9;
	private boolean _fixedHeight = false;


	public DefinedImageView(Context context) {
		super(context);
	}

	public DefinedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAttr(attrs);
	}

	public DefinedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAttr(attrs);
	}

	/**
	 * Styleable indices 0, 1 and 2 are the numerator, denominator and fixed-height flag; a missing
	 * attribute keeps the field's default.
	 */
	private void setAttr(AttributeSet attrs) {
		final TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.DefinedImageView);
		_numerator = t.getInt(0, _numerator);
		_denominator = t.getInt(1, _denominator);
		_fixedHeight = t.getBoolean(2, false);
		t.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		int width = 0;

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// The float cast avoids integer division, which would turn 16/9 into 1. With 16:9, a width
		// of 320 gives a height of 180, and a fixed height of 90 gives a width of 160.
		if (_fixedHeight) {
			width = (int) (height*((float)_numerator/_denominator));
		} else {
			height = (int) (width/((float)_numerator/_denominator));
		}

		setMeasuredDimension(width, height);
	}
}
