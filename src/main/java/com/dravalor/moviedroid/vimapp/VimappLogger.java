package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.logging.Level;

/**
 * static class for logging functionality
 */
public final class VimappLogger {
	
	/**
	 * set the log level - messages with a lower level are being ignored
	 * @param level from this level messages will be logged
	 */
	public static void setLevel(Level level) {
		// The ordinal is sent, so the native level depends on the declaration order of Level's
		// constants. Reordering them changes the level.
		nativeSetLevel(level.ordinal());
	}
	
	private static native void nativeSetLevel(int level);
	
}
