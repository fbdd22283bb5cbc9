/*
 * Builds save paths under a fixed folder on external storage, creating the directories as a side
 * effect. It records saved video ids per quality in MyMoviesDatabase and lists the videos in a
 * folder through MediaRequester. Every database method builds a new MyMoviesDatabase from the
 * application context, so no open helper is kept between calls.
 */
package com.dravalor.android.utilities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

import java.io.File;
import java.util.ArrayList;

public class MyVideosSaveHelper
{
    private static File getSavePath()
    {
        // Yields <external storage>/Movie Edit Touch/MyVideos; the path is returned whether or not
        // mkdirs succeeds.
        File path = new File(  Environment.getExternalStorageDirectory() .getAbsolutePath()  + "/Movie Edit Touch/" + "MyVideos/");
        if (!path.exists())
        {
            path.mkdirs();
        }
        return path;
    }

    static public String getDefaultSDSavePath()
    {
        // Ends with a slash so that a file name can be appended directly, as getFileSavePath does.
        String path = getSavePath().getAbsolutePath() + "/SD/";
        File f = new File(path);
        if (!f.exists())
        {
            f.mkdirs();
        }
        return path;
    }

    static public String getDefaultHDSavePath()
    {
        String path = getSavePath().getAbsolutePath() + "/HD/";
        File f = new File(path);
        if (!f.exists())
        {
            f.mkdirs();
        }
        return path;
    }

    static public String getFileSavePath(String projectName, int outputFormat)
    {
        // Output formats 5 and 6 go to the HD folder and all others to SD; e.g. ("Trip", 6) gives
        // .../MyVideos/HD/Trip.mp4 and ("Trip", 1) gives .../MyVideos/SD/Trip.mp4.
        if (outputFormat == 6 || outputFormat == 5)
            return getDefaultHDSavePath() + projectName + ".mp4";
        else
            return getDefaultSDSavePath() + projectName + ".mp4";
    }

    static public void addVideoIDToProgramDB(Context context, long ID,MyMoviesDataSet.Quality Quality)
    {
        // Each id opens and closes the database once, so saveSDIds and saveHDIds do one open per
        // list element.
        MyMoviesDatabase dbHelper = new MyMoviesDatabase(context.getApplicationContext());
        dbHelper.insertMovie(new MyMoviesDataSet(ID,Quality));
    }

    static public void saveSDIds(Context context, ArrayList<Long> items)
    {
        for (long temp : items)
            addVideoIDToProgramDB(context, temp, MyMoviesDataSet.Quality.SD);
    }

    static public void saveHDIds(Context context, ArrayList<Long> items)
    {
        for (long temp : items)
            addVideoIDToProgramDB(context, temp, MyMoviesDataSet.Quality.HD);
    }

    static public void clearAllIDs(Context context)
    {
        MyMoviesDatabase dbHelper = new MyMoviesDatabase(context.getApplicationContext());
        // Recreates the table empty, clearing SD and HD ids alike.
        dbHelper.dropTable();
    }

    static public ArrayList<Long> getSDIDsFromProgramDB(Context context)
    {
        MyMoviesDatabase dbHelper = new MyMoviesDatabase(context.getApplicationContext());
        // -1 means no row limit; ids come back in descending order, as getDataSet sorts them.
        ArrayList<MyMoviesDataSet> items = dbHelper.getDataSet(-1, MyMoviesDataSet.Quality.SD);
        ArrayList<Long> ids = new ArrayList<Long>();
        for (MyMoviesDataSet temp : items)
            ids.add(temp.getId());
        return ids;
    }

    static public ArrayList<Long> getHDIDsFromProgramDB(Activity activity)
    {
        MyMoviesDatabase dbHelper = new MyMoviesDatabase(activity.getApplicationContext());
        ArrayList<MyMoviesDataSet> items = dbHelper.getDataSet(-1, MyMoviesDataSet.Quality.HD);
        ArrayList<Long> ids = new ArrayList<Long>();
        for (MyMoviesDataSet temp : items)
            ids.add(temp.getId());
        return ids;
    }

    static public ArrayList<Long> getIDsFromFolder(ContentResolver contentResolver, String filterPath)
    {
        MediaRequester _mediaRequester = new MediaRequester(contentResolver, 10, MediaRequester.SortMode.DATE_ASC);
        _mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.VIDEOSONLY);
        AndroidMedia[] res = _mediaRequester.getMediaPage(-1, filterPath);
        ArrayList<Long> ans = new ArrayList<Long>();
        // A null page from MediaRequester becomes an empty list.
        if (res != null)
            for (AndroidMedia temp : res)
                ans.add(temp.id);
        return ans;
    }

    static public AndroidMedia[] getMediasFromFolder(ContentResolver contentResolver, String filterPath)
    {
        MediaRequester _mediaRequester = new MediaRequester(contentResolver, 10, MediaRequester.SortMode.DATE_ASC);
        _mediaRequester.setMediaFilterMode(MediaRequester.MediaFilterMode.VIDEOSONLY);
        // Unlike getIDsFromFolder, this passes a null page on to the caller.
        AndroidMedia[] res = _mediaRequester.getMediaPage(-1, filterPath);
        return res;

    }
}
