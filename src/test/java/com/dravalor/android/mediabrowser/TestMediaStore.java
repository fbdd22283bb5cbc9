/*
 * Serves the media store's images, video and audio tables from an in-memory SQLite database so
 * that tests can insert rows and the app can query them. The table is picked by matching the
 * request URI's path prefix. query builds raw SQL from the caller's projection, selection and sort
 * order and binds the arguments to the selection. insert, update and delete hand the values
 * straight to SQLite.
 */
package com.dravalor.android.mediabrowser;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's media store for tests: the images, video and audio tables of the "media" provider
 * in an SQLite database, queried with the SQL the app passes.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * Created in onCreate and shared by every call; it lives only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // All three tables get the same columns, so any media query's column names resolve
        // whichever table the URI picks.
        for (String table : new String[] {"images", "video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, date_added INTEGER,"
                    + " datetaken INTEGER, title TEXT, description TEXT, _display_name TEXT, duration INTEGER)");
        }
        return true;
    }

    /**
     * Any URI that is neither an images nor a video path, including unknown ones, goes to the
     * audio table.
     */
    private static String table(Uri uri) {
        if (uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath())) {
            return "images";
        }
        return uri.getPath().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPath()) ? "video" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The caller's selection is wrapped in parentheses so an OR inside it stays one term. A
        // null or empty selection adds no WHERE, and a null sort order adds no ORDER BY.
        final String where = selection == null || selection.isEmpty() ? "" : " WHERE (" + selection + ")";
        final String order = sortOrder == null ? "" : " ORDER BY " + sortOrder;
        final String columns = projection == null ? "*" : String.join(", ", projection);
        return db.rawQuery("SELECT " + columns + " FROM " + table(uri) + where + order, args);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI; when SQLite fails it returns -1, which ends up in
        // the URI as "-1".
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
