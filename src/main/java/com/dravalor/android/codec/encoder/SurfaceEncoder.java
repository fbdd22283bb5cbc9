/*
 * Concrete surface encoder that owns an EGL display, context and window surface wrapping the
 * codec's input surface, so GL rendering feeds the encoder. prepare must run first so getSurface
 * is set; then createSharedContextAndWindowSurface builds the EGL objects. For each frame the
 * caller makes the context current, draws, calls setPresentationTime, then calls swapBuffers.
 * destroySurface tears down EGL before releasing the Surface, and the isResetting flag makes frame
 * calls back off during that teardown.
 */
package com.dravalor.android.codec.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.dravalor.android.logging.Debug;

public class SurfaceEncoder extends AbstractSurfaceEncoder {
	/**
	 * The three handles start as EGL "none" values, and destroySurface restores them, which lets
	 * teardown and makeCurrent check whether setup has run.
	 */
	private EGLDisplay _eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext _eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface _eglSurface = EGL14.EGL_NO_SURFACE;
	/**
	 * True only while destroySurface runs its EGL teardown; setPresentationTime skips whenever it
	 * is set, while makeCurrent, unmakeCurrent and swapBuffers skip only if the Surface is also
	 * null.
	 */
	private boolean isResetting = false;
	
	public void createSharedContextAndWindowSurface() {
		eglSetup(EGL14.EGL_NO_CONTEXT);
	}
	
	public void createSharedContextAndWindowSurface(EGLContext sharedContext) {
		eglSetup(sharedContext);
	}
	
	private void eglSetup(EGLContext sharedContext) {
		// A null shared context is routed back through the no-argument overload, which passes
		// EGL_NO_CONTEXT and so creates an unshared context.
		if(sharedContext == null) {
			createSharedContextAndWindowSurface();
		} else { 	
			_eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			if (_eglDisplay == EGL14.EGL_NO_DISPLAY) {
				throw new RuntimeException("unable to get EGL14 display");
			}
			int[] version = new int[2];
			// eglInitialize writes the major version to index 0 and the minor to index 1.
			if (!EGL14.eglInitialize(_eglDisplay, version, 0, version, 1)) {
				throw new RuntimeException("unable to initialize EGL14");
			}
		
			// Configure EGL for recordable OpenGL ES 2.0, 24-bit RGB.
			int[] attribList = new int[] {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,                  
				EGL_RECORDABLE_ANDROID, 1,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL14.EGL_NONE
			};
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfigs = new int[1];
			// At most one matching config is fetched into configs[0], and it is used for both the
			// context and the window surface.
			EGL14.eglChooseConfig(_eglDisplay, attribList, 0, configs, 0, configs.length,
			        numConfigs, 0);
			checkEglError("eglCreateContext RGB888+recordable ES2");
			
			// Passing sharedContext lets this context share GL objects with it; client version 2
			// selects OpenGL ES 2.0.
			_eglContext = EGL14.eglCreateContext(_eglDisplay, configs[0], sharedContext,
			        new int[] {
			            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
			            EGL14.EGL_NONE
			        }, 0);
			checkEglError("eglCreateContext");
			
			// create an OpenGL ES window surface.                                                                                                               
			int[] surfaceAttribs = {
				EGL14.EGL_NONE
			};
			// The window surface wraps the codec input surface from prepare, so swapBuffers
			// delivers frames to the encoder; getSurface must already be non-null.
			_eglSurface = EGL14.eglCreateWindowSurface(_eglDisplay, configs[0], getSurface(),
			        surfaceAttribs, 0);
			checkEglError("eglCreateWindowSurface");
		}
	}

	@Override
	public void destroySurface() {
		Debug.d(TAG_ID, "Release surface!");
		isResetting = true;
		// The order is to unbind, destroy the surface and context, release the thread's EGL state,
		// then terminate the display; it is skipped when setup never ran.
		if(_eglDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(_eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(_eglDisplay, _eglSurface);
			EGL14.eglDestroyContext(_eglDisplay, _eglContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(_eglDisplay);
		}
		isResetting = false;
		
		_eglDisplay = EGL14.EGL_NO_DISPLAY;
		_eglContext = EGL14.EGL_NO_CONTEXT;
		_eglSurface = EGL14.EGL_NO_SURFACE;
		
		// The Java Surface is released only after the EGL surface wrapping it has been destroyed.
		super.destroySurface();
	}
	
	@Override
	public EGLDisplay getEGLDisplay() {
		return _eglDisplay;
	}
	
	@Override
	public EGLContext getEGLContext() {
		return _eglContext;
	}

	@Override
	public EGLSurface getEGLSurface() {
		return _eglSurface;
	}
	
	public void makeCurrent() {
		if(isResetting && getSurface() == null)
			return;
		
		// Binding is skipped when this context is already current on the calling thread, which
		// avoids redundant eglMakeCurrent calls per frame.
		if(_eglDisplay != EGL14.EGL_NO_DISPLAY && EGL14.eglGetCurrentContext() != _eglContext) {
			if(!EGL14.eglMakeCurrent(_eglDisplay, _eglSurface, _eglSurface, _eglContext)) {
				Debug.e(TAG_ID, "error make current");
				checkEglError("eglMakeCurrent");
			}
		}
	}
	
	public void unmakeCurrent() {	
		if(isResetting && getSurface() == null)
			return;
		
		// This unbinds whatever is current on the calling thread, not only this encoder's context.
		EGL14.eglMakeCurrent(_eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
	}
	
	/**
	 * Swaps buffers to make the currently-bound frame visible.
	 */
	public boolean swapBuffers() {
		if(isResetting && getSurface() == null)
			return false;
		
		// This submits the drawn frame with the timestamp set earlier through setPresentationTime;
		// the EGL result is returned after any error is logged.
		boolean result = EGL14.eglSwapBuffers(_eglDisplay, _eglSurface);
		checkEglError("eglSwapBuffers");
		Debug.d(TAG_ID, "swapBuffers");
		
		return result;
	}

	@Override
	public void setPresentationTime(long nsecs) {
		// No timestamp is set during teardown, since the EGL handles are being destroyed.
		if(!isResetting)
			super.setPresentationTime(nsecs);
	}
}
