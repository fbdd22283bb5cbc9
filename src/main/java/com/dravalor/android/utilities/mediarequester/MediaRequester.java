/*
 * Reads images, videos and audio from the Android MediaStore on external storage and hands them
 * out in fixed-size pages, by MediaStore ID, or grouped into folders. Each media type is queried
 * on its own with an SQL sort, limit and offset. The sorted per-type lists are then merged in
 * memory in the same order by joinAndroidMedias. getMediaPage builds pages one after another
 * through createPage, which takes each new page's per-type offsets from the row counts stored in
 * the earlier cached pages. Pages must therefore be built in order, and the cache is dropped
 * whenever the folder set or the filter mode changes.
 */
package com.dravalor.android.utilities.mediarequester;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.DBQueryUtilities;
import com.dravalor.android.utilities.SupportedFormats;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaRequester {

	private static final String TAG = MediaRequester.class.getSimpleName();

	/**
	 * Alias of the computed file-name column, also used as the sort column of the NAME sort modes.
	 */
	private static final String COLUMN_FILENAME = "filename";
	/**
	 * Alias of the computed directory column; both the folder filter and the GROUP BY refer to it.
	 */
	private static final String COLUMN_DIRECTORY = "directory";
	/**
	 * Alias of the per-directory row count, which only folder queries add.
	 */
	private static final String COLUMN_GROUP_COUNT = "group_count";

	private ContentResolver _resolver = null;

	/**
	 * Maximum media per page; createPage reads one more row per type than this to learn whether
	 * another page exists.
	 */
	private int _pageSize = 100;
	/**
	 * Pages in build order. The offsets of page n are the sums of the per-type row counts of pages
	 * 0 to n-1, so entries are only appended, and the list is only ever cleared as a whole.
	 */
	private List<AndroidMediaPage> _pages = new ArrayList<MediaRequester.AndroidMediaPage>();
	/**
	 * For each media of the last paged read, the rows its type's query had used up with it,
	 * including rows skipped because their file is gone.
	 */
	private Map<AndroidMedia, Integer> _rowsReadUpTo = new IdentityHashMap<AndroidMedia, Integer>();

	/**
	 * Assigned only by the constructor; every query and merge uses it.
	 */
	private SortMode _sortMode = null;

	/**
	 * Arrays.toString form of the normalized folder list the cached pages were built for; null
	 * makes the next getMediaPage clear the cache.
	 */
	private String _lastQueryPath = null;

	/**
	 * One cached page: its media plus how many rows of each type it used up. These counts are what
	 * the next page's offsets are built from.
	 */
	private class AndroidMediaPage {
		/**
		 * The media of this page in merged order; the length is at most the page size.
		 */
		private final AndroidMedia[] medias;
		private final int imageCount;
		private final int videoCount;
		private final int audioCount;

		AndroidMediaPage(AndroidMedia[] medias, int imageCount, int videoCount, int audioCount) {
			this.medias = medias;
			this.imageCount = imageCount;
			this.videoCount = videoCount;
			this.audioCount = audioCount;
		}
	}

	/** Possible sorting modes */
	public enum SortMode {
		/**
		 * Date modes sort on date_added, and name modes sort on the computed filename column,
		 * lower-cased in the query. isDesc picks the SQL direction and also the merge direction in
		 * joinAndroidMedias.
		 */
		DATE_DESC(MediaStore.MediaColumns.DATE_ADDED, true), DATE_ASC(MediaStore.MediaColumns.DATE_ADDED, false), NAME_DESC(COLUMN_FILENAME, true), NAME_ASC(COLUMN_FILENAME, false);
		public final String columnString;
		public final boolean isDesc;

		SortMode(String column, boolean isDesc) {
			this.columnString = column;
			this.isDesc = isDesc;
		}
	}

	public enum MediaFilterMode {
		/**
		 * ALL covers images and videos only, for pages, ID lookups and folders alike; audio is
		 * read only in AUDIOONLY.
		 */
		ALL, PHOTSONLY, VIDEOSONLY, AUDIOONLY
	}

	private MediaFilterMode _mediaFilterMode = MediaFilterMode.ALL;

	/**
	 * @param resolver
	 *            Content resolver to connect to mediastore
	 * @param pageSize
	 *            Max medias per page to get
	 * @param sortMode
	 *            Initial sort mode
	 */
	public MediaRequester(ContentResolver resolver, int pageSize, SortMode sortMode) {
		this._resolver = resolver;
		this._pageSize = pageSize;
		this._sortMode = sortMode;
	}

	/** @return Current filter mode */
	public MediaFilterMode getMediaFilterMode() {
		return _mediaFilterMode;
	}

	/** @param mediaFilterMode Mode to filter to */
	public void setMediaFilterMode(MediaFilterMode mediaFilterMode) {
		// mediaFilterMode must not be null. A different mode drops the cached pages, since their
		// offsets were counted for other types, and resetting the last path makes the next
		// getMediaPage start fresh.
		if (!mediaFilterMode.equals(_mediaFilterMode)) {
			_pages.clear();
			_lastQueryPath = null;
		}
		_mediaFilterMode = mediaFilterMode;
	}

	/** @return All available folders */
	public synchronized AndroidMediaFolder[] getMediaFolders() {
		// Folders bypass the page cache and are queried again on each call.
		return createMediaFolders(_sortMode);
	}

	/**
	 * @param pageIndex Index of the page to get, -1 for all pages
	 * @param directoryPaths Folder to search for media. 'null' = all
	 * searches the entire external storage
	 * @return Medias of the requested page, or null if the page does not exist
	 */
	public synchronized AndroidMedia[] getMediaPage(int pageIndex, String... directoryPaths) {

		// make every path end with exactly one separator
		if (directoryPaths != null) {
			// Normalization writes back into the caller's array. For example, '/sdcard/DCIM//'
			// becomes '/sdcard/DCIM/', which matches the trailing slash of the computed directory
			// column.
			for (int i = 0; i < directoryPaths.length; i++) {
				if (directoryPaths[i] != null) {
					while (directoryPaths[i].endsWith(File.separator)) {
						directoryPaths[i] = directoryPaths[i].substring(0,
								directoryPaths[i].length() - 1);
					}
					directoryPaths[i] += File.separator;
				}
			}
		}

		// Cached pages belong to the folders they were built for, so another folder drops them.
		String queryPath = Arrays.toString(directoryPaths);
		// Arrays.toString of null is the string 'null', so even a call with no array differs from
		// the initial null. An empty array ('[]') and [null] ('[null]') also count as different
		// folder sets.
		if (!queryPath.equals(_lastQueryPath)) {
			_pages.clear();
			_lastQueryPath = queryPath;
		}

		AndroidMedia[] result = null;
		// A cached page is returned as it is; new pages are only built forward from the end of the
		// cache.
		if ((pageIndex == -1 || pageIndex >= _pages.size() || _pages.get(pageIndex) == null)) {

			String[] paths = null;
			// Only the first element decides. An empty array or a null first path means no folder
			// filter, so getMediaPage(0) and getMediaPage(0, (String) null) both search
			// everywhere.
			if (directoryPaths != null && directoryPaths.length != 0 && directoryPaths[0] != null) {
				paths = directoryPaths;
			}

			if (pageIndex == -1) {
				// With -1, createPage keeps reading pages until a read yields no more than one
				// page. All cached pages are then concatenated in order.
				createPage(paths, _sortMode, pageIndex);
				result = new AndroidMedia[0];
				for (int i = 0; i < _pages.size(); i++) {
					result = concat(result, _pages.get(i).medias) ;
				}
			}
			else {
				// createPage returns false when the data runs out before pageIndex, which leaves
				// result null.
				if (createPage(paths, _sortMode, pageIndex)) {
					result = _pages.get(pageIndex).medias;
				}
			}
		}
		else {
			result = _pages.get(pageIndex).medias;
		}

		return result;
	}

	/**
	 * Builds a new array holding first followed by second.
	 */
	private AndroidMedia[] concat(AndroidMedia[] first, AndroidMedia[] second) {
		int i = first.length;
		int j = second.length;
		AndroidMedia[] c = new AndroidMedia[i+j];
		System.arraycopy(first, 0, c, 0, i);
		System.arraycopy(second, 0, c, i, j);
		return c;
	}

	/**
	 * @param mediaIDs MediastoreIDs of media
	 * @return Medias with the given IDs
	 */
	public AndroidMedia[] getMediaFromID(long[] mediaIDs) {
		return getSortedMediasFromID(mediaIDs, _sortMode);
	}

	/**
	 * Queries by ID with no limit or offset, so every matching row is read. AUDIOONLY matches no
	 * branch and returns null. In ALL mode, images come before videos on ties.
	 */
	private AndroidMedia[] getSortedMediasFromID(long[] mediaIDs, SortMode sortMode) {
		AndroidMedia[] result = null;

		if (_mediaFilterMode == MediaFilterMode.ALL) {

			ArrayList<AndroidMedia> imageMedias = new ArrayList<AndroidMedia>();
			ArrayList<AndroidMedia> videoMedias = new ArrayList<AndroidMedia>();

			Cursor images = queryMediaType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaIDs, sortMode);
			// A null cursor makes moveToNext throw, which the catch logs, leaving the list empty;
			// any later exception likewise ends the read early with the media read so far.
			try {
				// read from the cursor image medias
				while (images.moveToNext()) {
					AndroidMedia media = getMediaFromCursor(images);
					if (media != null) {
						imageMedias.add(media);
					}
				}
			}
			catch (Exception e) {
				Debug.w(TAG, e);
			}
			finally {
				if (images != null) {
					images.close();
				}
			}

			Cursor videos = queryMediaType(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaIDs, sortMode);
			try {
				// read from the cursor video medias
				while (videos.moveToNext()) {
					AndroidMedia media = getMediaFromCursor(videos);
					if (media != null) {
						videoMedias.add(media);
					}
				}
			}
			catch (Exception e) {
				Debug.w(TAG, e);
			}
			finally {
				if (videos != null)
					videos.close();
			}
			// join the lists
			result = joinAndroidMedias(AndroidMedia.class, imageMedias, videoMedias, sortMode);
		}
		else if (_mediaFilterMode == MediaFilterMode.VIDEOSONLY) {

			ArrayList<AndroidMedia> androidMedias = new ArrayList<AndroidMedia>();

			Cursor videos = queryMediaType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					mediaIDs, sortMode);
			try {
				// read from the cursor video medias
				while (videos.moveToNext()) {
					AndroidMedia media = getMediaFromCursor(videos);
					if (media != null) {
						androidMedias.add(media);
					}
				}
			}
			catch (Exception e) {
				Debug.w(TAG, e);
			}
			finally {
				if (videos != null)
					videos.close();
			}

			result = androidMedias.toArray(new AndroidMedia[androidMedias.size()]);
		}
		else if (_mediaFilterMode == MediaFilterMode.PHOTSONLY) {

			ArrayList<AndroidMedia> androidMedias = new ArrayList<AndroidMedia>();

			Cursor images = queryMediaType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					mediaIDs, sortMode);
			try {
				// read from the cursor image medias
				while (images.moveToNext()) {
					AndroidMedia media = getMediaFromCursor(images);
					if (media != null) {
						androidMedias.add(media);
					}
				}
			}
			catch (Exception e) {
				Debug.w(TAG, e);
			}
			finally {
				if (images != null)
					images.close();
			}
			result = androidMedias.toArray(new AndroidMedia[androidMedias.size()]);
		}

		return result;
	}

	/**
	 * Builds the ID lookup query. It shares its projection and sort with the paged queryMediaType,
	 * but has no folder filter, limit, offset or grouping.
	 */
	private Cursor queryMediaType(Uri target, long[] IDs, SortMode sortMode) {
		// Set up the projection
		String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATE_ADDED,
				MediaStore.MediaColumns.TITLE,
				"rtrim(_data, replace(_data, '/', '')) as " + COLUMN_DIRECTORY,
				"substr(_data, length(rtrim(_data, replace(_data, '/', '')) ))as " + COLUMN_FILENAME,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME };

		// Slot 4 holds TITLE except for images, which read the description instead;
		// getMediaFromCursor only ever uses that description as the title.
		if (target.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) 
			projection[4] = MediaStore.Images.Media.DESCRIPTION;

		// The ID condition is added only for a non-empty array. The condition on _data built from
		// the image, video and audio formats is always appended.
		String whereClause = new String();
		if (IDs != null && IDs.length > 0) {
			whereClause = DBQueryUtilities.addANDExactlyLikeORStatement(whereClause,
					MediaStore.MediaColumns._ID, IDs);
		}
		whereClause = DBQueryUtilities.addANDLikeORStatement(whereClause, MediaStore.MediaColumns.DATA,
				SupportedFormats.getImageFormats(), SupportedFormats.getVideoFormats(), SupportedFormats.getAudioFormats());

		String order = null;
		if (sortMode.isDesc) {
			order = " DESC";
		}
		else {
			order = " ASC";
		}

		String sortString = null;
		// Name sorting wraps the column in Lower() so it ignores case. For example, NAME_DESC
		// gives 'Lower(filename) DESC' and DATE_ASC gives 'date_added ASC'.
		if (sortMode != SortMode.NAME_ASC && sortMode != SortMode.NAME_DESC) {
			sortString = sortMode.columnString + order;
		}
		else {
			sortString = "Lower(" + sortMode.columnString + ")" + order;
		}
		// Images and videos add datetaken in the same direction as a tie-breaker; audio gets no
		// second key.
		if (target.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ||
				target.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
			sortString += ", "+ MediaStore.Images.Media.DATE_TAKEN+order;
		}

		// Slot 8 repeats DISPLAY_NAME for other types; videos put DURATION there so that
		// getMediaFromCursor finds it.
		if (target.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) 
			projection[8] = MediaStore.Video.Media.DURATION;

		// Query the media store
		Cursor cursor = _resolver.query(target, projection, whereClause, null, sortString);

		return cursor;
	}

	private AndroidMediaFolder[] createMediaFolders(final SortMode sortMode) {

		AndroidMediaFolder[] result = getSortedMediaFolders(sortMode);

		return result;
	}

	/**
	 * Appends pages to _pages until pageIndex exists, or, for -1, until the data runs out, and
	 * reports whether pageIndex now exists. Each round reads up to pageSize+1 rows per queried
	 * type from the per-type offsets, merges them and keeps the first pageSize as a new page.
	 */
	private boolean createPage(String[] directoryPaths, SortMode sortMode, int pageIndex) {

		boolean enoughMediasRead = true;
		// The extra row shows whether another page follows: reading 101 media with a page size of
		// 100 means more exist.
		int totalLimit = _pageSize + 1; // limit to detect if more medias
		// available

		while ((pageIndex >= _pages.size() || pageIndex == -1) && enoughMediasRead) {

			int imageOffset = 0;
			int videoOffset = 0;
			int audioOffset = 0;
			// Offsets count rows consumed, not media kept. For example, pages that used 100 and 40
			// image rows give an image offset of 140 for the next image query.
			for (AndroidMediaPage page : _pages) {
				imageOffset += page.imageCount;
				videoOffset += page.videoCount;
				audioOffset += page.audioCount;
			}

			int imageCount = 0;
			int videoCount = 0;
			int audioCount = 0;
			// Rows of each type used up by this page, which can exceed its count of that type.
			int imageRows = 0;
			int videoRows = 0;
			int audioRows = 0;

			// getSortedMedias refills this map for the rows just read, so entries from an earlier
			// round must not be looked up.
			_rowsReadUpTo.clear();
			AndroidMedia[] readMedias = getSortedMedias(directoryPaths, sortMode, imageOffset,
					videoOffset, audioOffset, totalLimit);
			// If the read returns nothing, this array is empty, the loop below never runs and no
			// page is added.
			AndroidMedia[] pageMedias = new AndroidMedia[Math.min(_pageSize, readMedias.length)];

			for (AndroidMedia media : readMedias) {
				// The slot index equals the number of media placed so far.
				pageMedias[imageCount + videoCount + audioCount] = media;
				if (SupportedFormats.isImageFormat(media.filename)) {
					imageCount++;
					// Each image overwrites this, so it ends as the row count of the last image
					// taken, which is the highest because the merge keeps each type in query
					// order. Example with a page size of 3: images at rows 1 and 3 (row 2 a
					// missing file) and a video at row 1, merged as image, video, image, give
					// imageRows 3 and videoRows 1.
					imageRows = _rowsReadUpTo.get(media);
				}
				else if (SupportedFormats.isVideoFormat(media.filename)) {
					videoCount++;
					videoRows = _rowsReadUpTo.get(media);
				}
				else if (SupportedFormats.isAudioFormat(media.filename)) {
					audioCount++;
					audioRows = _rowsReadUpTo.get(media);
				}
				// A page is stored once pageMedias is full. A short last read sizes pageMedias to
				// its own length, so it is stored as well.
				if (imageCount + videoCount + audioCount == pageMedias.length) {
					_pages.add(new AndroidMediaPage(pageMedias, imageRows, videoRows, audioRows));
					break;
				}
			}

			// More merged media than fit means at least one row is left for another page;
			// otherwise the data is exhausted and the loop stops.
			if (readMedias.length > pageMedias.length) {
				enoughMediasRead = true;
			}
			else {
				enoughMediasRead = false;
			}
		}

		// For -1 this is always true.
		return pageIndex < _pages.size();
	}

	/**
	 * Folder queries group each type by the directory column, sorted NAME_ASC with no limit.
	 * Exceptions while reading are dropped, and the folders read until then are used. ALL lists
	 * image and video folders only.
	 */
	private AndroidMediaFolder[] getSortedMediaFolders(SortMode sortMode) {

		AndroidMediaFolder[] result = null;

		if (_mediaFilterMode == MediaFilterMode.ALL) {

			Cursor images = queryMediaType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, SortMode.NAME_ASC, 0, -1, true);
			Cursor videos = queryMediaType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, SortMode.NAME_ASC, 0, -1, true);

			// get folders from both
			List<AndroidMediaFolder> imageMediaFolders = new ArrayList<AndroidMediaFolder>();
			List<AndroidMediaFolder> videoMediaFolders = new ArrayList<AndroidMediaFolder>();
			try {
				if (images != null) {
					while (images.moveToNext()) {
						AndroidMediaFolder mediaFolder = getMediaFolderFromCursor(images);
						if (mediaFolder != null) {
							imageMediaFolders.add(mediaFolder);
						}
					}
				}
				if (videos != null) {
					while (videos.moveToNext()) {
						AndroidMediaFolder mediaFolder = getMediaFolderFromCursor(videos);
						if (mediaFolder != null) {
							videoMediaFolders.add(mediaFolder);
						}
					}
				}
			}
			catch (Exception e) {}
			finally {
				if (videos != null) {
					videos.close();
				}
				if (images != null) {
					images.close();
				}
			}

			// merge files within the same folders
			mergeDuplicates(videoMediaFolders, imageMediaFolders);

			// joinAndroidMedias needs both inputs in NAME_ASC order by sortable name, so each list
			// is sorted by that name here.
			FileNameAscComparator ascComparator = new FileNameAscComparator();

			Collections.sort(videoMediaFolders, ascComparator);
			Collections.sort(imageMediaFolders, ascComparator);
			// A directory present in both types appears once, in whichever list mergeDuplicates
			// kept it.
			result = joinAndroidMedias(AndroidMediaFolder.class, imageMediaFolders, videoMediaFolders, SortMode.NAME_ASC);
		}
		else if (_mediaFilterMode == MediaFilterMode.VIDEOSONLY) {

			Cursor videos = queryMediaType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					null, SortMode.NAME_ASC, 0, -1, true);

			List<AndroidMediaFolder> videoMediaFolders = new ArrayList<AndroidMediaFolder>();
			try {
				if (videos != null) {
					while (videos.moveToNext()) {
						AndroidMediaFolder mediaFolder = getMediaFolderFromCursor(videos);
						if (mediaFolder != null) {
							videoMediaFolders.add(mediaFolder);
						}
					}
				}
			}
			catch (Exception e) {}
			finally {
				if (videos != null) {
					videos.close();
				}
			}

			FileNameAscComparator ascComparator = new FileNameAscComparator();

			Collections.sort(videoMediaFolders, ascComparator);
			result = new AndroidMediaFolder[videoMediaFolders.size()];
			videoMediaFolders.toArray(result);
		}
		else if (_mediaFilterMode == MediaFilterMode.PHOTSONLY) {

			Cursor images = queryMediaType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, SortMode.NAME_ASC, 0, -1, true);

			List<AndroidMediaFolder> imageMediaFolders = new ArrayList<AndroidMediaFolder>();
			try {
				if (images != null) {
					while (images.moveToNext()) {
						AndroidMediaFolder mediaFolder = getMediaFolderFromCursor(images);
						if (mediaFolder != null) {
							imageMediaFolders.add(mediaFolder);
						}
					}
				}
			}
			catch (Exception e) {}
			finally {
				if (images != null) {
					images.close();
				}
			}

			FileNameAscComparator ascComparator = new FileNameAscComparator();

			Collections.sort(imageMediaFolders, ascComparator);
			result = new AndroidMediaFolder[imageMediaFolders.size()];
			imageMediaFolders.toArray(result);
		} else if (_mediaFilterMode == MediaFilterMode.AUDIOONLY) {

			Cursor audios = queryMediaType(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, SortMode.NAME_ASC, 0, -1, true);
		
			List<AndroidMediaFolder> audioMediaFolders = new ArrayList<AndroidMediaFolder>();
			try {
				if (audios != null) {
					while (audios.moveToNext()) {
						AndroidMediaFolder mediaFolder = getMediaFolderFromCursor(audios);
						if (mediaFolder != null) {
							audioMediaFolders.add(mediaFolder);
						}
					}
				}
			}
			catch (Exception e) {}
			finally {
				if (audios != null) {
					audios.close();
				}
			}

			FileNameAscComparator ascComparator = new FileNameAscComparator();

			Collections.sort(audioMediaFolders, ascComparator);
			result = new AndroidMediaFolder[audioMediaFolders.size()];
			audioMediaFolders.toArray(result);
		}

		return result;
	}

	/**
	 * For each folder in majorlist that is also in minorlist by equals, the two entries become
	 * one. The counts are summed into the entry whose latestMedia date is later, and the other
	 * entry is removed from its list; equal dates keep the minorlist entry. Example: videos
	 * '/DCIM/' with 2 and images '/DCIM/' with 5 leave one '/DCIM/' entry with 7.
	 */
	private void mergeDuplicates(List<AndroidMediaFolder> majorlist,
			List<AndroidMediaFolder> minorlist) {
		// Removal from majorlist goes through the iterator so the traversal stays valid; minorlist
		// is removed from by index.
		Iterator<AndroidMediaFolder> videoFolderIterator = majorlist.iterator();
		while (videoFolderIterator.hasNext()) {
			AndroidMediaFolder videoFolder = videoFolderIterator.next();
			int dupImgFolderIdx = minorlist.indexOf(videoFolder);
			if (dupImgFolderIdx >= 0) {
				int newMediaCount = videoFolder.getMediaCount()
						+ minorlist
								.get(dupImgFolderIdx).getMediaCount();
				// keep the folder holding the latest media
				if (minorlist.get(dupImgFolderIdx).latestMedia.date
						.before(videoFolder.latestMedia.date)) {
					videoFolder.setMediaCount(newMediaCount);
					minorlist.remove(dupImgFolderIdx);
				}
				else {
					minorlist.get(dupImgFolderIdx).setMediaCount(newMediaCount);
					videoFolderIterator.remove();
				}
			}
		}
	}

	/**
	 * Case-insensitive ascending order of getSortableName, the same rule NAME_ASC uses in
	 * joinAndroidMedias.
	 */
	private class FileNameAscComparator implements Comparator<ISortable> {
		@Override
		public int compare(ISortable folder1, ISortable folder2) {
			return folder1.getSortableName().compareToIgnoreCase(
					folder2.getSortableName());
		}
	}

	/**
	 * Reverse of FileNameAscComparator, comparing the second name to the first.
	 */
	private class FileNameDescComparator implements Comparator<ISortable> {
		@Override
		public int compare(ISortable folder1, ISortable folder2) {
			return folder2.getSortableName().compareToIgnoreCase(
					folder1.getSortableName());
		}
	}

	/**
	 * Reads the filtered types with their own offsets and the shared limit, then merges images
	 * with videos and that result with audio. Types outside the filter stay empty lists and merge
	 * as no-ops. With ALL, the result can hold up to twice totalLimit media.
	 */
	private AndroidMedia[] getSortedMedias(String[] directoryPaths, SortMode sortMode,
			int imageOffset, int videoOffset, int audioOffset, int totalLimit) {

		ArrayList<AndroidMedia> imageMedias = new ArrayList<AndroidMedia>();
		ArrayList<AndroidMedia> videoMedias = new ArrayList<AndroidMedia>();
		ArrayList<AndroidMedia> audioMedias = new ArrayList<AndroidMedia>();

		if (_mediaFilterMode == MediaFilterMode.ALL) {
			imageMedias = getSortedImageMedias(directoryPaths, sortMode, imageOffset, totalLimit);
			videoMedias = getSortedVideoMedias(directoryPaths, sortMode, videoOffset, totalLimit);
		}
		else if (_mediaFilterMode == MediaFilterMode.VIDEOSONLY) {
			videoMedias = getSortedVideoMedias(directoryPaths, sortMode, videoOffset, totalLimit);
		}
		else if (_mediaFilterMode == MediaFilterMode.PHOTSONLY) {
			imageMedias = getSortedImageMedias(directoryPaths, sortMode, imageOffset, totalLimit);
		}
		else if (_mediaFilterMode == MediaFilterMode.AUDIOONLY) {
			audioMedias = getSortedAudioMedias(directoryPaths, sortMode, audioOffset, totalLimit);
		}
		else {
			Log.w(TAG, "_mediaFilterMode incorrect");
		}

		AndroidMedia[] tmp = joinAndroidMedias(AndroidMedia.class, imageMedias, videoMedias, sortMode);
		List<AndroidMedia> tmplist = new ArrayList<AndroidMedia>(Arrays.asList(tmp));
		return joinAndroidMedias(AndroidMedia.class, tmplist, audioMedias, sortMode);

	}

	/**
	 * Reads one type's rows in query order and records, for each kept media, its 1-based cursor
	 * position as the rows used up to it. Rows that getMediaFromCursor skips still advance the
	 * position.
	 */
	private ArrayList<AndroidMedia> getSortedImageMedias(String[] directoryPaths, SortMode sortMode,
			int imageOffset, int totalLimit) {


		Cursor images = queryMediaType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				directoryPaths, sortMode, imageOffset, totalLimit, false);

		ArrayList<AndroidMedia> imageMedias = new ArrayList<AndroidMedia>();
		try {

			// A null cursor throws here; the catch logs it and returns an empty list.
			while (images.moveToNext()) {
				AndroidMedia media = getMediaFromCursor(images);
				if (media != null) {
					imageMedias.add(media);
					// Example: with positions 0 and 2 kept and position 1 skipped, the map gets 1
					// and 3.
					_rowsReadUpTo.put(media, images.getPosition() + 1);
				}
			}
		}
		catch (Exception e) {
			Debug.w(TAG, e);
		}
		finally {
			if (images != null) {
				images.close();
			}
		}

		return imageMedias;
	}

	private ArrayList<AndroidMedia> getSortedVideoMedias(String[] directoryPaths, SortMode sortMode,
			int videoOffset, int totalLimit) {

		Cursor videos = queryMediaType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				directoryPaths, sortMode, videoOffset, totalLimit, false);
		ArrayList<AndroidMedia> videoMedias = new ArrayList<AndroidMedia>();
		try {

			while (videos.moveToNext()) {
				AndroidMedia media = getMediaFromCursor(videos);
				if (media != null) {
					videoMedias.add(media);
					// The position is relative to the cursor, which starts after the offset, so
					// offset plus this value is the absolute row.
					_rowsReadUpTo.put(media, videos.getPosition() + 1);
				}
			}
		}
		catch (Exception e) {
			Debug.w(TAG, e);
		}
		finally {
			if (videos != null) {
				videos.close();
			}
		}

		return videoMedias;
	}

	private ArrayList<AndroidMedia> getSortedAudioMedias(String[] directoryPaths, SortMode sortMode,
			int audioOffset, int totalLimit) {

		Cursor audios = queryMediaType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				directoryPaths, sortMode, audioOffset, totalLimit, false);
		ArrayList<AndroidMedia> audioMedias = new ArrayList<AndroidMedia>();
		try {

			while (audios.moveToNext()) {
				AndroidMedia media = getMediaFromCursor(audios);
				if (media != null) {
					audioMedias.add(media);
					_rowsReadUpTo.put(media, audios.getPosition() + 1);
				}
			}
		}
		catch (Exception e) {
			Debug.w(TAG, e);
		}
		finally {
			if (audios != null) {
				audios.close();
			}
		}

		return audioMedias;
	}

	/**
	 * Two-way merge of two lists, each already sorted by sortMode in the same direction. On ties,
	 * the element of mediaList1 comes first; for example, NAME_ASC with 'b' in both lists places
	 * list1's 'b' first.
	 */
	private <T extends ISortable> T[] joinAndroidMedias(Class<T> clazz, List<T> mediaList1, List<T> mediaList2,
			SortMode sortMode) {

		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(clazz, mediaList1.size() + mediaList2.size());
		int list1Idx = 0;
		int list2Idx = 0;

		// Each step writes to list1Idx + list2Idx, the number already placed, so the array fills
		// from left to right.
		while (list1Idx < mediaList1.size() || list2Idx < mediaList2.size()) {
			if (sortMode.equals(SortMode.NAME_DESC)) {
				// NAME_DESC takes list1's head while list2 is used up or its head does not sort
				// above it; heads 'c' and 'a' take 'c' first.
				if (list1Idx < mediaList1.size() && (list2Idx >= mediaList2.size() || mediaList2.get(list2Idx).getSortableName()
						.compareToIgnoreCase(mediaList1.get(list1Idx).getSortableName()) <= 0)) {
					result[list1Idx + list2Idx] = (T) mediaList1.get(list1Idx);
					list1Idx++;
				}
				else {
					result[list1Idx + list2Idx] = (T) mediaList2.get(list2Idx);
					list2Idx++;
				}
			}
			else if (sortMode.equals(SortMode.DATE_DESC)) {
				// DATE_DESC takes list1's head unless list2's head is strictly newer.
				if (list1Idx < mediaList1.size() && (list2Idx >= mediaList2.size() || !mediaList2.get(list2Idx)
						.getSortableDate().after(mediaList1.get(list1Idx).getSortableDate()))) {
					result[list1Idx + list2Idx] = (T) mediaList1.get(list1Idx);
					list1Idx++;
				}
				else {
					result[list1Idx + list2Idx] = (T) mediaList2.get(list2Idx);
					list2Idx++;
				}
			}
			else if (sortMode.equals(SortMode.NAME_ASC)) {
				if (list1Idx < mediaList1.size() && (list2Idx >= mediaList2.size() || mediaList2.get(list2Idx)
						.getSortableName().compareToIgnoreCase(mediaList1.get(list1Idx).getSortableName()) >= 0)) {
					result[list1Idx + list2Idx] = (T) mediaList1.get(list1Idx);
					list1Idx++;
				}
				else {
					result[list1Idx + list2Idx] = (T) mediaList2.get(list2Idx);
					list2Idx++;
				}
			}
			else if (sortMode.equals(SortMode.DATE_ASC)) {
				// DATE_ASC takes list1's head unless list2's head is strictly older.
				if (list1Idx < mediaList1.size() && (list2Idx >= mediaList2.size() || !mediaList2.get(list2Idx)
						.getSortableDate().before(mediaList1.get(list1Idx).getSortableDate()))) {
					result[list1Idx + list2Idx] = (T) mediaList1.get(list1Idx);
					list1Idx++;
				}
				else {
					result[list1Idx + list2Idx] = (T) mediaList2.get(list2Idx);
					list2Idx++;
				}
			}
		}
		return result;

	}

	/**
	 * The directory column is rtrim(_data, replace(_data, '/', '')). replace leaves every
	 * non-slash character as the trim set, so rtrim cuts back to the last '/'. Example:
	 * '/sdcard/DCIM/a.jpg' gives directory '/sdcard/DCIM/' (13 characters). The filename column is
	 * substr from position 13, which is '/a.jpg' with its leading slash.
	 */
	private Cursor queryMediaType(Uri target, String[] directoryPaths, SortMode sortMode,
			int offset, int limit, boolean groupByDirectory) {
		// Set up the projection
		String[] projection = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,MediaStore.MediaColumns.DATE_ADDED,
				MediaStore.MediaColumns.TITLE,
				"rtrim(_data, replace(_data, '/', '')) as " + COLUMN_DIRECTORY,
				"substr(_data, length(rtrim(_data, replace(_data, '/', '')) ))as " + COLUMN_FILENAME,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DISPLAY_NAME };
		if (target.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) 
			projection[4] = MediaStore.Images.Media.DESCRIPTION;

		String whereClause = new String();
		// Folder filter on the computed directory column, using the normalized paths from
		// getMediaPage; null or empty means every folder.
		if (directoryPaths != null && directoryPaths.length > 0) {
			String[] like = directoryPaths;
			whereClause = DBQueryUtilities.addANDExactlyLikeORStatement(whereClause,
					COLUMN_DIRECTORY, like);
		}
		whereClause = DBQueryUtilities.addANDLikeORStatement(whereClause, MediaStore.MediaColumns.DATA,
				SupportedFormats.getImageFormats(), SupportedFormats.getVideoFormats(), SupportedFormats.getAudioFormats());

		String order = null;
		if (sortMode.isDesc) {
			order = " DESC";
		}
		else {
			order = " ASC";
		}

		String sortString = null;
		if (sortMode != SortMode.NAME_ASC && sortMode != SortMode.NAME_DESC) {
			sortString = sortMode.columnString + order;
		}
		else {
			sortString = "Lower(" + sortMode.columnString + ")" + order;
		}
		if (target.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ||
				target.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
			sortString += ", "+ MediaStore.Images.Media.DATE_TAKEN+order;
		}

		if (target.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) 
			projection[8] = MediaStore.Video.Media.DURATION;

		// limit and offset are appended to the sort order
		if (limit > 0) {
			sortString += " limit " + limit;
		}
		if(offset >0){
			sortString += " offset " + offset;
		}

		// Grouping replaces slot 7 with a per-directory count and ends the selection with ') GROUP
		// BY (directory'. These unbalanced parentheses only form valid SQL when the selection sits
		// inside parentheses in the final statement. Other columns of a grouped row come from one
		// row of the group that SQLite picks.
		if (groupByDirectory) {
			projection[7] = "count(_data) as " + COLUMN_GROUP_COUNT;
			whereClause += ") GROUP BY (" + COLUMN_DIRECTORY;
		}

		// Query the media store
		Cursor cursor = _resolver.query(target, projection, whereClause, null,
				sortString);

		return cursor;
	}

	/**
	 * Turns the current row into an AndroidMedia, or null when the path is blank, has no separator
	 * or names a file that no longer exists. Callers skip nulls, but the row still counts toward
	 * the cursor position. date_added is in seconds and is multiplied by 1000.
	 */
	private AndroidMedia getMediaFromCursor(Cursor c) {

		AndroidMedia result = null;

		if (c != null) {

			String path = c.getString(c
					.getColumnIndex(MediaStore.MediaColumns.DATA));
			if (!path.trim().equals("") && new File(path).exists()
					&& path.contains(File.separator)) {
				long id = c
						.getLong(c.getColumnIndex(MediaStore.MediaColumns._ID));
				long date = c.getLong(c
						.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
				String title = "";
				// The title comes only from the image description column; other types get an empty
				// title.
				if (c.getColumnIndex(MediaStore.Images.Media.DESCRIPTION) >= 0) {
					title = c.getString(c
							.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
				}
				long duration = 0;
				// Duration exists only in video queries. A null value gives 0, and a non-numeric
				// one throws, which ends the caller's read loop in its catch.
				if (c.getColumnIndex(MediaStore.Video.Media.DURATION) >= 0) {
					String tmp = c.getString(c
							.getColumnIndex(MediaStore.Video.Media.DURATION));
					if (tmp != null) {
						duration = Long.parseLong(tmp);
					} else
						duration = 0;
				}
				result = new AndroidMedia(id, path, date * 1000, title, duration);
			}
		}

		return result;
	}

	/**
	 * Applies the same row checks as getMediaFromCursor but builds a folder. The directory comes
	 * from the computed column, falling back to the full path. The count comes from group_count,
	 * or 0 if absent, and is cast to int. The row itself becomes latestMedia.
	 */
	private AndroidMediaFolder getMediaFolderFromCursor(Cursor c) {
		AndroidMediaFolder result = null;

		if (c != null) {

			String path = c.getString(c
					.getColumnIndex(MediaStore.MediaColumns.DATA));
			if (!path.trim().equals("") && new File(path).exists()
					&& path.contains(File.separator)) {
				long id = c
						.getLong(c.getColumnIndex(MediaStore.MediaColumns._ID));
				String title = "";
				long date = c.getLong(c
						.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
				long groupCount = 0;
				if (c.getColumnIndex(COLUMN_GROUP_COUNT) >= 0) {
					groupCount = c.getLong(c
							.getColumnIndex(COLUMN_GROUP_COUNT));
				}
				String directory = path;
				if (c.getColumnIndex(COLUMN_DIRECTORY) >= 0) {
					directory = c.getString(c
							.getColumnIndex(COLUMN_DIRECTORY));
				}
				long duration = 0;
				if (c.getColumnIndex(MediaStore.Video.Media.DURATION) >= 0) {
					String tmp = c.getString(c
							.getColumnIndex(MediaStore.Video.Media.DURATION));
					if (tmp != null) {
						duration = Long.parseLong(tmp);
					} else
						duration = 0;
				}
				AndroidMedia latestMedia = new AndroidMedia(id, path,
						date * 1000, title, duration); // date_added is in
														// seconds, *1000 gives
														// millis
				result = new AndroidMediaFolder(directory, (int) groupCount,
						latestMedia);
			}
		}

		return result;
	}

}
