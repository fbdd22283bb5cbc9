/*
 * Presents a list of Decodable items as image rows, wrapping each in a CachedImage that decodes
 * its Bitmap only when it is asked for and keeps it until it is recycled. getView inflates or
 * reuses a row, then either shows the cached bitmap at once or hands a decode job to
 * _threadManager under the wrapper's hash as lane key. It also calls preload, which after
 * PRELOAD_DELAY ms queues decoding of up to PRE_LOAD_COUNT neighbours in the current scroll
 * direction, taken from a listener attached to the parent view on the first getView.
 * _decodedBmpPos tracks positions holding decoded bitmaps; updateDecodeHistory evicts the one
 * farthest from the newest decode once the list grows past BITMAP_BUFFER_SIZE, and every
 * structural edit shifts these positions and clears _threadManager first.
 */
package com.dravalor.android.views.cachingadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravalor.android.utilities.SingleThreadManager;

import java.util.ArrayList;
import java.util.List;

public class CachingAdapter extends BaseAdapter
{
	
	private static final String TAG = CachingAdapter.class.getSimpleName();

	/**
	 * Not final: setCacheDetails replaces it together with BITMAP_BUFFER_SIZE.
	 */
	private int PRE_LOAD_COUNT = 30;
	
	/**
	 * Milliseconds the preload WaitingThread sleeps, so a burst of getView calls within this
	 * window leads to one preload pass.
	 */
	private static final int PRELOAD_DELAY = 250;
	
	/**
	 * Lane key shared by all preload runnables, so one interruptLane call drops every queued
	 * preload at once.
	 */
	private static final int PRELOADING_LANE = 0;

	
	/**
	 * Once _decodedBmpPos holds more entries than this, updateDecodeHistory recycles one bitmap
	 * per call.
	 */
	private int BITMAP_BUFFER_SIZE = 300;

	/**
	 * Sleeps, then fires the listener; an interrupt during the sleep ends run through the catch
	 * without calling onReady.
	 */
	private class WaitingThread extends Thread
	{
		private OnReadyListener mListener = null;
		private long mWaitingTime = 1000;
		
		public WaitingThread(long waitingTime, OnReadyListener listener)
		{
			mWaitingTime = waitingTime;
			mListener = listener;
		}
		
		@Override
		public void run()
		{
			try
			{
				Thread.sleep(mWaitingTime);
				if(mListener!=null) mListener.onReady();
			}
			catch(InterruptedException ie)
			{
				//If Exception is thrown here everything is ok because that means we have 
				//probably interrupted so terminate normal!
			}
		}
		
	}
	
	private interface OnReadyListener
	{
		public void onReady();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * notifyDataSetChanged runs there even when notifyAsynchron is called from a worker.
	 */
	private Handler notifyHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			notifyDataSetChanged();
		}
	};
	
	private class CachedImage
	{
		private Decodable mDecodable = null;
		private Bitmap    mBitmap    = null;
		
		public CachedImage(Decodable decodable)
		{
			mDecodable = decodable;
		}
		
		public void invalidate()
		{
			mBitmap = null;
		}
		
		public boolean isBitmapCached()
		{
			return (mBitmap!=null && !mBitmap.isRecycled());
		}
		
		public int getDecodableHash()
		{
			return mDecodable!=null?mDecodable.hashCode():0;
		}
		
		/**
		 * Decodes lazily and decodes again after recycle(); returns null if there is no Decodable
		 * or the decode itself returns null. This is the call the background runnables make.
		 */
		public Bitmap getBitmap() 
		{	
			if(mBitmap==null || mBitmap.isRecycled())
			{
				if(mDecodable!=null)
					mBitmap = mDecodable.decodeBitmap();
			}
			return mBitmap;
		}
		
		public void recycle()
		{
			if(mBitmap!=null && !mBitmap.isRecycled())
				mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	/**
	 * Last first-visible or selected position, compared with the next one to set _isScrollingDown.
	 */
	private int     		  _lastPos     		 	 = -1; 
	/**
	 * Holds item positions as values, not indexes into this list, so edits use remove((Object)i)
	 * and shift the stored values.
	 */
	private ArrayList<Integer>_decodedBmpPos    	 = new ArrayList<Integer>();
	private Context 		  _context     		 	 = null;
	private List<CachedImage> _thumbs      		 = new ArrayList<CachedImage>();
	private ImageViewable     _imageViewable 		 = null;
	
	private int			      _fadeInAnimId  		 = 0;
	private int 			  _viewWidth     		 = -1;
	private int 			  _viewHeight    		 = -1;
	
	private SingleThreadManager             _threadManager          = new SingleThreadManager();
	private AbsListView.OnScrollListener    _originalGridScrollListener    = null;
	private AdapterView.OnItemSelectedListener _originalListItemSelectedListener = null;
	
	private boolean _parentSrollListenerSet = false;

	private boolean _isScrollingDown = true;
		
	/**
	 * Keyed by the ImageView's hashCode; filled by getView and emptied only by clear().
	 */
	private SparseArray<AsyncImageViewWrapper> _asyncViewList = new SparseArray<AsyncImageViewWrapper>();

	/**
	 * Never started and has no listener; it exists so the first preload call has a thread to
	 * interrupt.
	 */
	private WaitingThread _preloadWaiter = new WaitingThread(1000, null);
	
	/**
	 * Positions for the next preload pass, nearest to the current position first.
	 */
	private int[] _currentDecodables = null;
	
	/**
	 * Upward preloading runs only when the position falls below the start of the previous upward
	 * pass; scrolling down resets it to MAX_VALUE.
	 */
	private int _lastScrollDownPreloadPos = Integer.MAX_VALUE;
	
	
	public CachingAdapter(Context context, ImageViewable imageViewable)
	{
		_context       = context;
		_imageViewable = imageViewable;
		
	}
	
	/**
	 * Replaces _threadManager with a new instance so later decode work goes through it.
	 */
	public void setCacheDetails(int preloadCount, int bufferSize)
	{
		BITMAP_BUFFER_SIZE = bufferSize;
		PRE_LOAD_COUNT = preloadCount;
		_threadManager = new SingleThreadManager();
	}
	
	public void setItemDimensions(int columnWidth, int columnHeight)
	{
		_viewWidth = columnWidth;
		_viewHeight = columnHeight;
	}
	
	public void setFadeInAnimationId(int animId)
	{
		_fadeInAnimId = animId;
	}
	
	/**
	 * Keeps a CachedImage when the old item at the same index equals the new one, so its bitmap
	 * survives. Example: old [A,B] and new [A,X,Y] keep A (position 0 re-added to _decodedBmpPos
	 * if cached), recycle B and create X and Y. A null array is ignored.
	 */
	public synchronized void setItems(Decodable[] medias)
	{
		if(medias!=null)
		{
			_threadManager.clear();
			_decodedBmpPos = new ArrayList<Integer>();
			List<CachedImage> newMedias = new ArrayList<CachedImage>();
			for(int i = 0; i < medias.length; i++)
			{
				if(_thumbs!=null && _thumbs.size()>i)
				{
					if(_thumbs.get(i).mDecodable!=null && _thumbs.get(i).mDecodable.equals(medias[i]))
					{
						newMedias.add(_thumbs.get(i));
						if(_thumbs.get(i).isBitmapCached())
							_decodedBmpPos.add(i);
					}
					else
					{
						_thumbs.get(i).recycle();
						_thumbs.set(i, null);
						newMedias.add(new CachedImage(medias[i]));
					}
				}
				else
					newMedias.add(new CachedImage(medias[i]));
			}
			_thumbs = newMedias;
			notifyDataSetChanged();
		}
	}

	public synchronized void addItems(Decodable... medias)
	{
		if(medias!=null)
		{
			_threadManager.clear();
			for(Decodable d : medias)
				_thumbs.add(new CachedImage(d));
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Each position is applied to the list as already shortened by earlier ones, so (2,5) removes
	 * the original items 2 and 6.
	 */
	public synchronized void removeItems(int... positions)
	{
		_threadManager.clear();
		for(int i : positions)
		{
			_thumbs.get(i).recycle();
			_thumbs.remove(i);
			_decodedBmpPos.remove((Object)i);
			
			// Positions after the removed item move up by one to stay aligned with _thumbs.
			for(int h = 0; h < _decodedBmpPos.size(); h++)
			{
				int val = _decodedBmpPos.get(h);
				if(val>i)
					_decodedBmpPos.set(h, val-1);
			}
		}
		
		notifyDataSetChanged();
	}
	
	public synchronized boolean insertItem(int position, Decodable decodable)
	{
		boolean res = false;
		// position may equal getCount() to append.
		if(position>=0 && position<=getCount())
		{
			_threadManager.clear();
			_thumbs.add(position, new CachedImage(decodable));
			
			// Example: inserting at 3 turns a cached entry 3 into 4 and leaves 2 unchanged.
			for(int h = 0; h < _decodedBmpPos.size(); h++)
			{
				int val = _decodedBmpPos.get(h);
				if(val>=position)
					_decodedBmpPos.set(h, val+1);
			}
			
			notifyDataSetChanged();
			res = true;
		}
		return res;
	}
	
	/**
	 * Example: moving 2 to 5 with cached {2,6}: removing 2 gives {6}, the shift down gives {5},
	 * the shift up at 5 gives {6}, and the cached moved image adds 5, giving {6,5}.
	 */
	public synchronized boolean moveItem(int fromPosition, int toPosition)
	{
		boolean res = false;
		
		if(fromPosition>=0 && fromPosition<getCount() && toPosition>=0 && toPosition<getCount())
		{
			_threadManager.clear();
			CachedImage img = _thumbs.get(fromPosition);
			_thumbs.remove(fromPosition);
			_decodedBmpPos.remove((Object)fromPosition);
			
			
			for(int i = 0; i < _decodedBmpPos.size(); i++)
			{
				int val = _decodedBmpPos.get(i);
				if(val>fromPosition)
					_decodedBmpPos.set(i, val-1);
			}
			
		
			_thumbs.add(toPosition, img);
			
			for(int i = 0; i < _decodedBmpPos.size(); i++)
			{
				int val = _decodedBmpPos.get(i);
				if(val >= toPosition)
					_decodedBmpPos.set(i, val+1);
				
					
			}
			if(img.isBitmapCached() && !_decodedBmpPos.contains(toPosition))
				_decodedBmpPos.add(toPosition);
			
			notifyDataSetChanged();
			res = true;
		}
		return res;
	}
	
	public synchronized void clear()
	{
		
		_threadManager.clear();
		for(CachedImage cachedImage : _thumbs)
			cachedImage.recycle();
		_thumbs.clear();
		_asyncViewList.clear();
		_decodedBmpPos.clear();
		notifyDataSetChanged();
	}

	
	@Override
	public int getCount()
	{
		return (_thumbs==null?0:_thumbs.size());
	}

	@Override
	public Decodable getItem(int position)
	{
		return _thumbs.get(position).mDecodable;
	}
	
	/**
	 * Recycles the bitmap and swaps the Decodable inside the same CachedImage, so the next
	 * getBitmap decodes the new source.
	 */
	public synchronized boolean setItem(int position, Decodable decodable)
	{
		boolean res = false;
		if(position >= 0 && position < getCount())
		{
			_threadManager.clear();
			_thumbs.get(position).recycle();
			_thumbs.get(position).mDecodable = decodable;
			_decodedBmpPos.remove((Object)position);
			notifyDataSetChanged();
			res = true;
		}
		return res;	
	}
	
	
	/**
	 * Drops the bitmap reference without recycle() or a _decodedBmpPos update; the next getBitmap
	 * decodes again.
	 */
	public boolean invalidateTumbAt(int position)
	{
		boolean res = false;
		if(position>=0 && position<_thumbs.size())
		{
			_thumbs.get(position).invalidate();
			res = true;
		}
		return res;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position, which is why hasStableIds returns false: ids change when items
		// move.
		return position;	
	}
	
	public Bitmap getBitmap(int position)
	{
		// Returns null out of range; otherwise it may decode synchronously on the calling thread.
		return ((position<_thumbs.size() && position >= 0) ? _thumbs.get(position).getBitmap() : null);
	}
	
	public void setParentGridOnScrollListener(AbsListView.OnScrollListener scrollListener)
	{
		_originalGridScrollListener = scrollListener;
	}
	
	public void setParentListOnitemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener)
	{
		_originalListItemSelectedListener = itemSelectedListener;
	}
	
	/**
	 * Grids and lists report position through scroll callbacks; other AdapterViews use selection
	 * instead. Either way the caller's own listener is still called first.
	 */
	private void setParentScrollListener(AdapterView<?> grid)
	{
		if(grid instanceof AbsListView)
		{
			((AbsListView)grid).setOnScrollListener(new AbsListView.OnScrollListener() 
			{
			
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) 
				{
					if(_originalGridScrollListener != null)
						_originalGridScrollListener.onScrollStateChanged(view, scrollState);
				}
			
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
				{
					if(_originalGridScrollListener != null)
						_originalGridScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					
					if(_lastPos < firstVisibleItem)
						_isScrollingDown = true;
					else if(_lastPos > firstVisibleItem)
						_isScrollingDown = false;
					
					_lastPos = firstVisibleItem;
				}
			});
		}
		else
		{
			grid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
				{
					if(_originalListItemSelectedListener!=null)
						_originalListItemSelectedListener.onItemSelected(adapterView, view, position, id);
					if(_lastPos < position)
						_isScrollingDown = true;
					else if(_lastPos > position)
						_isScrollingDown = false;
					
					_lastPos = position;
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) 
				{
					if(_originalListItemSelectedListener!=null)
						_originalListItemSelectedListener.onNothingSelected(adapterView);
					
				}
				
			});
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final AsyncImageViewWrapper wrapper;
		final ImageView image;
		// A recycled row without the expected ImageView id is treated like a missing one and
		// inflated afresh.
		if(convertView == null || (ViewHolder.get(convertView, _imageViewable.getImageViewId())==null))
		{
			LayoutInflater mInflater = LayoutInflater.from(_context);
			convertView = mInflater.inflate(_imageViewable.getLayoutId(),parent,false);
			image = (ImageView)ViewHolder.get(convertView, _imageViewable.getImageViewId());
			wrapper = new AsyncImageViewWrapper(image);
			image.setTag(wrapper);
		}
		else
		{
			image = (ImageView)ViewHolder.get(convertView, _imageViewable.getImageViewId());
			wrapper = (AsyncImageViewWrapper)image.getTag();
		}
		
		// Registers the wrapper each time, replacing any earlier entry for the same view.
		_asyncViewList.put(image.hashCode(), wrapper);

		ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Forces the size from setItemDimensions only when both are positive and differ, which
			// avoids needless layout requests.
			if(_viewWidth>0 && _viewHeight>0 && (params.height!=_viewHeight || params.width!=_viewWidth))
			{
				params.width = _viewWidth;
				params.height = _viewHeight;
				convertView.setLayoutParams(params);
			}


		// Attached once, on the first getView that has an AdapterView parent.
		if(!_parentSrollListenerSet && parent!=null && parent instanceof AdapterView<?>)
		{
			setParentScrollListener((AdapterView<?>)parent);
			_parentSrollListenerSet = true;
		}
		
		if(_thumbs.get(position) != null && image != null)
		{
			preload(position);	

			if(image instanceof ImageView)
			{
				if(_fadeInAnimId > 0)
					wrapper.setFadeInAnimation(_fadeInAnimId);

				
				// Binds the wrapper to this position; the runnable checks getPreparedAsyncImageId
				// so a view reused for another row meanwhile skips the stale result.
				wrapper.prepareForImageBitmap(position);
				
				if(_thumbs.get(position).isBitmapCached())
					wrapper.setImageBitmap(_thumbs.get(position).getBitmap(), position);
				else
				{
					wrapper.setImageBitmap(null, position);
					// The lane for this wrapper and the preload lane are interrupted before the
					// visible item's decode is scheduled.
					_threadManager.interruptLane(wrapper.hashCode());
					_threadManager.interruptLane(PRELOADING_LANE);
					_threadManager.scheduleRunnable(wrapper.hashCode(), new Runnable() 
					{
						@Override
						public void run()
						{
							if(position<_thumbs.size() && wrapper.getPreparedAsyncImageId() == position)
							{
								CachedImage img = _thumbs.get(position);
								if(img != null)
								{
									Bitmap bmp = img.getBitmap();
									wrapper.setImageBitmapAsync(bmp, position);
									updateDecodeHistory(position);
								}
							}
						}
					});
				}
			}
		}
		
		return convertView;
	};
	
	/**
	 * Preloads bitmaps. 
	 * @param position position to preload bitmaps from. <br>Preloads up to PRE_LOAD_COUNT bitmaps next to the position value in scroll direction.
	 */
	private void preload(final int position)
	{
		// Position 0 is skipped; with no new range computed, the previous _currentDecodables is
		// scheduled again.
		if(position != 0)
		{
			final int lastPreloadItem;
			_preloadWaiter.interrupt();
			if(_isScrollingDown)
			{
				_lastScrollDownPreloadPos = Integer.MAX_VALUE;
				// Example: PRE_LOAD_COUNT 30, 100 items, position 80 → last is min(110,99)=99,
				// giving 19 entries 81..99.
				lastPreloadItem = Math.min(PRE_LOAD_COUNT + position, _thumbs.size()-1);	
				if(lastPreloadItem - position > 0)
				{
					_currentDecodables = new int[lastPreloadItem - position];
					for(int i = position + 1, j = 0; i <= lastPreloadItem; i++, j++)
					{
						_currentDecodables[j] = i;
					}
				}
			}
			else
			{			
				if (position < _lastScrollDownPreloadPos)
				{
					// Example: position 40 → last is max(10,0)=10, giving 30 entries 39 down to
					// 10, and 40 is recorded so higher upward calls reuse this range.
					lastPreloadItem = Math.max(position - PRE_LOAD_COUNT, 0);
					if(position - lastPreloadItem > 0)
					{
						_currentDecodables = new int[position - lastPreloadItem];
						for(int i = position - 1, j = 0; i >= lastPreloadItem; i--, j++)
						{
							_currentDecodables[j] = i;
						}
						_lastScrollDownPreloadPos = position;
					}
				}
			}
			
			if(_currentDecodables!=null)
			{
				_preloadWaiter = new WaitingThread(PRELOAD_DELAY, new OnReadyListener() {
					
					@Override
					public void onReady() 
					{
						// Runs on the WaitingThread after its delay; earlier preloads are dropped
						// before the new set is queued.
						_threadManager.interruptLane(PRELOADING_LANE);
						for(final int i : _currentDecodables)
						{
							if(i < _thumbs.size() && !_thumbs.get(i).isBitmapCached())
							{
								_threadManager.scheduleRunnable(PRELOADING_LANE, new Runnable() {
									
									@Override
									public void run() 
									{
										// Checked again because another job may have decoded the
										// item between scheduling and running.
										if(i < _thumbs.size() && !_thumbs.get(i).isBitmapCached())
										{
											_thumbs.get(i).getBitmap();
											updateDecodeHistory(i);
										}
									}
								});
							}
						}
					}
				});
				_preloadWaiter.start();
			}
		}
	}
	
/**
	  * Updates the history of decoded bitmaps. <br>
	  * If the buffer (BITMAP_BUFFER_SIZE) is exceeded, recycles and removes the item farthest from the position.
	  * @param position position that at last has been decoded
	  */
	private synchronized void updateDecodeHistory(int position)
	{		
		// Position 0 is never tracked, so its bitmap is never evicted here.
		if(position != 0)
		{
			if(!_decodedBmpPos.contains(position))
				_decodedBmpPos.add(position);
			
			// Example: buffer 3 with {10,12,50}, decoding 14 gives size 4; distances 4,2,36,0 pick
			// 50 to recycle. Only one entry goes per call.
			if(_decodedBmpPos.size() > BITMAP_BUFFER_SIZE)
			{	
				double maxDif = 0;
				int posInArray = -1;
				for(int i = 0; i < _decodedBmpPos.size(); i++)
				{
					// Skips positions beyond the current item count, which can remain after
					// removals.
					if(_decodedBmpPos.get(i) < _thumbs.size())
					{
						if(Math.abs(_decodedBmpPos.get(i) - position) > maxDif)
						{
							posInArray = i;
							maxDif = Math.abs(_decodedBmpPos.get(i) - position);
						}
					}
				}
				if(posInArray >= 0)
				{
				
					if(_thumbs.get(_decodedBmpPos.get(posInArray)).isBitmapCached())
						_thumbs.get(_decodedBmpPos.get(posInArray)).recycle();
				
					_decodedBmpPos.remove(posInArray);
				}
			}
		}
	}
	
	

	@Override
	public boolean hasStableIds()
	{
		return false;
	}


	/**
	 * Notifies the UI that the Data has changed asynchron
	 */
	public void notifyAsynchron() 
	{
		// Safe to call from any thread; the message is handled on notifyHandler's Looper.
		Message msg = new Message();
		msg.setTarget(notifyHandler);
		msg.sendToTarget();
	}

}
