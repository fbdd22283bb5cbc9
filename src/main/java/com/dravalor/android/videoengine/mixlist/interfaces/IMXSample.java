package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.utilities.referencecount.IReferenceCount;
import com.dravalor.android.videoengine.data.Time;

import java.util.EnumSet;

public interface IMXSample extends IReferenceCount {
	/**
	 * ALL_OPTS is built from every constant, so a newly added flag is included automatically.
	 */
	public static enum Flag {
		END_OF_STREAM,
		CACHABLE;
		/**
		 * EnumSet is mutable and this one is shared, so copy it before changing it.
		 */
		public static final EnumSet<Flag> ALL_OPTS = EnumSet.allOf(Flag.class);
	}

	/**
	 * Gets the Time of the actual Sample.
	 * 
	 * @return Current Time.
	 */
	Time getPosition();

	/**
	 * Sets the position to the given new time.
	 * 
	 * @param newPosition
	 *            New position of this Sample.
	 */
	void setPosition(Time newPosition);

	/**
	 * Sets the Flags of this IMXSample.
	 * 
	 * @param flags
	 *            Flags to set.
	 */
	void setFlags(EnumSet<Flag> flags);

	/**
	 * A set of sample options like end of stream or cachable.
	 * 
	 * @return The Flag set
	 */
	EnumSet<Flag> getFlags();
}
