/*
 * Subclasses the library DragSortListView with only the XML inflation constructor, so that layouts
 * and DragSortController can refer to this package's type; all drag and drop behaviour comes from
 * the library.
 */
package com.dravalor.android.views.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drag-and-drop sortable list of the arranger, the served drag-sort-listview
 * (com.mobeta.android.dslv) under the package the layouts and the arranger name. Its listener
 * types (DropListener, RemoveListener) are inherited.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView
{
    public DragSortListView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }
}
