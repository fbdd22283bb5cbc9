/*
 * Prepares a secondary EGL context that shares objects with a given render context, together with
 * a pbuffer surface, both created in the constructor. run() then makes that context and surface
 * current on whichever thread executes it, so GL work on that thread can use objects shared with
 * the render context.
 */
package com.dravalor.moviedroid.playback;

import com.dravalor.android.renderengine.ogles.GLESHelper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OGLPreloadRunnable implements Runnable
{
    private String TAG = getClass().getSimpleName();
    private EGL10 _egl;
    private EGLDisplay _eglDisplay;
    private EGLContext _eglContext;
    private EGLSurface _surface;
    EGLConfig _config;
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    
    public OGLPreloadRunnable(EGLContext renderContext,EGLConfig config ,EGLDisplay display)
    {
        _config = config;
        _egl = (EGL10) EGLContext.getEGL();
        _eglDisplay = display;
        GLESHelper.checkGlError("eglGetDisplay");
        if (_eglDisplay == EGL10.EGL_NO_DISPLAY)
        {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // Pairs EGL_CONTEXT_CLIENT_VERSION with 2 and ends the list with EGL_NONE.
        int[] attrib_list =
        { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
        // Passing renderContext as the share context lets textures and buffers created on either
        // context be seen by the other.
        _eglContext = _egl.eglCreateContext(_eglDisplay, _config, renderContext, attrib_list);
        GLESHelper.checkGlError("eglCreateContext");
		
		// 12375, int width,
		// 12374, int height,
		// 12417, 12380,
		// 12416, 12380,
		
        int[] surfaceAttribs = { 
                12375,1,
                12374,1,
                12417,12380,
                12416,12380, 12344
        };

        _surface = _egl.eglCreatePbufferSurface(_eglDisplay, _config, surfaceAttribs);
        GLESHelper.checkGlError("eglCreatePbufferSurface");

    }
    @Override
    public void run()
    {
        _egl.eglCreatePbufferSurface(_eglDisplay, _config, new int[]{12375, 1, 12374, 1, 12417, 12380, 12416, 12380, 12344});
        GLESHelper.checkGlError("eglCreatePbufferSurface");
        
        // Binds the constructor's pbuffer surface for both drawing and reading together with the
        // shared context; this applies only to the calling thread.
        _egl.eglMakeCurrent(_eglDisplay, _surface, _surface, _eglContext);
        GLESHelper.checkGlError("eglMakeCurrent");
    }

}
