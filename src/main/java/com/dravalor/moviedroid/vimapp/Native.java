/*
 * Loads the "moviedroid" native library; call init before any native method is used.
 */
package com.dravalor.moviedroid.vimapp;

public final class Native
{
	public static void init()
	{
		System.loadLibrary("moviedroid");
	}
}
