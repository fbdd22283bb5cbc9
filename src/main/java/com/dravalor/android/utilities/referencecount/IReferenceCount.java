package com.dravalor.android.utilities.referencecount;

/**
 * Interface for a reference counted object
 *
 */
public interface IReferenceCount {
	/**
	 * Both return an int that RefCountHelper.safeRelease hands back to its caller.
	 */
	public int addRef();
	public int release();
}
