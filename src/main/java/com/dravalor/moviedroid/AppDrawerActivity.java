/*
 * Shows a slide-in drawer screen whose list comes from AppDrawerAdapter, with a promo banner, a
 * guided tutorial and a premium purchase state. onCreate builds the views and waits for the first
 * layout before sliding the drawer in. When the open animation ends, the promo is shown and the
 * tutorial may start. closeNice sets a result and slides the drawer out, and the end of that
 * animation finishes the activity. onResume reloads the list and checks premium access offline or
 * online, and refreshPremiumGui applies a new state only when it changes. Back, home, menu key and
 * taps beside the drawer close back to the current arrangement from ProjectAdapter when one
 * exists.
 */
package com.dravalor.moviedroid;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.adapter.AppDrawerAdapter;
import com.dravalor.android.moviedroid.billing.PremiumLockManager;
import com.dravalor.android.moviedroid.billing.PurchaseHelper;
import com.dravalor.android.moviedroid.gui.appdrawer.BitmapRecycleHelper;
import com.dravalor.android.moviedroid.gui.dialogs.PurchaseDialogFragment;
import com.dravalor.android.moviedroid.vimapp.interfaces.IArrangement;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.tutorial.TutorialHelper;
import com.dravalor.moviedroid.vimapp.ProjectAdapter;

public class AppDrawerActivity extends Activity implements PurchaseHelper.OnPremiumUnlockedListener {
	
	private static final String TAG = AppDrawerActivity.class.getSimpleName();
	
	/**
	 * Length in milliseconds of both the open and the close slide.
	 */
	private static final int ANIMATION_DURATION = 500;
	
	private AppDrawerAdapter _adapter;
	private ListView _listView;
	private RelativeLayout _drawerContainer, _promoContainer;
	
	private ProgressDialog _premiumCheckProgressDialog = null;
	
	/**
	 * Lets the anonymous tutorial listeners reach the activity through getActivity().
	 */
	private AppDrawerActivity _appDrawerActivity;
	
	/**
	 * Besides the purchase state, this picks the list row that showFirstTutorialScreen searches
	 * for the new-project button: row 1 when true, row 0 when false.
	 */
	private boolean _showPurchaseButton = true;
	
	private boolean _exportAfterSave;
	
	/**
	 * The global-layout listener is never removed, so this flag is what makes the open slide start
	 * only on the first layout pass rather than on every relayout.
	 */
	private boolean _initFlag = true;

	/**
	 * Time in milliseconds of the last back press made with no arrangement open. It starts at 0,
	 * so the first press always shows the toast.
	 */
	private long _lastBackPressed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appdrawer);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		setupActionBar();
		
		_appDrawerActivity = this;
		_adapter = new AppDrawerAdapter(this);

		_drawerContainer = (RelativeLayout) findViewById(R.id.appdrawer_ainmation_container);
		// Kept invisible until first layout, because the open animation's slide distance is the
		// container width, which is 0 before layout.
		_drawerContainer.setVisibility(View.INVISIBLE);

		_drawerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (_initFlag) {
					_drawerContainer.startAnimation(createDrawerOpenAnimation());
					_drawerContainer.setVisibility(View.VISIBLE);

					_initFlag = false;
				}
			}
		});

		_promoContainer = (RelativeLayout) findViewById(R.id.appdrawer_promo_container);
		// Starts gone and is only requested visible from onDrawerOpen.
		_promoContainer.setVisibility(View.GONE);
		((ImageView)_promoContainer.findViewById(R.id.appdrawer_promo_imageView)).setImageResource(R.drawable.promo_fastcut2);
		Button promoButton = (Button)_promoContainer.findViewById(R.id.appdrawer_promo_button);
		promoButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MXTracker.trackEvent("Promo","ActionPromoButton");
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.promo_campaign_url))));				
			}
		});

		View freespace = findViewById(R.id.appdrawer_free_space);
		// Tapping beside the drawer closes it only when an arrangement is open. The listener
		// returns false, so the touch is not consumed.
		freespace.setOnTouchListener(new OnFreeSpaceTouchListener());
		
		_listView = (ListView) findViewById(R.id.appdrawer_listview);
		_listView.setAdapter(_adapter);
		_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/**
	 * Sets the initial button state and title from the stored premium flag. Home/up is enabled
	 * only when an arrangement is open, because home closes the drawer back to it with
	 * closeNice(3003).
	 */
	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();

        if(PremiumLockManager.isPremiumUnlocked(this)){
            setShowPurchaseButton(false);
            actionBar.setTitle(Html.fromHtml("Movie Edit Touch <b><font color=#FFC000>Premium</font></b>"));
        }
        else{
            setShowPurchaseButton(true);
            actionBar.setTitle(R.string.appdrawer_appbar_title);
        }
		
		IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
		if(arrangement == null){
			actionBar.setHomeButtonEnabled(false);
		}
		else{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}		
	}
	
	/**
	 * A VISIBLE request becomes INVISIBLE for premium users, so the promo keeps its layout space
	 * but is never seen. GONE and INVISIBLE pass through unchanged, and nothing happens before
	 * onCreate has found the container.
	 */
	protected void setPromoContainerVisibility(int visibility){
		if(_promoContainer != null){
			boolean premiumUnlocked = PremiumLockManager.isPremiumUnlocked(this);
			if(visibility == View.VISIBLE && premiumUnlocked){
				visibility = View.INVISIBLE;
			}
			_promoContainer.setVisibility(visibility);
		}
	}
	
	/**
	 * Resets tutorial progress before starting, so the steps run again from the beginning.
	 */
	private void restartTutorial(boolean skipFirst){
		TutorialHelper.getInstance().resetTutorial(skipFirst);
		startTutorial(skipFirst);
	}
	
	/**
	 * Scrolls the list to the top and shows the first tutorial screen from onScroll, once the list
	 * reports its position. The listener stays installed, so later scroll callbacks trigger the
	 * screen again.
	 */
	private void startTutorial(boolean skipFirst) {
		_listView.smoothScrollToPosition(0);
		_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				showFirstTutorialScreen(skipFirst);
			}
		});
	}

	private void showFirstTutorialScreen(boolean skipFirst) {
		// getChildAt indexes rows currently laid out, not adapter positions, so this depends on
		// the list being at the top. If the row is not laid out yet the result is null and nothing
		// is shown.
		ViewGroup newSaveContainer = (ViewGroup) _listView.getChildAt(_showPurchaseButton ? 1 : 0); 
		if(newSaveContainer != null){
			final View newButton = newSaveContainer.findViewById(R.id.appdrawer_button_new_container);
			// With skipFirst, the step pointing at the new-project button is shown at once.
			// Otherwise the intro step is shown first and chains to that step when the user
			// continues.
			if(skipFirst){
				TutorialHelper.getInstance().triggerEvent("new_project", getActivity(), new ViewTarget(newButton));
			}
			else{
				TutorialHelper.getInstance().triggerEvent("tutorial_start", getActivity(), new TutorialHelper.OnContinueListener() {
					
					@Override
					public void onContinue() {
						TutorialHelper.getInstance().triggerEvent("new_project", getActivity(), new ViewTarget(newButton));
					}
				});
			}
		}
	}
	
	/**
	 * The offline state is read first. If no online check is needed, the app counts as unlocked
	 * only when that state is bought. Otherwise the online check runs and its result decides the
	 * GUI.
	 */
	private void checkPremiumAccess(){
		PremiumLockManager.PremiumAccessState premiumAccess = PremiumLockManager.checkPremiumAccessOffline(this);
        Debug.i(TAG, "current premium access state: " + premiumAccess);
		if(!PremiumLockManager.isOnlineCheckNeeded(this)){
            Debug.i(TAG, "no online premium check needed");
			boolean unlocked = premiumAccess.equals(PremiumLockManager.PremiumAccessState.bought);
			refreshPremiumGui(unlocked);
		}
		else{
            Debug.i(TAG, "need to check premium access online");
			// The blocking dialog appears only when the offline state is unchecked and no dialog
			// is already up. With a cached bought or unbought state, the online check runs
			// silently and the GUI keeps its current state until the result arrives.
			if(premiumAccess.equals(PremiumLockManager.PremiumAccessState.unchecked) && _premiumCheckProgressDialog == null){
				_premiumCheckProgressDialog = ProgressDialog.show(this, getString(R.string.dialog_check_access_title), getString(R.string.dialog_check_access_message));
				_premiumCheckProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						_premiumCheckProgressDialog = null;
					}
				});
				_premiumCheckProgressDialog.setCancelable(true);
				_premiumCheckProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing clears the field through onDismiss, and the GUI is locked
						// while the check is still pending.
						_premiumCheckProgressDialog.dismiss();
						refreshPremiumGui(false);
					}
				});
			}
			
			PremiumLockManager.checkPremiumAccessOnline(this, new PremiumLockManager.OnProFeatureCheckListener() {
				
				@Override
				public void onProFeatureChecked(final PremiumLockManager.PremiumAccessState checkedState) {
					// The result is applied on the UI thread because it touches toasts, the dialog
					// and the action bar.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
						  	// The result is skipped only while a dialog is still referenced but no
						  	// longer showing.
						  	if(_premiumCheckProgressDialog != null && !_premiumCheckProgressDialog.isShowing()){
                                Debug.i(TAG,"user canceled premium check... access denied");
						  	}
						  	else{
						  		boolean app_unlocked = false;
						  		// Toasts mark errors and changes only. Unchecked gives the error
						  		// toast and locks. Unbought after an offline bought gives the
						  		// lost-access toast. Bought after an offline state that was not
						  		// bought gives the granted toast and unlocks. For example, offline
						  		// bought then online unbought locks the GUI and shows
						  		// toast_check_access_false.
						  		if(checkedState.equals(PremiumLockManager.PremiumAccessState.unchecked)){
	                                Debug.i(TAG,"something went wrong while checking access... access resetted!");
						  			Toast.makeText(AppDrawerActivity.this, R.string.toast_check_access_error, Toast.LENGTH_LONG).show();
						  		}
						  		else if(checkedState.equals(PremiumLockManager.PremiumAccessState.unbought)){
	                                Debug.i(TAG,"access checked - not bought!");
							  		if(premiumAccess.equals(PremiumLockManager.PremiumAccessState.bought)){
							  			Toast.makeText(AppDrawerActivity.this, R.string.toast_check_access_false, Toast.LENGTH_LONG).show();
							  		}
						  		}
						  		else{
	                                Debug.i(TAG, "access checked - bought!");
							  		if(!premiumAccess.equals(PremiumLockManager.PremiumAccessState.bought)){	
							  			Toast.makeText(AppDrawerActivity.this, R.string.toast_check_access_true,Toast.LENGTH_LONG).show();
							  		}
							  		app_unlocked = true;
						  		}
	
						  		refreshPremiumGui(app_unlocked);
								
								if(_premiumCheckProgressDialog != null){
									_premiumCheckProgressDialog.dismiss();
								}
						  	}
						}
					});
				}
			});
		}
		
	}
	
	@Override
	public void onPremiumUnlock() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				refreshPremiumGui(true);				
			}
		});
	}
	
	private void refreshPremiumGui(boolean appUnlocked){
		// !appUnlocked is the wanted button visibility, so work is done only on a change. For
		// example, unlocked=true while the button is shown hides the button, reloads the list and
		// sets the premium title. A repeat call with the same state does nothing.
		if(!appUnlocked != isPurchaseButtonShown()){
			setShowPurchaseButton(!appUnlocked);
            Debug.i(TAG, "refreshPremiumGui - showPurchaseButton: " + isPurchaseButtonShown());
			reloadAdapter();
			if(appUnlocked){
                getActionBar().setTitle(Html.fromHtml("Movie Edit Touch <b><font color=#FFC000>Premium</font></b>"));
			}
			else{
				getActionBar().setTitle(R.string.appdrawer_appbar_title);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result on to the purchase dialog fragment when one is attached under its tag.
		Fragment fragment = getFragmentManager().findFragmentByTag(PurchaseDialogFragment.TAG);
		if(fragment != null){
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		Debug.i(TAG, "purchase dialog - onActivityResult");
		// Only this request and result code pair refreshes the list.
		if(requestCode == 1002 && resultCode == 2002){
			if(_adapter != null){
				_adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.appdrawer, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		final int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				closeNice(3003);
				break;
			case R.id.menu_action_tutorial:
				restartTutorial(true);
				MXTracker.trackEvent("GUI", "ActionButton", "tutorial");
				break;
			case R.id.menu_action_settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				MXTracker.trackEvent("GUI", "ActionButton", "settings");
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		
		return handled;
	}

	@Override
	public void onBackPressed(){
		IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
		if(arrangement == null){
			// With no arrangement, two presses within 2500 ms exit with result 2003. For example,
			// a press at t shows the toast, and a press at t+2000 passes because t+2500 > t+2000.
			// A press at t+3000 shows the toast again instead. The timestamp is updated on every
			// press.
			if(_lastBackPressed + 2500 > System.currentTimeMillis()){
				setResult(2003);
				finish();
				overridePendingTransition(R.anim.fade_in_instant, R.anim.fade_out_instant);
			}
			else{
				Toast.makeText(getBaseContext(), R.string.toast_back_press_again, Toast.LENGTH_SHORT).show();
			}
			_lastBackPressed = System.currentTimeMillis();
		}
		else{
			closeNice(3003);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
		// The menu key closes the drawer only when an arrangement is open; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_MENU && arrangement != null) {
			closeNice(3003);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void closeNice(int result) {
		closeNice(result, null);
	}

	/**
	 * The result is set before the slide starts, because the activity finishes only when the close
	 * animation ends. Before onCreate has found the container, nothing happens and no result is
	 * set.
	 */
	public void closeNice(int result, Intent data) {
		if(_drawerContainer != null) {
			if(data != null)
				setResult(result, data);
			else
				setResult(result);
			_drawerContainer.startAnimation(createDrawerCloseAnimation());
			_drawerContainer.setVisibility(View.VISIBLE);
		}
	}	
	
	private void reloadAdapter(){
		if(_adapter != null){
			_adapter.reloadEntries();
			_adapter.notifyDataSetChanged();
		}
	}

	private TranslateAnimation createDrawerOpenAnimation() {
		// The drawer slides in from exactly its own width off the left edge. For example, a width
		// of 720 moves from -720 to 0 over 500 ms, and fillAfter keeps it at the end position.
		final int offscreenSlideDistance = _drawerContainer != null ? _drawerContainer.getWidth() : 500;
		final TranslateAnimation animate = new TranslateAnimation(-offscreenSlideDistance, 0, 0, 0);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				onDrawerOpening();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animate.setAnimationListener(null);
				onDrawerOpen();
			}
		};
		animate.setDuration(ANIMATION_DURATION);
		animate.setFillAfter(true);
		animate.setAnimationListener(listener);
		return animate;
	}

	private TranslateAnimation createDrawerCloseAnimation() {
		// This mirrors the open slide, from 0 to minus the width, so the drawer leaves the way it
		// came in.
		final int offscreenSlideDistance = _drawerContainer != null ? _drawerContainer.getWidth() : 500;
		final TranslateAnimation animate = new TranslateAnimation(0, -offscreenSlideDistance, 0, 0);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				onDrawerClosing();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animate.setAnimationListener(null);
				onDrawerClosed();
			}
		};
		animate.setDuration(ANIMATION_DURATION);
		animate.setFillAfter(true);
		animate.setAnimationListener(listener);
		return animate;
	}

	protected void onDrawerOpen() {
		// The promo appears only once the drawer is fully open and is hidden during both
		// animations. The tutorial starts once the list is laid out below it, on the rows shown.
		setPromoContainerVisibility(View.VISIBLE);
		_listView.post(new Runnable() {
			@Override
			public void run() {
				Bundle extras = getIntent().getExtras();
				// The key_show_tutorial extra restarts the tutorial and skips the intro. Otherwise
				// the tutorial continues from the intro only when tutorial mode is already active.
				if (extras != null && extras.getBoolean("key_show_tutorial")) {
					restartTutorial(true);
				} else if (TutorialHelper.getInstance().isTutorialMode()) {
					startTutorial(false);
				}
			}
		});
	}

	protected void onDrawerOpening() {
		setPromoContainerVisibility(View.GONE);
	}

	protected void onDrawerClosing() {
		setPromoContainerVisibility(View.GONE);
	}

	protected void onDrawerClosed() {
		// Finishing with instant fades keeps a second transition from playing over the slide that
		// just ended.
		finish();
		overridePendingTransition(R.anim.fade_in_instant, R.anim.fade_out_instant);
	}

	/**
	 * Called from onDestroy. The adapter is dropped, and onResume creates a new one if it is null.
	 */
	private void clear() {
		if (_adapter != null) {
			_adapter.clear();
			_adapter = null;
		}
	}
	
	/**
	 * Runs on onStop to free the adapter's cache and every bitmap held by BitmapRecycleHelper.
	 * onResume's reloadAdapter reloads the entries afterwards.
	 */
	private void clearCache(){
		if(_adapter != null){
			_adapter.clearCache();
		}
		BitmapRecycleHelper.getInstance().clearAll();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MXTracker.trackActivityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (_adapter == null) {
			_adapter = new AppDrawerAdapter(this);
		}
		reloadAdapter();
		// A registered install is treated as unlocked straight away, with no offline or online
		// check.
		if(!PremiumLockManager.isRegistered(this)) {
			checkPremiumAccess();
		}
		else{
			refreshPremiumGui(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MXTracker.trackActivityStop(this);
		clearCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clear();
	}

	private Activity getActivity() {
		return _appDrawerActivity;
	}

	public boolean isPurchaseButtonShown() {
		return _showPurchaseButton;
	}

	public void setShowPurchaseButton(boolean showPurchaseButton) {
		this._showPurchaseButton = showPurchaseButton;
	}
	
	public boolean isExportAfterSave() {
		return _exportAfterSave;
	}
	
	public void setExportAfterSave(boolean exportAfterSave) {
		this._exportAfterSave = exportAfterSave;
	}
	
	@SuppressLint("ClickableViewAccessibility")
    class OnFreeSpaceTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			IArrangement arrangement = ProjectAdapter.getInstance().getCurrentArrangement();
			if(arrangement != null){
				closeNice(3003);
			}
			return false;
		}
	}

}
