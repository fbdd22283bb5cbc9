/*
 * Looks up a row's child by id and stores it with setTag under that same id, so later calls get it
 * back without another findViewById search.
 */
package com.dravalor.android.views.cachingadapter;

import android.view.View;

/**
 * Caches the views of a recycled row, so each id is looked up with findViewById only once. The
 * found view is kept in the row's tag under its own id.
 */
public class ViewHolder
{
	/**
	 * @return the view with the id inside row, or null if the row has none
	 */
	public static View get(View row, int id)
	{
		final Object cached = row.getTag(id);
		if (cached instanceof View)
		{
			return (View) cached;
		}
		final View child = row.findViewById(id);
		// A missing child is not stored, so every call for an absent id searches again.
		if (child != null)
		{
			row.setTag(id, child);
		}
		return child;
	}
}
