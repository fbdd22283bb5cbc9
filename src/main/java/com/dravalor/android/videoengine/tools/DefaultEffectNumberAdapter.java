/*
 * Shows every EffectNumber constant in a spinner or list, one row per constant in declaration
 * order, labelled with the constant's name(). The position doubles as the item id. A holder stored
 * in each row's tag lets a recycled row skip the text view lookup.
 */
package com.dravalor.android.videoengine.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalor.android.renderengine.effects.EffectNumber;

public class DefaultEffectNumberAdapter extends BaseAdapter {
    private Context _context = null;

    public DefaultEffectNumberAdapter(Context context) {
        _context = context;
    }

    @Override
    public int getCount() {
        return EffectNumber.values().length;
    }

    @Override
    public EffectNumber getItem(int idx) {
        return EffectNumber.values()[idx];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int idx, View oldView, ViewGroup parent) {
        View currentView = oldView;
        if (currentView == null) {
            // The view is inflated against the parent without attaching it, because the adapter
            // view adds the returned row itself.
            currentView = LayoutInflater.from(_context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView)currentView.findViewById(android.R.id.text1);
            currentView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)currentView.getTag();
        // name() gives the declared identifier even if EffectNumber overrides toString().
        holder.text.setText(getItem(idx).name());

        return currentView;
    }

    private class ViewHolder {
        public TextView text;
    }
}
