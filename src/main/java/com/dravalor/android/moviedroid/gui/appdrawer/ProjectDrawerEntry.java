/*
 * Describes one row of the project drawer: its ITEMTYPE, an optional ProjectFile and a selection
 * flag.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

public class ProjectDrawerEntry {
	private ITEMTYPE _type;
	private ProjectFile _projectFile;
	private boolean selected;

	public ITEMTYPE getType() {
		return _type;
	}

	public ProjectDrawerEntry(ProjectFile projectFile) {
		_type = ITEMTYPE.ITEM;
		_projectFile = projectFile;
	}

	/**
	 * Leaves the project file null, for rows that have a type but no file.
	 */
	public ProjectDrawerEntry(ITEMTYPE type) {
		_type = type;
	}

	public ProjectDrawerEntry(ITEMTYPE type, ProjectFile projectFile) {
		_type = type;
		_projectFile = projectFile;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ProjectFile getProjectFile() {
		return _projectFile;
	}
}
