/*
 * Reads the metadata of one media source once, at construction, through MediaMetadataRetriever and
 * keeps each value in a field for plain getters. Text keys stay null when the retriever returns
 * null for them. Numeric keys are parsed and default to 0, and the audio and video flags default
 * to false. A source the retriever cannot open, or a number that does not parse, makes the
 * constructor throw.
 */
package com.dravalor.android.codec.stuff;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.DatabaseUtilities;

public class MediaMetaDataRetrieverHelper {

	private static final String TAG = MediaMetaDataRetrieverHelper.class.getSimpleName();

	/**
	 * The string handed to setDataSource; for the Uri constructor it is the path from
	 * DatabaseUtilities.getPathFromUri.
	 */
	private String _source = null;

	private String _album = null;
	private String _albumArtist = null;
	private String _artist = null;
	private String _author = null;
	/**
	 * 0 here and in the other numeric fields means the key was absent, not a measured value.
	 */
	private long _bitrate = 0;
	private int _cdTrackNumber = 0;
	private String _compilation = null;
	private String _composer = null;
	private String _date = null;
	private int _discNumber = 0;
	private long _duration = 0;
	private String _genre = null;
	private boolean _hasAudio = false;
	private boolean _hasVideo = false;
	private String _location = null;
	private String _mimeType = null;
	private int _numTracks = 0;
	private String _title = null;
	private int _videoHeight = 0;
	private int _videoRotation = 0;
	private int _videoWidth = 0;
	private String _writer = null;
	private String _year = null;

	/**
	 * The Context is only passed on to resolve the Uri into a path.
	 */
	public MediaMetaDataRetrieverHelper(Uri mediaUri, Context context) throws Exception {
		readMetaData(DatabaseUtilities.getPathFromUri(mediaUri, context));
	}

	/**
	 * The string goes directly to MediaMetadataRetriever.setDataSource.
	 */
	public MediaMetaDataRetrieverHelper(String mediaSource) throws Exception {
		readMetaData(mediaSource);
	}

	/**
	 * Every field is assigned here, so the initializer defaults only survive for keys the
	 * retriever does not report.
	 */
	private void readMetaData(String mediaSource) throws Exception {
		_source = mediaSource;
		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		// Must precede every extractMetadata call; setDataSource throws when the source cannot be
		// opened.
		metadataRetriever.setDataSource(_source);

		_album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		_albumArtist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		_artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		_author = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
		String bitrate = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		// Long.parseLong throws NumberFormatException for text that is not a plain integer, and
		// the exception leaves the constructor; the Integer.parseInt calls below behave the same.
		_bitrate = (bitrate != null) ? Long.parseLong(bitrate) : 0;
		String cdTrack = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		_cdTrackNumber = (cdTrack != null) ? Integer.parseInt(cdTrack) : 0;
		_compilation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
		_composer = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
		_date = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		String discNumber = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
		_discNumber = (discNumber != null) ? Integer.parseInt(discNumber) : 0;
		String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		_duration = (duration != null) ? Long.parseLong(duration) : 0;
		_genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		String hasAudio = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
		// Only the exact text "yes" counts as true; any other value, "YES" included, gives false.
		_hasAudio = (hasAudio != null) ? hasAudio.equals("yes") : false;
		String hasVideo = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
		_hasVideo = (hasVideo != null) ? hasVideo.equals("yes") : false;
		_location = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
		_mimeType = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		String numTracks = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
		_numTracks = (numTracks != null) ? Integer.parseInt(numTracks) : 0;
		_title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		String videoHeight = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		_videoHeight = (videoHeight != null) ? Integer.parseInt(videoHeight) : 0;
		String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		_videoRotation = (rotation != null) ? Integer.parseInt(rotation) : 0;
		String videoWidth = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		_videoWidth = (videoWidth != null) ? Integer.parseInt(videoWidth) : 0;
		_writer = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
		_year = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		// Logged after every field is set and before the retriever is released.
		Debug.i(TAG, toString());
		// The fields stay usable after the retriever is freed.
		metadataRetriever.release();
	}

	public String getSource() {
		return _source;
	}

	public String getAlbum() {
		return _album;
	}

	public String getAlbumArtist() {
		return _albumArtist;
	}

	public String getArtist() {
		return _artist;
	}

	public String getAuthor() {
		return _author;
	}

	public long getBitrate() {
		return _bitrate;
	}

	/**
	 * Widens the stored int.
	 */
	public long getCdTrackNumber() {
		return _cdTrackNumber;
	}

	public String getCompilation() {
		return _compilation;
	}

	public String getComposer() {
		return _composer;
	}

	public String getDate() {
		return _date;
	}

	public int getDiscNumber() {
		return _discNumber;
	}

	/**
	 * Milliseconds, as the retriever reports duration; 0 when absent.
	 */
	public long getDuration() {
		return _duration;
	}

	public String getGenre() {
		return _genre;
	}

	/**
	 * True only when the retriever reported exactly "yes".
	 */
	public boolean isHasAudio() {
		return _hasAudio;
	}

	public boolean isHasVideo() {
		return _hasVideo;
	}

	public String getLocation() {
		return _location;
	}

	public String getMimeType() {
		return _mimeType;
	}

	public int getNumTracks() {
		return _numTracks;
	}

	public String getTitle() {
		return _title;
	}

	public int getVideoHeight() {
		return _videoHeight;
	}

	/**
	 * Rotation of the video track as the retriever reports it, in degrees; 0 when absent.
	 */
	public int getVideoRotation() {
		return _videoRotation;
	}

	public int getVideoWidth() {
		return _videoWidth;
	}

	public String getWriter() {
		return _writer;
	}

	public String getYear() {
		return _year;
	}

	@Override
	public String toString() {
		// Multi-line dump used for logging in readMetaData; null text fields print as "null".
		return "MetaDataRetrieverHelper [" + //
				"\n\tsource" + _source + //
				"\n\talbum=" + _album + //
				"\n\talbumArtist=" + _albumArtist + //
				"\n\tartist=" + _artist + //
				"\n\tauthor=" + _author + //
				"\n\tbitrate=" + _bitrate + //
				"\n\tcdTrackNumber=" + _cdTrackNumber + //
				"\n\tcompilation=" + _compilation + //
				"\n\tcomposer=" + _composer + //
				"\n\tdate=" + _date + //
				"\n\tdiscNumber=" + _discNumber + //
				"\n\tduration=" + _duration + //
				"\n\tgenre=" + _genre + //
				"\n\thasAudio=" + _hasAudio + //
				"\n\thasVideo=" + _hasVideo + //
				"\n\tlocation=" + _location + //
				"\n\tmimeType=" + _mimeType + //
				"\n\tnumTracks=" + _numTracks + //
				"\n\ttitle=" + _title + //
				"\n\tvideoHeight=" + _videoHeight + //
				"\n\tvideoRotation=" + _videoRotation + //
				"\n\tvideoWidth=" + _videoWidth + //
				"\n\twriter=" + _writer + //
				"\n\tyear=" + _year + //
				"\n]";
	}
}
