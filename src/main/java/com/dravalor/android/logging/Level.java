/*
 * Ranks log severities; Debug logs a message only when its level's ordinal is at least the set
 * level, so OFF, being last, silences every logging call.
 */
package com.dravalor.android.logging;

public enum Level {
	VERBOSE, DEBUG, INFO, WARNING, ERROR, OFF
}
