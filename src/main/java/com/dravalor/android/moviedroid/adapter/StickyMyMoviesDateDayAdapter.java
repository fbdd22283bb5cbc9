/*
 * Adds sticky grid headers that group media cells by calendar day. Items that sit next to each
 * other and share a header id share one header, labelled with the locale's short date format for
 * that day.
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StickyMyMoviesDateDayAdapter extends BaseCachingMyMoviesAdapter implements StickyGridHeadersSimpleAdapter  {
	



    public StickyMyMoviesDateDayAdapter(Context context, ArrayList<AndroidMedia> medias, ImageViewable imgViewable) {
		super(context, medias, imgViewable);
	}

	/**
	 * This field hides the TAG field inherited from the base adapter.
	 */
	protected String		TAG			= StickyMyMoviesDateDayAdapter.class.getSimpleName();

	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		
        // A fresh header is inflated on every call and convertView is not reused. The layout's
        // root must be a TextView for the cast to work.
        TextView txt = (TextView) _inflater.inflate(R.layout.itemgridview_header, null);
        txt.setGravity(Gravity.CENTER);
        
        Calendar cal = _androidMedias.get(position).date;
        
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        String header = dateFormat.format(cal.getTime());
        txt.setText(header);
        return txt;
    }

    @Override
    public long getHeaderId(int position) {
    	Calendar cal = _androidMedias.get(position).date;
    	int currentDay = cal.get(Calendar.DAY_OF_YEAR);
    	int year = cal.get(Calendar.YEAR);
    	
        // Combines day of year and year into one id. Example: day 45 of 2020 gives 45 * 2020 =
        // 90900, so all items from that day map to the same header.
        return currentDay * year;
    }
    
    
}
