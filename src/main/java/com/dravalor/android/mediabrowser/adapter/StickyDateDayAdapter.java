/*
 * Adds day headers to the media grid for the sticky grid headers library. Each item maps to a
 * header id derived from its date, and to a header showing that date in the locale's long format.
 * Items from the same calendar day share an id and so are grouped under one header.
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StickyDateDayAdapter extends BaseCachingMediasAdapter implements StickyGridHeadersSimpleAdapter{
    protected String TAG = StickyDateDayAdapter.class.getSimpleName();

    public StickyDateDayAdapter(Context context, ArrayList<AndroidMedia> androidMedias, ImageViewable imgViewable) {
        super(context, imgViewable, androidMedias);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView txt = (TextView) _inflater.inflate(R.layout.itemgridview_header, null);
        txt.setGravity(Gravity.CENTER);
        // The header text comes from the item at the given position, so it shows that item's day.
        Calendar cal = _androidMedias.get(position).date;
        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String header = dateFormatter.format(cal.getTime());
        txt.setText(header);
        return txt;
    }

    @Override
    public long getHeaderId(int position) {
        Calendar cal = _androidMedias.get(position).date;
        int aktDay = cal.get(Calendar.DAY_OF_YEAR);
        int year = cal.get(Calendar.YEAR);
        // Combines day of year and year into one number, for example day 10 of year Y gives 10 ×
        // Y; items from the same day always get the same id.
        return aktDay * year;
    }

}
