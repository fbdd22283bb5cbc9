/*
 * Thread that ties a Runnable to the lifetime of an EGL manager in the MainEGLManager singleton.
 * The manager is created under the thread's name and id before the Runnable runs, and the finally
 * block destroys it afterwards, even when the Runnable throws.
 */
package com.dravalor.android.renderengine.egl.manager;

import com.dravalor.android.logging.Debug;

public final class GLThread extends Thread
{
	private MainEGLManager _mainEGLManager = MainEGLManager.getInstance();

	private long _eglManagerId;
	private MainEGLManager.GLThreadType _glThreadType;

	public GLThread(final Runnable r, final String nameAppendix, final long eglManagerID, final MainEGLManager.GLThreadType threadType)
	{
		super( r );

		_eglManagerId = eglManagerID;
		_glThreadType = threadType;

		// For id 3 and appendix "render" the name becomes GLThread_3(render); an empty appendix
		// gives GLThread_3, and a null appendix throws.
		String name = GLThread.class.getSimpleName() + "_" + eglManagerID;
		if (nameAppendix.length() > 0)
			name += "(" + nameAppendix + ")";

		setName( name );
	}

	public GLThread(final Runnable r, final long eglManagerID, final MainEGLManager.GLThreadType threadType)
	{
		this( r, "", eglManagerID, threadType );
	}

	@Override
	public void run()
	{
		try
		{
			Debug.v( getName(), "start thread ..." );
			_mainEGLManager.createEGLManager( getName(), _eglManagerId, _glThreadType );
			super.run();
		}
		finally
		{
			_mainEGLManager.destroyEGLManager( _eglManagerId );
			Debug.v( getName(), "end thread ..." );
		}
	}

	public long getEGLManagerId()
	{
		return _eglManagerId;
	}

	public MainEGLManager.GLThreadType getThreadType()
	{
		return _glThreadType;
	}

	@Override
	protected void finalize() throws Throwable
	{
		Debug.v( getName(), "finalize" );
		super.finalize();
	}
}
