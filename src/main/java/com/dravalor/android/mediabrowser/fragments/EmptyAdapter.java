/*
 * An adapter with no items, so a grid that holds it shows nothing; getView is never asked for a
 * view because getCount returns 0.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter without items, set on a grid whose real adapter is being cleared.
 */
public class EmptyAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
