/*
 * A HandlerThread subclass that only passes its name to the superclass.
 */
package com.dravalor.android.moviedroid.vimapp.streams;

import android.os.HandlerThread;

public final class SurfaceTextureCallbackThread extends HandlerThread {

    public SurfaceTextureCallbackThread(final String name) {
        super(name);
    }
}
