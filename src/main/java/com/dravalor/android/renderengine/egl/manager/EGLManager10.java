/*
 * Owns one EGL 1.0 display, config, context and surface for OpenGL ES 2 rendering, and runs the
 * window and swap commands queued by AbstractEGLManager. initialize must come first: it creates a
 * context that shares with the main manager's context when there is one, creates a window or 1x1
 * pbuffer surface, then runs the commands queued so far. setNativeWindow and removeNativeWindow
 * replace the surface through createSurface, while bind, checkCurrent and makeCurrent put this
 * context and surface on the calling thread. Lifecycle and surface methods hold the base-class
 * lock.
 */
package com.dravalor.android.renderengine.egl.manager;

import android.opengl.EGL14;
import android.os.Looper;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.ogles.GLESHelper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * This implementation of EGLManager manages the EGL 1.0 thread relationship 
 * between contextes and surfaces. Furthermore here are the EGL Threads
 * fetched or initialized.
 */
public final class EGLManager10 extends AbstractEGLManager {
	/**
	 * _eglDisplay serves as the state flag: it is non-null from initialize until destroy, and both
	 * isInitialized and the early return in initialize test it.
	 */
	EGLDisplay _eglDisplay = null;
	EGLSurface _eglSurface = null;
	EGLContext _eglContext = null;
	EGLConfig _eglConfig = null;
	
	/**
	 * These record whatever EGL state was current on the thread when initialize ran; in this class
	 * they are only stored.
	 */
	EGLDisplay _systemDisplay = null;
	EGLSurface _systemReadSurface = null;
	EGLSurface _systemDrawSurface = null;
	EGLContext _systemContext = null;
	
	private IEGLManager _mainManager;
	private EGL10 _egl;
	private Object _nativeWindow;
	/**
	 * The default request is 8-bit red, green and blue with the ES 2 renderable bit, ending in
	 * EGL_NONE; a non-null array given to the constructor replaces it.
	 */
	private int[] _configAttribList = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};

	public EGLManager10(MainEGLManager main, String idString, int[] configAttribList,  Object nativeWindow) {
		super(idString);
		_mainManager = main;
		
		if (configAttribList != null)
			_configAttribList = configAttribList;
		_nativeWindow = nativeWindow;
	}

	public EGLManager10(MainEGLManager main, String string) {
		this(main, string, null, null);
	}

	/**
	 * Prepare the EGL 1.0 environment for the further process.
	 *
	 * @throws RuntimeException if there is no EGL capable display available.
	 */
	@Override
	public void initialize() {
		synchronized(lock) {
			if (_eglDisplay != null) {
				//already initialized
				return;
			}
			
			// Passing the main manager's context as the share context lets this context use
			// textures and buffers created there; without a main manager nothing is shared.
			EGLContext context = (EGLContext) (_mainManager == null ? EGL10.EGL_NO_CONTEXT : _mainManager.getContext());
			
			_egl = (EGL10) EGLContext.getEGL();
	
			_systemDisplay = _egl.eglGetCurrentDisplay();
			_systemReadSurface = _egl.eglGetCurrentSurface(EGL10.EGL_READ);
			_systemDrawSurface = _egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
			_systemContext = _egl.eglGetCurrentContext();
			
			_eglDisplay = _egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
	
			if (_eglDisplay == EGL10.EGL_NO_DISPLAY) {
	
				throw new RuntimeException("EGL_NO_DISPLAY");
			}
	
			// eglInitialize fills this with the major and minor version, which are not used
			// afterwards.
			int[] version = new int[2];
	
			if (!_egl.eglInitialize(_eglDisplay, version)) {
	
				throw new RuntimeException("unable to initialize EGL10");
			}
	
			_eglConfig = setupConfig();
	
			// A client version of 2 requests an OpenGL ES 2 context, which matches the ES 2 bit in
			// the config request.
			int[] contextAttributes = new int[] {
				EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
				EGL10.EGL_NONE
			};
			
			_eglContext = _egl.eglCreateContext(_eglDisplay, _eglConfig, context, contextAttributes);
	
			if (_eglContext == EGL10.EGL_NO_CONTEXT) {
				throw new RuntimeException("eglCreateContext");
			}
			
			createSurface(_nativeWindow);
			
			// Commands pushed before initialization were only queued by pushCommand; they run
			// here, once a context and surface exist.
			doCommands();
		}
	}

	/**
	 * Create an EGLSurface from the given nativeWindow.
	 * If the given nativeWindow is null create a pbufferSurface
	 */
	@Override
	protected void setNativeWindow(Object nativeWindow) {
		synchronized(lock) {
			if (_eglDisplay != null) {
				// If this context is current, it is released before createSurface destroys the old
				// surface, and checkCurrent then binds it to the new surface.
				boolean isCurrent = _eglContext.equals(_egl.eglGetCurrentContext());
				if (isCurrent)
					_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				createSurface(nativeWindow);
				if (isCurrent)
					checkCurrent();
				_nativeWindow  = nativeWindow;
			}
		}
	}
	
	/**
	 * remove the nativeWindow from this EGLManager.
	 * If it is the current window, a pbufferSurface is used instead.
	 */
	@Override
	protected void removeNativeWindow(Object nativeWindow) {
		synchronized(lock) {
			// Windows are compared by reference, and only the window in use is removed; any other
			// window leaves the surface as it is.
			if (nativeWindow == _nativeWindow) {
				if (_eglDisplay != null) {
					createSurface(null);
				}
				_nativeWindow = null;
			}
		}
	}

	private void createSurface(Object nativeWindow) {
		// The old surface is destroyed before the new one is made, so each manager keeps at most
		// one surface.
		if (_eglSurface != null)
			_egl.eglDestroySurface(_eglDisplay, _eglSurface);
		if (nativeWindow == null){
			// With no window, a 1x1 pbuffer gives makeCurrent a surface so that the context can
			// still be bound.
			int[] surfaceAttribs = {
					EGL10.EGL_WIDTH, 1,
					EGL10.EGL_HEIGHT, 1,
					EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
					EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
					EGL10.EGL_NONE			
			};
			_eglSurface = _egl.eglCreatePbufferSurface(_eglDisplay, _eglConfig, surfaceAttribs);
		} else {
			int[] surfaceAttribs = new int[]{ EGL10.EGL_NONE };
			_eglSurface = _egl.eglCreateWindowSurface(_eglDisplay, _eglConfig, nativeWindow, surfaceAttribs);
		}

		if (_eglSurface == EGL10.EGL_NO_SURFACE) {
			throw new RuntimeException("eglCreateWindowSurface");
		}
	}

	@Override
	public void destroy() {
		synchronized(lock) {
			if (_eglDisplay != null) {
				// Releasing the context first lets the surface and context be destroyed at once
				// instead of staying alive while current.
				_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if (_eglSurface != null)
					_egl.eglDestroySurface(_eglDisplay, _eglSurface);
				_egl.eglDestroyContext(_eglDisplay, _eglContext);
				_egl.eglTerminate(_eglDisplay);
		
				// With _eglDisplay cleared, isInitialized returns false and a later initialize
				// builds everything again; _egl and _eglConfig keep their values.
				_eglDisplay = null;
				_eglSurface = null;
				_eglContext = null;
			}
		}
	}

	/**
	 * Set the EGL 1.0 environment as active environment for GL calls
	 *
	 */
	@Override
	public void bind() {
		synchronized (lock) {
			makeCurrent();
		}
	}

	private boolean isUIThread() {
		return Thread.currentThread().equals(Looper.getMainLooper().getThread());
	}

	/**
	 * Set the last EGL environment as active environment for the GL calls
	 * If currently a render thread is active, you have to manually re-bind
	 * that one.
	 */
	@Override
	public void unbind() {
		synchronized (lock) {
			// On the UI thread with a main manager, the main manager's display, surface and
			// context become current again; if its handles are not EGL 1.0 types, the cast fails
			// and this thread is left with no context.
			if (_mainManager != null && isUIThread()) {
				try {
					_egl.eglMakeCurrent((EGLDisplay) _mainManager.getDisplay(),
							(EGLSurface) _mainManager.getSurface(),
							(EGLSurface) _mainManager.getSurface(),
							(EGLContext) _mainManager.getContext());
				} catch(ClassCastException e) {
					_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				}
			} else {
				_egl.eglMakeCurrent(_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			}
		}
	}

	@Override
	protected boolean swapBuffers() {
		synchronized (lock) {
			if (_eglDisplay == null) {
				return false;
			} else {
				// eglSwapBuffers acts on this manager's surface, so checkCurrent first rebinds if
				// another context, surface or display is current.
				checkCurrent();
				
				return _egl.eglSwapBuffers(_eglDisplay, _eglSurface);
			}
		}
	}

	private void checkCurrent() {
		boolean makeCurrent = false;
		if (!_eglContext.equals(_egl.eglGetCurrentContext())) {
			Debug.w(TAG, "swap buffers with wrong context, make the right context the current one ...");
			makeCurrent = true;
		}
		if (!_eglSurface.equals(_egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
			Debug.w(TAG, "swap buffers with wrong surface, maybe the surface has changed, make the right surface the current one ...");
			makeCurrent = true;
		}
		if (!_eglDisplay.equals(_egl.eglGetCurrentDisplay())) {
			Debug.w(TAG, "swap buffers with wrong display, make the right display the current one ...");
			makeCurrent = true;
		}
		if (makeCurrent)
			makeCurrent();
	}

	private void makeCurrent() {
		if (_eglDisplay == null || _eglSurface == null || _eglContext == null) {
			Debug.e(TAG, "Could not set the context to current!");
		} else {
			// eglMakeCurrent is skipped when the context and draw surface already match; a failed
			// call is reported through GLESHelper.checkGlError.
			if (!_eglContext.equals(_egl.eglGetCurrentContext()) || !_eglSurface.equals(_egl.eglGetCurrentSurface(EGL10.EGL_DRAW))) {
				if (!_egl.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext)) {
					GLESHelper.checkGlError("eglMakeCurrent");
				}
			}
		}
	}
	
	@Override 
	@SuppressWarnings("unchecked")
	public <T> T getSurface() {
		return (T) _eglSurface;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getContext() {
		return (T) _eglContext;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getConfig() {
		return (T)_eglConfig;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getDisplay() {
		return (T)_eglDisplay;
	}

	/**
	 * This runs destroy during garbage collection; if destroy has already run, _eglDisplay is null
	 * and the call does nothing.
	 */
	@Override
	protected void finalize() throws Throwable {
		Debug.d(TAG, "finalize");
		destroy();
		super.finalize();
	}

	private EGLConfig setupConfig() {
		// Only one config slot is requested, so the first match EGL returns for the attribute list
		// is the one used.
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		_egl.eglChooseConfig(_eglDisplay, _configAttribList, configs, configs.length, numConfigs);
		return configs[0];
	}

	@Override
	public boolean isInitialized() {
		synchronized(lock) {		
			return this._eglDisplay != null;
		}
	}

	@Override
	public String getName() {
		return TAG;
	}
}
