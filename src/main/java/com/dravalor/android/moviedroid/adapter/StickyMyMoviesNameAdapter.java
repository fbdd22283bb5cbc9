/*
 * Adds sticky grid headers that group media cells by the first letter of the filename. Both the
 * header text and the header id come from that uppercased letter, so names that differ only in the
 * case of their first letter share a header.
 */
package com.dravalor.android.moviedroid.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.ImageViewable;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;

public class StickyMyMoviesNameAdapter extends BaseCachingMyMoviesAdapter implements StickyGridHeadersSimpleAdapter {


	public StickyMyMoviesNameAdapter(Context context, ArrayList<AndroidMedia> files , ImageViewable imgViewable) {
		super(context, files,imgViewable);
	}

	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) _inflater.inflate(R.layout.itemgridview_header, null);
        txt.setGravity(Gravity.CENTER);
        
        String header ="";
        
        String s = _androidMedias.get(position).filename;
        s= s.toUpperCase();
        // Needs a non-empty filename. Example: "clip.mp4" becomes "CLIP.MP4", and the header reads
        // "C".
        header +=  s.subSequence(0, 1).charAt(0);
        
        txt.setText(header);
        return txt;
    }

    @Override
    public long getHeaderId(int position) {
    	
    	String s = _androidMedias.get(position).filename;
    	// The char widens to long, so "clip.mp4" and "Clip2.mp4" both get id 67 ('C') and fall
    	// under one header.
    	return s.toUpperCase().subSequence(0, 1).charAt(0);
        
    }


}
