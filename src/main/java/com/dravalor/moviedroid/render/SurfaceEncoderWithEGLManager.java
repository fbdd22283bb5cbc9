/*
 * Gives a surface encoder's input surface an EGL manager, held by the shared MainEGLManager under
 * an id unique to this instance. prepare registers the manager only after the base prepare
 * succeeds. The EGL getters look the manager up by that id on each call and return null until it
 * exists. close binds the manager around the base close, and dispose destroys the surface and then
 * the manager.
 */
package com.dravalor.moviedroid.render;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.dravalor.android.codec.encoder.AbstractSurfaceEncoder;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.interfaces.IDisposable;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;

/**
 * {@link AbstractSurfaceEncoder} with EGLManager
 * 
 */
@SuppressWarnings("PMD.NullAssignments")
public class SurfaceEncoderWithEGLManager extends AbstractSurfaceEncoder implements IDisposable
{
	private static final String				TAG					= SurfaceEncoderWithEGLManager.class.getSimpleName();

	private MainEGLManager					_mainEGLManager		= MainEGLManager.getInstance();
	/**
	 * Taken once per instance; every create, lookup and destroy on the shared manager uses this
	 * key.
	 */
	private long							_eglManagerId		= _mainEGLManager.getUniqueId();

	private void initEGLManager()
	{
		// Key/value pairs ending in EGL_NONE: 8-bit red, green and blue, the Android recordable
		// flag for configs that feed a video encoder surface, and OpenGL ES 2 rendering.
		final int[] attribList = new int[] { EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL_RECORDABLE_ANDROID,
				EGL14.EGL_TRUE, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		// Skips creation when a manager already exists under this id, so repeated prepare calls
		// don't register a second one.
		if ( getEGLManager() == null )
		{
			_mainEGLManager.createEGLManager( MainEGLManager.getEGLVersion(), TAG, attribList, getSurface(), _eglManagerId, MainEGLManager.GLThreadType.GUI );
		}

	}

	@Override
	public EGLDisplay getEGLDisplay()
	{
		WeakReference<IEGLManager> theManager = getEGLManager();
		return theManager != null ? (EGLDisplay)theManager.get().getDisplay() : null;
	}

	@Override
	public EGLContext getEGLContext()
	{
		WeakReference<IEGLManager> theManager = getEGLManager();
		return theManager != null ? (EGLContext)theManager.get().getContext() : null;
	}

	@Override
	public EGLSurface getEGLSurface()
	{
		WeakReference<IEGLManager> theManager = getEGLManager();
		return theManager != null ? (EGLSurface)theManager.get().getSurface() : null;
	}

	@Override
	public void close()
	{
		Debug.v( TAG, "closing encoder..." );
		WeakReference<IEGLManager> theManager = getEGLManager();

		if ( theManager != null )
		{
			// Binds before the base close so its teardown runs with this manager bound, and
			// unbinds afterwards.
			theManager.get().bind();
		}

		super.close();

		if ( theManager != null )
		{
			theManager.get().unbind();
		}
		Debug.v( TAG, "... done" );
	}

	@Override
	public boolean prepare()
	{
		boolean bRetVal = super.prepare();

		if ( bRetVal )
		{
			// Runs only after a successful base prepare, because the manager is created for the
			// surface returned by getSurface().
			initEGLManager();
		}

		return bRetVal;
	}

	public WeakReference<IEGLManager> getEGLManager()
	{
		// Looked up on every call rather than cached, so the result follows creation and
		// destruction of the manager.
		WeakReference<IEGLManager> theManager = _mainEGLManager.getEGLManager( _eglManagerId );

		return theManager;
	}

	@Override
	public void dispose()
	{
		// The surface goes first, then the manager registered under this id.
		destroySurface();
		_mainEGLManager.destroyEGLManager( _eglManagerId );
	}
}
