/*
 * Command with no payload, identified as SwapBuffers; getData always returns null.
 */
package com.dravalor.android.renderengine.egl.manager;

public class SwapBuffersCommand implements ICommand {
	@Override
	public CommandID getID() {
		return CommandID.SwapBuffers;
	}

	@Override
	public Object getData() {
		return null;
	}

	@Override
	public String toString() {
		return SwapBuffersCommand.class.getSimpleName();
	}
}
