/*
 * Holds fixed lists of MediaStore column names: three public projections for images, videos and
 * audio, and four private lists that sort column names by value type. The isColumnString,
 * isColumnInt, isColumnLong and isColumnDouble checks each scan one private list with equals and
 * say whether a name is in it. A name found in none of them, null included, gets false from all
 * four checks.
 */
package com.dravalor.android.utilities;

import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;

public class MediaStoreColumnsUtils
{

    /**
     * Mixes MediaStore constants with literal names; "description" is in STRING_COLUMNS, and
     * "isprivate" and "orientation" are in INT_COLUMNS, so the type checks recognize them.
     */
    public static final String[] IMAGE_METADATA = new String[]
                                                {
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            "description",
            "isprivate",
            "orientation",
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.WIDTH
                                                };

    /**
     * Video projection; unlike IMAGE_METADATA it takes the description and private flag from
     * MediaStore.Video.Media constants and has no orientation column.
     */
    public static final String[] VIDEO_COLUMNS = new String[]
                                               {
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DESCRIPTION,
            MediaStore.Video.Media.IS_PRIVATE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.CATEGORY,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.LANGUAGE,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.TAGS
                                               };

    /**
     * Audio projection without date, location, height or width columns; the album, artist and
     * title keys are in STRING_COLUMNS and the album and artist IDs in LONG_COLUMNS.
     */
    public static final String[] AUDIO_COLUMNS = new String[]
                                               {
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ALBUM_KEY,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST_KEY,
            MediaStore.Audio.Media.COMPOSER,
            MediaStore.Audio.Media.IS_ALARM,
            MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.IS_NOTIFICATION,
            MediaStore.Audio.Media.IS_PODCAST,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.TITLE_KEY,
            MediaStore.Audio.Media.TRACK,
            MediaStore.Audio.Media.YEAR
                                               };

    /**
     * Linear search with exact, case-sensitive matching; only the two location columns count as
     * double, e.g. Images.Media.LATITUDE gives true and MediaColumns.SIZE gives false.
     */
    public static boolean isColumnDouble(final String column)
    {
        for (final String temp : DOUBLE_COLUMNS)
        {
            if (temp.equals(column))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same linear equals scan as isColumnDouble, over STRING_COLUMNS.
     */
    public static boolean isColumnString(final String column)
    {
        for (final String temp : STRING_COLUMNS)
        {
            if (temp.equals(column))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over INT_COLUMNS, which also holds the audio yes/no flags such as IS_MUSIC.
     */
    public static boolean isColumnInt(final String column)
    {
        for (final String temp : INT_COLUMNS)
        {
            if (temp.equals(column))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan over LONG_COLUMNS, where ids, dates, byte size and duration are classed as long.
     */
    public static boolean isColumnLong(final String column)
    {
        for (final String temp : LONG_COLUMNS)
        {
            if (temp.equals(column))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The private lists are read only by the four checks; a name added to a projection above needs
     * an entry here too, or every check returns false for it.
     */
    private final static String[] STRING_COLUMNS = new String[]
                                                 {
            ("bucket_display_name"),
            ("bucket_id"),
            ("description"),
            ("picasa_id"),
            MediaColumns.DATA,
            MediaColumns.DISPLAY_NAME,
            MediaColumns.MIME_TYPE,
            (MediaColumns.TITLE),
            android.provider.MediaStore.Audio.Media.ALBUM,
            android.provider.MediaStore.Audio.Media.ARTIST,
            android.provider.MediaStore.Video.Media.CATEGORY,
            android.provider.MediaStore.Video.Media.LANGUAGE,
            android.provider.MediaStore.Video.Media.RESOLUTION,
            android.provider.MediaStore.Video.Media.TAGS,
            android.provider.MediaStore.Audio.Media.ALBUM_KEY,
            android.provider.MediaStore.Audio.Media.ARTIST_KEY,
            android.provider.MediaStore.Audio.Media.COMPOSER,
            android.provider.MediaStore.Audio.Media.TITLE_KEY
                                                 };

    private final static String[] INT_COLUMNS = new String[]
                                              {

            ("isprivate"),
            ("mini_thumb_magic"),
            ("orientation"),

            "_count",
            MediaColumns.HEIGHT,
            MediaColumns.WIDTH,

            android.provider.MediaStore.Audio.Media.BOOKMARK,
            android.provider.MediaStore.Audio.Media.IS_ALARM,
            android.provider.MediaStore.Audio.Media.IS_MUSIC,
            android.provider.MediaStore.Audio.Media.IS_NOTIFICATION,
            android.provider.MediaStore.Audio.Media.IS_PODCAST,
            android.provider.MediaStore.Audio.Media.IS_RINGTONE,
            android.provider.MediaStore.Audio.Media.TRACK,
            android.provider.MediaStore.Audio.Media.YEAR
                                              };

    /**
     * Holds "_id" and "datetaken" as literals next to the MediaColumns constants for the other
     * dates and the size.
     */
    private final static String[] LONG_COLUMNS = new String[]
                                               {
            ("_id"),
            MediaColumns.DATE_ADDED,
            MediaColumns.DATE_MODIFIED,
            "datetaken",
            MediaColumns.SIZE,

            android.provider.MediaStore.Audio.Media.DURATION,
            android.provider.MediaStore.Audio.Media.ALBUM_ID,
            android.provider.MediaStore.Audio.Media.ARTIST_ID
                                               };
    /**
     * The only double columns; isColumnDouble is their only reader.
     */
    private final static String[] DOUBLE_COLUMNS = new String[]
                                                 {
            Images.Media.LATITUDE,
            Images.Media.LONGITUDE
                                                 };

}
