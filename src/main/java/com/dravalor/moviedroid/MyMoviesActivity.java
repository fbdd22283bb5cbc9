/*
 * Lists the user's exported movies. The media ids come from the program database or, failing that,
 * from the default HD and SD save folders, and they go to a MyMoviesFragment sorted by date,
 * newest first. updateAllFragments is public so that the list can be rebuilt after a deletion;
 * once no ids are left, the list fragment is removed instead.
 */
package com.dravalor.moviedroid;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.dravalor.android.mediabrowser.constants.Const.ItemSortMode;
import com.dravalor.android.tracking.MXTracker;
import com.dravalor.android.utilities.MyVideosSaveHelper;
import com.dravalor.moviedroid.fragments.MyMoviesFragment;

import java.util.ArrayList;

/**
 * Shows the exported movies, newest first, in a {@link MyMoviesFragment}. Opened from the drawer
 * for result 1002; when a movie is deleted the fragment sets result 2002, so the drawer refreshes.
 */
public class MyMoviesActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null)
        {
            updateAllFragments();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        MXTracker.trackActivityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        MXTracker.trackActivityStop(this);
    }

    /**
     * Rebuilds the movie list from the movies there are now. Without any movie no list is shown,
     * since the fragment lists all videos of the device when given no ids.
     */
    public void updateAllFragments()
    {
        long[] ids = getMovieIds();
        // The fragment sits directly in the activity's content view.
        Fragment current = getFragmentManager().findFragmentById(android.R.id.content);
        if (ids.length == 0)
        {
            if (current != null)
            {
                // Leaves the screen empty rather than showing the fragment's list of all videos.
                getFragmentManager().beginTransaction().remove(current).commit();
            }
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putLongArray(MyMoviesFragment.KEY_IDS, ids);
        // The sort mode is passed as its enum ordinal, so the fragment must read it back with the
        // same enum order.
        arguments.putInt(MyMoviesFragment.KEY_SORTMODEINT, ItemSortMode.BYDATE_DESC.ordinal());
        MyMoviesFragment fragment = new MyMoviesFragment();
        fragment.setArguments(arguments);
        // replace drops any previous list fragment, so repeated calls never stack lists.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * The exports recorded in the program database, HD first; as for the drawer's My Movies row,
     * the save folders are scanned when none is recorded.
     */
    private long[] getMovieIds()
    {
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.addAll(MyVideosSaveHelper.getHDIDsFromProgramDB(this));
        ids.addAll(MyVideosSaveHelper.getSDIDsFromProgramDB(this));
        // The folder scan is only a fallback: a single recorded export is enough to skip it.
        if (ids.isEmpty())
        {
            ids.addAll(MyVideosSaveHelper.getIDsFromFolder(getContentResolver(), MyVideosSaveHelper.getDefaultHDSavePath()));
            ids.addAll(MyVideosSaveHelper.getIDsFromFolder(getContentResolver(), MyVideosSaveHelper.getDefaultSDSavePath()));
        }

        long[] result = new long[ids.size()];
        // Unboxed into the primitive array that putLongArray takes.
        for (int i = 0; i < result.length; i++)
        {
            result[i] = ids.get(i);
        }
        return result;
    }
}
