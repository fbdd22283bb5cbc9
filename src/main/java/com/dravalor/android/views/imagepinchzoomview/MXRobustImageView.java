/*
 * Subclasses SafeImageView with only the code and XML constructors. It inherits the skipped
 * drawing of recycled bitmaps, and it does not expose the style constructor.
 */
package com.dravalor.android.views.imagepinchzoomview;

import android.content.Context;
import android.util.AttributeSet;

import com.dravalor.android.views.cachingadapter.SafeImageView;

/**
 * Image view that skips drawing a recycled bitmap; the base of ImagePinchZoomView.
 */
public class MXRobustImageView extends SafeImageView {

    public MXRobustImageView(Context context) {
        super(context);
    }

    public MXRobustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
