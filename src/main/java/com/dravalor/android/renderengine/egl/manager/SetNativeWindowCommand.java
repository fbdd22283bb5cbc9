/*
 * Command that carries the surface to attach as the native window, identified as SetNativeWindow,
 * with the surface returned by getData.
 */
package com.dravalor.android.renderengine.egl.manager;

public class SetNativeWindowCommand<T> implements ICommand {

	private T _surface;

	public SetNativeWindowCommand(T surface) {
		_surface = surface;
	}

	@Override
	public CommandID getID() {
		return CommandID.SetNativeWindow;
	}

	@Override
	public Object getData() {
		return _surface;
	}

	@Override
	public String toString() {
		return SetNativeWindowCommand.class.getSimpleName();
	}
}
