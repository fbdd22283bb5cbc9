/*
 * A FrameLayout subtype that adds no behaviour and only the code and XML constructors; its type
 * alone marks a child as draggable.
 */
package com.dravalor.android.views.dragviewlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A direct child of {@link DragViewLayout} that the layout lets the user drag.
 */
public class DraggableView extends FrameLayout
{
    public DraggableView(final Context context)
    {
        super(context);
    }

    public DraggableView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
}
