/*
 * Base grid adapter for media items: the caching parent supplies each cell view and its image, and
 * this class adds the type label, duration, play button, checked background and click handling
 * from its own list of AndroidMedia. That list runs parallel to the parent's items, since addItems
 * fills both in the same order and getView indexes both by the same position. Checked state is
 * read from the shared CommunicationManager on every getView, so a refresh shows changes made
 * elsewhere.
 */
package com.dravalor.android.mediabrowser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.listener.ItemContentClickListener;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.CachingAdapter;
import com.dravalor.android.views.cachingadapter.Decodable;
import com.dravalor.android.views.cachingadapter.ImageViewable;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class BaseCachingMediasAdapter extends CachingAdapter implements IMediaAdapter {
    protected String TAG = StickyDateDayAdapter.class.getSimpleName();
    protected String TAGSPEED = "Speedtest";
    protected Context _context;
    protected LayoutInflater _inflater;
    protected CommunicationManager _communicationManager;
    protected ArrayList<AndroidMedia> _androidMedias;
    /**
     * Reused buffer and formatter for stringForTime, so formatting a duration does not create a
     * new formatter per cell.
     */
    private StringBuilder _formatBuilder;
    private Formatter _formatter;

    public BaseCachingMediasAdapter(Context context, ImageViewable imageViewable, ArrayList<AndroidMedia> androidMedias) {
        super(context, imageViewable);
        _context = context;
        _inflater = LayoutInflater.from(context);
        _communicationManager = CommunicationManager.getInstance(_context);
        // Copies the given list so items appended by addItems do not change the caller's list.
        _androidMedias = new ArrayList<AndroidMedia>();
        for (AndroidMedia androidMedia : androidMedias) {
            _androidMedias.add(androidMedia);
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

        // The parent builds or recycles the cell and handles its image; each branch below sets the
        // label, time visibility and play button, so a recycled cell keeps none of these from its
        // former item.
        View returnView = super.getView(position, convertView, parent);
        TextView timeText = (TextView) returnView.findViewById(R.id.mediaimage_timeText);
        TextView fileText = (TextView) returnView.findViewById(R.id.mediaimage_filetext);
        ImageView playButton = (ImageView) returnView.findViewById(R.id.mediaimage_playButton);
        
        // The branch is chosen by MIME type prefix: "video/mp4" takes the first, any "audio/" type
        // the second, and anything else is labelled as a photo.
        if (_androidMedias.get(position).mimeType.startsWith("video")) {
            
            int duration = (int)_androidMedias.get(position).duration;
            fileText.setText(_context.getResources().getString(R.string.mediabrowser_video));
            // A zero duration hides the time text instead of showing 00:00.
            if(duration!=0){
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(stringForTime(duration) + "");
            }else{
                timeText.setVisibility(View.GONE);
            }
            playButton.setVisibility(View.VISIBLE);
        }else if(_androidMedias.get(position).mimeType.startsWith("audio")){
            int duration = (int)_androidMedias.get(position).duration;
            if(duration!=0){
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(stringForTime(duration) + "");
            }else{
                timeText.setVisibility(View.GONE);
            }
            fileText.setText(_context.getResources().getString(R.string.mediabrowser_audio));
            // Audio cells also get a stock speaker icon in the image view in place of a picture.
            playButton.setVisibility(View.VISIBLE);
            ((ImageView)returnView.findViewById(R.id.image)).setImageResource(android.R.drawable.ic_lock_silent_mode_off);
        } else {
            fileText.setText(_context.getResources().getString(R.string.mediabrowser_photo));
            timeText.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
        // Items whose id is in the manager's checked map get the active background; the map is
        // looked up on every call, so selection changes show after a refresh.
        if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(_androidMedias.get(position).id)) {
            returnView.setBackgroundResource(R.drawable.item_content_active);
        } else {
            returnView.setBackgroundResource(R.drawable.item_content_default);
        }
        View playButtonView = returnView.findViewById(R.id.mediaimage_playButton);
        // A new listener per call, bound to this position and the adapter's list, replaces any
        // listener left on a recycled cell.
        ItemContentClickListener clickListener = new ItemContentClickListener(_context, _androidMedias, position);
        playButtonView.setOnClickListener(clickListener);
        return returnView;
    }
    
    @Override
    public void addItems(Decodable[] items, AndroidMedia[] androidMedias) {

        // Precondition: items and androidMedias line up index by index, because getView reads both
        // lists by the same position.
        super.addItems(items);
        for(AndroidMedia mediaObject : androidMedias){
            _androidMedias.add(mediaObject);
        }
        notifyDataSetChanged();
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss below an hour: 3725000 ms is 3725 s, giving 1
     * hour, 2 minutes, 5 seconds and "1:02:05"; 65000 ms gives "01:05". The shared builder is
     * emptied first because the formatter appends to it.
     */
    private String stringForTime(int timeMs) {

        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        _formatBuilder.setLength(0);
            return hours > 0 ? _formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : _formatter.format(
                    "%02d:%02d", minutes, seconds).toString();
    }
    
}
