/*
 * Wraps a project file on disk together with the Context needed to build its preview; the getters
 * read the current File, and rename swaps in the new path.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.text.DateFormat;
import java.util.Locale;

public class ProjectFile {

	private File _file;
	private Context _context;

	public ProjectFile(File file, Context context) {
		_file = file;
		_context = context;
	}

	/**
	 * Parses the project file again on every call; nothing is cached.
	 */
	public Bitmap getPreviewBitmap() {
		return ProjectFileParser.getPreviewBitmap(_file, _context);
	}

	public String getPath() {
		return _file.getAbsolutePath();
	}

	public String getName() {
		return _file.getName();
	}

	public File getFile() {
		return _file;
	}

	public String getLastModified() {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
		return dateFormat.format(_file.lastModified());
	}

	/**
	 * Gets the file name without its extension.
	 */
	public String getNameWithoutExtension() {
		// The name needs a dot; otherwise lastIndexOf returns -1 and substring throws.
		return _file.getName().substring(0, _file.getName().lastIndexOf('.'));
	}

	public String getNameWithoutExtensionTrimmed(int maxChars) {
		String name = _file.getName().substring(0, _file.getName().lastIndexOf('.'));
		if(name.length() > maxChars)
		{
			// Example: maxChars 10 and a 14-character name give its first 7 characters plus "...",
			// 10 in total; maxChars must be at least 3.
			name = name.substring(0, maxChars-3);
			name += "...";
		}
		return name;
	}

	public void rename(String newName) {
		File oldFile = _file;
		File parent = oldFile.getParentFile();
		// The new name always gets the .mxpl extension appended.
		File newFile = new File(parent, newName + ".mxpl");
		oldFile.renameTo(newFile);
		_file = newFile;
	}

	public boolean delete() {
		return _file.delete();
	}
}
