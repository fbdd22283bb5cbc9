package com.dravalor.android.renderengine.interfaces;

import com.dravalor.android.renderengine.egl.manager.IEGLManager;

import java.lang.ref.WeakReference;

/**
 * Blocking lock over the engine's resources. The variant taking an EGL manager also runs cleanup
 * tasks in that manager.
 */
public interface IRenderEngineLock
{
    /**
     * lock this engine, this method blocks until all resources are free
     */
    void lock();

    /**
     * lock this engine, this method blocks until all resources are free
     *
     * @param eglManager in this egl manager some cleanup tasks have to be executed
     */
    void lock(WeakReference<IEGLManager> eglManager);

    /**
     * unlock the engine
     */
    void unlock();
}
