package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

/**
 * Stand-in for ShowcaseView's ViewTarget: the served library (5.4.3) holds this class without
 * getView(), which the tutorial calls. Targets the centre of a view, in window coordinates.
 */
public class ViewTarget implements Target
{
    private final View view;

    public ViewTarget(final View view)
    {
        this.view = view;
    }

    public View getView()
    {
        return view;
    }

    @Override
    public Point getPoint()
    {
        final int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
