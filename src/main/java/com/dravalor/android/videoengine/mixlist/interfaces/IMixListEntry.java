package com.dravalor.android.videoengine.mixlist.interfaces;

public interface IMixListEntry extends IEffectUser{
  
  enum TransitionDirection {
	IN,
	OUT,
	BOTTOM,
	UP,
	InvalidDirection;
	
	/**
	 * Maps by ordinal, so reordering the constants changes how stored integers are read back.
	 */
	public static TransitionDirection fromInt(int i) {
	  for(TransitionDirection tr: values()) {
		if(tr.ordinal() == i) {
		  return tr;
		}
	  }
	  // Any integer outside 0 to 4 falls back to InvalidDirection; 4 itself also maps to
	  // InvalidDirection.
	  return InvalidDirection;
	}
  }

	/**
	 * Sets the Transition for this MixListEntry.
	 * 
	 * @param transition
	 *            The used transition.
	 */
	void setTransition(ITransition transition);

	/**
	 * Gets the Transition used for this MixListEntry.
	 * 
	 * @return The used transition.
	 */
	ITransition getTransition();

	/**
	 * Returns a IMixListEntry. If the object has an transition to visualize, a
	 * MixListEntry is returned which will be mixed while applying the entry.
	 * Otherwise just the standard sample is returned.
	 * 
	 * @param id
	 *            ID of the current source.
	 * @return Entry to use.
	 */
	IMixListEntry getMixListEntry(int id);

	/**
	 * Returns the size of the MixListEntry, depending if this MixListEntry
	 * contains sub mixlists, to visualize transitions and such stuff.
	 * 
	 * @return Size of the list.
	 */
	int getMixListSize();

	/**
	 * Sets the TransitionDirection.
	 * 
	 * @param direction
	 *            Direction of this transition.
	 */
	void setTransitionDirection(TransitionDirection direction);

	/**
	 * Gets the TransitionDirection of this IMixListEntry.
	 * 
	 * @return TransitionDirection of this IMixListEntry.
	 */
	TransitionDirection getTransitionDirection();

	/**
	 * Sets the ResultSample of this MixListEntry.
	 * 
	 * @param sample
	 *            ResultSample.
	 */
	void setResultSample(IMXSample sample);

	/**
	 * Gets the ResultSample of this MixListEntry.
	 * 
	 * @return ResultSample.
	 */
	IMXSample getResultSample();
}
