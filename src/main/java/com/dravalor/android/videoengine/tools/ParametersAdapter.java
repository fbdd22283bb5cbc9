/*
 * Feeds a dropdown with parameter groups, where each group is a list of parameter descriptions. A
 * row is labelled with the name of the first description in its group. It also keeps a
 * caller-managed current position that the adapter never reads when building rows.
 */
package com.dravalor.android.videoengine.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalor.android.videoengine.mixlist.entries.effects.interfaces.IEffectParameterDescription;

import java.util.List;

public class ParametersAdapter extends BaseAdapter {

    private List<List<IEffectParameterDescription<?>>> _paramDes = null;
    private int _currentItem = 0;
    private Context _context = null;
    public ParametersAdapter (Context context, List<List<IEffectParameterDescription<?>>> parametersDes) {
        _context = context;
        _paramDes = parametersDes;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never asks for an item. Calling getItem
        // directly on a null list still throws.
        return (_paramDes == null) ? 0 : _paramDes.size();
    }

    @Override
    public List<IEffectParameterDescription<?>> getItem(int idx) {
        return _paramDes.get(idx);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the position as given, with no range check. Nothing is redrawn.
     */
    public void setCurrent(int currentPos) {
        _currentItem = currentPos;
    }

    public int getCurrentPos() {
        return _currentItem;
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
        // Only element 0 of each group is read for the label, so every group must hold at least
        // one description.
        holder.text.setText(getItem(idx).get(0).getName());

        return currentView;
    }

    private class ViewHolder {
        public TextView text;
    }
}
