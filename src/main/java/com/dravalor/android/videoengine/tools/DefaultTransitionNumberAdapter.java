/*
 * Shows every VideoTransition constant in a spinner or list, one row per constant in declaration
 * order, labelled with toString(). Rows reuse a tag-held holder, so the text view is looked up
 * only when a row is first inflated.
 */
package com.dravalor.android.videoengine.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalor.android.videoengine.mixlist.entries.transitions.VideoTransition;

public class DefaultTransitionNumberAdapter extends BaseAdapter {
    private Context _context = null;

    public DefaultTransitionNumberAdapter(Context context){
        _context = context;
    }

    @Override
    public int getCount() {
        return VideoTransition.values().length;
    }

    @Override
    public Object getItem(int idx) {
        // The return type is Object, so callers must cast the item to VideoTransition.
        return VideoTransition.values()[idx];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int idx, View oldView, ViewGroup parent) {
        View currentView = oldView;
        if (currentView == null) {
            currentView = LayoutInflater.from(_context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView)currentView.findViewById(android.R.id.text1);
            currentView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)currentView.getTag();
        // Because toString() is used, the label follows any override in VideoTransition and is the
        // constant name otherwise.
        holder.text.setText(getItem(idx).toString());

        return currentView;
    }

    private class ViewHolder {
        public TextView text;
    }
}
