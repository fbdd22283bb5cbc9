package com.dravalor.android.videoengine.mixlist.interfaces;

import com.dravalor.android.renderengine.interfaces.IDisposable;
import com.dravalor.android.videoengine.data.Time;

/**
 * An entry returned by getMixList goes back through freeMixList. After that call the entry and its
 * data are unusable, including on other threads still holding it.
 */
public interface IMixer extends IDisposable {

	/**
	 * Initializes this mixer.
	 */
	void initialize();

	/**
	 * Returns true, when this IMixer is initialized yet.
	 * 
	 * @return Flag, if the Mixer is initialized yet.
	 */
	boolean isInitialized();

	/**
	 * Gets the MixListEntries to render at the given time.
	 * 
	 * @param playTime
	 *            The time to render at.
	 * @return The actual MixListEntry at the given time.
	 */
	IMixListEntry getMixList(Time playTime);

	/**
	 * Frees the given MixListItem. WARNING: The given
	 * IMixListEntry and all its data is unusable then. So be careful with
	 * threads.
	 * 
	 * @param data
	 *            Entry to free.
	 */
	void freeMixList(IMixListEntry data);
}
