/*
 * Shows the media items of the current filter path in a grid, loading them in pages of 100 through
 * the shared CommunicationManager and growing the grid as the user scrolls. onCreateView clears
 * the fragment's list and calls initGridView. initGridView turns the manager's sort mode into a
 * requester order, builds a MediaRequester with the manager's filter mode and lets one of four
 * loaders fetch page 0, mirror it into the manager's shared list and attach a caching adapter
 * carrying a CachingScrollListener. That listener fetches later pages on a worker thread and
 * appends them on the UI thread. Taps toggle items in the manager's checked map and tell the
 * registered listeners, while notifyFolderChange reloads page 0 into the existing adapter.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.adapter.IMediaAdapter;
import com.dravalor.android.mediabrowser.adapter.LengthAdapter;
import com.dravalor.android.mediabrowser.adapter.StickyDateDayAdapter;
import com.dravalor.android.mediabrowser.adapter.StickyFolderNameAdapter;
import com.dravalor.android.mediabrowser.adapter.StickyNameAdapter;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.constants.Const;
import com.dravalor.android.mediabrowser.models.DecodableAndroidMedia;
import com.dravalor.android.utilities.ScreenUtilities;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;
import com.dravalor.android.views.cachingadapter.CachingAdapter;
import com.dravalor.android.views.cachingadapter.ImageViewable;

import java.util.ArrayList;

/**
 * this is the fragment for the content view when browsing folders and items, if we go into a folder it get refreshed henceforth
 */
@SuppressLint("NewApi")
public class ItemsFragment extends Fragment {

    /**
     * The adapter attached by the last loader; the scroll listener, notifyDataChange,
     * notifyFolderChange, onStart, cleanup and the column relayout all act on this one instance,
     * and it stays null until onCreateView has run a loader.
     */
    private CachingAdapter _adapter;
    public final String TAG = ItemsFragment.class.getSimpleName();

    /**
     * Listeners told of every tap in registration order; ArrayList lets the same listener be added
     * twice, in which case it is called twice and one remove drops only one entry.
     */
    private ArrayList<OnMediaItemSelectedListener> _onMediaItemSelectedListeners = new ArrayList<OnMediaItemSelectedListener>();

    @SuppressWarnings("unused")
    private int _lastScrollPos;

    /**
     * Set in onCreate, so every method below needs onCreate to have run; it holds the state this
     * fragment shares: sort and filter settings, the filter path, the checked-item map and a list
     * that mirrors _androidMedias.
     */
    private CommunicationManager _communicationManager;

    private GridView _gridview;

    /**
     * Requester order chosen in initGridView and reused by every later page load and by
     * notifyFolderChange.
     */
    private MediaRequester.SortMode _itemSortMode;

    static final String ARG_POSITION = "position";

    /**
     * Rebuilt in loadMediaRequester each time the view is created; page loads and
     * notifyFolderChange reuse it.
     */
    private MediaRequester _mediaRequester;
    /**
     * Items loaded so far in fetch order; grid positions from taps are used as indexes into it, so
     * it has to stay in step with the adapter's items and with the manager's mirrored list.
     */
    private ArrayList<AndroidMedia> _androidMedias;

    /**
     * Passed as the second argument of setCacheDetails in every loader, with PRELOADCOUNT as the
     * first.
     */
    public static final int BUFFERSIZE = 60;

    public static final int PRELOADCOUNT = 20;

    public void addOnItemSelectedListener(OnMediaItemSelectedListener listener) {
        _onMediaItemSelectedListeners.add(listener);
    }

    public void removeOnItemSelectedListener(OnMediaItemSelectedListener listener) {
        _onMediaItemSelectedListeners.remove(listener);
    }

    /**
     * Called once per tap; the boolean is true when the tap has just added the item to the checked
     * map and false when it removed it.
     */
    public interface OnMediaItemSelectedListener {
        public void onMediaBrowserItemClicked(AndroidMedia item, int pos, boolean projectMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _communicationManager = CommunicationManager.getInstance(getActivity());
        _androidMedias = new ArrayList<AndroidMedia>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _gridview = new GridView(getActivity());

        // A recreated view starts again from page 0, so items and the page counter left from an
        // earlier view are dropped before the loader refills them.
        _androidMedias.clear();
        currentMediaPage = 0;
        _gridview = initGridView(inflater, container);

        _gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                view.setBackgroundResource(R.drawable.np_content_active);

                // The item's id is the key in the manager's checked map, so a checked item is
                // removed and an unchecked one is stored under its id. The tapped position indexes
                // _androidMedias directly, which relies on the adapter presenting items in that
                // list's order.
                if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(_androidMedias.get(pos).id)) {
                    view.setBackgroundResource(R.drawable.item_content_default);
                    _communicationManager.getCurrentlyCheckedMediaHashMap().remove(_androidMedias.get(pos).id);

                    for (OnMediaItemSelectedListener itemSelectedListener : _onMediaItemSelectedListeners) {
                        itemSelectedListener.onMediaBrowserItemClicked(_androidMedias.get(pos), pos, false);
                    }

                } else {
                    _communicationManager.getCurrentlyCheckedMediaHashMap().put(_androidMedias.get(pos).id, _androidMedias.get(pos));

                    view.setBackgroundResource(R.drawable.item_content_active);

                    for (OnMediaItemSelectedListener itemSelectedListener : _onMediaItemSelectedListeners) {
                        itemSelectedListener.onMediaBrowserItemClicked(_androidMedias.get(pos), pos, true);
                    }
                }
                // A sticky grid hands over the view that wraps the tile: the adapter marks the tile itself.
                notifyDataChange();
            }
        });

        // Selection lives in the manager's checked map, toggled by hand above, not in the grid's
        // own choice state.
        _gridview.setChoiceMode(GridView.CHOICE_MODE_NONE);

        // Column width depends on the measured grid width, which is not known yet here; comparing
        // with _gridWidth, which starts at 0, runs relayoutGridColumns on the first layout with a
        // real width and afterwards only when the width changes.
        _gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (_gridview.getWidth() != _gridWidth) {
                    relayoutGridColumns();
                    _gridWidth = _gridview.getWidth();
                }
            }
        });
        return _gridview;
    }

    /**
     * Index of the last page requested: 0 after the initial load, raised by the scroll listener
     * before each further load.
     */
    private int currentMediaPage = 0;

    /**
     * Grid width at the last column relayout, compared in the global layout listener.
     */
    private int _gridWidth = 0;

    /**
     * Each branch sets _itemSortMode before loadMediaRequester, because the requester is built
     * with that order and the loader that follows reads both fields. Each check calls getSortMode
     * again; with a stable sort mode only one branch matches, and if none of the six matches the
     * method returns null.
     */
    private GridView initGridView(LayoutInflater inflater, ViewGroup container) {
        GridView tmpGrid = null;

        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYDATE_ASC) {
            _itemSortMode = MediaRequester.SortMode.DATE_ASC;
            loadMediaRequester();

            tmpGrid = loadDateGridView(inflater, container, _communicationManager);
        }
        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYDATE_DESC) {
            _itemSortMode = MediaRequester.SortMode.DATE_DESC;
            loadMediaRequester();

            tmpGrid = loadDateGridView(inflater, container, _communicationManager);
        }
        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYNAME_ASC) {
            _itemSortMode = MediaRequester.SortMode.NAME_ASC;
            loadMediaRequester();

            tmpGrid = loadNameGridView(inflater, container, _communicationManager);
        }
        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYNAME_DESC) {
            _itemSortMode = MediaRequester.SortMode.NAME_DESC;
            loadMediaRequester();

            tmpGrid = loadNameGridView(inflater, container, _communicationManager);
        }

        // the requester has no length order, so items are requested by date
        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYLENGTH) {
            // LengthAdapter therefore receives the items in date-descending order.
            _itemSortMode = MediaRequester.SortMode.DATE_DESC;
            loadMediaRequester();

            tmpGrid = loadLengthGridView(inflater, container, _communicationManager);
        }
        if (_communicationManager.getSortMode() == Const.ItemSortMode.BYFOLDER) {
            _itemSortMode = MediaRequester.SortMode.NAME_ASC;
            loadMediaRequester();

            tmpGrid = loadFolderNameView(inflater, container, _communicationManager);
        }

        return tmpGrid;
    }

    /**
     * The page size of 100 given to the requester is also written into the scroll listener's
     * threshold and page limit, so changing one means changing both.
     */
    private void loadMediaRequester() {

        // requests pages of 100 items
        _mediaRequester = new MediaRequester(getActivity().getContentResolver(), 100, _itemSortMode);
        setMRFilterMode(_communicationManager, _mediaRequester);
    }

    /**
     * 3 types : image, video and sound
     *
     * @param communicationmanager
     * @param mediaRequester
     */
    private void setMRFilterMode(CommunicationManager communicationmanager, MediaRequester mediaRequester) {

        // Copies the manager's filter mode onto the requester when it is one of these four values;
        // any other value leaves the requester's filter mode as its constructor set it.
        if (communicationmanager.getMediaFilterMode() == MediaRequester.MediaFilterMode.ALL) {
            mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.ALL);
        }
        if (communicationmanager.getMediaFilterMode() == MediaRequester.MediaFilterMode.PHOTSONLY) {
            mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.PHOTSONLY);
        }
        if (communicationmanager.getMediaFilterMode() == MediaRequester.MediaFilterMode.VIDEOSONLY) {
            mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.VIDEOSONLY);
        }
        if (communicationmanager.getMediaFilterMode() == MediaRequester.MediaFilterMode.AUDIOONLY) {
            mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.AUDIOONLY);
        }
    }

    /**
     * Runs from the global layout listener, so _gridview already has its measured width when the
     * best column width is computed.
     */
    private void relayoutGridColumns() {
        int baseWidth = getResources().getDimensionPixelSize(R.dimen.griditem_with);
        // grid width
        int columnWidth = ScreenUtilities.setBestGridColumnWidth(_gridview, baseWidth);

        // preset target itemdimensions
        int desiredWidth = columnWidth;
        // Tiles keep a 4:3 shape: a 200-pixel column gives round(150.0) = 150 pixels of height, a
        // 125-pixel column gives round(93.75) = 94.
        int desiredHeight = Math.round(columnWidth * 3f / 4f);
        // Any exception from setItemDimensions, including a NullPointerException while _adapter is
        // still null, is only logged and leaves the item dimensions unchanged.
        try {
            _adapter.setItemDimensions(desiredWidth, desiredHeight);
        } catch (Exception e) {
            Debug.w(TAG, e.toString());
        }
    }

    /**
     * Loads page 0 synchronously on the calling thread, copies it into both _androidMedias and a
     * fresh shared list in the manager, and wraps each item in a DecodableAndroidMedia for the
     * adapter's cache. The other three loaders follow the same steps and differ in the adapter
     * class.
     */
    private GridView loadDateGridView(LayoutInflater inflater, ViewGroup container, CommunicationManager communicationmanager) {
        final GridView emptyGrid = new GridView(getActivity());

        long time = System.currentTimeMillis();

        // A null result leaves both lists empty, which yields a grid with no items rather than an
        // error.
        AndroidMedia[] tmpList = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, communicationmanager.getFilterPath(), 0, communicationmanager);

        // Giving the manager a new list before the items are added keeps it an exact mirror of
        // _androidMedias.
        _communicationManager.setAndroidMedias(new ArrayList<AndroidMedia>());

        if (tmpList != null) {
            for (AndroidMedia item : tmpList) {
                _androidMedias.add(item);
                _communicationManager.getAndroidMedias().add(item);

            }
        }
        if (_androidMedias == null) {
            Debug.w(TAG, "no Media Items found!");
            return emptyGrid;
        }

        int helpIndex = 0;
        DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[_androidMedias.size()];
        for (helpIndex = 0; helpIndex < _androidMedias.size(); helpIndex++) {
            decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), _androidMedias.get(helpIndex));
        }

        // Inflated without attaching to container because the fragment manager adds the view
        // returned by onCreateView itself.
        GridView gridView = (GridView) inflater.inflate(R.layout.itemgridview_fragment, container, false);

        StickyDateDayAdapter adapter = new StickyDateDayAdapter(getActivity(), _androidMedias, new ImageViewable() {
            @Override
            public int getLayoutId() {
                return R.layout.itemgridview_mediaimage;
            }

            @Override
            public int getImageViewId() {
                return R.id.image;
            }
        });
        // Cache settings and items are set before setAdapter, so the grid's first request for
        // views already finds them.
        adapter.setCacheDetails(PRELOADCOUNT, BUFFERSIZE);
        adapter.setItems(decodable);
        _adapter = adapter;
        // The scroll listener is handed to the adapter rather than set on the grid; it reads
        // _adapter when called, which is why _adapter is assigned just before.
        _adapter.setParentGridOnScrollListener(new CachingScrollListener());
        gridView.setAdapter(adapter);

        return gridView;
    }

    /**
     * Needs onCreateView to have set _gridview; the value can later be passed to setScrollPos to
     * return to the same place.
     */
    public int getFirstVisiblePosition() {
        return _gridview.getFirstVisiblePosition();
    }

    public void setScrollPos(int pos) {
        _gridview.setSelection(pos);
    }

    /**
     * Only onScroll does work here: it pulls the next page once the visible range reaches the
     * current page.
     */
    class CachingScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The threshold is currentMediaPage * 100 - 99: with the counter at 0 it is -99, so
            // the first callback with items always passes; at 2 it is 101, so the next load waits
            // until first plus visible reaches 101.
            if (_adapter != null && _adapter.getCount() > 0) {

                // when the visible items reach the current page of 100 items, load the next page
                if (firstVisibleItem + visibleItemCount >= currentMediaPage * 100 - 100 + 1) {
                    // The limit uses integer division: with 150 items, 150 / 100 + 1 = 2, so the
                    // counter may rise from 0 and from 1 but not past 2 until more items arrive.
                    if (currentMediaPage < (totalItemCount / 100) + 1) {
                        // The page is bumped on the UI thread before the load starts, so further
                        // scroll callbacks (and the full-screen pager) see the new value. The worker uses the page
                        // taken when it is created.
                        currentMediaPage++;
                        _communicationManager.currentMediaPage = currentMediaPage;
                        final int loadPage = currentMediaPage;

                        // we reload and add to the adapters items
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs off the UI thread so the request and the
                                // DecodableAndroidMedia wrapping do not stall scrolling; a null
                                // result adds nothing, while the counter stays advanced.
                                AndroidMedia[] tmpList = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, _communicationManager.getFilterPath(), loadPage,
                                        _communicationManager);

                                if (tmpList != null) {

                                    int helpIndex = 0;
                                    DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[tmpList.length];
                                    for (helpIndex = 0; helpIndex < tmpList.length; helpIndex++) {
                                        decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), tmpList[helpIndex]);
                                    }

                                    final DecodableAndroidMedia[] finalDecodable = decodable;

                                    // If the fragment has lost its activity meanwhile, the loaded
                                    // page is dropped.
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                ((IMediaAdapter) (_adapter)).addItems(finalDecodable, tmpList);

                                                // The adapter and both lists change within one
                                                // UI-thread task, so tap handling, which runs on the
                                                // same thread, always sees them in step.
                                                for (AndroidMedia item : tmpList) {
                                                    _androidMedias.add(item);
                                                    _communicationManager.getAndroidMedias().add(item);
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
     * Same steps as loadDateGridView, with StickyNameAdapter for the two name orders.
     */
    private GridView loadNameGridView(LayoutInflater inflater, ViewGroup container, CommunicationManager communicationmanager) {

        GridView emptyGrid = new GridView(getActivity());

        AndroidMedia[] tmpList = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, communicationmanager.getFilterPath(), 0, communicationmanager);

        _communicationManager.setAndroidMedias(new ArrayList<AndroidMedia>());
        if (tmpList != null) {
            for (AndroidMedia item : tmpList) {
                _androidMedias.add(item);
                _communicationManager.getAndroidMedias().add(item);

            }
        }

        if (_androidMedias == null) {
            Debug.w(TAG, "no Media Items found!");
            return emptyGrid;
        }

        int helpIndex = 0;
        DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[_androidMedias.size()];
        for (helpIndex = 0; helpIndex < _androidMedias.size(); helpIndex++) {
            decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), _androidMedias.get(helpIndex));
        }

        GridView gridView = (GridView) inflater.inflate(R.layout.itemgridview_fragment, container, false);

        StickyNameAdapter adapter = new StickyNameAdapter(getActivity(), _androidMedias, new ImageViewable() {
            @Override
            public int getLayoutId() {
                return R.layout.itemgridview_mediaimage;
            }

            @Override
            public int getImageViewId() {
                return R.id.image;
            }
        });

        adapter.setCacheDetails(PRELOADCOUNT, BUFFERSIZE);
        adapter.setItems(decodable);
        gridView.setAdapter(adapter);
        _adapter = adapter;
        _adapter.setParentGridOnScrollListener(new CachingScrollListener());

        return gridView;
    }

    /**
     * Same steps with LengthAdapter; the manager's list is replaced before loading here, which
     * ends the same way since it is only filled afterwards.
     */
    private GridView loadLengthGridView(LayoutInflater inflater, ViewGroup container, CommunicationManager communicationmanager) {

        GridView emptyGrid = new GridView(getActivity());

        _communicationManager.setAndroidMedias(new ArrayList<AndroidMedia>());

        AndroidMedia[] tmpList = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, communicationmanager.getFilterPath(), 0, communicationmanager);
        if (tmpList != null) {
            for (AndroidMedia item : tmpList) {
                _androidMedias.add(item);
                _communicationManager.getAndroidMedias().add(item);

            }
        }

        if (_androidMedias == null) {
            Debug.w(TAG, "no Media Items found!");
            return emptyGrid;
        }

        int helpIndex = 0;
        DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[_androidMedias.size()];
        for (helpIndex = 0; helpIndex < _androidMedias.size(); helpIndex++) {
            decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), _androidMedias.get(helpIndex));
        }

        GridView gridView = (GridView) inflater.inflate(R.layout.itemgridview_fragment, container, false);

        LengthAdapter adapter = new LengthAdapter(getActivity(), _androidMedias, new ImageViewable() {
            @Override
            public int getLayoutId() {
                return R.layout.itemgridview_mediaimage;
            }

            @Override
            public int getImageViewId() {
                return R.id.image;
            }
        });

        adapter.setCacheDetails(PRELOADCOUNT, BUFFERSIZE);
        adapter.setItems(decodable);
        gridView.setAdapter(adapter);
        _adapter = adapter;
        _adapter.setParentGridOnScrollListener(new CachingScrollListener());

        return gridView;
    }

    /**
     * Same steps with StickyFolderNameAdapter, used for the folder sort mode.
     */
    private GridView loadFolderNameView(LayoutInflater inflater, ViewGroup container, CommunicationManager communicationmanager) {

        GridView emptyGrid = new GridView(getActivity());

        _communicationManager.setAndroidMedias(new ArrayList<AndroidMedia>());

        AndroidMedia[] tmpList = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, communicationmanager.getFilterPath(), 0, communicationmanager);

        if (tmpList != null) {
            for (AndroidMedia item : tmpList) {
                _androidMedias.add(item);

                _communicationManager.getAndroidMedias().add(item);

            }
        }

        if (_androidMedias == null) {
            Debug.w(TAG, "no Media Items found!");
            return emptyGrid;
        }

        int helpIndex = 0;
        DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[_androidMedias.size()];
        for (helpIndex = 0; helpIndex < _androidMedias.size(); helpIndex++) {
            decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), _androidMedias.get(helpIndex));
        }

        GridView gridView = (GridView) inflater.inflate(R.layout.itemgridview_fragment, container, false);

        StickyFolderNameAdapter adapter = new StickyFolderNameAdapter(getActivity(), _androidMedias, new ImageViewable() {
            @Override
            public int getLayoutId() {
                return R.layout.itemgridview_mediaimage;
            }

            @Override
            public int getImageViewId() {
                return R.id.image;
            }
        });

        adapter.setCacheDetails(PRELOADCOUNT, BUFFERSIZE);
        adapter.setItems(decodable);
        gridView.setAdapter(adapter);
        _adapter = adapter;
        _adapter.setParentGridOnScrollListener(new CachingScrollListener());

        return gridView;
    }

    /**
     * Called after each tap so the adapter redraws tiles from the checked map; does nothing before
     * a loader has set _adapter.
     */
    public void notifyDataChange() {

        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks up a changed filter path from the manager but keeps the requester and sort order
     * chosen at view creation, so a new sort mode needs a new view. Loading runs on the calling
     * thread, and without an adapter the lists are refilled but nothing is shown.
     */
    public void notifyFolderChange() {

        // Clears the items and reloads page 0 into _androidMedias and the shared list in the
        // manager.
        _androidMedias.clear();
        // Resetting the counter makes the scroll listener start paging again right after page 0.
        currentMediaPage = 0;
        _communicationManager.setAndroidMedias(new ArrayList<AndroidMedia>());
        AndroidMedia[] mediaArray = _communicationManager.loadMedias(_mediaRequester, _itemSortMode, _communicationManager.getFilterPath(), 0, _communicationManager);

        if (mediaArray != null) {
            for (AndroidMedia item : mediaArray) {
                _androidMedias.add(item);
                _communicationManager.getAndroidMedias().add(item);
            }
        }

        int helpIndex = 0;
        DecodableAndroidMedia[] decodable = new DecodableAndroidMedia[_androidMedias.size()];
        for (helpIndex = 0; helpIndex < _androidMedias.size(); helpIndex++) {
            decodable[helpIndex] = new DecodableAndroidMedia(getActivity(), _androidMedias.get(helpIndex));
        }

        if (_adapter != null) {
            _adapter.setItems(decodable);
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the tiles before the fragment becomes visible again, so their checked marks follow
     * the manager's map if it changed while the fragment was stopped.
     */
    @Override
    public void onStart() {

        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }

        super.onStart();
    }

    /**
     * The grid gets a different adapter first, so it stops asking the caching adapter for views
     * before that adapter's items are cleared; either step is skipped if the view or adapter was
     * never built.
     */
    public void cleanup() {

        if (_gridview != null) {
            _gridview.setAdapter(new EmptyAdapter());
        }

        if (_adapter != null) {
            _adapter.clear();
        }
    }
}
