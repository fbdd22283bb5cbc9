/*
 * Adds nothing to BaseCachingMediasAdapter; its constructor only takes the list before the
 * ImageViewable and passes both on.
 */
package com.dravalor.android.mediabrowser.adapter;

import android.content.Context;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.ImageViewable;

import java.util.ArrayList;

public class LengthAdapter extends BaseCachingMediasAdapter {

    public LengthAdapter(Context context, ArrayList<AndroidMedia> androidMedias,  ImageViewable imgViewable) {
        super(context, imgViewable, androidMedias);
    }

}
