package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.videoengine.data.Time;
import com.dravalor.android.videoengine.mixlist.entries.transitions.ITransitionType;

/**
 * Sources are added by index until getNeededSourceCount are present; until then getUsedSource
 * returns null. begin runs before rendering, and end runs before the creator releases the source.
 */
public interface ITransition {
	
        /**
         * Gets the ID of the transition.
         * @return ID of the transition.
         */
	ITransitionType getID();

	/**
	 * Gets the number of sources this transition needs.
	 * @return The required inputframes.
	 */
	int getNeededSourceCount();

	/**
	 * Adds a source to this transition.
	 * @param index Index of the source.
	 * @param sample Sample to add.
	 */
	void addSource(int index, IMXSample sample);

	/**
	 * Creates a transition.
	 */
	void create();

	/**
	 * Called before the rendering happens.
	 */
	void begin();

	/**
	 * Gets the to actual used source.
	 * @param idx Source to get.
	 * @return Source, or null if not all sources avaible.
	 */
	IMXSample getUsedSource(int idx);

	/**
	 * Called, before the actual source is released from creator.
	 */
	void end();

	/**
	 * Sets the length of the transition.
	 * @param length Length of the Transition.
	 */
	void setLength(Time length);

	/**
	 * Sets the position of the transition.
	 * @param position Position of the transition.
	 */
	void setPosition(Time position);

	/**
	 * Gets the actual position of the Transition.
	 * @return Actual position.
	 */
	Time getPosition();

	/**
	 * Gets the actual length of the Transition.
	 * @return Length of the transition.
	 */
	Time getLength();
}
