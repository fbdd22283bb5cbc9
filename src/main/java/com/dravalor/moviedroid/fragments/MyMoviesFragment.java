/*
 * Shows a grid of videos picked by the ids in the fragment arguments, grouped by date or by name
 * according to a sort mode that is also read from the arguments. onCreate reads the arguments,
 * then onCreateView builds a MediaRequester for that sort mode, loads the media into
 * _androidMedias and attaches a sticky date or name adapter to the grid. Tapping an item, or a Uri
 * passed in the arguments that matches an item's path, starts MyMoviesSlidePagerActivity with the
 * whole list and a position. A 2001 result from that activity makes the parent activity refresh
 * all its fragments. A scroll listener can fetch further pages on a background thread and append
 * them on the UI thread, and update rebuilds the adapter for a new sort mode.
 */
package com.dravalor.moviedroid.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.constants.Const.ItemSortMode;
import com.dravalor.android.mediabrowser.models.DecodableAndroidMedia;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.adapter.BaseCachingMyMoviesAdapter;
import com.dravalor.android.moviedroid.adapter.StickyMyMoviesDateDayAdapter;
import com.dravalor.android.moviedroid.adapter.StickyMyMoviesNameAdapter;
import com.dravalor.android.utilities.IDResolverHelper;
import com.dravalor.android.utilities.ScreenUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;
import com.dravalor.android.utilities.mediarequester.MediaRequester.MediaFilterMode;
import com.dravalor.android.utilities.mediarequester.MediaRequester.SortMode;
import com.dravalor.android.views.cachingadapter.CachingAdapter;
import com.dravalor.android.views.cachingadapter.ImageViewable;
import com.dravalor.moviedroid.MyMoviesActivity;
import com.dravalor.moviedroid.MyMoviesSlidePagerActivity;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyMoviesFragment extends Fragment {

	/**
	 * Tag passed to every Debug.w call in this class.
	 */
	public final String TAG = MyMoviesFragment.class.getSimpleName();
	
	/**
	 * Argument keys: KEY_IDS holds the long[] of media ids, KEY_SORTMODEINT an ItemSortMode
	 * ordinal, and KEY_FORCE_IMMEDIATE_FULLSCREEN_FILENAME a parcelable Uri.
	 */
	public final static String KEY_IDS = "key_mediaids";
	public static final String KEY_FILTERPATH = "key_filterpath";
	public static final String KEY_SORTMODEINT = "key_sortmode_int";
	public static final String KEY_FORCE_IMMEDIATE_FULLSCREEN_FILENAME = "key_force_open_filename";

	/**
	 * Set by loadDateGridView or loadNameGridView and read by the scroll listener,
	 * relayoutGridColumns and onStart; it stays null when the date variant finds no media.
	 */
	private CachingAdapter _adapter;

	private ItemSortMode _itemSortMode = ItemSortMode.BYDATE_ASC;

	private GridView _gridview;

	/** number of media pages loaded */
	private int currentMediaPage = 0;
	/**
	 * Page size given to the MediaRequester, also used by the scroll listener to judge how many
	 * pages the loaded items span.
	 */
	private final int PAGESIZE = 300;

	private MediaRequester _mediaRequester;

	/**
	 * The ids from this fragment's arguments, which loadMedias reads.
	 */
	private long[] _ids = null;
	static final String ARG_POSITION = "position";
	
	/**
	 * First visible grid position, saved in onPause and restored in onResume and onStart.
	 */
	private int _lastScrollPos = 0;
	
	/**
	 * The list on display: the adapter is built on it, it is sent whole to the slide pager, and
	 * later pages are appended to it on the UI thread only.
	 */
	private ArrayList<AndroidMedia> _androidMedias;
	/**
	 * Resolved to a file path in onActivityCreated, where an entry with that path opens straight
	 * into full screen.
	 */
	private Uri _fileUriToOpenImmediate = null;
	public void setItemSortMode(ItemSortMode itemSortMode) {
		this._itemSortMode = itemSortMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_androidMedias = new ArrayList<AndroidMedia>();
		// Read before onCreateView because initGridView picks both the requester's SortMode and
		// the adapter type from it.
		_itemSortMode = getSortModeFromArguments(getArguments());
		_ids = getArguments().getLongArray(KEY_IDS);
		_fileUriToOpenImmediate = getArguments().getParcelable(KEY_FORCE_IMMEDIATE_FULLSCREEN_FILENAME);

		setHasOptionsMenu(true);
	}
	/**
	 * Matches the stored int against the four ordinals. A missing key reads as 0, the Bundle
	 * default, and maps to whichever of these modes has ordinal 0. An int that matches none of the
	 * four falls back to BYDATE_ASC.
	 */
	private ItemSortMode getSortModeFromArguments(Bundle arguments) {

		int argSortMode = arguments.getInt(KEY_SORTMODEINT);
		if (ItemSortMode.BYDATE_ASC.ordinal() == argSortMode) return ItemSortMode.BYDATE_ASC;
		else if (ItemSortMode.BYDATE_DESC.ordinal() == argSortMode) return ItemSortMode.BYDATE_DESC;
		else if (ItemSortMode.BYNAME_ASC.ordinal() == argSortMode) return ItemSortMode.BYNAME_ASC;
		else if (ItemSortMode.BYNAME_DESC.ordinal() == argSortMode) return ItemSortMode.BYNAME_DESC;

		/** if nothing can be found use this default value */
		return ItemSortMode.BYDATE_ASC;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		_gridview = new GridView(getActivity());
		// Replaces the grid made on the line above. initGridView also fills _androidMedias and
		// sets _adapter, so the click listener and layout listener below see loaded data.
		_gridview = initGridView(inflater, container, _itemSortMode);
		
		_gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
				
				// Initiate MyMoviesSlidePagerActivity
				openFullScreenView(_androidMedias, pos);
			}

		});

		_gridview.setChoiceMode(GridView.CHOICE_MODE_NONE);

		// recompute the grid columns whenever the grid width changes
		_gridview.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			public void onGlobalLayout() {
			    // _gridWidth starts at 0, so the first layout with a real width triggers a
			    // recompute. Storing the new width afterwards limits recomputes to actual width
			    // changes rather than every layout pass.
			    if (_gridview.getWidth() != _gridWidth) {
			    	relayoutGridColumns();
			    	_gridWidth = _gridview.getWidth();
			    }
			}
		});
		return _gridview;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Runs after onCreateView, so the list is already loaded. Every entry whose path equals
		// the resolved path starts the pager, one start per match.
		String filePath = IDResolverHelper.getRealPathFromURI(getActivity().getApplicationContext(), _fileUriToOpenImmediate);
		if (filePath != null) {
			for (int i = 0; i < _androidMedias.size(); i++) {
				AndroidMedia androidMedia = _androidMedias.get(i);
				if (filePath.equals(androidMedia.path)) {
					openFullScreenView(_androidMedias, i);
				}
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Sends _androidMedias under key_android_medias and the tapped index under key_mediapos.
	 * Request code 1000 is what onActivityResult checks for.
	 */
	private void openFullScreenView(
			ArrayList<AndroidMedia> medias, int mediaPos) {

		
		Intent i = new Intent(getActivity(), MyMoviesSlidePagerActivity.class);
		i.putParcelableArrayListExtra("key_android_medias", _androidMedias);
		i.putExtra("key_mediapos", mediaPos);
			
		startActivityForResult(i, 1000);
		

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a 2001 result for request 1000 triggers a refresh. setResult is called twice on the
		// same activity, and the later call with 2002 replaces 2001.
		if(requestCode == 1000 && resultCode == 2001){
			((MyMoviesActivity)getActivity()).updateAllFragments();
			// Pass on the same Result code
			((MyMoviesActivity)getActivity()).setResult(resultCode);
			
			//Tell the parent too!
			Intent ret = new Intent();
			getActivity().setResult(2002, ret);
		}

	}
	/**
	 * At most one branch matches a mode. Each branch builds the requester first because loadMedias
	 * reads _mediaRequester. The method returns null when no branch matches.
	 */
	private GridView initGridView(LayoutInflater inflater, ViewGroup container,
			ItemSortMode itemSortMode) {
		
		GridView fragmentView = null;
		GridView gview = null;

		if (itemSortMode == ItemSortMode.BYDATE_ASC) {
			loadMediaRequester(SortMode.DATE_ASC);
			gview = loadDateGridView(inflater, container);
		}
		if (itemSortMode == ItemSortMode.BYDATE_DESC) {
			loadMediaRequester(SortMode.DATE_DESC);
			gview = loadDateGridView(inflater, container);
		}
		if (itemSortMode == ItemSortMode.BYNAME_ASC) {
			loadMediaRequester(SortMode.NAME_ASC);
			gview = loadNameGridView(inflater, container);
		}
		if (itemSortMode == ItemSortMode.BYNAME_DESC) {
			loadMediaRequester(SortMode.NAME_DESC);
			gview = loadNameGridView(inflater, container);
		}
		
		if (gview != null) {
			fragmentView = gview;
		}
		return fragmentView;
	}

	/**
	 * Restricts the requester to videos and pages it by PAGESIZE in the given order.
	 */
	private void loadMediaRequester(SortMode sortmode) {
		this._mediaRequester = new MediaRequester(getActivity()
				.getContentResolver(), PAGESIZE, sortmode);
		this._mediaRequester.setMediaFilterMode(MediaFilterMode.VIDEOSONLY);
	}

	private int _gridWidth = 0;
	/**
	 * Columns keep a 4:3 aspect. For example, a column width of 200 px gives round(200*3/4) = 150
	 * px height. The try block logs any failure from the adapter, including when none is attached
	 * yet.
	 */
	private void relayoutGridColumns() {
		int dimensionpx = getResources().getDimensionPixelSize(R.dimen.griditem_with);
		int colWidth = ScreenUtilities.setBestGridColumnWidth(_gridview, dimensionpx);
		int colHeight = Math.round((float)colWidth*3f/4f);

		try {
			_adapter.setItemDimensions(colWidth, colHeight);
		} catch (Exception e) {
			Debug.w(TAG, e);
		}
	}

	/**
	 * Returns media only for page 0. Any other page gives null, which every caller here treats as
	 * nothing to add.
	 */
	public AndroidMedia[] loadMedias(MediaRequester mediaRequester,
			int pagePos) {
		AndroidMedia[] medias = null;

		// getMediaFromID is not paged: the first page already holds the media of every id, and
		// later pages add none.
		if (pagePos == 0) {
			medias = mediaRequester.getMediaFromID(_ids);
		}

		return medias;
	}

	private GridView loadDateGridView(LayoutInflater inflater,
			ViewGroup container) {

		DecodableAndroidMedia[] decodableMedia = null;
		GridView gview = new GridView(getActivity());

		AndroidMedia[] medias = loadMedias(_mediaRequester, 0);
		// After the first load currentMediaPage is 1, the base for the scroll listener's
		// threshold.
		currentMediaPage++;

		if (medias != null) {
			for (AndroidMedia am : medias) {
				_androidMedias.add(am);
			}
		}
		// When nothing is found, the plain GridView made above is returned without an adapter and
		// _adapter is not assigned.
		if (_androidMedias != null && ! _androidMedias.isEmpty()) {
			
			decodableMedia = new DecodableAndroidMedia[_androidMedias.size()];
			for (int i = 0; i < _androidMedias.size(); i++) {
				decodableMedia[i] = new DecodableAndroidMedia(getActivity(),
						_androidMedias.get(i));
			}

			gview = (GridView) inflater.inflate(
					R.layout.itemgridview_fragment, container, false);

			// The adapter gets the AndroidMedia list and a DecodableAndroidMedia array in the same
			// order. ImageViewable supplies the item layout and the id of its image view.
			StickyMyMoviesDateDayAdapter adapter = new StickyMyMoviesDateDayAdapter(getActivity(), _androidMedias, new ImageViewable() {
				@Override
				public int getLayoutId() {
					return R.layout.itemgridview_mediaimage;
				}
				@Override
				public int getImageViewId() {
					return com.facebook.android.R.id.image;
				}
			});
			adapter.setItems(decodableMedia);
			_adapter =adapter;
			_adapter.setParentGridOnScrollListener(new CachingScrollListener());
			gview.setAdapter(adapter);
			
		} else {
			Debug.w(TAG, "no Media Items found!");
		}

		return gview;
	}
	@Override
	public void onResume() {
		_gridview.setSelection(_lastScrollPos);
		super.onResume();
	}
	@Override
	public void onPause() {
		_lastScrollPos = _gridview.getFirstVisiblePosition();
		super.onPause();
	}
	private GridView loadNameGridView(LayoutInflater inflater,
			ViewGroup container) {

		DecodableAndroidMedia[] decodableMedia = null;
		GridView gview = new GridView(getActivity());

		AndroidMedia[] medias = loadMedias(_mediaRequester, 0);
		currentMediaPage++;

		if (medias != null) {
			for (AndroidMedia am : medias) {
				_androidMedias.add(am);
			}
		}
		// Only a null list is rejected here, so an empty list still gets a name adapter with zero
		// items, unlike the date variant.
		if (_androidMedias == null) {
			Debug.w(TAG, "no Media Items found!");
		} else {
			decodableMedia = new DecodableAndroidMedia[_androidMedias.size()];
			for (int i = 0; i < _androidMedias.size(); i++) {
				decodableMedia[i] = new DecodableAndroidMedia(getActivity(),
						_androidMedias.get(i));
			}
			gview = (GridView) inflater.inflate(
					R.layout.itemgridview_fragment, container, false);

			StickyMyMoviesNameAdapter adapter = new StickyMyMoviesNameAdapter(getActivity(), _androidMedias, new ImageViewable() {
				@Override
				public int getLayoutId() {
					return R.layout.itemgridview_mediaimage;
				}
				@Override
				public int getImageViewId() {
					return com.facebook.android.R.id.image;
				}
			});
			adapter.setItems(decodableMedia);
			gview.setAdapter(adapter);
			_adapter =adapter;
			_adapter.setParentGridOnScrollListener(new CachingScrollListener());
		}

		return gview;
	}

	public static interface OnMediaItemSelectedListener {

		public void onItemSelected(AndroidMedia am, int position);
	}
	/**
	 * Scroll listener handed to the adapter, which loads further pages as the visible range nears
	 * the end of what has been loaded.
	 */
	class CachingScrollListener implements OnScrollListener{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			
			if (_adapter != null && _adapter.getCount() > 0) {
				// With page 1 and PAGESIZE 300 the threshold is 1*300-300+1 = 1, so any visible
				// range passes. The page cap is totalItemCount/300+1: 120 items give 1, so no
				// load, while 300 items give 2, so page 2 is requested.
				if (firstVisibleItem+visibleItemCount >= (currentMediaPage*PAGESIZE - PAGESIZE+1)) {
					int currentMediaMaxPage = totalItemCount / PAGESIZE + 1;
					if (currentMediaPage < currentMediaMaxPage) {

						currentMediaPage++;

						// Loading and decoding run off the UI thread. getActivity is checked
						// because the fragment may be detached by then, and the list and adapter
						// are extended together on the UI thread.
						new Thread(new Runnable() {
							public void run() {

								final AndroidMedia[] medias = loadMedias(
										_mediaRequester, currentMediaPage);

								if (medias != null) {
									final DecodableAndroidMedia[] decodableMedia = new DecodableAndroidMedia[medias.length];
									for (int i=0;i<medias.length;i++) {
										decodableMedia[i] = new DecodableAndroidMedia(getActivity(), medias[i]);
									}
									final Activity activity = getActivity();
									if (activity != null) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												for (AndroidMedia am : medias) {
													_androidMedias.add(am);
												}
												// Only this adapter type can append items; any other
												// adapter leaves the new medias in the list alone.
												if (_adapter instanceof BaseCachingMyMoviesAdapter) {
													((BaseCachingMyMoviesAdapter) _adapter).addItems(decodableMedia, medias);
												}
											}
										});
									}
								}
							}
						}).start();
					}
				}
			}
			
		}
		
	}
	/**
	 * Lets the parent activity redraw the grid after a data change; does nothing before an adapter
	 * exists.
	 */
	public void notifyDataChange() {
		if (_adapter != null) {
			_adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Resets the list, adapter and page counter before rebuilding, so loadMedias starts again at
	 * page 0. The inflated grid from initGridView is discarded and only its new _adapter is
	 * attached to the existing _gridview, then sized by relayoutGridColumns.
	 */
	public void update(ItemSortMode itemSortMode) {
		_itemSortMode = itemSortMode;
		_adapter = null;
		_androidMedias.clear();
		currentMediaPage = 0;
		initGridView(LayoutInflater.from(getActivity()), null, itemSortMode);
		_gridview.setAdapter((ListAdapter) _adapter);
		relayoutGridColumns();
	}
	@Override
	public void onStart() {
		// Refreshes the items and restores the saved scroll position each time the fragment
		// becomes visible.
		if (_adapter != null) {
			_adapter.notifyDataSetChanged();
		}
		_gridview.setSelection(_lastScrollPos);
		super.onStart();
	}

}
