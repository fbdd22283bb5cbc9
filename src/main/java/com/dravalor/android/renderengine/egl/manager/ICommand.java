/*
 * A command carrying an identifier and an untyped payload.
 */
package com.dravalor.android.renderengine.egl.manager;

public interface ICommand
{
	public enum CommandID
	{
		SwapBuffers, SetNativeWindow, RemoveNativeWindow

	};

	CommandID getID();

	Object getData();
}
