/*
 * Sets a title's text, font, size, position and move speed, and reads back font, text, color and
 * size.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface ITitleStreamConfiguration
{
	boolean setConfiguration(String title, String fontName, int fontSize, int x, int y, int moveSpeed);
	
	String getFontName();
	
	String getTitle();

	int getColor();

	int getFontSize();
}
