/*
 * A SampleQueue whose contents are cleared when the default GL thread's context is destroyed; it
 * registers its listener on construction and removes it in dispose.
 */
package com.dravalor.android.videoengine;

import com.dravalor.android.renderengine.egl.manager.MainEGLManager;

public class GLSampleQueue extends SampleQueue {

    private MainEGLManager.DestroyGLListener _destroyGLListener = new MainEGLManager.DestroyGLListener() {
        public void onDestroyGL() {
            clear();
        }
    };

    public GLSampleQueue(int capacity) {
        super(capacity);
        MainEGLManager.getInstance().addDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }

    @Override
    public void dispose() {
        // Only unregisters the listener; this override does not call the parent's dispose.
        MainEGLManager.getInstance().removeDestroyGLListener(_destroyGLListener, MainEGLManager.GLThreadType.Default);
    }

}
