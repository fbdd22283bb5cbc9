/*
 * Lays out and drags DraggableView children of a RelativeLayout through a ViewDragHelper, whose
 * callback captures a view, clamps it inside the padded area and reports each move to an
 * OnDragViewListener. Positions can be given in a virtual resolution. updateScaleAndOffset derives
 * a scale factor and a centering offset from the layout size and the virtual size. The setView
 * methods divide incoming virtual values by that scale and add the offset, and the drag callbacks
 * remove the offset and multiply by the scale before reporting. Scale and offsets are recomputed
 * only in onSizeChanged and setVirtualResolution, so the flags set through
 * setClampToVirtualResolution and setUseVirtualScale take effect at the next of those calls.
 */
package com.dravalor.android.views.dragviewlayout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Layout that implements drag-and-drop capability for its DraggableView child views.
 */
@TargetApi(18)
public class DragViewLayout extends RelativeLayout
{
    /*
     * Members
     */
    private static final String TAG = DragViewLayout.class.getSimpleName();

    /**
     * View held by the drag helper: set in tryCaptureView, cleared on release, and null while
     * nothing is dragged.
     */
    private DraggableView draggedView;
    /**
     * Filled once from the inflated children in onFinishInflate; children added later are not
     * hit-tested and are not laid out by onLayout.
     */
    private final ArrayList<DraggableView> draggableViews = new ArrayList<>();

    private final ViewDragHelper viewDragHelper;
    private OnDragViewListener onDragViewListener;

    private int layoutWidth;
    private int layoutHeight;
    /**
     * Empty margins, in screen pixels, that center the virtual area when clamping is on; zero
     * otherwise.
     */
    private int clampOffsetVertical = 0;
    private int clampOffsetHorizontal = 0;

    private int virtualWidth = 1920;
    private int virtualHeight = 1080;
    /**
     * Virtual pixels per screen pixel; it stays 1 unless virtual scaling is on.
     */
    private double virtualScale = 1;
    private boolean clampToVirtualResolution = false;
    private boolean useVirtualScale = false;

    /*
     * Constructors
     */
    public DragViewLayout(final Context context)
    {
        this(context, null, 0);
    }

    public DragViewLayout(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DragViewLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        viewDragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
    }

    /*
     * Methods
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++)
        {
            final View childView = getChildAt(i);
            if (childView instanceof DraggableView)
            {
                draggableViews.add((DraggableView) childView);
            }
        }
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight)
    {
        layoutWidth = width;
        layoutHeight = height;

        // Scale and offsets are recomputed before the listener hears the new size, so any
        // positions it sets in response already use them.
        updateScaleAndOffset();

        if (onDragViewListener != null)
        {
            if (useVirtualScale == false)
            {
                onDragViewListener.onLayoutSizeChanged(width, height);
            }
            else
            {
                onDragViewListener.onLayoutSizeChanged(virtualWidth, virtualHeight);
            }
        }
    }

    public void setOnDragViewListener(final OnDragViewListener onDragViewListener)
    {
        this.onDragViewListener = onDragViewListener;
    }

    public ArrayList<DraggableView> getDraggableViews()
    {
        return draggableViews;
    }

    /**
     * Set the virtual (full) resolution used for layouting
     * @param width Virtual width
     * @param height Virtual height
     */
    public void setVirtualResolution(final int width, final int height)
    {
        // A zero width or height is ignored and leaves every setting unchanged.
        if ((width != 0) && (height != 0))
        {
            virtualWidth = width;
            virtualHeight = height;
            useVirtualScale = true;

            updateScaleAndOffset();

            if (onDragViewListener != null)
            {
                onDragViewListener.onLayoutSizeChanged(virtualWidth, virtualHeight);
            }
        }
    }

    /**
     * Set if layout should be clamped to full virtual resolution
     * @param value Boolean
     */
    public void setClampToVirtualResolution(final boolean value)
    {
        clampToVirtualResolution = value;
    }

    /**
     * Enables upscaling of pixel values to account for virtual resolution
     * @param value The flag
     */
    public void setUseVirtualScale(final boolean value)
    {
        useVirtualScale = value;
    }

    /**
     * Sets the new width of a view
     * @param view The view
     * @param width New width
     */
    public void setViewWidth(final View view, final int width)
    {
        // Converts a virtual size to screen pixels: with scale 2.4, a width of 480 becomes 200.
        // setViewSizePos requests the layout that applies it.
        view.getLayoutParams().width = (int)Math.round(width / virtualScale);
    }

    /**
     * Sets the new height of a view
     * @param view The view
     * @param height New height
     */
    public void setViewHeight(final View view, final int height)
    {
        view.getLayoutParams().height = (int)Math.round(height / virtualScale);
    }

    /**
     * Moves a view to a new position
     * @param view The view
     * @param x New x
     * @param y New y
     */
    public void setViewPosition(final View view, final int x, final int y)
    {
        // Converts virtual coordinates to screen pixels and shifts them by the centering offset;
        // with offset 55 and scale 2.16, x = 1920 lands at 55 + 889 = 944.
        view.setLeft(clampOffsetHorizontal + (int)Math.round(x / virtualScale));
        view.setTop(clampOffsetVertical + (int)Math.round(y / virtualScale));
    }

    /**
     * Sets the new position and size of a view
     * @param view The view
     * @param left New left
     * @param top New top
     * @param right New right
     * @param bottom New bottom
     */
    public void setViewSizePos(final View view, final int left, final int top, final int right, final int bottom)
    {
        setViewPosition(view, left, top);
        // Sizes come from absolute differences, so a swapped left and right, or top and bottom,
        // still give a positive size.
        setViewWidth(view, Math.abs(right - left));
        setViewHeight(view, Math.abs(bottom - top));

        if (isInLayout() == false)
        {
            requestLayout();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll()
    {
        // Keeps a helper settle animation going, redrawing each frame until the helper reports
        // that the view has stopped.
        if (viewDragHelper.continueSettling(true))
        {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev)
    {
        final int action = MotionEventCompat.getActionMasked(ev);

        // A lifted or cancelled gesture ends any drag and leaves the event to the children.
        if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP))
        {
            viewDragHelper.cancel();
            return false;
        }
        else
        {
            // While a drag runs, events over the dragged view are taken even when the helper alone
            // would not intercept them.
            final boolean draggedViewUnderFinger = viewDragHelper.isViewUnder(draggedView, (int) ev.getX(), (int) ev.getY());

            return draggedViewUnderFinger || viewDragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        // The helper moves the captured view, and the same event is then passed unchanged to every
        // tracked draggable view.
        viewDragHelper.processTouchEvent(event);

        final float x = event.getX();
        final float y = event.getY();
        final int action = MotionEventCompat.getActionMasked(event);

        boolean viewHit = false;

        for (final View view : draggableViews)
        {
            view.dispatchTouchEvent(event);

            if (isViewHit(view, (int)x, (int)y))
            {
                viewHit = true;
            }
        }

        // A press that lands on no visible tracked view counts as a tap on the layout; a hit
        // consumes the event by returning true.
        if ((viewHit == false) && (action == MotionEvent.ACTION_DOWN) && (onDragViewListener != null))
        {
                onDragViewListener.onLayoutTap();
        }

        return viewHit || super.onTouchEvent(event);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        // Replaces RelativeLayout's rule-based placement: each tracked view stays at its current
        // left and top at its measured size, so positions set by setViewPosition or by a drag
        // survive relayout.
        for (final View view : draggableViews)
        {
            final int viewLeft = view.getLeft();
            final int viewTop = view.getTop();

            view.layout(viewLeft, viewTop, viewLeft + view.getMeasuredWidth(), viewTop + view.getMeasuredHeight());
        }
    }

    /**
     * Checks if a visible view lies under a touch event position.
     * @param view The view to be checked for hits
     * @param x touch event x position
     * @param y touch event y position
     * @return true if the view is hit by the touch, otherwise false.
     */
    private boolean isViewHit(final View view, final int x, final int y)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            final int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);

            final int[] parentLocation = new int[2];
            getLocationOnScreen(parentLocation);

            // x and y are relative to this layout, so adding the layout's screen position puts
            // them in the same coordinates as the view's location; the right and bottom edges are
            // exclusive.
            final int desiredViewX = parentLocation[0] + x;
            final int desiredViewY = parentLocation[1] + y;

            if (desiredViewX >= viewLocation[0] &&
                    desiredViewX < viewLocation[0] + view.getWidth() &&
                    desiredViewY >= viewLocation[1] &&
                    desiredViewY < viewLocation[1] + view.getHeight())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * Updates scale and offsets based on layout width, height and max resolutions
     */
    private void updateScaleAndOffset()
    {
        // Before the first size change both values are zero, and the previous scale and offsets
        // are kept.
        if ((layoutWidth != 0) && (layoutHeight != 0))
        {
            clampOffsetVertical = 0;
            clampOffsetHorizontal = 0;
            virtualScale = 1;

            final double maxResolutionsAspectRatio = virtualWidth /(double)virtualHeight;
            final double layoutAspectRatio = layoutWidth /(double)layoutHeight;

            // The layout is wider than the virtual aspect, so height limits the area: side margins
            // are added and the scale comes from the height. For virtual 1920x1080 and a 1000x500
            // layout, 2.0 > 1.78, the offset is |1000 - 889| / 2 = 55 with integer division, and
            // the scale is 1080 / 500 = 2.16.
            if (layoutAspectRatio > maxResolutionsAspectRatio)
            {
                if (clampToVirtualResolution)
                {
                    clampOffsetHorizontal = Math.round(Math.abs(layoutWidth - Math.round(layoutHeight * maxResolutionsAspectRatio)) / 2);
                }

                if (useVirtualScale)
                {
                    virtualScale = virtualHeight / (double)layoutHeight;
                }
            }
            else
            {
                // Otherwise width limits the area: for an 800x600 layout, the area is 800 / 1.78 =
                // 450 high, the offset is |450 - 600| / 2 = 75, and the scale is 1920 / 800 = 2.4.
                if (clampToVirtualResolution)
                {
                    clampOffsetVertical = Math.round(Math.abs(Math.round(layoutWidth / maxResolutionsAspectRatio) - layoutHeight) / 2);
                }

                if (useVirtualScale)
                {
                    virtualScale = virtualWidth / (double)layoutWidth;
                }
            }
        }
    }

    /*
     * Inner classes
     */
    private class DragHelperCallback extends ViewDragHelper.Callback
    {
        @Override
        public boolean tryCaptureView(final View child, final int pointerId)
        {
            // Only DraggableView children are captured; an invisible one is reported as selected
            // but refused, so it cannot move.
            if (child instanceof DraggableView)
            {
                if (child.getVisibility() != View.VISIBLE)
                {
                    if (onDragViewListener != null)
                    {
                        onDragViewListener.onViewSelected(child);
                    }

                    return false;
                }

                draggedView = (DraggableView) child;

                if (onDragViewListener != null)
                {
                    onDragViewListener.onDragStart(child);
                }

                return true;
            }

            return false;
        }

        @Override
        public void onViewReleased(final View releasedChild, final float xvel, final float yvel)
        {
            // Maps the released bounds back to virtual space by removing the offset and then
            // scaling; left 944 with offset 55 and scale 2.16 gives 889 × 2.16 = 1920.24, so 1920.
            // Left and top round, while right and bottom floor.
            draggedView = null;

            if (onDragViewListener != null)
            {
                onDragViewListener.onDragEnd(
                        releasedChild,
                        (int)Math.round((releasedChild.getLeft() - clampOffsetHorizontal) * virtualScale),
                        (int)Math.round((releasedChild.getTop() - clampOffsetVertical) * virtualScale),
                        (int)Math.floor((releasedChild.getRight() - clampOffsetHorizontal) * virtualScale),
                        (int)Math.floor((releasedChild.getBottom() - clampOffsetVertical) * virtualScale));
            }
        }

        @Override
        public void onViewPositionChanged(final View changedView, final int left, final int top, final int dx, final int dy)
        {
            // Setting left and top directly keeps the new position, because onLayout rebuilds each
            // view from these values.
            changedView.setLeft(left);
            changedView.setTop(top);

            if (onDragViewListener != null)
            {
                onDragViewListener.onDrag(
                        changedView,
                        (int)Math.round((left - clampOffsetHorizontal) * virtualScale),
                        (int)Math.round((top - clampOffsetVertical) * virtualScale),
                        (int)Math.floor((changedView.getMeasuredWidth() + left - clampOffsetHorizontal) * virtualScale),
                        (int)Math.floor((changedView.getMeasuredHeight() + top - clampOffsetVertical) * virtualScale)
                        );
            }

            if (isInLayout() == false)
            {
                requestLayout();
            }
        }

        @Override
        public int clampViewPositionVertical(final View child, final int top, final int dy)
        {
            final int topBound = getPaddingTop() + clampOffsetVertical;
            // For a 600 px high layout with offset 75, no padding and a 100 px child, top is held
            // in 75..425. If a child is taller than the space, it ends at bottomBound because min
            // is applied last.
            final int bottomBound = layoutHeight - getPaddingBottom() - clampOffsetVertical - child.getHeight();

            return Math.min(Math.max(top, topBound), bottomBound);
        }

        @Override
        public int clampViewPositionHorizontal(final View child, final int left, final int dx)
        {
            final int leftBound = getPaddingLeft() + clampOffsetHorizontal;
            // Same clamping as the vertical case, using the side margins.
            final int rightBound = layoutWidth - getPaddingRight() - clampOffsetHorizontal - child.getWidth();

            return Math.min(Math.max(left, leftBound), rightBound);
        }
    }
}
