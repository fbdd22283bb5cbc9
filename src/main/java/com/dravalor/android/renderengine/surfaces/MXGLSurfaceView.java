/*
 * A GLSurfaceView-based render target that draws one texture per request through MXSurfaceRenderer
 * and blocks the caller until the render thread reports the frame finished. init installs a
 * context factory whose createContext hands the view its own context and also creates a second
 * context sharing its resources, plus a 1x1 pbuffer, storing the EGL objects in fields. initialize
 * must run first because it resumes the view and waits for that factory. After that, bind makes
 * the shared context current on the calling thread, and renderTexture pairs with onFinished
 * through a semaphore.
 */
package com.dravalor.android.renderengine.surfaces;

import android.content.Context;
import android.opengl.EGL14;
import android.util.AttributeSet;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.ogles.GLESHelper;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.mxmath.Ratio;

import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class MXGLSurfaceView extends GLSurfaceView implements IRenderTarget, GLSurfaceView.RenderListener
{
    private MXSurfaceRenderer _renderer;
    private EGL10 _egl;
    private EGLDisplay _display;
    private EGLConfig _config;
    private EGLContext _eglcontext;
    private EGLSurface _localSurface;
    /**
     * Starts with one permit; renderTexture takes it, requests a frame, and then blocks on a
     * second acquire until onFinished hands the permit back.
     */
    private Semaphore _semaphore = new Semaphore(1);

    public MXGLSurfaceView(Context context)
    {
        super(context);
        init(context);
    }

    public MXGLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        setEGLContextClientVersion(2);
        setEGLContextFactory(new DefaultContextFactory());
        createRenderer(context);
        setRenderListener(this);
    }

    private void createRenderer(Context context)
    {
        _renderer = new MXSurfaceRenderer(context,"");
        setRenderer(_renderer);
        // render only when requested
        setRenderMode(0);
    }

    @Override
    public void initialize()
    {
        //need this otherwise the context factory has not been called yet
        onResume();

        // _egl is assigned last in createContext, so once it is non-null the display, config,
        // shared context and pbuffer fields are set too; until then this polls every 100 ms and
        // logs each wait.
        while(_egl == null )
        {
            try
            {
                Thread.sleep(100);
                Debug.e("MXPreView", "waiting for context...");
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            
        }
    }


    @Override
    public void bind()
    {
        // Does nothing before the factory has run; a failed eglMakeCurrent only triggers
        // GLESHelper.checkGlError, and nothing is thrown here.
        if (_egl!=null)
           if (!_egl.eglMakeCurrent( _display, _localSurface, _localSurface, _eglcontext ))
           {
               GLESHelper.checkGlError("eglMakeCurrent");
           }
    }

    @Override
    public void renderTexture(ITexture texture)
    {
        _renderer.setTexture(texture);
        try
        {
            // Taking the single permit here means the second acquire below can only succeed after
            // onFinished releases it for the requested frame.
            _semaphore.acquire();
        }
        catch (InterruptedException ignored){}
        requestRender();

        try
        {
            _semaphore.acquire();
        }
        catch (InterruptedException ignored){}

        _semaphore.release();

    }

    @Override
    public boolean isInitialized()
    {
        // The renderer is created in the constructor, so this is true for every constructed view,
        // whether or not initialize has run.
        return (_renderer != null);
    }

    @Override
    public void onFinished()
    {
        _semaphore.release();
    }

    @Override
    public WeakReference<IEGLManager> getEGLManager()
    {
        return null;
    }

    public EGLContext getEGLContext()
    {
        return _eglcontext;
    }

    public EGLConfig getEGLConfig()
    {
        return _config;
    }

    public EGLDisplay getEGLDisplay()
    {
        return _display;
    }

    @Override
    public void resize(int width, int height, Ratio trueRatio)
    {
        _renderer.setTargetScreenSize(width, height, trueRatio);
    }


    private class DefaultContextFactory implements GLSurfaceView.EGLContextFactory
    {
        /**
         * Key in the context attribute list; paired with 2 it requests an OpenGL ES 2 context,
         * matching setEGLContextClientVersion(2).
         */
        private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
        {
            int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };

            _display = display;
            _config = eglConfig ;

            //c0 is handed to the view; _eglcontext shares its resources
            EGLContext c0 = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);

            // Created with c0 as share context, so objects made on one are usable on the other;
            // this is the context that bind makes current.
            _eglcontext = egl.eglCreateContext(_display, eglConfig, c0, attrib_list);

            // A 1x1 pbuffer gives the shared context a surface to be current on without using the
            // view's window surface.
            _localSurface = egl.eglCreatePbufferSurface(display, eglConfig, new int[]{
                    EGL10.EGL_WIDTH, 1,
                    EGL10.EGL_HEIGHT, 1,
                    EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                    EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                    EGL10.EGL_NONE
            });

            _egl = egl;

            return c0;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
        {
            // Destroys the pbuffer and shared context before the view's own context, then resets
            // the fields to the EGL no-surface and no-context values so repeated teardown skips
            // them.
            if (_localSurface != null && _localSurface != EGL10.EGL_NO_SURFACE)
                egl.eglDestroySurface(display, _localSurface);
            if (_eglcontext != null && _eglcontext != EGL10.EGL_NO_CONTEXT)
                egl.eglDestroyContext(display, _eglcontext);
            _localSurface = EGL10.EGL_NO_SURFACE;
            _eglcontext = EGL10.EGL_NO_CONTEXT;
            if (! egl.eglDestroyContext(display, context))
            {
                Debug.e("DefaultContextFactory", "display:" + display + " context: " + context);
            }
        }
    }
}
