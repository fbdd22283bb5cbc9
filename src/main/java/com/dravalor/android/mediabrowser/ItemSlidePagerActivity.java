/*
 * Full-screen pager over a list of AndroidMedia passed in intent extras, showing a video or image
 * fragment per item and letting the user toggle each item in the selection map held by
 * CommunicationManager. The same manager supplies the sort mode, filter mode, filter path and
 * starting page used to fetch more items through a MediaRequester as the user swipes toward the
 * end of the loaded list. While the selection is non-empty, a support action mode shows the count
 * and the select toggle. Once the selection empties, the mode ends and the options menu icon takes
 * over. _closeFlag decides whether the mode's destruction also finishes the activity, so back,
 * home and the mode's close button all leave the pager.
 */
package com.dravalor.android.mediabrowser;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.constants.Const.ItemSortMode;
import com.dravalor.android.mediabrowser.fragments.IAndroidMediaPagerFragmentLifeCycle;
import com.dravalor.android.mediabrowser.fragments.IUpdatebleFragment;
import com.dravalor.android.mediabrowser.fragments.ScreenSlideImageFragment;
import com.dravalor.android.mediabrowser.fragments.ScreenSlideVideoFragment;
import com.dravalor.android.mediabrowser.listener.IItemCheckCallback;
import com.dravalor.android.mediabrowser.transformer.DepthPageTransformer;
import com.dravalor.android.mediabrowser.utils.CustomActionModeHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;
import com.dravalor.android.utilities.mediarequester.MediaRequester.SortMode;

import java.util.ArrayList;

public class ItemSlidePagerActivity extends ActionBarActivity implements IItemCheckCallback, ISupportActionModeActivity
{
	public static final String		KEY_ANDROIDMEDIA	= "keme";
	public static final String		KEY_ANDROIDMEDIAS	= "kems";
	/**
	 * Intent extra with the starting index into the list; onCreate reads it with a default of 0.
	 */
	public static final String		KEY_MEDIAPOS		= "kemp";

	private AndroidMedia			_androidMedia;
	private String					TAG					= getClass().getSimpleName();

	private Menu					_menu;

	private ArrayList<AndroidMedia>	_androidMedias;
	private FragmentPagerAdapter	_pagerAdapter;
	private ViewPager				_pager;
	private CommunicationManager	_communicationManager;
	private MediaRequester.SortMode	_itemSortMode;
	private MediaRequester			_mediaRequester;
	/**
	 * Highest page index already loaded, seeded from the manager in onCreate and raised only by
	 * checkandLoadItems.
	 */
	private int						_currentMediaPage;
	private ActionMode				_actionMode;
	/**
	 * When true, onDestroyActionMode finishes the whole activity. startActionMode and
	 * closeActivity set it; updateActionMode clears it before ending an emptied mode so only the
	 * mode closes.
	 */
	private boolean					_closeFlag			= false;

	@Override
	public ActionMode getActionMode()
	{
		return _actionMode;
	}


		@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_slide);
		_communicationManager = CommunicationManager.getInstance(getApplicationContext());
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		int currentPos = intent.getIntExtra(KEY_MEDIAPOS, 0);

		_androidMedias = intent.getParcelableArrayListExtra(KEY_ANDROIDMEDIAS);

		// A missing list becomes empty, so _androidMedia stays null and the error below is logged.
		if (_androidMedias == null)
		{
			_androidMedias = new ArrayList<AndroidMedia>();
		}
		_androidMedia = _androidMedias.size() > 0 ? _androidMedias.get(currentPos) : null;
		_currentMediaPage = _communicationManager.currentMediaPage;
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setLogo(R.drawable.ic_up_white);
		// The title is set only when the start index lies inside the list, which guards the
		// lookup.
		if (_androidMedias.size() > currentPos)
		{
			getSupportActionBar().setTitle(_androidMedias.get(currentPos).filename);
		}

		// Maps the manager's sort mode to the requester's: BYLENGTH uses DATE_DESC and BYFOLDER
		// uses NAME_ASC. Any other value leaves _itemSortMode null. checkandLoadItems repeats the
		// same mapping.
		if (_communicationManager.getSortMode() == ItemSortMode.BYDATE_ASC)
		{
			_itemSortMode = SortMode.DATE_ASC;
		}
		if (_communicationManager.getSortMode() == ItemSortMode.BYDATE_DESC)
		{
			_itemSortMode = SortMode.DATE_DESC;
		}
		if (_communicationManager.getSortMode() == ItemSortMode.BYNAME_ASC)
		{
			_itemSortMode = SortMode.NAME_ASC;
		}
		if (_communicationManager.getSortMode() == ItemSortMode.BYNAME_DESC)
		{
			_itemSortMode = SortMode.NAME_DESC;
		}
		if (_communicationManager.getSortMode() == ItemSortMode.BYLENGTH)
		{
			_itemSortMode = SortMode.DATE_DESC;
		}
		if (_communicationManager.getSortMode() == ItemSortMode.BYFOLDER)
		{
			_itemSortMode = SortMode.NAME_ASC;
		}
		// The 100 matches the per-page item count that checkandLoadItems assumes when it decides
		// to fetch the next page.
		_mediaRequester = new MediaRequester(getContentResolver(), 100, _itemSortMode);
		_mediaRequester.setMediaFilterMode(_communicationManager.getMediaFilterMode());

		if (_androidMedia == null)
		{
			Debug.e(TAG, "you must hand over AndroidMedia to ItemSlidePagerActivity");
		}
		if (_communicationManager.getAndroidMedias().size() == 0)
		{
			Debug.e(TAG, "Communicytionmanager has no Media Items Pager wont work properly.");
		}
		_pager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fm = getSupportFragmentManager();
		_pagerAdapter = new ScreenSlidePagerAdapter(fm);
		_pager.setAdapter(_pagerAdapter);
		// This runs before the listener below is registered, so onPageSelected does not fire for
		// the starting page. The action mode setup at the end of onCreate covers that page
		// instead.
		_pager.setCurrentItem(currentPos);
		// ViewPager page transformers only take effect from API 11 (Honeycomb), so the transformer
		// is set only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			_pager.setPageTransformer(true, new DepthPageTransformer());
		}
		_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int i)
			{
				// Swiping may fetch the next page before the title lookup, but the selected index
				// is already inside the loaded list.
				checkandLoadItems(i);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setLogo(R.drawable.ic_up_white);
				getSupportActionBar().setTitle(_androidMedias.get(i).filename);

				final FragmentManager fm = getSupportFragmentManager();
				// FragmentPagerAdapter tags its fragments as "android:switcher:" plus the pager id
				// and the position, so this finds the neighbours of page i. Either may be null if
				// it is not attached, and both are told they were pushed away.
				IAndroidMediaPagerFragmentLifeCycle prevFragment = (IAndroidMediaPagerFragmentLifeCycle) fm.findFragmentByTag("android:switcher:" + _pager.getId() + ":" + (i - 1));
				IAndroidMediaPagerFragmentLifeCycle nextFragment = (IAndroidMediaPagerFragmentLifeCycle) fm.findFragmentByTag("android:switcher:" + _pager.getId() + ":" + (i + 1));

				if (nextFragment != null)
				{
					nextFragment.onPushAway();
				}
				if (prevFragment != null)
				{
					prevFragment.onPushAway();
				}
				if (_actionMode == null)
				{
					startActionMode();
					updateActionMode();
				}
				else
				{
					updateActionMode();
				}

			}

			@Override
			public void onPageScrollStateChanged(int i)
			{

			}
		});

		// Opens the action mode only if items were already checked. Its first item is then
		// labelled select or unselect for the current page.
		startActionMode();
		AndroidMedia am = _androidMedias.get(_pager.getCurrentItem());
		if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(am.id))
		{

			if (_actionMode != null)
			{
				_actionMode.getMenu().getItem(0).setTitle(getString(R.string.actionmode_unselect));
			}
		}
		else
		{
			if (_actionMode != null)
			{
				_actionMode.getMenu().getItem(0).setTitle(getString(R.string.actionmode_select));
			}
		}
		enableHomeButton();
	}

	/**
	 * Refreshes the current page and its two neighbours through IUpdatebleFragment.update. These
	 * are the only fragments looked up, by the same adapter tag format; any that are not attached
	 * are skipped.
	 */
	private void updatePagerItems()
	{
		final FragmentManager fm = getSupportFragmentManager();
		IUpdatebleFragment prevFragment = (IUpdatebleFragment) fm.findFragmentByTag("android:switcher:" + _pager.getId() + ":" + (_pager.getCurrentItem() - 1));
		IUpdatebleFragment currentFragment = (IUpdatebleFragment) fm.findFragmentByTag("android:switcher:" + _pager.getId() + ":" + _pager.getCurrentItem());
		IUpdatebleFragment nextFragment = (IUpdatebleFragment) fm.findFragmentByTag("android:switcher:" + _pager.getId() + ":" + (_pager.getCurrentItem() + 1));
		if (currentFragment != null)
		{
			currentFragment.update();
		}
		if (nextFragment != null)
		{
			nextFragment.update();
		}
		if (prevFragment != null)
		{
			prevFragment.update();
		}
	}

	/**
	 * Does nothing if a mode is already open or nothing is checked. Otherwise it opens the mode,
	 * arms _closeFlag so that closing the mode leaves the activity, and refreshes the pages and
	 * the mode title.
	 */
	public void startActionMode()
	{
		if (_actionMode == null && _communicationManager.getCurrentlyCheckedMediaHashMap().size() != 0)
		{
			_actionMode = this.startSupportActionMode(_actionModeCallback);
			_closeFlag = true;
			updatePagerItems();
			updateActionMode();
		}

	}

	/**
	 * The close button text is set again on each call. Everything else runs only while a mode
	 * exists.
	 */
	public void updateActionMode()
	{
		String btext = getString(R.string.dialog_back);
		CustomActionModeHelper.customizeActionModeCloseButton(this, btext);
		if (_actionMode != null)
		{
			if (_communicationManager.getCurrentlyCheckedMediaHashMap().size() != 0)
			{
				// The title shows a tab, then the count of checked items, for example three
				// checked items give "\t3 " plus the localized word.
				_actionMode.setTitle("\t" + _communicationManager.getCurrentlyCheckedMediaHashMap().size()+" "+getString(R.string.actionmode_selected));

			}
			else
			{
				// Clearing the flag first keeps onDestroyActionMode from finishing the activity
				// when the selection simply becomes empty.
				_closeFlag = false;
				_actionMode.finish();
				_actionMode = null;
				updatePagerItems();
			}
			// This runs after the mode may have been ended above. In that case the icon goes to
			// the options menu, which depends on onCreateOptionsMenu having stored _menu.
			AndroidMedia am = _androidMedias.get(_pager.getCurrentItem());
			if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(am.id))
			{
				if (_actionMode != null)
				{
					_actionMode.getMenu().getItem(0).setIcon(R.drawable.ic_cancel_actionmode);
				}
				else
				{
					_menu.getItem(0).setIcon(R.drawable.ic_cancel);
				}
			}
			else
			{
				if (_actionMode != null)
				{
					_actionMode.getMenu().getItem(0).setIcon(R.drawable.ic_okay_actionmode);
				}
				else
				{
					_menu.getItem(0).setIcon(R.drawable.ic_okay);
				}
			}
		}
	}

	private void checkandLoadItems(int newpos)
	{
		// load the next page of 100 items when getting close to the end of the loaded ones
		if (newpos + 8 > (_currentMediaPage + 1) * 100)
		{

			int pagecheck = (newpos + 2) / 100 + 1;
			// The page counter only moves forward, so a page is never requested twice.
			if (_currentMediaPage < pagecheck)
			{
				_currentMediaPage = pagecheck;
				SortMode mode = null;
				if (_communicationManager.getSortMode() == ItemSortMode.BYDATE_ASC)
				{
					mode = SortMode.DATE_ASC;
				}
				if (_communicationManager.getSortMode() == ItemSortMode.BYDATE_DESC)
				{
					mode = SortMode.DATE_DESC;
				}
				if (_communicationManager.getSortMode() == ItemSortMode.BYNAME_ASC)
				{
					mode = SortMode.NAME_ASC;
				}
				if (_communicationManager.getSortMode() == ItemSortMode.BYNAME_DESC)
				{
					mode = SortMode.NAME_DESC;
				}
				if (_communicationManager.getSortMode() == ItemSortMode.BYLENGTH)
				{
					mode = SortMode.DATE_DESC;
				}
				if (_communicationManager.getSortMode() == ItemSortMode.BYFOLDER)
				{
					mode = SortMode.NAME_ASC;
				}

				// The manager performs the query for the given page with the current sort mode and
				// filter path. Null entries in the result are skipped and the rest are appended in
				// order.
				AndroidMedia[] newItems = _communicationManager.loadMedias(_mediaRequester, mode, _communicationManager.getFilterPath(), _currentMediaPage, _communicationManager);
				// Copies the manager's filter mode onto the requester again after the load.
				setMRFilterMode(_communicationManager, _mediaRequester);
				if (newItems != null)
				{
					for (AndroidMedia media : newItems)
					{
						if (media != null)
						{
							_androidMedias.add(media);
							_pagerAdapter.notifyDataSetChanged();
						}
					}
				}
			}

		}
	}

	/**
	 * Pager adapter creating a video or image fragment per media item; destroyed pages are removed from the fragment manager.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Bundle args = new Bundle();
			// The MIME type decides the fragment: "video..." types get a video fragment and
			// everything else, including a null-free image type, gets an image fragment. Each
			// receives its item as a parcelable argument.
			if (_androidMedias.get(position).mimeType.startsWith("video"))
			{
				args.putParcelable(ScreenSlideVideoFragment.KEY_ANDROIDMEDIA, _androidMedias.get(position));
				final ScreenSlideVideoFragment screenSlideVideoFragment = new ScreenSlideVideoFragment();
				screenSlideVideoFragment.setArguments(args);
				return screenSlideVideoFragment;
			}
			else
			{
				args.putParcelable("key_androidmedia", _androidMedias.get(position));
				final ScreenSlideImageFragment screenSlideImageFragment = new ScreenSlideImageFragment();
				screenSlideImageFragment.setArguments(args);
				return screenSlideImageFragment;
			}

		}

		@Override
		public int getCount()
		{
			return _androidMedias.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The fragment is removed through its own manager rather than just detached as
			// FragmentPagerAdapter does by default, so returning to the page calls getItem again
			// and builds a fresh fragment.
			if (position > getCount())
				return;
			FragmentManager manager = ((Fragment) object).getFragmentManager();
			FragmentTransaction trans = manager.beginTransaction();
			trans.remove((Fragment) object);
			trans.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_content, menu);
		// Kept so that updateActionMode can change the select icon once no action mode is showing.
		_menu = menu;
		return true;
	}

	/**
	 * Applies the media filter mode of the communication manager to the given requester.
	 * 
	 * @param communicationManager
	 * @param _requester
	 */
	private void setMRFilterMode(CommunicationManager communicationManager, MediaRequester _requester)
	{
		// The four checks copy the manager's mode one to one; any other value leaves the
		// requester's mode unchanged.
		if (communicationManager.getMediaFilterMode() == MediaRequester.MediaFilterMode.ALL)
		{
			_requester.setMediaFilterMode(MediaRequester.MediaFilterMode.ALL);
		}
		if (communicationManager.getMediaFilterMode() == MediaRequester.MediaFilterMode.PHOTSONLY)
		{
			_requester.setMediaFilterMode(MediaRequester.MediaFilterMode.PHOTSONLY);
		}
		if (communicationManager.getMediaFilterMode() == MediaRequester.MediaFilterMode.VIDEOSONLY)
		{
			_requester.setMediaFilterMode(MediaRequester.MediaFilterMode.VIDEOSONLY);
		}
		if (communicationManager.getMediaFilterMode() == MediaRequester.MediaFilterMode.AUDIOONLY)
		{
			_requester.setMediaFilterMode(MediaRequester.MediaFilterMode.AUDIOONLY);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Toggles the current page's item in the shared checked map, keyed by id, and then opens
		// or updates the action mode to match.
		if (R.id.menu_action_select_content == item.getItemId())
		{
			AndroidMedia am = _androidMedias.get(_pager.getCurrentItem());
			if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(am.id))
			{
				_communicationManager.getCurrentlyCheckedMediaHashMap().remove(am.id);
			}
			else
			{
				_communicationManager.getCurrentlyCheckedMediaHashMap().put(am.id, am);
			}
			if (_actionMode == null)
			{
				startActionMode();
				updateActionMode();
			}
			else
			{
				updateActionMode();
			}

		}
		if (android.R.id.home == item.getItemId())
		{
			closeActivity();
		}
		// This returns false on every path, including after handling the select and home items.
		return false;
	}

	/**
	 * Returns the item on the page the pager is currently showing.
	 */
	public AndroidMedia getCurrentItem()
	{
		AndroidMedia am = _androidMedias.get(_pager.getCurrentItem());
		return am;
	}

	/**
	 * The action mode menu repeats the options menu's select toggle, so checking works the same
	 * whether or not the mode is open.
	 */
	private ActionMode.Callback	_actionModeCallback	= new ActionMode.Callback()
													{
														@Override
														public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem)
														{
															if (R.id.menu_action_select_content == menuItem.getItemId())
															{
																AndroidMedia m = _androidMedias.get(_pager.getCurrentItem());
																if (_communicationManager.getCurrentlyCheckedMediaHashMap().containsKey(m.id))
																{
																	_communicationManager.getCurrentlyCheckedMediaHashMap().remove(m.id);
																}
																else
																{
																	_communicationManager.getCurrentlyCheckedMediaHashMap().put(m.id, m);
																}
																if (_actionMode == null)
																{
																	startActionMode();
																	updateActionMode();
																}
																else
																{
																	updateActionMode();
																}

															}
															return true;
														}

														@Override
														public boolean onCreateActionMode(ActionMode actionMode, Menu menu)
														{
															MenuInflater inflater = actionMode.getMenuInflater();
															inflater.inflate(R.menu.contentactionmode, menu);
															return true;
														}

														@Override
														public void onDestroyActionMode(ActionMode actionMode)
														{
															// The mode can be closed by its own close button;
															// with the flag set, that also leaves the pager.
															if (_closeFlag)
															{
																finish();
															}
														}

														@Override
														public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
														{
															// Returning false tells the framework that the menu
															// needs no update when the mode is invalidated.
															return false;
														}
													};

	private void enableHomeButton()
	{
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		// Back is always consumed here and routed through closeActivity, so an open action mode
		// closes together with the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeActivity();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onResume()
	{
		// Fetches the manager again from getInstance, this time with the activity as context,
		// before the normal resume.
		_communicationManager = CommunicationManager.getInstance(this);
		super.onResume();

	}

	@Override
	public void OnItemCheck(AndroidMedia androidMedia)
	{

	}

	private void closeActivity()
	{
		// With a mode open, finishing it lets onDestroyActionMode call finish() because the flag
		// is set. Without a mode, the activity is finished directly.
		_closeFlag = true;
		if (_actionMode != null)
		{
			_actionMode.finish();
			_actionMode = null;
		}
		else
		{
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
}
