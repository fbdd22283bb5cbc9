/*
 * Reports whether the device's primary CPU ABI, read from Build.CPU_ABI, is exactly "x86".
 */
package com.dravalor.android.utilities;

import android.os.Build;

/**
 * This class collects all utility methods which are not directly related to
 * other categories like filesystem, string, view, notifications, views,
 * contacts or playlists
 * 
 */
public class SystemUtilities {

	/**
	 * Checks if the smartphone uses a Intel CPU
	 * 
	 * @return True, if CPU uses x86 instruction set, else false
	 */
	public static Boolean isIntelCPU() {
		String cpu = Build.CPU_ABI;
		// The match is exact, so an ABI string such as "x86_64" gives false.
		if (cpu.equals("x86")) {
			return true;
		} else {
			return false;
		}
	}
}
