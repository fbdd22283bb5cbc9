package com.dravalor.android.moviedroid.gui.appdrawer;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Glue-class to to hold all our items that make up a list-entry in the box
 * basically a bitmap-list and its title, nothing more nothing less,
 * except for a few helper-functions
 */
public class MyMoviesItemHolder{
	/**
	 * bitmaps storing a number of preview-frames
	 */
	public ArrayList<Bitmap> bitmapList = null;
	/**
	 * the title of this movie
	 */
	public String contentText = null;
	
	/**
	 * clear ONLY the referenced bitmaps of this storage
	 */
	public void recycle(){
		// A null list is a no-op, and null entries are skipped. The list keeps referencing the
		// recycled bitmaps until clear() is called.
		if(bitmapList == null){
			return;
		}
		for(Bitmap b: bitmapList){
			if(b != null){
				b.recycle();
			}
		}
	}
	
	/**
	 * clears all referenced objects of this storage
	 */
	public void clear(){
		// After this, a further recycle() does nothing because the list is null.
		recycle();
		bitmapList = null;
		contentText = null;
	}
}
