/*
 * Adapts playlist entries, held as DecodeablePlayListEntry items in the CachingAdapter base, into
 * ArrangementPlayListEntryVisualization rows. getView reuses the view the base returns, or builds
 * a new row when the base returns null. On every bind it then pushes selection, insert mode,
 * project duration and transition visibility into that row. The insert mode flag and project
 * duration are plain fields read at bind time, so a change shows only once rows are bound again.
 * Item additions and removals go through one private lock, while getView reads items without it.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.views.cachingadapter.CachingAdapter;
import com.dravalor.android.views.cachingadapter.Decodable;
import com.dravalor.android.views.cachingadapter.ImageViewable;

/**
 * Erbt von CachingAdapter und stellt die Eintraege der Playlist als
 * ArrangementPlayListEntryVisualization Views dar.
 */
public class PlayListEntryCachingAdapter extends CachingAdapter {

	protected String TAG = PlayListEntryCachingAdapter.class.getSimpleName();
	
	/**
	 * Guards adding and removing items; Java monitors are reentrant, so remove() can call
	 * removeItems while it already holds this lock.
	 */
	private final Object _lock = new Object();
	
	protected Context _context;
	
	private boolean _insertMode = true;
	
	private String _projectDuration = null;

	public PlayListEntryCachingAdapter(Context context, ImageViewable viewInstance) {
		super(context,viewInstance);
		_context = context;
	
		setCacheDetails(5, 30);
	}

	public boolean isInsertModeOn()
	{
		return _insertMode;
	}
	
	public void setProjectDuration(String duration)
	{
		_projectDuration = duration;
	}
	
	public void setInsertMode(boolean insertMode)
	{
		_insertMode = insertMode;
	}
	
	/**
	 * Setzt die Werte einer View aus Standard- und Custom Views
	 */
	@Override
	public View getView(final int position, final View convertView, ViewGroup parent) 
	{
		Debug.i(TAG, "getView():"+position +" convertViewHash:"+ (convertView != null ? convertView.hashCode() : 0));
		
		// The base may hand back a cached view or null; any non-null view is cast to the row type
		// below, so the base must only produce ArrangementPlayListEntryVisualization instances.
		View v  = super.getView(position, convertView, parent);
		
		final DecodeablePlayListEntry pleDecode = (DecodeablePlayListEntry)getItem(position);
				
		if(v==null){
			ArrangementPlayListEntryVisualization pleVisual = new ArrangementPlayListEntryVisualization(_context);
			v = pleVisual;
		}
		
		// setting standard view values
		final boolean isSelected = pleDecode.isSelected();
			
		final ArrangementPlayListEntryVisualization pleVisual = (ArrangementPlayListEntryVisualization)v;
		
		pleVisual.setDecodeablePlayListEntry(pleDecode);
		

		if(_insertMode){
			pleVisual.setInsertOption(true);
		}else{
			pleVisual.setInsertOption(false);
		}
		
		if(isSelected){
			pleVisual.setSelected(true);
		
		}else{
			pleVisual.setSelected(false);
		}
		
		// Only the last row shows the project duration and the rest get null; with getCount() of
		// 3, position 2 shows it and positions 0 and 1 do not.
		if(position == getCount()-1)
		{
			pleVisual.setProjectDuration(_projectDuration);
		}
		else
		{
			pleVisual.setProjectDuration(null);
		}
		
		// Only the first row shows the in-transition area; the others use GONE, so it takes no
		// space.
		if(position != 0 ){
			pleVisual.setInTransitionVisibility(View.GONE);
		}else
		{

			pleVisual.setInTransitionVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind, replacing any listener left from a recycled row, so
		// a click reports this row's entry and position.
		pleVisual.getButtonInsert().setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(final View pCallerView) 
			{
				pleDecode.getOnInsertClickListener().onClick(pleVisual, position);
			}
		});
		
		return v;
    	
	}
    
	@Override
	public void addItems(final Decodable... items) {
		synchronized (this._lock)
		{
			super.addItems(items);
		}
	}
	

	@Override
	public void removeItems(final int... positions) {
		synchronized (this._lock)
		{
			super.removeItems(positions);
		}
	}

	public void remove(IPlaylistEntry playListEntry)
	{
		synchronized (this._lock)
		{
			// Compares the wrapped IPlaylistEntry with equals and removes a match by its current
			// index.
			for(int i=0; i<getCount(); i++)
			{
				final DecodeablePlayListEntry pleDecode = (DecodeablePlayListEntry)getItem(i);
				
				if(pleDecode.getIPlayListEntry().equals(playListEntry))
				{
					removeItems(i);
				}
			}
		}	
	}
	
	public void remove(DecodeablePlayListEntry playListEntry)
	{
		synchronized (this._lock)
		{
			// Same search as the other overload, but it compares the wrapped entries of both
			// decodeable items, so two wrappers around one playlist entry count as a match.
			for(int i=0; i<getCount(); i++)
			{
				final DecodeablePlayListEntry pleDecode = (DecodeablePlayListEntry)getItem(i);
				
				if(pleDecode.getIPlayListEntry().equals(playListEntry.getIPlayListEntry()))
				{
					removeItems(i);
				}
			}
		}
	}

}
