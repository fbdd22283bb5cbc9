/*
 * Gives CachingAdapter the row layout and its ImageView id.
 */
package com.dravalor.android.views.cachingadapter;

public interface ImageViewable
{
	public int getImageViewId();
	public int getLayoutId();
}
