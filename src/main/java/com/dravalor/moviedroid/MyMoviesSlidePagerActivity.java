/*
 * Shows a swipeable full-screen pager over a list of media items passed in the launching intent,
 * and keeps the action-bar title, share intent and current item in step with the selected page.
 * onCreate reads the list and the start index and builds the pager. It also installs a page
 * listener that updates _currentAndroidMedia and _currentShareIntent and tells the neighbouring
 * pages they were pushed away. The menu handlers for delete, share and sending to an external app
 * all act on whatever item those fields hold. Both share paths raise the stored share count
 * through incrementShareCount.
 */
package com.dravalor.moviedroid;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.ISupportActionModeActivity;
import com.dravalor.android.mediabrowser.fragments.IAndroidMediaPagerFragmentLifeCycle;
import com.dravalor.android.mediabrowser.fragments.ScreenSlideImageFragment;
import com.dravalor.android.mediabrowser.fragments.ScreenSlideVideoFragment;
import com.dravalor.android.mediabrowser.transformer.DepthPageTransformer;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.gui.dialogs.DeleteMovieDialogFragment;
import com.dravalor.android.moviedroid.gui.dialogs.RateFeedbackDialogFragment;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.IDResolverHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements ISupportActionModeActivity but never reports an active action mode, since
 * getActionMode returns null.
 */
public class MyMoviesSlidePagerActivity extends ActionBarActivity implements ISupportActionModeActivity
{
    private static final String TAG = MyMoviesSlidePagerActivity.class.getSimpleName();

    private ViewPager _viewPager;
    private FragmentPagerAdapter _pagerAdapter;
    /**
     * Media list from the intent extra; when it is null the pager has no pages and no item is
     * current.
     */
    private ArrayList<AndroidMedia> _androidMedias;
    /**
     * Item of the selected page, read by delete, share and upload; null when the start index falls
     * outside the list.
     */
    private AndroidMedia _currentAndroidMedia;
    /**
     * Set only in onCreateOptionsMenu when a share intent exists and null before that, which is
     * why onPageSelected checks it.
     */
    private ShareActionProvider _shareActionProvider;
    /**
     * Share intent for _currentAndroidMedia, rebuilt on each page change; null when no item is
     * current.
     */
    private Intent _currentShareIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_mymovies_screenslide);

        Intent intent = getIntent();
        // Index of the page to open first; it defaults to 0 when the extra is absent.
        int currentPos = intent.getIntExtra("key_mediapos", 0);
        _androidMedias = intent.getParcelableArrayListExtra("key_android_medias");

        // The item is taken only when the index fits the list. With 3 items, index 2 passes (3 <=
        // 3) and index 3 fails (4 <= 3), which leaves the item null and the title empty.
        _currentAndroidMedia = (_androidMedias != null && currentPos + 1 <= _androidMedias.size()) ? _androidMedias.get(currentPos) : null;
        // A null item yields a null intent, which keeps onCreateOptionsMenu from wiring the share
        // provider.
        _currentShareIntent = createShareIntent(_currentAndroidMedia);


        getActionBar().setTitle(_currentAndroidMedia != null ? _currentAndroidMedia.getSortableName() : "");

        getActionBar().setDisplayHomeAsUpEnabled(true);

        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Clears the status notification posted under this id, so it is gone once the media pager
        // is open.
        notificationManager.cancel(R.id.video_render_service_notification_status);

        _viewPager = (ViewPager) findViewById(R.id.pager);
        _viewPager.setAdapter(_pagerAdapter);
        // Called after setAdapter so the pager opens at the requested page rather than page 0.
        _viewPager.setCurrentItem(currentPos);

        // Page transformers are applied only from Honeycomb upward, so older devices get the plain
        // slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            _viewPager.setPageTransformer(true, new DepthPageTransformer());
        }

        _viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int pos)
            {
                FragmentManager fm = getSupportFragmentManager();

                // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<item
                // id>, and item ids here equal positions. These lookups therefore find the pages
                // left of, at and right of pos, and a page not created yet gives null.
                IAndroidMediaPagerFragmentLifeCycle prev = (IAndroidMediaPagerFragmentLifeCycle)fm.findFragmentByTag("android:switcher:" + _viewPager.getId() + ":" + (pos - 1));
                IAndroidMediaPagerFragmentLifeCycle cur = (IAndroidMediaPagerFragmentLifeCycle)fm.findFragmentByTag("android:switcher:" + _viewPager.getId() + ":" + pos);
                IAndroidMediaPagerFragmentLifeCycle next = (IAndroidMediaPagerFragmentLifeCycle)fm.findFragmentByTag("android:switcher:" + _viewPager.getId() + ":" + (pos + 1));

                // Share intent, provider and title follow the newly selected page; the provider is
                // updated only if the menu has already created it.
                _currentShareIntent = createShareIntent(cur.getAndroidMedia());
                if (_shareActionProvider != null)
                {
                    _shareActionProvider.setShareIntent(_currentShareIntent);
                }
                _currentAndroidMedia = cur.getAndroidMedia();
                getActionBar().setTitle(_currentAndroidMedia.getSortableName());

                // Both neighbours get onPushAway because they are no longer the selected page.
                if (next != null)
                {
                    next.onPushAway();
                }
                
                if(prev != null)
                {
                    prev.onPushAway();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.mymovies_fullscreen, menu);

        // Without a current item there is no share intent, so the provider stays unset.
        if (_currentShareIntent != null)
        {
            MenuItem menuItem = menu.findItem(R.id.menu_item_share);
            _shareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(menuItem);
            _shareActionProvider.setShareIntent(_currentShareIntent);

            _shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener()
            {
                @Override
                public boolean onShareTargetSelected(ShareActionProvider actionProvider, Intent intent)
                {
                    // Each share target the user picks counts as a share through
                    // incrementShareCount.
                    incrementShareCount();
                    return false;
                }
            });
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {

            case android.R.id.home:
                // Going up first offers the rating dialog. The activity finishes only if
                // showRateDialog returns false; otherwise the event is reported as unhandled.
                if (!RateFeedbackDialogFragment.showRateDialog(this))
                {
                    finish();
                }
                else
                {
                    result = false;
                }
                break;
            case R.id.menu_item_mymovies_delete:
            {
                MXTracker.trackEvent("GUI", "ActionButton", "delete");
                openDeleteDialog();
            }
            break;
            case R.id.menu_item_showfy_upload:
            {
                MXTracker.trackEvent("GUI", "ActionButton", "showfy");

                // Sends the current item straight to the external app when its package is
                // installed, and otherwise opens that package's store page.
                if (isShowfyInstalled())
                {
                    uploadToShowfy();
                }
                else
                {
                    openShowfyStorePage();
                }
            }
            break;
            case R.id.menu_item_share:
                MXTracker.trackEvent("GUI", "ActionButton", "share");
                doShare(_currentShareIntent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MXTracker.trackActivityStart(this);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume gives RateFeedbackDialogFragment a chance to show its feedback dialog.
        RateFeedbackDialogFragment.showRateFeedbackDialog(this);
    }


    @Override
    protected void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MXTracker.trackActivityStop(this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    public void onBackPressed()
    {
        // Back behaves like up: when the rating dialog is shown, it takes the place of leaving the
        // activity.
        if (!RateFeedbackDialogFragment.showRateDialog(this))
        {
            super.onBackPressed();
        }
    }


    @Override
    public ActionMode getActionMode()
    {
        return null;
    }

    private Activity getActivity()
    {
        return this;
    }

    private void doShare(Intent shareIntent)
    {
        // Hands the given intent to the share provider, which is set only when onCreateOptionsMenu
        // found a share intent.
        _shareActionProvider.setShareIntent(shareIntent);

    }


    /**
     * Returns null for a null item; otherwise builds the intent from the item's mime type,
     * resolved content URI and file name.
     */
    private Intent createShareIntent(final AndroidMedia androidMedia)
    {
        Intent intent = null;

        if (androidMedia != null)
        {
            Uri fileUri = IDResolverHelper.getUriFromAndroidMedia(androidMedia);

            intent = createShareIntent(androidMedia.mimeType, fileUri, androidMedia.filename);
        }

        return intent;
    }


    private Intent createShareIntent(String mimeType, Uri fileUri, String fileName)
    {
        // ShareCompat's IntentBuilder supplies a send intent; type, stream and subject are then
        // set on it directly.
        Intent intent = ShareCompat.IntentBuilder.from(this).getIntent();
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileName);

        Debug.i(TAG, "Sharing file: " + fileUri);

        return intent;
    }


    /**
     * Creates one fragment per media item on demand; FragmentPagerAdapter keeps created fragments
     * under the position-based tags that onPageSelected looks up.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
    {

        public ScreenSlidePagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }


        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;

            if (_androidMedias != null && position <= _androidMedias.size())
            {
                Bundle args = new Bundle();

                // Mime types starting with "video", such as "video/mp4", get the video fragment;
                // every other type gets the image fragment under the literal key.
                if (_androidMedias.get(position).mimeType.startsWith("video"))
                {
                    args.putParcelable(ScreenSlideVideoFragment.KEY_ANDROIDMEDIA, _androidMedias.get(position));
                    ScreenSlideVideoFragment f = new ScreenSlideVideoFragment();
                    f.setArguments(args);
                    fragment = f;
                }
                else
                {
                    args.putParcelable("key_androidmedia", _androidMedias.get(position));
                    ScreenSlideImageFragment f = new ScreenSlideImageFragment();
                    f.setArguments(args);
                    fragment = f;
                }
            }
            else
            {
                // Outside the guarded case an image fragment is returned with no arguments.
                fragment = new ScreenSlideImageFragment();
            }
            return fragment;
        }


        @Override
        public int getCount()
        {
            return _androidMedias != null ? _androidMedias.size() : 0;
        }
    }


    /**
     * Raises the share count only once more than one export is stored. An export count of 1 leaves
     * it alone, while 2 turns a share count of 5 into 6; commit writes synchronously.
     */
    private void incrementShareCount()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        int exportCount = prefs.getInt(PreferenceConstants.KEY_EXPORT_COUNT_INT, 0);
        int shareCount = prefs.getInt(PreferenceConstants.KEY_SHARE_COUNT_INT, 0);

        if (exportCount > 1)
        {
            prefs.edit().putInt(PreferenceConstants.KEY_SHARE_COUNT_INT, ++shareCount).commit();
        }
    }

    private void openDeleteDialog()
    {
        // Builds the delete dialog for the current item's file path and shows it through the
        // platform fragment manager, tagged with the dialog's class name.
        DeleteMovieDialogFragment deleteDialog = DeleteMovieDialogFragment.newInstance(new File(_currentAndroidMedia.path));
        deleteDialog.show(getFragmentManager(), DeleteMovieDialogFragment.class.getSimpleName());
    }

    private boolean isShowfyInstalled()
    {
        boolean result = true;

        try
        {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is what turns the result false.
            getPackageManager().getPackageInfo("com.showfy.android", PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            result = false;
        }

        return result;
    }

    private void openShowfyStorePage()
    {
        // The URI prefix for the configured store comes from AppConstants.StoreUri, with the
        // package name appended. When no app can open it, only an error is logged.
        Uri uri = Uri.parse(AppConstants.StoreUri.get(AppConstants.STORE) + "com.showfy.android");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Debug.e(TAG, "Store App not found");
        }
    }

    private void uploadToShowfy()
    {
        // Counted as a share before the send is attempted, so it counts even if the target
        // activity is missing.
        incrementShareCount();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(_currentAndroidMedia.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, IDResolverHelper.getUriFromAndroidMedia(_currentAndroidMedia));
        intent.putExtra(Intent.EXTRA_SUBJECT, _currentAndroidMedia.filename);
        // The explicit class name routes the intent to one activity in that package instead of
        // offering a chooser; if that activity cannot be found, the failure is only logged.
        intent.setClassName("com.showfy.android", "com.dravalor.android.showfy.gui.SendActionReceiverActivity");

        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Debug.w(TAG, e);
        }
    }

}
