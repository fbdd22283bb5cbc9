/*
 * Renders playlist entries as list rows. getView reuses the recycled row when one is given.
 * Otherwise it inflates the row layout passed to the constructor, using the activity's inflater.
 * It then writes the entry's toString text into the row's entity_text view.
 */
package com.dravalor.moviedroid.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;

public class MediaListAdapter extends ArrayAdapter<IPlaylistEntry> {

	private Context _context;
	private int _rowResourceId;
	private Activity _activity;

	public MediaListAdapter(Context context, int resource, Activity act) {
		super(context, resource);
		_context = context;
		_rowResourceId = resource;
		_activity = act;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			LayoutInflater inflater = _activity.getLayoutInflater();
			row = inflater.inflate(_rowResourceId, parent, false);
		}

		IPlaylistEntry ple = this.getItem(position);

		TextView text = (TextView) row.findViewById(R.id.entity_text);

		// A row layout without an entity_text view is returned unchanged instead of throwing.
		if (text != null) {
			text.setText(ple.toString());
		}

		return row;
	}
}
