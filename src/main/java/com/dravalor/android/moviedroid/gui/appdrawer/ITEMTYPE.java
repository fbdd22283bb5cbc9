package com.dravalor.android.moviedroid.gui.appdrawer;

/**
 * Enum of entry-types determining the ViewType
 */
public enum ITEMTYPE{
	/**
	 * ViewType: the Purchase offer
	 */
	PURCHASE,
	/**
	 * ViewType: the "New" and "Save&Continue" combination view to create a new project
	 */
	NEWSAVE,
	/**
	 * ViewType: the project, that will be continued at once
	 */
	CONTINUE,
	/**
	 * ViewType: A regular project item
	 */
	ITEM,
	/**
	 * ViewType: "My movies" item to view finished movies
	 */
	MENU
}
