/*
 * A byte array with a maximum length and a separately tracked used length.
 */
package com.dravalor.android.moviedroid.vimapp.interfaces;

public interface ISampleBuffer
{
	byte[] getBuffer();
	
	int getUsedLength();

	void setUsedLength(int used);
	
	int getMaxLength();
}
