/*
 * Keeps one SQLite table of movie ids, each tagged with the ordinal of its
 * MyMoviesDataSet.Quality. insertMovie adds one row, getDataSet reads the rows of one quality with
 * the newest id first, and dropTable empties the table by recreating it. Each of these opens the
 * database and closes it before returning. A version change drops the table, so stored ids do not
 * survive an upgrade.
 */
package com.dravalor.android.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.dravalor.android.logging.Debug;

import java.util.ArrayList;

public class MyMoviesDatabase extends SQLiteOpenHelper
{
    private static final String TAG = MyMoviesDatabase.class.getSimpleName();

    private static final String DATABASE_NAME = "MyMoviesDatabase";
    private static final String TABLE_MYMOVIES = "mymovies";

    private static final String VALUE_CATEGORY_QUALITY = "category_quality";

    /**
     * Raising this makes onUpgrade run on the next open, which deletes all rows.
     */
    private static final int DATABASE_VERSION = 2;

    public MyMoviesDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // _id is the primary key, so a second insert with the same id is rejected;
        // SQLiteDatabase.insert reports that by returning -1 instead of throwing, so insertMovie
        // returns normally.
        final String CREATE_TABLE_COMMAND = "CREATE TABLE " + TABLE_MYMOVIES
                                  + " (_id LONG PRIMARY KEY, " + VALUE_CATEGORY_QUALITY + " INTEGER); ";

        Debug.i(TAG, CREATE_TABLE_COMMAND);
        db.execSQL(CREATE_TABLE_COMMAND);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Debug.i(TAG, "onUpgrade");

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MYMOVIES + " ;");

        // Create tables again
        onCreate(db);
    }

    public void insertMovie(MyMoviesDataSet data )
    {
        Debug.i(TAG,"insertMovie " + data.toString());

        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(BaseColumns._ID, data.getId());
        // Quality is stored as its ordinal, SD as 0 and HD as 1; reordering the enum would change
        // what existing rows mean.
        values.put(VALUE_CATEGORY_QUALITY, data.getQuality().ordinal());

        database.insert(TABLE_MYMOVIES, null, values);
        database.close();
    }

    public void dropTable()
    {
        Debug.i(TAG,"dropTable");
        SQLiteDatabase database = this.getWritableDatabase();
        // The table is recreated empty here, since onCreate runs on its own only when the
        // database file is first created.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_MYMOVIES + " ;");
        onCreate(database);
        database.close();
    }

    public ArrayList<MyMoviesDataSet> getDataSet(int limit, MyMoviesDataSet.Quality q)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<MyMoviesDataSet> ans = new ArrayList<MyMoviesDataSet>();
        // Built by concatenating the ordinal, e.g. "category_quality= 1" for HD; no selection
        // arguments are needed because the value is a number.
        String WHERECLAUSE = VALUE_CATEGORY_QUALITY+ "= " + q.ordinal();

        try
        {
            // A limit of 0 or less, such as the -1 passed by MyVideosSaveHelper, returns every
            // matching row.
            if (limit > 0)
            {
                cursor = db.query(TABLE_MYMOVIES, new String[] { BaseColumns._ID, VALUE_CATEGORY_QUALITY }, WHERECLAUSE, null, null, null,
                    BaseColumns._ID + " DESC", String.valueOf(limit));
            }
            else
            {
                cursor = db.query(TABLE_MYMOVIES, new String[] { BaseColumns._ID, VALUE_CATEGORY_QUALITY }, WHERECLAUSE, null, null, null,
                    BaseColumns._ID + " DESC");
            }

            if (cursor != null && cursor.getCount() > 0)
            {

                while (cursor.moveToNext())
                {
                    int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                    // quality is stored as the enum ordinal
                    MyMoviesDataSet.Quality quality = cursor.getLong(cursor.getColumnIndex(VALUE_CATEGORY_QUALITY)) == 0 ? MyMoviesDataSet.Quality.SD : MyMoviesDataSet.Quality.HD;
                    // Any stored quality other than 0 has just been read as HD.
                    MyMoviesDataSet datasetdata = new MyMoviesDataSet(id, quality);
                    ans.add(datasetdata);
                }
            }
        }
        catch (Exception e)
        {
            // A failure while querying or reading is logged, and the rows gathered so far are
            // returned, possibly none.
            Debug.w(TAG, e);
        }
        finally
        {

            if (cursor != null)
                cursor.close();
        }

        db.close();

        return ans;
    }
}
