/*
 * Groups media in the grid by the upper-cased first letter of the file name: that letter is the
 * header text and its char code is the header id.
 */
package com.dravalor.android.mediabrowser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.ImageViewable;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class StickyNameAdapter extends BaseCachingMediasAdapter implements StickyGridHeadersSimpleAdapter, IMediaAdapter {

    public StickyNameAdapter(Context context, ArrayList<AndroidMedia> androidMedias, ImageViewable imgViewable) {

        super(context, imgViewable, androidMedias);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        TextView txt = (TextView) _inflater.inflate(R.layout.itemgridview_header, null);
        txt.setGravity(Gravity.CENTER);
        String header = "";
        String name = _androidMedias.get(position).filename;
        name = name.toUpperCase();
        // The filename must be non-empty, because subSequence(0, 1) throws on an empty string.
        header += name.subSequence(0, 1).charAt(0) + "";
        txt.setText(header);
        return txt;
    }

    @Override
    public long getHeaderId(int position) {

        String name = _androidMedias.get(position).filename;
        // The char widens to long, so "beach.jpg" and "Boat.png" both give 'B', id 66, and share
        // one header.
        return name.toUpperCase().subSequence(0, 1).charAt(0);
    }
}
