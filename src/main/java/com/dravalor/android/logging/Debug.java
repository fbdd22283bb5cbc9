package com.dravalor.android.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Static front end over android.util.Log. One process-wide threshold applies to every tag.
 */
public class Debug {

	/**
	 * Starts at OFF, so nothing is written until setLevel is called with a lower level.
	 */
	private static Level _level = Level.OFF;
	public static String APPLICATION_PACKAGE = null;

	public static void setLevel(Level lvl) {
		_level = lvl;
	}

	public static Level getLevel() {
		return _level;
	}

	/**
	 * Maps each level to the matching Log priority. OFF falls to the default branch and writes
	 * nothing.
	 */
	private static void log(Level lvl, String classTag, String msg) {
		if (_level == null)
			getLevel();
		// A message passes when its level is at or above the threshold in Level's declaration
		// order. For example, with INFO set, INFO, WARNING and ERROR pass, while VERBOSE and DEBUG
		// are dropped.
		if (lvl.ordinal() >= _level.ordinal()) {
			switch (lvl) {
			case INFO:
				Log.i(classTag, msg);
				break;
			case DEBUG:
				Log.d(classTag, msg);
				break;
			case WARNING:
				Log.w(classTag, msg);
				break;
			case ERROR:
				Log.e(classTag, msg);
				break;
			case VERBOSE:
				Log.v(classTag, msg);
				break;
			default:
				break;

			}
		}
	}

	// Info
	/**
	 * Logs a message with the level Info
	 * 
	 * @param tag
	 *            : The class/tag which creates the message.
	 * @param msg
	 *            : The message to be logged.
	 */
	public static void i(String tag, String msg) {
		log(Level.INFO, tag, msg);
	}

	/**
	 * Logs a message with the level Debug
	 * 
	 * @param tag
	 *            : The class/tag which creates the message.
	 * @param msg
	 *            : The message to be logged.
	 */
	public static void d(String tag, String msg) {
		log(Level.DEBUG, tag, msg);
	}

	/**
	 * Logs a message with the level Warning
	 * 
	 * @param tag
	 *            : The class/tag which creates the message.
	 * @param msg
	 *            : The message to be logged.
	 */
	public static void w(String tag, String msg) {
		log(Level.WARNING, tag, msg);
	}

	/**
	 * Logs a message with the level Error
	 * 
	 * @param tag
	 *            : The class/tag which creates the message.
	 * @param msg
	 *            : The message to be logged.
	 */
	public static void e(String tag, String msg) {
		log(Level.ERROR, tag, msg);
	}

	/**
	 * Logs a message with the level Verbose
	 * 
	 * @param tag
	 *            : The class/tag which creates the message.
	 * @param msg
	 *            : The message to be logged.
	 */
	public static void v(String tag, String msg) {
		log(Level.VERBOSE, tag, msg);
	}
	
	// Info
		/**
		 * Logs an exception with the level Info
		 * 
		 * @param tag
		 *            : The class/tag which creates the exception.
		 * @param exception
		 *            : An exception that occurred.
		 */
		public static void i(String tag, Exception exception) {
			// The stack trace string is built before the level check, so it is built even when the
			// message is then filtered out.
			log(Level.INFO, tag, getException(exception));
		}

		/**
		 * Logs an exception with the level Debug
		 * 
		 * @param tag
		 *            : The class/tag which creates the exception.
		 * @param exception
		 *            : An exception that occurred.
		 */
		public static void d(String tag, Exception exception) {
			log(Level.DEBUG, tag, getException(exception));
		}

		/**
		 * Logs an exception with the level Warning
		 * 
		 * @param tag
		 *            : The class/tag which creates the warning.
		 * @param exception
		 *            : An exception that occurred.
		 */
		public static void w(String tag, Exception exception) {
			log(Level.WARNING, tag, getException(exception));
		}

		/**
		 * Logs an exception with the level Error
		 * 
		 * @param tag
		 *            : The class/tag which creates the exception.
		 * @param exception
		 *            : An exception that occurred.
		 */
		public static void e(String tag, Exception exception) {
			log(Level.ERROR, tag, getException(exception));
		}

		/**
		 * Logs an exception with the level Verbose
		 * 
		 * @param tag
		 *            : The class/tag which creates the exception.
		 * @param exception
		 *            : An exception that occurred.
		 */
		public static void v(String tag, Exception exception) {
			log(Level.VERBOSE, tag, getException(exception));
		}
		
		/**
		 * Converts exception to string.
		 * 
		 * @param e
		 *            : The occurred exception.
		 * @return String representation of the given exception.
		 */
		private static String getException(Exception e) {
			// Renders the full printed stack trace, including causes, as the message text. The
			// exception must not be null.
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			return w.toString();
		}
	
	
}
