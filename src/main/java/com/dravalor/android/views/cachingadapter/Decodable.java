/*
 * Produces the Bitmap that CachingAdapter caches for an item.
 */
package com.dravalor.android.views.cachingadapter;

import android.graphics.Bitmap;

public interface Decodable
{
	public Bitmap decodeBitmap();
}
