/*
 * Command that carries a surface to detach from the native window, identified as
 * RemoveNativeWindow, with the surface returned as its data.
 */
package com.dravalor.android.renderengine.egl.manager;

public class RemoveNativeWindowCommand<T> implements ICommand {

	private T _surface;

	public RemoveNativeWindowCommand(T surface) {
		super();
		_surface = surface;
	}

	@Override
	public CommandID getID() {
		return CommandID.RemoveNativeWindow;
	}

	@Override
	public Object getData() {
		return _surface;
	}

	@Override
	public String toString() {
		return RemoveNativeWindowCommand.class.getSimpleName();
	}
}
