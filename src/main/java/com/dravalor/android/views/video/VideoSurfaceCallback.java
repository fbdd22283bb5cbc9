/*
 * Lifecycle events a video surface reports to its host: creation, resize, destruction.
 */
package com.dravalor.android.views.video;

public interface VideoSurfaceCallback
{

    void onSurfaceCreated();
    void onSurfaceChanged(int width, int height);
    void onSurfaceDestroyed();
}
