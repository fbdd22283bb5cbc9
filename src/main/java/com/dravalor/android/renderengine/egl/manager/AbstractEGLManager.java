package com.dravalor.android.renderengine.egl.manager;

import java.util.ArrayList;

/**
 * Abstract EGLManager class for working with different EGL versions.
 */
public abstract class AbstractEGLManager implements IEGLManager {

	/**
	 * Pending commands, guarded by lock and cleared after every run of doCommands.
	 */
	protected ArrayList<ICommand> _commands = new ArrayList<ICommand>(5);
	protected String TAG;
	final Object lock = new Object();
	
	public AbstractEGLManager(String idString) {
		TAG = AbstractEGLManager.class.getSimpleName() + " (" + idString + ")";
	}
	
	@Override
	public void pushCommand(ICommand command) {
		synchronized(lock) {
			switch (command.getID()) {
			// A removal runs at once, even before initialization, so the window is let go without
			// delay; other commands wait until isInitialized.
			case RemoveNativeWindow:
				// Drop a pending SetNativeWindow command for the same window before queuing the removal.
				for (ICommand localcommand : _commands) {
					// Windows are compared by identity. The break is required: removing inside the
					// for-each and iterating on would throw ConcurrentModificationException.
					if (localcommand.getID() == ICommand.CommandID.SetNativeWindow && localcommand.getData() == command.getData()) {
						_commands.remove(localcommand);
						break;
					}
				}
				_commands.add(command);
				doCommands();
				break;
	
			default:
				_commands.add(command);
				if (isInitialized()) 
					doCommands();
				break;
			}
		}
	}

	/**
	 * Execute all commands in the command-queue
	 */
	protected void doCommands() {
		// Callers must hold lock. Commands run in the order they were queued.
		for (ICommand command : _commands)
			doCommand(command);
		_commands.clear();
	}
	
	/**
	 * execute one command
	 */
	private void doCommand(ICommand command) {
		switch (command.getID()) {
		case RemoveNativeWindow:
			this.removeNativeWindow(command.getData());
			break;
		case SwapBuffers:
			swapBuffers();
			break;
		case SetNativeWindow:
			this.setNativeWindow(command.getData());
			break;
		}
	}
	
	/**
	 * Swap the front and back buffers.
	 *
	 * @return true if successful.
	 */
	protected abstract boolean swapBuffers();
	
	/**
	 * Set the native window this egl manager should use to display the GL context.
	 * 
	 * @param window a native window
	 */
	protected abstract void setNativeWindow(Object window);
	
	/**
	 * Remove the native window this egl manager should use to display the GL context.
	 * 
	 * @param window a native window
	 */
	protected abstract void removeNativeWindow(Object window);

	@Override
	public String toString() {
		return TAG;
	}
}
