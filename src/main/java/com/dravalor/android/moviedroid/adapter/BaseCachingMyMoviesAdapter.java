/*
 * A grid adapter that leaves image loading and cell creation to CachingAdapter and fills each
 * cell's type label and duration from its own list of AndroidMedia. That list has to stay
 * index-aligned with the items held by the superclass. The constructor seeds it, and addItems
 * appends to both sides before one refresh. getView picks the label from the MIME type prefix and
 * formats durations with one shared Formatter.
 */
package com.dravalor.android.moviedroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.adapter.IMediaAdapter;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.met.R;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.CachingAdapter;
import com.dravalor.android.views.cachingadapter.Decodable;
import com.dravalor.android.views.cachingadapter.ImageViewable;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class BaseCachingMyMoviesAdapter extends CachingAdapter implements IMediaAdapter {
	protected String				TAG					= getClass().getSimpleName();
	protected String				TAGSPEED			= "Speedtest";

	protected Context				_context;
	protected LayoutInflater		_inflater;
	protected CommunicationManager	_communicationManager;
	/**
	 * Indexed by the same position as the superclass items; getCount reports only this list's
	 * size.
	 */
	protected ArrayList<AndroidMedia>	_androidMedias;

	/**
	 * Reused on every stringForTime call; the Formatter writes into this builder.
	 */
	private StringBuilder			_formatBuilder;
	private Formatter				_formatter;

	public BaseCachingMyMoviesAdapter(Context context, ArrayList<AndroidMedia> medias, ImageViewable imageViewable) {
		super(context, imageViewable);
		_context = context;
		_inflater = LayoutInflater.from(context);

		// Copies into a new list, so later adds or removes on the caller's list do not change the
		// adapter.
		_androidMedias = new ArrayList<AndroidMedia>();
		for (AndroidMedia media : medias) {
			_androidMedias.add(media);
		}
		_formatBuilder = new StringBuilder();
		_formatter = new Formatter(_formatBuilder, Locale.getDefault());
	}

	@Override
	public int getCount() {
		return _androidMedias.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The superclass builds or recycles the cell and binds the image; this method only changes
		// text, icons and visibility on it.
		View view = super.getView(position, convertView, parent);

		int duration = 0;
		TextView duration_text = (TextView) view.findViewById(R.id.mediaimage_timeText);

		TextView file_text = (TextView) view.findViewById(R.id.mediaimage_filetext);
		ImageView mediaButton = (ImageView) view.findViewById(R.id.mediaimage_playButton);

		// Any MIME type that starts with neither "video" nor "audio" falls into the photo branch.
		if (_androidMedias.get(position).mimeType.startsWith("video")) {

			duration = (int) _androidMedias.get(position).duration;

			file_text.setText(_context.getResources().getString(R.string.mediabrowser_video));

			// A duration of zero hides the label with GONE instead of showing 00:00.
			if (duration != 0) {
				duration_text.setVisibility(View.VISIBLE);
				duration_text.setText("" + stringForTime(duration));
			}
			else
				duration_text.setVisibility(View.GONE);
			mediaButton.setVisibility(View.VISIBLE);

		}
		else if (_androidMedias.get(position).mimeType.startsWith("audio")) {

			duration = (int) _androidMedias.get(position).duration;
			if (duration != 0) {
				duration_text.setVisibility(View.VISIBLE);
				duration_text.setText("" + stringForTime(duration));
			}
			else
				duration_text.setVisibility(View.GONE);

			file_text.setText(_context.getResources().getString(R.string.mediabrowser_audio));
			mediaButton.setVisibility(View.VISIBLE);

			// Audio cells get the platform speaker drawable in place of the image the superclass
			// bound.
			ImageView img = (ImageView) view.findViewById(R.id.image);
			img.setImageResource(android.R.drawable.ic_lock_silent_mode_off);

		}
		else {

			file_text.setText(_context.getResources().getString(R.string.mediabrowser_photo));
			duration_text.setVisibility(View.GONE);
			mediaButton.setVisibility(View.VISIBLE);
		}

		view.setBackgroundResource(R.drawable.np_content_default);

		// Whatever a branch set earlier, the play button ends up INVISIBLE, so it keeps its layout
		// space but is not drawn.
		view.findViewById(R.id.mediaimage_playButton).setVisibility(View.INVISIBLE);

		return view;
	}

	@Override
	public void addItems(Decodable[] files, AndroidMedia[] mediafiles) {
		// Adds the decodables to the superclass first and the media to this list second, then
		// refreshes once so getCount and the items agree.
		super.addItems(files);

		for (AndroidMedia media : mediafiles) {
			_androidMedias.add(media);
		}
		notifyDataSetChanged();
	}

	/**
	 * Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
	 * 65000 ms has no hours and shows as "01:05".
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The Formatter appends to the builder, so it must be cleared first or the previous time
		// would prefix the result.
		_formatBuilder.setLength(0);
		return hours > 0 ? _formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : _formatter.format(
				"%02d:%02d", minutes, seconds).toString();
	}

}
