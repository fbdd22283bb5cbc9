/*
 * Hosts the media browser: reads which tabs to show from the launching intent, places a single
 * tabs fragment under the tag "TabFrag" and fills it through update() once the activity is
 * created. The options menu sets the sort mode and folder filter, both held in the shared
 * CommunicationManager, and every menu choice rebuilds the tabs fragment so it picks them up. The
 * fragment reports back through the callback interfaces. A finished selection is returned to the
 * caller as the activity result. A detail click opens ItemSlidePagerActivity, and its return makes
 * the fragment refresh its action mode on the next resume.
 */
package com.dravalor.android.mediabrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.constants.Const;
import com.dravalor.android.mediabrowser.fragments.MediaBrowserTabsFragment;
import com.dravalor.android.mediabrowser.listener.IItemDetailClickCallback;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.AndroidMediaFolder;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MediaFileBrowserMainActivity extends ActionBarActivity implements MediaBrowserTabsFragment.IMediaBrowserCallback, IItemDetailClickCallback{
    private String TAG = getClass().getSimpleName();
    /**
     * Tab visibility flags, overwritten in onCreate from intent extras and handed to the fragment
     * only when a new one is built in loadTabsFragment.
     */
    private boolean _showAllTab = true;
    private boolean _showVideoTab = true;
    private boolean _showPhotoTab = true;
    private boolean _showAudioTab = true;
    /**
     * Options menu kept from onCreateOptionsMenu so the selection callbacks can re-apply the
     * checks; it stays null until the menu has been created.
     */
    private Menu _menu;
    /**
     * Set when ItemSlidePagerActivity returns and read in onPostResume.
     */
    private boolean resultRecieved=false;

    @Override
    public void onMediaBrowserItemClicked(AndroidMedia mediaItem, int position, boolean isItemSelectedState) {


    }
    /**
     * Intent extra keys for the tab flags; a missing extra leaves the tab shown, except audio,
     * which defaults to hidden in onCreate.
     */
    public static String KEY_SHOWALLTAB = "key_showalltab";
    public static String KEY_SHOWVIDEOTAB = "key_showvideotab";
    public static String KEY_SHOWAUDIOTAB = "key_showaudiotab";
    public static String KEY_SHOWPHOTOTAB = "key_showphototab";
    public static final String KEY_RESULT_SELECTION = "selre";
    CommunicationManager _communicationManager;
    /**
     * Result code sent with the selection list; CONTENT_ACTIVITY_RESULT is the request code used
     * to start the detail pager.
     */
    public static final int RESULT_SELECTION = 1;
    public static final int CONTENT_ACTIVITY_RESULT = 0;

    MediaBrowserTabsFragment _tabFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("");
        setContentView(R.layout.mediabrowser_main);
        // Shared manager holding sort mode, folder filter and checked items; the adapters reach
        // the same state through getInstance.
        _communicationManager = CommunicationManager.getInstance(this);
        Intent intent = getIntent();
        _showAllTab = intent.getBooleanExtra(KEY_SHOWALLTAB, true);
        _showVideoTab = intent.getBooleanExtra(KEY_SHOWVIDEOTAB, true);
        _showPhotoTab = intent.getBooleanExtra(KEY_SHOWPHOTOTAB, true);
        _showAudioTab = intent.getBooleanExtra(KEY_SHOWAUDIOTAB, false);
        // Force the overflow menu even on devices with a hardware menu key
        try{
            ViewConfiguration config = ViewConfiguration.get(this);
            // The field is private to the framework, so it is looked up and opened by reflection;
            // if it is absent, the exception is only logged and creation continues.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }catch(Exception e){
            Debug.e(TAG, e);
        }
        // On a fresh start a new fragment is added. After recreation the fragment manager has
        // already restored it, so it is only looked up by tag, and adding another here would stack
        // a second copy.
        if (savedInstanceState == null) {
            loadTabsFragment();
        } else {
            _tabFragment = (MediaBrowserTabsFragment) getSupportFragmentManager().findFragmentByTag("TabFrag");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The tabs fragment fills its first grid only in update(), once its view exists.
        _tabFragment.update();
    }

    /**
     * Detaches the fragment found by tag; the transaction is committed even when none exists, and
     * _tabFragment keeps pointing at the detached fragment until loadTabsFragment replaces it.
     */
    private void removeTabsFragment(){
        FragmentManager fm = getSupportFragmentManager();
        _tabFragment = (MediaBrowserTabsFragment) fm.findFragmentByTag("TabFrag");
        FragmentTransaction ft = fm.beginTransaction();
        if(_tabFragment!=null){
            ft.detach(_tabFragment);
        }
        ft.commit();
    }

    /**
     * Builds a fresh fragment with the current tab flags under the tag the other methods look it
     * up by; if the layout lacks the container, nothing is added and _tabFragment is left as it
     * was.
     */
    private void loadTabsFragment(){
        if (findViewById(R.id.fragment_container) != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            _tabFragment = new MediaBrowserTabsFragment();
            _tabFragment.setShowAll(_showAllTab);
            _tabFragment.setShowVideo(_showVideoTab);
            _tabFragment.setShowPhoto(_showPhotoTab);
            _tabFragment.setShowAudio(_showAudioTab);
            ft.add(R.id.fragment_container, _tabFragment, "TabFrag");
            ft.commit();
        } else {
            Debug.w(TAG, "R.id.fragment_container not found");
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_filebrowser, menu);
        
        setMenuCheckings(menu);
        _menu = menu;
        return true;
        
    }
    
    /**
     * Only sets checks and never clears them: for each of the four sort modes and the folder
     * filter, the matching item is checked when the manager reports that state, and items missing
     * from the menu are skipped by checkMenuItem.
     */
    private void setMenuCheckings(Menu currentMenu){

        if(_communicationManager.getSortMode() == Const.ItemSortMode.BYDATE_ASC){
            checkMenuItem(currentMenu.findItem(R.id.menu_action_bydate_asc));
        }
        if(_communicationManager.getSortMode() == Const.ItemSortMode.BYDATE_DESC){
            checkMenuItem(currentMenu.findItem(R.id.menu_action_bydate_desc));
        }
        if(_communicationManager.getSortMode() == Const.ItemSortMode.BYNAME_ASC){
            checkMenuItem(currentMenu.findItem(R.id.menu_action_byname_asc));
        }
        if(_communicationManager.getSortMode() == Const.ItemSortMode.BYNAME_DESC){
            checkMenuItem(currentMenu.findItem(R.id.menu_action_byname_desc));
        }
        if(_communicationManager.isFolderFilterOn()){
            checkMenuItem(currentMenu.findItem(R.id.menu_action_folderfilter));
        }
    }
    
    private void checkMenuItem(MenuItem menuItem){
        if(menuItem!=null){
            menuItem.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the four sort items maps to one sort mode; the ifs are not exclusive, but an
        // item id matches at most one of them.
        if(R.id.menu_action_bydate_asc == item.getItemId()){
            _communicationManager.setSortMode(Const.ItemSortMode.BYDATE_ASC);
        }
        if(R.id.menu_action_bydate_desc == item.getItemId()){
            _communicationManager.setSortMode(Const.ItemSortMode.BYDATE_DESC);
        }
        if(R.id.menu_action_byname_asc == item.getItemId()){
            _communicationManager.setSortMode(Const.ItemSortMode.BYNAME_ASC);
        }
        if(R.id.menu_action_byname_desc == item.getItemId()){
            _communicationManager.setSortMode(Const.ItemSortMode.BYNAME_DESC);
        }
        // Flips the checked state of whichever item was chosen, sort or filter alike, before the
        // filter logic below may override it.
        item.setChecked(!item.isChecked());
        if(R.id.menu_action_folderfilter == item.getItemId()){
            _communicationManager.setFolderFilter(!_communicationManager.isFolderFilterOn());
            // Turning the filter on while the manager knows no folders is reverted at once, and
            // the item is unchecked again.
            if(_communicationManager.isFolderFilterOn() && _communicationManager.getAndroidFolders().isEmpty()){
                _communicationManager.setFolderFilter(false);
                item.setChecked(false);
            }
            if(_communicationManager.isFolderFilterOn()){
                // With the filter on, the first folder in the manager's list becomes the filter
                // path; toggling on with folders [A, B] filters on A's path. Turning it off sets
                // the path to null, which FolderAdapter treats as no highlighted folder.
                _communicationManager.setFilterPath(((AndroidMediaFolder) _communicationManager.getAndroidFolders().get(0)).path);
            }else{
                _communicationManager.setFilterPath(null);
            }
        }
        // Any selection, even one that changed nothing, rebuilds the tab fragment so the current
        // sort mode and filter are applied; the new fragment fills its grid in update(), once its
        // view exists.
        removeTabsFragment();
        loadTabsFragment();
        // Commits are asynchronous, so they are run here to have the new fragment attached before
        // update() is called on it.
        getSupportFragmentManager().executePendingTransactions();
        _tabFragment.update();
        return super.onOptionsItemSelected(item); 
    }

    @Override
    public void onMediaBrowserSelectionFinished(ArrayList<AndroidMedia> selectedMedia) {

        Intent intent = new Intent();
        // The caller reads the list under KEY_RESULT_SELECTION when the result code is
        // RESULT_SELECTION.
        intent.putParcelableArrayListExtra(KEY_RESULT_SELECTION, selectedMedia);
        setResult(RESULT_SELECTION, intent);
        setMenuCheckings(_menu);
        finish();
    }

    @Override
    public void onMediaBrowserSelectionCanceled() {

        setMenuCheckings(_menu);
    }

    @Override
    public void OnItemDetailClick(ArrayList<AndroidMedia> medias, int currentPosition) {

        // The pager receives the whole list and the start index under the keys "kems" and "kemp";
        // its result comes back in onActivityResult with request code CONTENT_ACTIVITY_RESULT.
        Intent intent = new Intent(this, ItemSlidePagerActivity.class);
        intent.putParcelableArrayListExtra("kems", medias);
        intent.putExtra("kemp", currentPosition);
        startActivityForResult(intent, CONTENT_ACTIVITY_RESULT);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==CONTENT_ACTIVITY_RESULT){
            // Fetches the shared manager again and sets the flag, so onPostResume can refresh the
            // fragment's action mode once resuming is done.
            _communicationManager = CommunicationManager.getInstance(this);
            resultRecieved =true;
        }
    }

    @Override
    protected void onPause() {

        // Pending requests on the shared manager are dropped whenever the activity leaves the
        // foreground.
        _communicationManager.clearRequests();
        super.onPause();
    }

    @Override
    protected void onPostResume() {

        // Once a pager result has arrived, every later resume asks the fragment to refresh its
        // action mode, because the flag is not cleared.
        if(resultRecieved ==true){
            _tabFragment.updateActionMode();
        }
        super.onPostResume();

    }

}
