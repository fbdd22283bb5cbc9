/*
 * Collects bitmaps in one shared list so they can be recycled together: clearAll recycles each
 * added bitmap and then empties the list.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapRecycleHelper {
	
	ArrayList<Bitmap> _bitmapArrayList = new ArrayList<Bitmap>();
	
	public void addBitmap(Bitmap bmp){
		_bitmapArrayList.add(bmp);
	}
	
	public void clearAll(){
		for(Bitmap bmp: _bitmapArrayList){
			bmp.recycle();
		}
		_bitmapArrayList.clear();
	}
	
	public int getSize(){
		return _bitmapArrayList.size();
	}
	
	private static BitmapRecycleHelper _me;
	
	public static BitmapRecycleHelper getInstance(){
		// The instance is created on the first call and returned on every later call.
		if(_me == null){
			_me = new BitmapRecycleHelper();
		}
		
		return _me;
	}
}
