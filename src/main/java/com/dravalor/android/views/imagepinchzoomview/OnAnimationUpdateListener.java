/*
 * Callback through which animations report each step's values and type.
 */
package com.dravalor.android.views.imagepinchzoomview;

public interface OnAnimationUpdateListener {

    public void onAnimationUpdate(float x, float y, int type);
}
