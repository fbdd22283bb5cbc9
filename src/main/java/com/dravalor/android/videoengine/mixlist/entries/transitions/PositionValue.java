/*
 * Holds a position within a length and returns their ratio, or 0 when the length is zero.
 */
package com.dravalor.android.videoengine.mixlist.entries.transitions;

final class PositionValue {

	public long _position;
	public long _length;

	public float getValue() {
		return _length != 0 ? (float) ((double) _position / _length) : 0;
	}
}
