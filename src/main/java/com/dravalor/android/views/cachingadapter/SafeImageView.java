/*
 * Checks the drawable before ImageView draws it. A BitmapDrawable whose bitmap has been recycled
 * leaves the frame empty; any other drawable, or a live bitmap, is drawn as usual.
 */
package com.dravalor.android.views.cachingadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that survives a recycled bitmap: CachingAdapter recycles bitmaps that a row may still
 * show, so a draw of a recycled bitmap is skipped instead of throwing.
 */
public class SafeImageView extends ImageView
{
	public SafeImageView(Context context)
	{
		super(context);
	}

	public SafeImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SafeImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		final Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable)
		{
			final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled())
			{
				// Returning before super.onDraw draws nothing this frame; drawing a recycled
				// bitmap on a Canvas would throw.
				return;
			}
		}
		super.onDraw(canvas);
	}
}
