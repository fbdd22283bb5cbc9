package com.dravalor.android.views.dragviewlayout;

import android.view.View;

/**
 * Interface for receiving drag view events
 */
public interface OnDragViewListener
{
    /**
     * Called while a DraggableView is being moved
     * @param view The DraggableView
     * @param left Left position
     * @param top Top position
     * @param right Right position
     * @param bottom Bottom position
     */
    void onDrag(final View view, final int left, final int top, final int right, final int bottom);

    /**
     * Called when a draggable view has been only selected but not actually dragged or resized.
     * @param view The view selected
     */
    void onViewSelected(final View view);

    /**
     * Called when a drag of a DraggableView starts.
     * @param view The view
     */
    void onDragStart(final View view);

    /**
     * Called when a DraggableView has been released
     * @param view The DraggableView
     * @param left Left position
     * @param top Top position
     * @param right Right position
     * @param bottom Bottom position
     */
    void onDragEnd(final View view, final int left, final int top, final int right, final int bottom);

    /**
     * Called when a DragViewLayout is tapped and no DraggableView views are hit
     */
    void onLayoutTap();

    /**
     * Called when a DragViewLayout is resized
     * @param width new width
     * @param height New height
     */
    void onLayoutSizeChanged(final int width, final int height);
}
