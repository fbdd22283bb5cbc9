/*
 * Contract for an EGL manager covering its lifecycle from initialize to destroy, binding to the
 * calling thread, generically typed EGL handles, and commands accepted through pushCommand.
 */
package com.dravalor.android.renderengine.egl.manager;

public interface IEGLManager
{
	public enum EGLVersion { EGL14, EGL10 };

	public void initialize();

	public void bind();

	public void unbind();

	public void destroy();

	public <T> T getSurface();

	public <T> T getContext();

	public <T> T getConfig();

	public <T> T getDisplay();

	public boolean isInitialized();

	public String getName();

    public void pushCommand( final ICommand command );
}
