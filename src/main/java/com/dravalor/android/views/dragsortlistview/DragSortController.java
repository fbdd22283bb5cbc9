/*
 * Extends the library DragSortController to build the dragged row's floating image itself.
 * onCreateFloatView finds the list child for the position, draws the part that
 * getRenderedFloatView picks into a new bitmap, and shows it in an ImageView with the stored
 * background colour. onDestroyFloatView detaches that bitmap and recycles it.
 * setFlingSpeedForRemoveItem writes the library's private threshold field through reflection.
 */
package com.dravalor.android.views.dragsortlistview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;

/**
 * Touch controller and float view manager of a {@link DragSortListView}: the served controller,
 * with the floating copy of a dragged row taken from {@link #getRenderedFloatView(View)} and a
 * settable fling speed for removal.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController
{
    private final DragSortListView listView;
    /**
     * A copy of the colour is kept here because onCreateFloatView builds the float view itself and
     * applies this colour to it.
     */
    private int backgroundColor;

    public DragSortController(final DragSortListView dslv)
    {
        super(dslv);
        listView = dslv;
    }

    /**
     * The part of a row that is drawn as the floating copy while it is dragged; the whole row by
     * default.
     */
    public View getRenderedFloatView(final View originalItemView)
    {
        return originalItemView;
    }

    /**
     * Minimum fling speed (pixels per second) that removes a row when fling removal is on.
     */
    public void setFlingSpeedForRemoveItem(final float speed)
    {
        try
        {
            // The served controller keeps this threshold in a private field without a setter.
            final Field field = com.mobeta.android.dslv.DragSortController.class.getDeclaredField("mFlingSpeed");
            field.setAccessible(true);
            field.setFloat(this, speed);
        }
        catch (final ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setBackgroundColor(final int color)
    {
        super.setBackgroundColor(color);
        backgroundColor = color;
    }

    @Override
    public View onCreateFloatView(final int position)
    {
        // Adding the header count and subtracting the first visible position turns the position
        // into a child index; position 5 with 1 header and first visible position 3 gives child 3.
        // A row outside the visible range yields null, and no float view is made.
        final View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null)
        {
            return null;
        }
        // The pressed state is cleared so its highlight is not drawn into the copy.
        row.setPressed(false);
        final View rendered = getRenderedFloatView(row);
        // Math.max(1, ...) is needed because createBitmap throws on a zero width or height, as for
        // a view that has not been laid out yet.
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, rendered.getWidth()), Math.max(1, rendered.getHeight()), Bitmap.Config.ARGB_8888);
        rendered.draw(new Canvas(bitmap));

        final ImageView floatView = new ImageView(listView.getContext());
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(bitmap);
        // The layout size is the whole row's, so a smaller rendered part is shown by ImageView
        // within the row's bounds.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(row.getWidth(), row.getHeight()));
        return floatView;
    }

    @Override
    public void onDestroyFloatView(final View floatView)
    {
        // Only float views made by onCreateFloatView arrive here, so the casts hold. The drawable
        // is detached before its bitmap is recycled, so the view never draws a recycled bitmap.
        final Drawable drawable = ((ImageView) floatView).getDrawable();
        ((ImageView) floatView).setImageDrawable(null);
        if (drawable instanceof BitmapDrawable)
        {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
