/*
 * Owns one EGL14 display, context and surface for a render thread, and can share GL objects with
 * the context of a main manager. initialize sets up the display, picks a config, creates a context
 * and a surface, and must run before bind, swapBuffers or the native-window methods do anything.
 * destroy tears all of it down and returns the manager to the uninitialized state. The surface is
 * a window surface while a native window is set and a 1x1 pbuffer otherwise, and setNativeWindow
 * and removeNativeWindow switch between them at runtime. State changes run under the inherited
 * lock, and a non-null _eglDisplay serves as the initialized flag.
 */
package com.dravalor.android.renderengine.egl.manager;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Looper;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.ogles.GLESHelper;

/**
 * EGL14 exists from API level 17, so the annotation marks the minimum platform level for this
 * class.
 */
@TargetApi(17)
public final class EGLManager14 extends AbstractEGLManager
{
	//-------------------------------------------------------------------------
	// manager providing the shared context

	private final IEGLManager _mainManager;

	/**
	 * The window passed to eglCreateWindowSurface; null selects the pbuffer path in createSurface.
	 */
	private Object _nativeWindow;

	/**
	 * Static, so it is shared by all instances: the client version that last succeeded becomes the
	 * starting point of the context-creation loop for later managers.
	 */
	private static double _glVersion = 2.0;

	EGLDisplay _eglDisplay = null;
	EGLSurface _eglSurface = null;
	EGLContext _eglContext = null;
	EGLConfig _eglConfig = null;

	/**
	 * Display, surfaces and context that were current on the calling thread when initialize ran,
	 * captured before this manager sets anything up.
	 */
	EGLDisplay _systemDisplay = null;
	EGLSurface _systemReadSurface = null;
	EGLSurface _systemDrawSurface = null;
	EGLContext _systemContext = null;

	/**
	 * Default config request: 8-bit red, green and blue, ES 2 renderable, terminated by EGL_NONE;
	 * a non-null list given to the constructor replaces it.
	 */
	private int _configAttribList[] =
			{ EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };

	//-------------------------------------------------------------------------
	// construction
	EGLManager14(final IEGLManager mainRenderContext, final String tag)
	{
		// No custom config and no native window, so initialize creates a pbuffer surface.
		this( mainRenderContext, tag, null, null );
	}

	EGLManager14(final IEGLManager mainRenderContext, final String tag, final int[] configAttrList, final Object nativeWindow)
	{
		super( tag );
		_mainManager = mainRenderContext;

		if ( configAttrList != null )
			_configAttribList = configAttrList;

		_nativeWindow = nativeWindow;
	}

	//-------------------------------------------------------------------------

	@Override
	public void initialize()
	{
		synchronized (lock)
		{
			// Already initialized: a second call returns without creating another context.
			if ( _eglDisplay != null )
				return;

			final EGLContext sharedContext = _mainManager == null ? EGL14.EGL_NO_CONTEXT : _mainManager.getContext();

			_systemDisplay = EGL14.eglGetCurrentDisplay();
			_systemReadSurface = EGL14.eglGetCurrentSurface( EGL14.EGL_READ );
			_systemDrawSurface = EGL14.eglGetCurrentSurface( EGL14.EGL_DRAW );
			_systemContext = EGL14.eglGetCurrentContext();
			_eglDisplay = EGL14.eglGetDisplay( EGL14.EGL_DEFAULT_DISPLAY );

			if ( _eglDisplay == EGL14.EGL_NO_DISPLAY )
			{
				throw new RuntimeException( "EGL_NO_DISPLAY" );
			}

			final int[] version = new int[2];
			// Major and minor version are written to indices 0 and 1 of the same array.
			if ( !EGL14.eglInitialize( _eglDisplay, version, 0, version, 1 ) )
			{
				throw new RuntimeException( "unable to initialize EGL14" );
			}

			_eglConfig = setupConfig();

			// Tries client versions from _glVersion down to 2. With the starting value 2.0, one
			// attempt is made with {EGL_CONTEXT_CLIENT_VERSION, 2, EGL_NONE}; if it fails,
			// glVersion drops to 1.0, the loop ends and the exception below is thrown.
			for ( double glVersion = _glVersion; glVersion >= 2.0; glVersion -= 1.0f )
			{
				final int[] attrib_list = { EGL14.EGL_CONTEXT_CLIENT_VERSION, (int) glVersion, EGL14.EGL_NONE };
				_eglContext = EGL14.eglCreateContext( _eglDisplay, _eglConfig, sharedContext, attrib_list, 0 );
				if ( _eglContext != EGL14.EGL_NO_CONTEXT )
				{
					Debug.i( TAG, "creating OpenGL ES " + glVersion + " context" );
					_glVersion = glVersion;
					break;
				}
			}

			if ( _eglContext == EGL14.EGL_NO_CONTEXT )
				throw new RuntimeException( "eglCreateContext" );

			// Uses the window given to the constructor; null yields the pbuffer.
			createSurface( _nativeWindow );

			doCommands();
		}
	}

	private EGLConfig setupConfig()
	{
		// Only one matching config is requested, and the first slot is returned.
		final EGLConfig[] eglConfigs = new EGLConfig[1];
		final int[] num_configs = new int[1];
		EGL14.eglChooseConfig( _eglDisplay, _configAttribList, 0, eglConfigs, 0, eglConfigs.length, num_configs, 0 );
		return eglConfigs[0];
	}

	@Override
	protected void setNativeWindow(final Object nativeWindow)
	{
		synchronized (lock)
		{
			// Before initialize the call does nothing, and the window is not stored either.
			if ( _eglDisplay != null )
			{
				// The same window again: nothing is recreated.
				if ( nativeWindow != null && _nativeWindow != null && nativeWindow.equals( _nativeWindow ) )
					Debug.w( TAG, "native window is already set to " + nativeWindow );
				else
				{
					// Checked before createSurface destroys the old surface, so a context that was
					// current with the old surface gets rebound to the new one.
					final boolean isCurrent = _eglContext.equals( EGL14.eglGetCurrentContext() );
					createSurface( nativeWindow );

					if ( isCurrent )
						checkCurrent();

					_nativeWindow = nativeWindow;
				}
			}
		}
	}

	@Override
	protected void removeNativeWindow(final Object nativeWindow)
	{
		synchronized (lock)
		{
			// Compared by reference, so only the exact window object set earlier is removed.
			if ( nativeWindow == _nativeWindow )
			{
				// Falls back to a pbuffer so the context keeps a valid surface.
				if ( _eglDisplay != null )
					createSurface(null);
				_nativeWindow = null;
			}
		}
	}

	private void createSurface(final Object nativeWindow)
	{
		// Any previous surface is destroyed first, so this manager holds at most one surface.
		if (_eglSurface != null)
			EGL14.eglDestroySurface( _eglDisplay, _eglSurface );

		if ( nativeWindow == null)
		{
			// without a native window a 1x1 pbuffer surface is used
			final int[] surfaceAttribs = new int[]{ EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1,
					EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
					EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
					EGL14.EGL_NONE};

			_eglSurface = EGL14.eglCreatePbufferSurface( _eglDisplay, _eglConfig, surfaceAttribs, 0 );
		}
		else
		{
			final int[] surfaceAttribs = new int[]{ EGL14.EGL_NONE };
			_eglSurface = EGL14.eglCreateWindowSurface( _eglDisplay, _eglConfig, nativeWindow, surfaceAttribs, 0 );
		}

		if ( _eglSurface == EGL14.EGL_NO_SURFACE )
			throw new RuntimeException( "eglCreateWindowSurface" );
	}

	@Override
	public void bind()
	{
		synchronized (lock)
		{
			makeCurrent();
		}
	}

	private void makeCurrent()
	{
		// Logs instead of binding when initialize has not run or destroy has cleared the handles.
		if ( _eglDisplay != null && _eglSurface != null && _eglContext != null)
		{
			// eglMakeCurrent is skipped when this context and draw surface are already current on
			// the thread.
			if ( !_eglContext.equals( EGL14.eglGetCurrentContext() ) || !_eglSurface.equals( EGL14.eglGetCurrentSurface( EGL14.EGL_DRAW ) ) )
			{
				if (!EGL14.eglMakeCurrent( _eglDisplay, _eglSurface, _eglSurface, _eglContext ))
					GLESHelper.checkGlError( "eglMakeCurrent" );
			}
		}
		else
			Debug.e( TAG, "Could not set the context to current!" );
	}

	public boolean isUIThread()
	{
		return Thread.currentThread().equals( Looper.getMainLooper().getThread() );
	}

	@Override
	public void unbind()
	{
		synchronized (lock)
		{
			if ( _eglDisplay != null )
			{
				// Off the UI thread, or without a main manager, the thread is left with no current
				// context; on the UI thread the context of the main manager is made current again.
				if ( _mainManager == null || !isUIThread() )
				{
					EGL14.eglMakeCurrent( _eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );
				}
				else
				{
					try
					{
						// The generic getters are cast to EGL14 types at this call, which is where
						// a ClassCastException surfaces.
						EGL14.eglMakeCurrent( _mainManager.getDisplay(), _mainManager.getSurface(), _mainManager.getSurface(), _mainManager.getContext() );
					}
					catch ( final ClassCastException ex )
					{
						// the main manager does not hold EGL14 objects
						EGL14.eglMakeCurrent( _eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );
					}
				}
			}
		}
	}

	public void releaseThread()
	{
		synchronized (lock)
		{
			EGL14.eglMakeCurrent( _eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );
		}
	}

	@Override
	public void destroy()
	{
		synchronized (lock)
		{
			if ( _eglDisplay != null )
			{
				// Released from the thread before the surface and context are destroyed.
				EGL14.eglMakeCurrent( _eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT );

				if ( _eglSurface != null )
					EGL14.eglDestroySurface( _eglDisplay, _eglSurface );

				EGL14.eglDestroyContext( _eglDisplay, _eglContext );
				EGL14.eglReleaseThread();
				EGL14.eglTerminate( _eglDisplay );

				// Clearing the display makes isInitialized return false and lets initialize run
				// again.
				_eglDisplay = null;
				_eglSurface = null;
				_eglContext = null;
			}
		}
	}

	@Override
	protected boolean swapBuffers()
	{
		synchronized (lock)
		{
			if ( _eglDisplay == null )
				return false;

			// EGL requires the swapped surface to be bound to the current context of the calling
			// thread, so a mismatch is repaired first.
			checkCurrent();

			final boolean bRet = EGL14.eglSwapBuffers( _eglDisplay, _eglSurface );
			if (!bRet)
				Debug.w( TAG, "swap buffers failed" );
			return bRet;
		}
	}

	private void checkCurrent()
	{
		// Context, draw surface and display are each compared, and a single mismatch is enough to
		// call makeCurrent, which binds all three together.
		boolean makeCurrent = false;
		if ( !_eglContext.equals( EGL14.eglGetCurrentContext() ) )
		{
			makeCurrent = true;
			Debug.w( TAG, "swap buffers with wrong context, make the right context the current one ..." );
		}

		if ( !_eglSurface.equals( EGL14.eglGetCurrentSurface( EGL14.EGL_DRAW ) ) )
		{
			makeCurrent = true;
			Debug.w( TAG, "swap buffers with wrong surface, maybe the surface has changed, make the right surface the current one ..." );
		}

		if ( !_eglDisplay.equals( EGL14.eglGetCurrentDisplay() ) )
		{
			makeCurrent = true;
			Debug.w( TAG, "swap buffers with wrong display, make the right display the current one ..." );
		}

		if ( makeCurrent )
		{
			makeCurrent();
		}
	}

	//-------------------------------------------------------------------------

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getSurface()
	{
		// Unchecked cast: the target type of the caller decides, and a mismatch fails at the
		// caller.
		return (T) _eglSurface;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getContext()
	{
		return (T) _eglContext;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConfig()
	{
		return (T) _eglConfig;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getDisplay()
	{
		return (T) _eglDisplay;
	}

	//-------------------------------------------------------------------------

	@Override
	protected void finalize() throws Throwable
	{
		Debug.d( TAG, "finalize" );

		// destroy is guarded by the display check, so it does nothing when the manager was already
		// destroyed.
		destroy();

		super.finalize();
	}

	@Override
	public boolean isInitialized()
	{
		synchronized (lock)
		{
			return _eglDisplay != null;
		}
	}

	@Override
	public String getName()
	{
		return TAG;
	}
}
