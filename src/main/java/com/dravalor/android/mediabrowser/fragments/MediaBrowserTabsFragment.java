/*
 * Hosts up to four media tabs (all, video, photo, audio) in a TabHost, each pairing an items
 * fragment with a folder list fragment that sit in the activity's fragment manager under the tags
 * "ItemFrag" or "FolderFrag" plus their container id. Which tabs exist comes from argument flags
 * read in onCreate and applied once in onCreateView, while the filter mode, folder filter, sort
 * mode and checked items live in the shared CommunicationManager, which tab changes write and the
 * loaders read. Item clicks and external selection updates start or finish a support ActionMode
 * titled with the checked count, and finishing it hands the checked media to the host activity's
 * callback. onResume reloads the current tab when the newest media id has changed, and the list
 * scroll position is saved on pause and restored on resume.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.constants.Const.ItemSortMode;
import com.dravalor.android.mediabrowser.fragments.FoldersFragment.OnFolderSelectedListener;
import com.dravalor.android.mediabrowser.utils.CustomActionModeHelper;
import com.dravalor.android.mediabrowser.utils.MediaRequestHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester.MediaFilterMode;

import java.util.ArrayList;
import java.util.Collection;

public class MediaBrowserTabsFragment extends Fragment implements IUpdatebleFragment
{
	/**
	 * Argument keys read in onCreate; a missing key leaves the all-media tab on and the other
	 * three off.
	 */
	public static final String KEY_SHOWALL = "key_showall";
	public static final String KEY_SHOWVIDEO = "key_showvideo";
	public static final String KEY_SHOWPHOTO = "key_shophoto";
	public static final String KEY_SHOWAUDIO = "key_showaudio";
	
	/**
	 * getClass() makes a subclass log under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * First visible list position of the current items fragment, saved in onPause and reapplied in
	 * onResume; onCreate resets it to 0.
	 */
	private int _lastScrollPosition = 0;
	
	/**
	 * Set at the end of onCreateView; reload does nothing until then because it needs the tab host
	 * to find the current tab.
	 */
	private boolean _initialized = false;
	
	/**
	 * Tab flags: each true flag adds one tab in onCreateView and counts toward the width divisor
	 * in updateTabbarSize.
	 */
	private boolean showAll = true;
	private boolean showVideo = false;
	private boolean showPhoto = false;
	private boolean showAudio = false;
	
	/**
	 * Stays null when the activity lacks the interface, yet it is still registered on new items
	 * fragments and called from the action mode callback.
	 */
	IMediaBrowserCallback _callback;
	
	public boolean isShowAll()
	{
		return showAll;
	}

	/**
	 * Changes only the flag; tabs are built once in onCreateView, so a call after that adds or
	 * removes no tab, though updateTabbarSize will count the new value.
	 */
	@Deprecated
	public void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	public boolean isShowVideo()
	{
		return showVideo;
	}

	@Deprecated
	public void setShowVideo(boolean showVideo)
	{
		this.showVideo = showVideo;
	}

	public boolean isShowPhoto()
	{
		return showPhoto;
	}

	@Deprecated
	public void setShowPhoto(boolean showPhoto)
	{
		this.showPhoto = showPhoto;
	}

	public boolean isShowAudio()
	{
		return showAudio;
	}

	@Deprecated
	public void setShowAudio(boolean showAudio)
	{
		this.showAudio = showAudio;
	}

	private CommunicationManager _communicationManager;
	
 
    // ***********************************************************************************
    // ************************** Life Cycle *********************************************
    // *********************************************************************************** 
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
        // use the shared View model.
    	_communicationManager = CommunicationManager.getInstance(getActivity());
        
        // setting saved arguments if they were set.
        Bundle b = getArguments();
        // Without arguments the field defaults apply, which show only the all-media tab.
        if(b != null)
        {
        	showAll = b.getBoolean(KEY_SHOWALL, true);
        	showVideo = b.getBoolean(KEY_SHOWVIDEO, false);
        	showPhoto = b.getBoolean(KEY_SHOWPHOTO, false);
        	showAudio = b.getBoolean(KEY_SHOWAUDIO, false);
        }
        
        _lastScrollPosition = 0;
        
        // Items fragments are found by tags built only from container ids, so fragments left in
        // the activity's fragment manager by an earlier instance are dropped here; each tab then
        // stays empty until initTabs or a tab change loads it.
        removeItemFragments();
    }
    
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);

		// A missing interface is only logged, leaving _callback null.
		if (!(activity instanceof IMediaBrowserCallback)) 
		{
			Debug.w(TAG, "Activity must implement fragment's IMediaBrowserCallback interface.");
		}
		else 
		{
			_callback = (IMediaBrowserCallback) activity;
		}
	}
   
    @Override
    public void onResume()
    {
    	// Check for new available media
    	checkAndApplyNewMedias();
        super.onResume();
        
        // Restores the scroll position after super.onResume; the lookup yields null until the tab
        // host exists or while the current tab has no items fragment.
        ItemsFragment iFragment = getCurrentItemsFragment();
        if(iFragment != null)
        {
        	getCurrentItemsFragment().setScrollPos(_lastScrollPosition);
        }
    }   
    
    @Override
    public void onStart()
    {
        super.onStart();
    }
   

    @Override
    public void onPause()
    {
        // Store the scroll position as soon as we pause so we can come back exactly where we left off.
    	ItemsFragment iFragment = getCurrentItemsFragment();
    	if(iFragment != null)
    	{
    		// The position is read at pause, while the list is still attached, so returning puts
    		// the user back on the same row.
    		_lastScrollPosition = getCurrentItemsFragment().getFirstVisiblePosition();
    	}
        
        super.onPause();
    }
    
    /**
     * Newest media seen at the previous resume; it is null on the first resume, so that check only
     * records a value.
     */
    private AndroidMedia _lastMedia;
    
    /**
     * Compares the newest media's id with the one seen last time; only when both are non-null and
     * differ are pending requests cleared and the current tab reloaded. Example: the first resume
     * stores id 40; a later resume finds 41, so reload runs and 41 is stored. A null result never
     * reloads but is still stored, so the next non-null result is treated as a first sighting.
     */
    private void checkAndApplyNewMedias()
    {
		// checks if newest media has changed.
		AndroidMedia currentMedia = MediaRequestHelper.requestLatestMedia(getActivity().getContentResolver());
	
		if(currentMedia != null && _lastMedia!= null && currentMedia.id != _lastMedia.id)
		{
			_communicationManager.clearRequests();
			
			reload();
		}
		_lastMedia = currentMedia;
    }
    
    /**
     * Loads the items fragment (replacing any existing one, since tryRefresh is false) and the
     * folder list only for the tab whose filter mode is active, then makes that tab's container
     * visible. Modes map ALL to tab1 and folderlist1, VIDEOSONLY to tab2, PHOTSONLY to tab3 and
     * AUDIOONLY to tab4, the same order getCurrentTabPosition uses. The containers are looked up
     * through the activity, so this needs the tab view attached.
     */
    private void initTabs()
    {
		// if we are not using filter.
		if(_communicationManager.getMediaFilterMode() == MediaFilterMode.ALL)
		{
			this.loadItemsFragment(R.id.tab1, false);
			getActivity().findViewById(R.id.tab1).setVisibility(View.VISIBLE);
			this.loadFoldersFragment(R.id.folderlist1);
		}
		
		if(_communicationManager.getMediaFilterMode() == MediaFilterMode.PHOTSONLY)
		{
			this.loadItemsFragment(R.id.tab3, false);
			this.loadFoldersFragment(R.id.folderlist3);
			getActivity().findViewById(R.id.tab3).setVisibility(View.VISIBLE);
		}
		
		if(_communicationManager.getMediaFilterMode() == MediaFilterMode.VIDEOSONLY)
		{
			this.loadItemsFragment(R.id.tab2, false);
			this.loadFoldersFragment(R.id.folderlist2);
			getActivity().findViewById(R.id.tab2).setVisibility(View.VISIBLE);
		}
		
		if(_communicationManager.getMediaFilterMode() == MediaFilterMode.AUDIOONLY)
		{
			this.loadItemsFragment(R.id.tab4, false);
			this.loadFoldersFragment(R.id.folderlist4);
			getActivity().findViewById(R.id.tab4).setVisibility(View.VISIBLE);
		}
    }
    
    
    // ***********************************************************************************
    // ************************** Layout *************************************************
    // ***********************************************************************************
	
	private View _view;

    /**
     * Indicator views of the shown tabs; a tab that is not shown leaves its field null, which
     * updateTabbarSize uses to skip it.
     */
    private TabHost _tabsHost;	
    private View _tabBarButton1;
    private View _tabBarButton2;
    private View _tabBarButton3; 
    private View _tabBarButton4;
    
    /**
     * Builds tabs in the fixed order all, video, photo, audio, each tagged with its title string;
     * those tags are what getCurrentTabPosition and ItemsTabListener match against, so a tab's
     * title text and its identity must stay the same string.
     */
    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        //// find the tabhost.
        _view = inflater.inflate(R.layout.tabfragment_tabscontainer, container, false);
        
        _tabsHost = (TabHost)_view.findViewById(R.id.mediabrowser_tabhost);
        
        if(_tabsHost == null)
        	Debug.e(TAG, "Tabhost ID not found");

        // TabHost.setup() must run before addTab when the host is found by id rather than supplied
        // by a TabActivity.
        _tabsHost.setup();
        
        // setup tabs accordingly to visibility attributes
        if(showAll)
        {
	        //setting up tabs

	        this._tabBarButton1 = loadTabButton(inflater, container, R.string.mediabrowser_allmedia);
	        TabSpec mediabrowser_allmedia = loadTabSpec(_tabsHost, R.string.mediabrowser_allmedia, R.id.mediabrowser_tabcontrainer1,  _tabBarButton1);
	        _tabsHost.addTab(mediabrowser_allmedia);
        }
        
        if(showVideo)
        {
 
	        this._tabBarButton2 = loadTabButton(inflater, container, R.string.mediabrowser_myclips);;
	        TabSpec mediabrowser_videoonly = loadTabSpec(_tabsHost, R.string.mediabrowser_myclips, R.id.mediabrowser_tabcontrainer2,  _tabBarButton2);
	        _tabsHost.addTab(mediabrowser_videoonly);
        }
        
        if(showPhoto)
        {
        	
    	        this._tabBarButton3 = loadTabButton(inflater, container, R.string.mediabrowser_myphotos);
    	        TabSpec mediabrowser_photoonly = loadTabSpec(_tabsHost, R.string.mediabrowser_myphotos, R.id.mediabrowser_tabcontrainer3,  _tabBarButton3);
    	        _tabsHost.addTab(mediabrowser_photoonly);
        }
        
        if(showAudio)
        {
        	
    	        this._tabBarButton4 = loadTabButton(inflater, container, R.string.mediabrowser_myaudio);
    	        TabSpec mediabrowser_audioonly = loadTabSpec(_tabsHost, R.string.mediabrowser_myaudio, R.id.mediabrowser_tabcontrainer4,  _tabBarButton4);
    	        _tabsHost.addTab(mediabrowser_audioonly);
        }
        
        // Sizing runs after the tabs are added so the indicator fields are set, and after _view is
        // assigned so updateFragmentSize can find the containers.
        updateTabbarSize();
        updateFragmentSize();
 
		// The listener is attached only after the first tab is added and the initial tab is chosen
		// by the current filter mode, so neither step fires ItemsTabListener; tab contents are
		// loaded later through update and initTabs.
		ItemsTabListener mtabListener = new ItemsTabListener();
		
		if(MediaFilterMode.ALL == _communicationManager.getMediaFilterMode())
			this._tabsHost.setCurrentTabByTag(this.getString(R.string.mediabrowser_allmedia));
		
		if(MediaFilterMode.VIDEOSONLY == _communicationManager.getMediaFilterMode())
			this._tabsHost.setCurrentTabByTag(this.getString(R.string.mediabrowser_myclips));
		
		if(MediaFilterMode.PHOTSONLY == _communicationManager.getMediaFilterMode())
				this._tabsHost.setCurrentTabByTag(this.getString(R.string.mediabrowser_myphotos));
		
		if(MediaFilterMode.AUDIOONLY == _communicationManager.getMediaFilterMode())
				this._tabsHost.setCurrentTabByTag(this.getString(R.string.mediabrowser_myaudio));
		
		_tabsHost.setOnTabChangedListener(mtabListener);

        _initialized = true;
        return _view;
    }

	/**
	 * Inflated without attaching to the container, so the TabSpec can take the view as its
	 * indicator.
	 */
	private View loadTabButton(LayoutInflater inflater, ViewGroup container, int titleID) 
	{
		View item = inflater.inflate(R.layout.tabfragment_tabbutton, container, false);
		TextView tabTitle = (TextView)item.findViewById(R.id.mediebrowser_tabText);
		tabTitle.setText(this.getString(titleID));
		return item;
	}
	
	/**
	 * The tag is the localized title text, the same string shown on the indicator; the content id
	 * names a view inside the tab host.
	 */
	private TabSpec loadTabSpec(TabHost tabhost, int title, int contentid, View buttonView)
	{
		TabSpec spec = tabhost.newTabSpec(this.getString(title));
		spec.setContent(contentid);
		spec.setIndicator(buttonView);
		return spec;
	}
	
    /**
     * Splits the full display width equally among the shown tabs, with integer division. Example:
     * a 1000 px wide display with three tabs gives each button 333 px, leaving 1 px unused.
     * Display.getSize exists from API 13 (HONEYCOMB_MR2), so older releases use getWidth.
     * onConfigurationChanged calls this again so rotation recomputes the widths.
     */
    @TargetApi(13)
	private void updateTabbarSize()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        else
        {
            width = display.getWidth();  // deprecated
        }
        
        int tabcount = 0;
        if(showAll)
        	tabcount++;
        if(showVideo)
        	tabcount++;
        if(showPhoto)
        	tabcount++;
        if(showAudio)
        	tabcount++;
        
        // Keeps the divisor at least 1 when every flag is false, avoiding a division by zero.
        if(tabcount == 0)
        	tabcount = 1;
        
        if(_tabBarButton1 != null)
        	_tabBarButton1.setLayoutParams(new LinearLayout.LayoutParams(width /tabcount, LinearLayout.LayoutParams.WRAP_CONTENT));
        if(_tabBarButton2 != null)
        	_tabBarButton2.setLayoutParams(new LinearLayout.LayoutParams(width /tabcount, LinearLayout.LayoutParams.WRAP_CONTENT));
        if(_tabBarButton3 != null)
        	_tabBarButton3.setLayoutParams(new LinearLayout.LayoutParams(width /tabcount, LinearLayout.LayoutParams.WRAP_CONTENT));
        if(_tabBarButton4 != null)
        	_tabBarButton4.setLayoutParams(new LinearLayout.LayoutParams(width /tabcount, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    
    /**adapt the folder list widths to the folder filter state
     * 
     */
    private void updateFragmentSize()
    {
    	// update can run before onCreateView, when there is no view yet.
    	if(_view == null)
    	{
    		Debug.w(TAG, "updateFragmentSize _view null ");
    		return;
    	}
    	
    	// Each of the four containers is sized when present in the layout, whether or not its tab
    	// was added.
    	View v1 = _view.findViewById(R.id.mediabrowser_tabcontrainer1);
        View v2 = _view.findViewById(R.id.mediabrowser_tabcontrainer2);
        View v3 = _view.findViewById(R.id.mediabrowser_tabcontrainer3);
        View v4 = _view.findViewById(R.id.mediabrowser_tabcontrainer4);
    	
    	if(v1 != null)
    		setWidthOfFolderList(v1, R.id.folderlist1, 0);
    	if(v2 != null)
    		setWidthOfFolderList(v2, R.id.folderlist2, 0);
    	if(v3 != null)
    		setWidthOfFolderList(v3, R.id.folderlist3, 0);
    	if(v4 != null)
    		setWidthOfFolderList(v4, R.id.folderlist4, 0);
    }
    
    /**
     * With the folder filter off the list gets the given width (0 from every caller) and weight 0,
     * so it takes no horizontal space; with the filter on, weight 0.5 gives it a share of the
     * row's spare width in proportion to its siblings' weights. The LinearLayout params assume the
     * list's parent is a LinearLayout.
     */
    private void setWidthOfFolderList(View v, int TargetID, int width)
    {
    
    	if(v==null)
    		return;
    	
    	View fv = v.findViewById(TargetID);
    	if(!_communicationManager.isFolderFilterOn())
    	{
    		
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0.0f);
    		if(fv != null)
    			fv.setLayoutParams(param);
    	}
    	else
    	{
    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
    		if(fv != null)
    			fv.setLayoutParams(param);
    	}
    }
    
    /**
     * An existing fragment under "ItemFrag" plus the container id is either told its data changed
     * (tryRefresh) or replaced by a new one; otherwise a new one is added. New fragments get this
     * fragment's click listener first, then the activity callback. commitAllowingStateLoss avoids
     * the exception a plain commit throws after state is saved, and it is queued, so a lookup by
     * tag right after may not see the change.
     */
    private void loadItemsFragment(int TargetID, boolean tryRefresh)
    {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		
		ItemsFragment oldFragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + TargetID);

		if(oldFragment != null)
		{
			if(tryRefresh)
				refreshItemsFragment(TargetID);
			else
				replaceItemsFragment(TargetID);
		}
		else
		{
			ItemsFragment itemsFrag = new ItemsFragment();
			itemsFrag.addOnItemSelectedListener(new ContentItemClickListener());
			itemsFrag.addOnItemSelectedListener(_callback);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(TargetID, itemsFrag, ("ItemFrag" + TargetID));
			ft.commitAllowingStateLoss();
		}	
    }
    
    /**
     * replace removes every fragment in the container before adding the new one under the same
     * tag, so no stale items fragment stays behind it.
     */
    private void replaceItemsFragment(int TargetID)
    {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ItemsFragment itemsFrag = new ItemsFragment();
		itemsFrag.addOnItemSelectedListener(new ContentItemClickListener());
		itemsFrag.addOnItemSelectedListener(_callback);
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(TargetID, itemsFrag, ("ItemFrag" + TargetID));
		ft.commitAllowingStateLoss();	
    }
    
	/**
	 * Does nothing before onCreateView. Tab position n (among all four) maps to container tab(n+1).
	 */
	public void refreshCurrentItemsFragment()
	{
		if(_tabsHost != null)
		{
			// The boolean from refreshItemsFragment is ignored; a tab without an items fragment is
			// left as it is.
			switch(getCurrentTabPosition())
			{
			case 0:
				refreshItemsFragment(R.id.tab1);
				break;
			case 1:
				refreshItemsFragment(R.id.tab2);
				break;
			case 2:
				refreshItemsFragment(R.id.tab3);
				break;
			case 3:
				refreshItemsFragment(R.id.tab4);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns null before onCreateView, for an unknown tab, or when the current tab's container
	 * has no items fragment under its tag.
	 */
	private ItemsFragment getCurrentItemsFragment()
	{
		ItemsFragment fragment = null;
		if(_tabsHost != null)
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			switch(getCurrentTabPosition())
			{
			case 0:
				fragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab1);	
				break;
			case 1:
				fragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab2);	
				break;
			case 2:	
				fragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab3);	
				break;
			case 3:
				fragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab4);	
				break;
			default:
				fragment = null;
				break;
			}
		}
		return fragment;
	}
	
	/**
	 * Position of the current tab among all four tabs, found by its tag, so hidden tabs do not
	 * shift the index. Returns -1 if no tab matches.
	 */
	private int getCurrentTabPosition()
	{
		// With no tabs the tag is null; String.equals(null) is false for each title, so this gives
		// -1.
		String tag = _tabsHost.getCurrentTabTag();
		if(getString(R.string.mediabrowser_allmedia).equals(tag))
			return 0;
		if(getString(R.string.mediabrowser_myclips).equals(tag))
			return 1;
		if(getString(R.string.mediabrowser_myphotos).equals(tag))
			return 2;
		if(getString(R.string.mediabrowser_myaudio).equals(tag))
			return 3;
		return -1;
	}
    
	/**try refreshing items fragment
	 * 
	 * @param TargetID container id of the items fragment
	 * @return true if an items fragment was found and notified
	 */
	private boolean refreshItemsFragment(int TargetID)
    {
		boolean returnvalue = false;
		FragmentManager fm = getActivity().getSupportFragmentManager();
		ItemsFragment oldFragment = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + TargetID);

		if(oldFragment != null)
		{
			oldFragment.notifyDataChange();
			returnvalue = true;
		}
		
		return returnvalue;
    }
    
    /**
     * A new FoldersFragment and its listener are always built, but it is added only when this
     * fragment's container holds none under "FolderFrag" + id (it then replaces one that a former
     * tabs fragment added). Otherwise the existing one is updated and keeps the listener it was
     * first given, and an empty transaction is committed.
     */
    private void loadFoldersFragment(int TargetID)
    {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FoldersFragment folderFrag = new FoldersFragment();


		FragmentTransaction ft = fm.beginTransaction();

		FoldersFragment oldFragment = (FoldersFragment)fm.findFragmentByTag("FolderFrag" + TargetID);
		
		
        
		// Stores the chosen folder as the filter path, then replaces the current tab's items
		// fragment with a new one (tryRefresh false) rather than notifying the old one.
		folderFrag.setOnFolderSelectedListener(new OnFolderSelectedListener() 
			{
				@Override
				public void onFolderSelected(String folderName)
				{
					// setting filter folder so folders fragment can refresh itself and items fragment 
					_communicationManager.setFilterPath(folderName);
	
					switch(getCurrentTabPosition())
					{
					case 0:
						loadItemsFragment(R.id.tab1, false);
						break;
					case 1:
						loadItemsFragment(R.id.tab2, false);
						break;
					case 2:
						loadItemsFragment(R.id.tab3, false);
						break;
					case 3:
						loadItemsFragment(R.id.tab4, false);
						break;
					default:
						break;
					}
				}
			});
		
		// The old fragment is kept only if its list sits directly in the container found inside
		// this fragment's own view; one whose list is attached elsewhere fails the identity check
		// and is replaced.
		if(oldFragment != null && oldFragment.getListView().getParent() == _view.findViewById(TargetID))
		{
			oldFragment.update();
		}
		else
			ft.replace(TargetID, folderFrag, "FolderFrag" + TargetID);
		
		
		ft.commitAllowingStateLoss();
    }
    
    /**
     * Each removal commits its own transaction.
     */
    private void removeItemFragments()
    {
    	removeItemsFragment(R.id.tab1);
		removeItemsFragment(R.id.tab2);
		removeItemsFragment(R.id.tab3);
		removeItemsFragment(R.id.tab4);
    }
    
    /**
     * Skipped when the fragment is not attached, since the fragment manager comes from the
     * activity.
     */
    private void removeItemsFragment(int TargetID)
    {
    	if(this.getActivity() != null)
    	{
			FragmentManager fm = getActivity().getSupportFragmentManager();
	
			ItemsFragment oldFragment1 = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + TargetID);
	
			if(oldFragment1!= null)
			{
				FragmentTransaction ft2 = fm.beginTransaction();
				ft2.remove(oldFragment1);
				ft2.commitAllowingStateLoss();
			}
    	}
    }
        
    
    // ***********************************************************************************
    // ************************** Action Bar ****************************************
    // ***********************************************************************************
    
    private void setMenuCheckings(Menu currentMenu)
    {
		if(_communicationManager.getSortMode() == ItemSortMode.BYDATE_ASC)
			checkMenuItem(currentMenu.findItem(R.id.menu_action_bydate_asc));

		if(_communicationManager.getSortMode() == ItemSortMode.BYDATE_DESC)
			checkMenuItem(currentMenu.findItem(R.id.menu_action_bydate_desc));

		if(_communicationManager.getSortMode() == ItemSortMode.BYNAME_ASC)
			checkMenuItem(currentMenu.findItem(R.id.menu_action_byname_asc));
		
		if(_communicationManager.getSortMode() == ItemSortMode.BYNAME_DESC)
			checkMenuItem(currentMenu.findItem(R.id.menu_action_byname_desc));
		
		if(_communicationManager.isFolderFilterOn())
			checkMenuItem(currentMenu.findItem(R.id.menu_action_folderfilter));
    }
    
    /**
     * findItem returns null for an id the menu does not hold, which is skipped here.
     */
    private void checkMenuItem(MenuItem menuItem)
    {
    	if(menuItem != null)
    		menuItem.setChecked(true);
    }
    
    /**
     * Not final: setActionModeCallback can swap it, and the swap takes effect for action modes
     * started afterwards.
     */
    @SuppressLint("NewApi")
	private ActionMode.Callback _actionModeCallback = new ActionMode.Callback()
    {
    	@SuppressLint({ "NewApi", "InflateParams" })
		@Override
	    public boolean onCreateActionMode(final ActionMode mode, Menu menu)
	    {
	        MenuInflater inflater = mode.getMenuInflater();
	        inflater.inflate(R.menu.actionmode_filebrowser, menu);
	        
		    final MenuItem applyItem = menu.findItem(R.id.actionmode_finish);
		    
		    // A custom finish view is inflated with no parent; its text view becomes the finish
		    // item's action view, and a tap on it is routed to onActionItemClicked with that item,
		    // so it behaves like selecting the item.
		    View v = getActivity().getLayoutInflater().inflate(R.layout.menuitem_actionmode_finish, null);
		    
		    final TextView applyTextView = (TextView) v.findViewById(R.id.actionmode_finish_text);
		    applyTextView.setOnClickListener(new View.OnClickListener() 
		    {     
		        @Override
		        public void onClick(View v) 
		        {
		        	onActionItemClicked(mode, applyItem);
		        }
		    });
		    applyItem.setActionView(applyTextView);

	        // check the menu items of the current sort mode and folder filter
	        setMenuCheckings(menu);

	       return true;
	    }
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
		{
			// Returning false tells the mode that the menu was not changed.
			return false;
		}
	
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			boolean returnValue = false;
		    // The checked map's values are copied into a new list before finish, because finish
		    // leads to onDestroyActionMode, which clears the map. That path also calls
		    // onMediaBrowserSelectionCanceled, so on this route the host receives both the
		    // finished list and a cancel.
		    if(item.getItemId() == R.id.actionmode_finish)
		    {
		    	//init the MediaItem List with the hash map results.
		    	_callback.onMediaBrowserSelectionFinished(new ArrayList<AndroidMedia>((Collection<? extends AndroidMedia>) _communicationManager.getCurrentlyCheckedMediaHashMap().values()));

		    	// refresh the visible ItemsFragment
		    	refreshCurrentItemsFragment();

		        _communicationManager.getActionMode().finish();
		    	returnValue = true;
		    }
		    else
			{
				// fall back to global handler
				returnValue  = getActivity().onOptionsItemSelected(item);
			}
		    
		    return returnValue;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			
			// Runs both when the user closes the mode and after the finish item.
			_callback.onMediaBrowserSelectionCanceled();
			
			// Returning selected items to mode browse. its basically only the cancelation case
			_communicationManager.getCurrentlyCheckedMediaHashMap().clear();
	        // Cleared so the next item click or updateActionMode starts a new mode instead of
	        // using the ended one.
	        _communicationManager.setActionMode(null);
	        refreshCurrentItemsFragment();
		}
    };
	

    // ***********************************************************************************
    // ************************** Listeners **********************************************
    // ***********************************************************************************
	
	class ContentItemClickListener implements ItemsFragment.OnMediaItemSelectedListener
	{
		@Override
		public void onMediaBrowserItemClicked(AndroidMedia item, int pos, boolean isChecked) 
		{	
			if(_communicationManager.getActionMode() == null)
			{
				
				// The cast needs the host to be an ActionBarActivity; another activity type throws
				// ClassCastException here.
				_communicationManager.setActionMode(((ActionBarActivity)getActivity()).startSupportActionMode(_actionModeCallback));
				
				String cancelButtontext = MediaBrowserTabsFragment.this.getString(R.string.dialog_cancel);
				CustomActionModeHelper.customizeActionModeCloseButton(getActivity(), cancelButtontext);
			}
			else
			{
				if(_communicationManager.getCurrentlyCheckedMediaHashMap().size() == 0)
					_communicationManager.getActionMode().finish();
			}
			
			// The title is updated only if a mode is still registered after the steps above.
			if(_communicationManager.getActionMode() != null)
			{
				// Updating caption to hashmap size
				_communicationManager.getActionMode().setTitle("\t" 
						+ _communicationManager.getCurrentlyCheckedMediaHashMap().size() 
						+ " " + MediaBrowserTabsFragment.this.getString(R.string.actionmode_selected));
			}	
		}
	}
	
	/**
	 * Writes the filter mode matching the tab's tag, then loads contents. With the folder filter
	 * off the items fragment is refreshed, or added if missing. The folder list is reloaded on
	 * every change for the video, photo and audio tabs, but for the all-media tab only when the
	 * folder filter is on.
	 */
	class ItemsTabListener implements TabHost.OnTabChangeListener
	{
		@Override
		public void onTabChanged(String tabId) 
		{
			if(MediaBrowserTabsFragment.this.getString(R.string.mediabrowser_allmedia).equals(tabId) )
			{
				_communicationManager.setMediaFilterMode(MediaFilterMode.ALL);
		        if(!_communicationManager.isFolderFilterOn())
		        {
		        	loadItemsFragment(R.id.tab1, true);
		        }
		        else
				{
		        	loadFoldersFragment(R.id.folderlist1);	
				}
			}
			else if(MediaBrowserTabsFragment.this.getString(R.string.mediabrowser_myclips).equals(tabId) )
			{
				_communicationManager.setMediaFilterMode(MediaFilterMode.VIDEOSONLY);
		        if(!_communicationManager.isFolderFilterOn())
		        {
		        	loadItemsFragment(R.id.tab2, true);
		        }
	        	loadFoldersFragment(R.id.folderlist2);
			}
			else if(MediaBrowserTabsFragment.this.getString(R.string.mediabrowser_myphotos).equals(tabId) )
			{
				_communicationManager.setMediaFilterMode(MediaFilterMode.PHOTSONLY);
				
		        if(!_communicationManager.isFolderFilterOn())
		        {
		        	loadItemsFragment(R.id.tab3, true);
		        }				
		        
		        loadFoldersFragment(R.id.folderlist3);
			}
			else if(MediaBrowserTabsFragment.this.getString(R.string.mediabrowser_myaudio).equals(tabId) )
			{
				_communicationManager.setMediaFilterMode(MediaFilterMode.AUDIOONLY);
				
		        if(!_communicationManager.isFolderFilterOn())
		        {
		        	loadItemsFragment(R.id.tab4, true);
		        }					

	        	loadFoldersFragment(R.id.folderlist4);
			}
		}
	}
	
	public ActionMode.Callback getActionModeCallback()
	{
		return _actionModeCallback;
	}
	
	public void setActionModeCallback(ActionMode.Callback actionModeCallback)
	{
		_actionModeCallback = actionModeCallback;
	}

	/**
	 * Order: drop the four items fragments, size the folder lists to the current filter state,
	 * then load the tab of the active filter mode.
	 */
	@Override
	public void update()
	{ 
        removeItemFragments();
        updateFragmentSize();
        initTabs();
	}
	
	/**
	 * 
	 * update the action mode and the visible items
	 */
	public void updateSelection()
	{
		updateActionMode();
		refreshCurrentItemsFragment();	
	}

	/**
	 * If number of selected items changes
	 * An ActionMode is initiated or finished based on the size of the selected items list.
	 */
	public void updateActionMode()
	{
		// If needed an ActionMode is initiated.
		if(_communicationManager == null)
		{
			// Fetched here too because this method can be called before onCreate has assigned the
			// manager.
			_communicationManager = CommunicationManager.getInstance(getActivity());
		}
		
		if(_communicationManager.getActionMode() == null)
		{
			// A mode is started only when at least one item is checked, unlike the click listener,
			// which starts one on any click.
			if(_communicationManager.getCurrentlyCheckedMediaHashMap().size() != 0)
			{
				_communicationManager.setActionMode(((ActionBarActivity)getActivity()).startSupportActionMode(_actionModeCallback));
				
				String cancelButtontext = MediaBrowserTabsFragment.this.getString(R.string.dialog_cancel);
				CustomActionModeHelper.customizeActionModeCloseButton(getActivity(), cancelButtontext);
			}
		}
		else
		{
			// if selected item list size is zero the ActionMode is finished.
			if(_communicationManager.getCurrentlyCheckedMediaHashMap().size() == 0)
				_communicationManager.getActionMode().finish();
		}
		
		// The title shows the current checked count, in the same format the click listener uses.
		if(_communicationManager.getActionMode() != null)
		{
			// Updating caption to hashmap size
			_communicationManager.getActionMode().setTitle("\t" 
					+ _communicationManager.getCurrentlyCheckedMediaHashMap().size() 
					+ " " + MediaBrowserTabsFragment.this.getString(R.string.actionmode_selected));
		}	
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Recomputes tab widths for the new display width; this callback reaches the fragment only
		// when the activity handles configuration changes itself.
		updateTabbarSize();
		 
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Calls cleanup on each of the four items fragments that is found, but removes none of them
	 * from the fragment manager.
	 */
	public void cleanup()
	{
		if(this.getActivity() != null)
		{
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction();
			
			ItemsFragment oldFragment1 = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab1);
			ItemsFragment oldFragment2 = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab2);
			ItemsFragment oldFragment3 = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab3);
			ItemsFragment oldFragment4 = (ItemsFragment)fm.findFragmentByTag("ItemFrag" + R.id.tab4);
			
			if(oldFragment1 != null)
			{
				oldFragment1.cleanup();
			}
			
			if(oldFragment2 != null)
			{
				oldFragment2.cleanup();
			}
			
			if(oldFragment3 != null)
			{
				oldFragment3.cleanup();
			}
			
			if(oldFragment4 != null)
			{
				oldFragment4.cleanup();
			}
		}
	}
	
    /**
     * Does nothing before onCreateView. Otherwise drops all four items fragments and queues a
     * fresh one for the current tab; position -1 adds none.
     */
    public void reload()
    {
    	if(_initialized)
    	{
    		removeItemFragments();
    		
    		switch(getCurrentTabPosition())
    		{
			case 0:
				removeItemsFragment(R.id.tab1);
				loadItemsFragment(R.id.tab1, false);
				break;
			case 1:
				removeItemsFragment(R.id.tab2);
				loadItemsFragment(R.id.tab2, false);
				break;
				
			case 2:
				removeItemsFragment(R.id.tab3);
				loadItemsFragment(R.id.tab3, false);
				break;
			case 3:
				removeItemsFragment(R.id.tab4);
				loadItemsFragment(R.id.tab4, false);
				break;
			default:
				break;
    			
    		}
    	}
    }
    
	@Override
	public void onDestroy() 
	{
		// Pending requests in the shared manager are cleared so none outlive this fragment.
		_communicationManager.clearRequests();
		super.onDestroy();
	}
	
	/**
	 * The host activity implements this; it gets item clicks as a registered listener plus the
	 * finished list or the cancel from the action mode.
	 */
	public interface IMediaBrowserCallback extends ItemsFragment.OnMediaItemSelectedListener
	{
		void onMediaBrowserSelectionFinished(final ArrayList<AndroidMedia> itemList);
		void onMediaBrowserSelectionCanceled();
	}
}
