/*
 * Reads every supported metadata key of one media file in the constructor, through a single
 * MediaMetadataRetriever that is released afterwards, and keeps the values in fields served by
 * plain getters. The Uri constructor first turns the Uri into a path with
 * DatabaseUtilities.getPathFromUri and then proceeds as the String constructor does. Missing text
 * keys stay null, missing numeric keys become 0 and missing yes/no keys become false. Only
 * getEmbeddedPictures goes back to the file, opening a fresh retriever on the stored source each
 * time.
 */
package com.dravalor.android.utilities;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dravalor.android.logging.Debug;

import java.io.IOException;

public class MediaMetaDataRetrieverHelper
{
    private static final String TAG = MediaMetaDataRetrieverHelper.class.getSimpleName();

    /**
     * Kept after reading because getEmbeddedPictures opens the file again from this path.
     */
    private String _source = null;
    private String _album = null;
    private String _albumArtist = null;
    private String _artist = null;
    private String _author = null;
    private long _bitrate = 0;
    private String _cdTrackNumber = null;
    private String _compilation = null;
    private String _composer = null;
    private String _date = null;
    private String _discNumber = null;
    private long _duration = 0; //Duration in ms
    private String _genre = null;
    private boolean _hasAudio = false;
    private boolean _hasVideo = false;
    private String _location = null;
    private String _mimeType = null;
    private int _numTracks = 0;
    private String _title = null;
    private int _videoHeight = 0;
    private int _videoRotation = 0; // Default: 0
    private int _videoWidth = 0;
    private String _writer = null;
    private String _year = null;

    /**
     * Exceptions from resolving the Uri or reading the file leave the constructor, so the caller
     * gets no partly filled instance.
     */
    public MediaMetaDataRetrieverHelper(final Uri source, final Context context) throws Exception
    {
        final String path = DatabaseUtilities.getPathFromUri(source, context);
        readMetaData(path);
    }

    public MediaMetaDataRetrieverHelper(final String source) throws Exception
    {
        readMetaData(source);
    }

    /**
     * Called only from the constructors, once per instance; any failure in setDataSource or in a
     * number parse propagates to the caller.
     */
    private void readMetaData(final String source) throws Exception
    {
        _source = source;

        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        // Must come before any extractMetadata call, which would otherwise have no source to read.
        metadataRetriever.setDataSource(_source);
        _album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        _albumArtist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        _artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        _author = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
        final String bitrate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        // extractMetadata returns numbers as decimal text, e.g. "128000" becomes 128000; a null
        // (key absent) becomes 0, while non-numeric text makes Long.parseLong throw
        // NumberFormatException out of the constructor.
        _bitrate = bitrate != null ? Long.parseLong(bitrate) : 0;
        _cdTrackNumber = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
        _compilation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
        _composer = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        _date = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
        _discNumber = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
        final String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        _duration = duration != null ? Long.parseLong(duration) : 0;
        _genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        final String hasAudio = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        // Only the exact lowercase text "yes" gives true; null or any other text gives false.
        _hasAudio = hasAudio != null ? hasAudio.equals("yes") : false;
        final String hasVideo = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
        _hasVideo = hasVideo != null ? hasVideo.equals("yes") : false;
        _location = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        _mimeType = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        final String numTracks = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
        // Integer.parseInt is used for these counts and pixel values, so text beyond the int range
        // throws like any other bad number.
        _numTracks = numTracks != null ? Integer.parseInt(numTracks) : 0;
        _title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        final String videoHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        _videoHeight = videoHeight != null ? Integer.parseInt(videoHeight) : 0;
        final String videoRotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        // Rotation in degrees as reported by the retriever; an absent key leaves 0.
        _videoRotation = videoRotation != null ? Integer.parseInt(videoRotation) : 0;
        final String videoWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        _videoWidth = videoWidth != null ? Integer.parseInt(videoWidth) : 0;
        _writer = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
        _year = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // toString reads only the fields, so logging can run before release.
        Debug.i(TAG, toString());
        // The retriever is not kept; release frees it, and getEmbeddedPictures makes its own.
        metadataRetriever.release();
    }

    public String getSource()
    {
        return _source;
    }

    public String getAlbum()
    {
        return _album;
    }

    public String getAlbumArtist()
    {
        return _albumArtist;
    }

    public String getArtist()
    {
        return _artist;
    }

    public String getAuthor()
    {
        return _author;
    }

    public long getBitrate()
    {
        return _bitrate;
    }

    public String getCdTrackNumber()
    {
        return _cdTrackNumber;
    }

    public String getCompilation()
    {
        return _compilation;
    }

    public String getComposer()
    {
        return _composer;
    }

    public String getDate()
    {
        return _date;
    }

    public String getDiscNumber()
    {
        return _discNumber;
    }

    public long getDuration()
    {
        return _duration;
    }

    public String getGenre()
    {
        return _genre;
    }

    public boolean isHasAudio()
    {
        return _hasAudio;
    }

    public boolean isHasVideo()
    {
        return _hasVideo;
    }

    public String getLocation()
    {
        return _location;
    }

    public String getMimeType()
    {
        return _mimeType;
    }

    public int getNumTracks()
    {
        return _numTracks;
    }

    public String getTitle()
    {
        return _title;
    }

    public int getVideoHeight()
    {
        return _videoHeight;
    }

    public int getVideoRotation()
    {
        return _videoRotation;
    }

    public int getVideoWidth()
    {
        return _videoWidth;
    }

    public String getWriter()
    {
        return _writer;
    }

    public String getYear()
    {
        return _year;
    }

    /**
     * Gets the embedded pictures. Return value can be null.
     */
    public byte[] getEmbeddedPictures()
    {
        // Each call opens a new retriever on _source, so the file is read again and nothing is
        // cached; getEmbeddedPicture returns the bytes of an embedded picture, or null when the
        // file has none.
        byte[] image = null;
        MediaMetadataRetriever mmr;

        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(_source);
        image = mmr.getEmbeddedPicture();
        try
        {
            // A failure to release is only logged; the picture bytes read before it are still
            // returned.
            mmr.release();
        }
        catch (IOException e)
        {
            Debug.w(TAG, e);
        }

        return image;
    }

    @Override
    public String toString()
    {
        // Builds a multi-line text with one tab-indented name=value pair per field, used for the
        // debug log in readMetaData.
        return "MetaDataRetrieverHelper [\n\tsource" + _source + "\n\talbum=" + _album + "\n\talbumArtist=" + _albumArtist + "\n\tartist=" + _artist
                + "\n\tauthor=" + _author + "\n\tbitrate=" + _bitrate + "\n\tcdTrackNumber=" + _cdTrackNumber + "\n\tcompilation=" + _compilation + "\n\tcomposer=" + _composer
                + "\n\tdate=" + _date + "\n\tdiscNumber=" + _discNumber + "\n\tduration=" + _duration + "\n\tgenre=" + _genre + "\n\thasAudio=" + _hasAudio
                + "\n\thasVideo=" + _hasVideo + "\n\tlocation=" + _location + "\n\tmimeType=" + _mimeType + "\n\tnumTracks=" + _numTracks + "\n\ttitle=" + _title
                + "\n\tvideoHeight=" + _videoHeight + "\n\tvideoRotation=" + _videoRotation + "\n\tvideoWidth=" + _videoWidth + "\n\twriter=" + _writer + "\n\tyear="
                + _year + "\n]";
    }

}
