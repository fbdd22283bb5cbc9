/*
 * Declares a callback for a surface becoming ready, plus methods that register and unregister such
 * callbacks.
 */
package com.dravalor.android.renderengine.surfaces;

public interface ISurfaceTextureHolder
{
    interface OnSurfaceReadyListener
    {
        void onSurfaceReady();
    }

    void addOnSurfaceReadyListener(OnSurfaceReadyListener onSurfaceReadyListener);
    void removeOnSurfaceReadyListener(OnSurfaceReadyListener onSurfaceReadyListener);
}
