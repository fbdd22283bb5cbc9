/*
 * Lets callers append decoded items together with their matching media records in one call.
 */
package com.dravalor.android.mediabrowser.adapter;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.Decodable;

public interface IMediaAdapter {
    public void addItems(Decodable[] items, AndroidMedia[] androidMedias);
}
