package com.dravalor.android.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;

import com.dravalor.android.logging.Debug;

import java.io.File;

/**
 * Function class for database operations
 *
 */
public class DatabaseUtilities {
	private static final String TAG = DatabaseUtilities.class.getSimpleName();
	
	/**
	 * get the absolute path of an uri which is from the MediaStore
	 * 
	 * @param uri
	 * @param context
	 * @return
	 */
	public static String getPathFromUri(Uri uri, Context context) {
		if (uri == null) {
			return null;
		} else {
			return UriParsingUtils.getPath(context, uri);
		}
	}
	
	/**
	 * Returns the ID of a given {@link android.net.Uri Uri}
	 * 	
	 * @param uri
	 * @param contentResolver
	 * @return
	 */
	public static long getID(Uri uri, ContentResolver contentResolver){
		if (uri == null || uri.getScheme() == null) return -1;
		long id = -1;
		
		// Any other scheme, including a null-safe non-content, non-file one, leaves the id at -1.
		// Only content URIs are queried directly; file URIs are looked up by path.
		if (uri.getScheme().startsWith("content")){//uri of MediaStore
			Cursor c = null;
			try {
				String[] proj = { MediaStore.Images.Media._ID };
		    	c = contentResolver.query(uri, proj, null, null, null);
		    	if (c == null) Debug.e("DBUtilities", new Exception("Cursor null!"));
		    	
		    	if (c != null) {
		    		int idColumn = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		    		// If the cursor is empty, moveToFirst fails and getLong throws. The catch
		    		// below logs it, and the method returns -1.
		    		c.moveToFirst();
		    		id = c.getLong(idColumn);
		    	}
			} catch (Exception ex){
				Debug.w(TAG, ex);
			} finally {
				if(c != null){
					c.close();
				}
			}
		} else if (uri.getScheme().startsWith("file")) {
			id = queryMediaContentId(uri.getPath(), contentResolver);
		} else {
			Debug.i(TAG, "wrong uri scheme");
		}
		return id;
	}
	/**
	 * Get the id of a media by path
	 * 
	 * @param filepath the path of the media
	 * @param contentResolver
	 * @return -1 on error
	 */
	public static long queryMediaContentId(String filepath, ContentResolver contentResolver){
		long id = -1;
		Cursor c = null;
		Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
		if (SupportedFormats.isVideoFormat(filepath)){
			targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (SupportedFormats.isAudioFormat(filepath)) {
			targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		
		try {
			String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
			String wherePart = new String();
			String[][] columnsNValues = new String[1][];
	        columnsNValues[0] = new String[1];
	        String forSQLString = filepath;
	        columnsNValues[0][0] = forSQLString;
			wherePart = DBQueryUtilities.addANDLikeORStatement(wherePart, MediaStore.Images.Media.DATA, columnsNValues);
			
	        // Rows come newest first, and the loop below overwrites id on every accepted row. The
	        // result is therefore the oldest accepted match. For example, with DATE_ADDED 300, 200
	        // and 100 all accepted, the id of the row added at 100 is returned.
	        c = contentResolver.query(targetUri, proj, wherePart, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
	        
	        int column_index_data = 0;
	        String filepathFromIndex = null;
	        if (c != null && c.getCount() > 0) {
	            while (c.moveToNext()) {
	                column_index_data = c.getColumnIndex(MediaStore.Images.Media.DATA);
	                filepathFromIndex = c.getString(column_index_data);
	                // A row is only accepted if its DATA is non-blank, the file exists on disk,
	                // and the path contains a separator. Rows failing any check leave id
	                // unchanged.
	                if (!filepathFromIndex.trim().equals("")){
	            		if (new File(filepathFromIndex).exists()){
		                    if (filepathFromIndex.contains(File.separator)) {//avoid internal processed thumbnail files
		                        column_index_data = c.getColumnIndex(MediaStore.Images.Media._ID);
		                        id = c.getLong(column_index_data);
		                    }
	            		}
	                }
	            }
	        }
		} catch (Exception ex){
			Debug.w(TAG, ex);
		} finally {
        	if (c != null) {
        		c.close();
        	}
        }
		return id;
	}
	
	/**
	 * Retrieves the path to a video mini thumbnail
	 * 
	 * @param parentID the ID of the video
	 * @param contentResolver
	 * @return the path of the mini thumbnail, null on error
	 */
	public static String queryVideoMiniThumbnailPath(long parentID,
			ContentResolver contentResolver) {
		String path = null;
		Cursor c = null;
		
		Uri targetUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		
		try {
			String[] proj = { MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID };
			String wherePart = new String();
			String[][] columnsNValues = new String[1][];
	        columnsNValues[0] = new String[1];
	        String strValue = Long.toString(parentID);
	        columnsNValues[0][0] = strValue;
			wherePart = DBQueryUtilities.addANDLikeORStatement(wherePart, MediaStore.Video.Thumbnails.VIDEO_ID, columnsNValues);
			
	        // Rows are sorted by DATA descending, and path is overwritten on each row, so the
	        // lexicographically smallest DATA value is returned.
	        c = contentResolver.query(targetUri, proj, wherePart, null, MediaStore.Video.Thumbnails.DATA + " DESC");
	        
	        int column_index_data = 0;
	        if (c != null && c.getCount() > 0) {
	            while (c.moveToNext()) {
	                column_index_data = c.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
	                path = c.getString(column_index_data);
	            }
	        }
		} catch (Exception ex){
			Debug.w(TAG, ex);
		} finally {
        	if (c != null) {
        		c.close();
        	}
        }
		return path;
	}
	
	/**
	 * Inserts a media to MediaStore
	 * 
	 * @param path Path to a media on internal drive
	 * @param contentResolver
	 * @return uri of the inserted media
	 */
	public static Uri insertMediaInMediaStore(String path, ContentResolver contentResolver){
		// Defaults are orientation 0 and the current time as the taken date.
		return insertMediaInMediaStore(path, 0, contentResolver);
	}
	
	/**
	 * Inserts a media to MediaStore without ContentValues.
	 * Missing values are calculated by MediaStore itself.
	 * 
	 * @param path Path to a media on internal drive
	 * @param orientation Orientation as angle in degree
	 * @param contentResolver
	 * @return uri of the inserted media
	 */
	public static Uri insertMediaInMediaStore(String path, int orientation,
			ContentResolver contentResolver) {
		return insertMediaInMediaStore(path, orientation, System.currentTimeMillis(), contentResolver);
	}
	
	/**
	 * Inserts a media to MediaStore
	 * without ContentValues. Missing values are calculated by MediaStore itself.
	 * 
	 * @param path Path to a media on internal drive
	 * @param orientation Orientation as angle in degree
	 * @param timestamp time in ms
	 * @param contentResolver
	 */
	public static Uri insertMediaInMediaStore(String path, int orientation, long timestamp,
			ContentResolver contentResolver) {
		// No description is stored for this overload.
		return insertMediaInMediaStore(path, orientation, timestamp, null, contentResolver);
	}
	
	/**
	 * Inserts a media to MediaStore
	 * without ContentValues. Missing values are calculated by MediaStore itself.
	 * 
	 * @param path Path to a media on internal drive
	 * @param orientation Orientation as angle in degree
	 * @param time time in ms
	 * @param contentResolver
	 */
	public static Uri insertMediaInMediaStore(String path, int orientation, long time,
			String description, ContentResolver contentResolver) {
		// Duration, width and height of 0 mean these columns are left for MediaStore to fill in.
		return insertMediaInMediaStore(path, orientation, time, description, 
				0, 0, 0, contentResolver);
	}
	
	/**
	 * Inserts a media to MediaStore
	 * without ContentValues. Missing values are calculated by MediaStore itself.
	 * 
	 * @param path Path to a media on internal drive
	 * @param orientation Orientation as angle in degree
	 * @param time time in ms
	 * @param duration
	 * @param width
	 * @param height
	 * @param contentResolver
	 */
	public static Uri insertMediaInMediaStore(String path, int orientation, long time,
			String description, long duration, int width, int height,
			ContentResolver contentResolver) {
		// A null path or resolver inserts nothing and returns null.
		if (path != null && contentResolver != null) {
			Uri returningUri = null;
			ContentValues values = new ContentValues();
			values.put(MediaColumns.MIME_TYPE,
					SupportedFormats.getMimeType(path));
			try {
				// The title runs from the last separator, which is included, to the last dot. For
				// example, "/sdcard/a/pic.jpg" gives "/pic". Without a dot, lastIndexOf returns -1
				// and substring throws, so the title is simply not set.
				values.put(MediaColumns.TITLE, path.substring(
						path.lastIndexOf(File.separator), path.lastIndexOf(".")));
			} catch (Exception ex){
				Debug.w(TAG, ex);
			}
			
			if (SupportedFormats.isImageFormat(path)
					|| SupportedFormats.isVideoFormat(path)){
				// DATE_TAKEN is written for images and videos only. Audio entries never get it.
				values.put(ImageColumns.DATE_TAKEN, time);
			}
			
			if (SupportedFormats.isImageFormat(path)) {
				values.put(ImageColumns.ORIENTATION, orientation);
				if (description != null)
					values.put(ImageColumns.DESCRIPTION, description);
			} else if (SupportedFormats.isVideoFormat(path)) {
				// Non-positive durations are skipped, so MediaStore computes its own.
				if (duration > 0) values.put(MediaColumns.DURATION, duration);
			} else if (SupportedFormats.isAudioFormat(path)) {
				if (duration > 0) values.put(MediaColumns.DURATION, duration);
			}
			
			// Width and height are written by literal column names and only from Jelly Bean on.
			// They are also skipped when not positive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if(width > 0) values.put("width", width);
				if(height > 0) values.put("height", height);
			}
			
			returningUri = insertMediaInMediaStore(path, values,
					contentResolver);
			return returningUri;
		}
		return null;
	}
	
	/**
	 * Inserts a media to MediaStore
	 * 
	 * @param path Path to a media on internal drive
	 * @param values
	 * @param contentResolver
	 */
	public static Uri insertMediaInMediaStore(String path, ContentValues values,
			ContentResolver contentResolver) {
		Uri returningUri = null;
		values.put(MediaColumns.DATA, path);
		try {
			// A path that is neither image, video nor audio inserts nothing and returns null.
			// Insert failures are logged and also return null.
			if (SupportedFormats.isImageFormat(path)) {
				returningUri = contentResolver.insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else if (SupportedFormats.isVideoFormat(path)) {
				returningUri = contentResolver.insert(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			} else if (SupportedFormats.isAudioFormat(path)) {
				returningUri = contentResolver.insert(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			}
		} catch (Exception ex){
			Debug.w(TAG, ex);
		}
		
		Debug.i(TAG, "added "+path+" to MediaStore: "+returningUri);
		return returningUri;
	}
	
	/**
	 * Copies the MediaStore metadata of a media to an other, so all metadata
	 * of one image can be accessed by the other image too.
	 * 
	 * @param contentResolver
	 * @param pathFrom Path of the media which already exists in MediaStore
	 * 		 with all required metadata specified.
	 * @param pathTo Path of the media to which the MediaStore metadata should
	 * 		 be copied to
	 * @return uri of the inserted media
	 */
	public static Uri copyMediaMetadata(ContentResolver contentResolver,
			String pathFrom, String pathTo){
		Uri uri = null;
		ContentValues values = getContentValues(contentResolver, pathFrom);
		if (values != null) {
			uri = insertMediaInMediaStore(pathTo, values, contentResolver);
		} else {
			uri = insertMediaInMediaStore(pathTo, contentResolver);
		}
		return uri;
	}
	
	/**
	 * Returns the columns of the first row matching path, or null when the format is unsupported,
	 * no row matches, or the query throws. Columns that are not string, int, long or double are
	 * left out of the result.
	 */
	private static ContentValues getContentValues(ContentResolver contentResolver,
			String path) {
		String[] proj = null;
		Uri targetUri = null;
		if (SupportedFormats.isImageFormat(path)){
			proj = MediaStoreColumnsUtils.IMAGE_METADATA;
			targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (SupportedFormats.isVideoFormat(path)) {
			proj = MediaStoreColumnsUtils.VIDEO_COLUMNS;
			targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (SupportedFormats.isAudioFormat(path)) {
			proj = MediaStoreColumnsUtils.AUDIO_COLUMNS;
			targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		} else {
			return null;
		}
		
		String wherePart = new String();
		String[][] columnsNValues = new String[1][];
        columnsNValues[0] = new String[1];
        String forSQLString = path;
        columnsNValues[0][0] = forSQLString;
		wherePart = DBQueryUtilities.addANDLikeORStatement(wherePart, MediaStore.Images.Media.DATA, columnsNValues);
		
		ContentValues values = null;
		Cursor c = null;
		try {
			c = contentResolver.query(targetUri, proj,
					wherePart, null, null);

			values = new ContentValues();
			// Only the first matching row is copied, even if several rows match the path.
			if (c != null && c.moveToNext()) {
				// Iterate over all metadata of current item
				for (String currProp : proj) {
					int colIndex = c.getColumnIndex(currProp);
					if (MediaStoreColumnsUtils.isColumnString(currProp)) {
						String value = c.getString(colIndex);
						values.put(currProp, value);
					} else if (MediaStoreColumnsUtils.isColumnInt(currProp)) {
						int value = c.getInt(colIndex);
						values.put(currProp, value);
					} else if (MediaStoreColumnsUtils.isColumnLong(currProp)) {
						long value = c.getLong(colIndex);
						values.put(currProp, value);
					} else if (MediaStoreColumnsUtils.isColumnDouble(currProp)) {
						double value = c.getDouble(colIndex);
						values.put(currProp, value);
					}
				}
			} else {
				values = null;
			}
		} catch (Exception ex){
			Debug.w(TAG, ex);
			values = null;
		} finally {
			if (c != null){
				try {
					c.close();
				} catch (Exception e) {
					Debug.w(TAG, e);
				}
			}
		}
		return values;
	}
	
	/**
	 * Deletes a media based on its ID
	 * from the MediaStore
	 * 
	 * @param id
	 * @param contentResolver
	 */
	public static void deleteMediaOfMediaStore(long id, ContentResolver contentResolver){
		// An id with no image, video or audio entry yields a null path, which makes the delete
		// below a no-op.
		String path = getMediaPathById(id, contentResolver);
		deleteMediaOfMediaStore(path, contentResolver);
	}
	
	/**
	 * Deletes media entries with the given path
	 * from the MediaStore
	 * 
	 * @param path
	 * @param contentResolver
	 */
	public static void deleteMediaOfMediaStore(String path, ContentResolver contentResolver){
		// A path of unsupported format deletes nothing and logs 0 rows.
		if (path != null){
			String wherePart = new String();
			String[][] columnsNValues = new String[1][];
	        columnsNValues[0] = new String[1];
	        String forSQLString = path;
	        columnsNValues[0][0] = forSQLString;
	        wherePart = DBQueryUtilities.addANDLikeORStatement(wherePart, MediaStore.Images.Media.DATA, columnsNValues);
			int rowsDeleted = 0;
			if (SupportedFormats.isImageFormat(path)) {
				rowsDeleted = contentResolver.delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						wherePart, null);
			} else if (SupportedFormats.isVideoFormat(path)) {
				rowsDeleted = contentResolver.delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						wherePart, null);
			} else if (SupportedFormats.isAudioFormat(path)){
				rowsDeleted = contentResolver.delete(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						wherePart, null);
			}
			Debug.i(TAG, "rows deleted: "+rowsDeleted);
		}
	}
	
	/**
	 * @param id the ID of the media
	 * @param contentResolver
	 * @return the path to the media or null on error
	 */
	public static String getMediaPathById(long id,
			ContentResolver contentResolver){
		String[] proj = { BaseColumns._ID, MediaColumns.DATA };
		String wherePart = BaseColumns._ID+" = ?";
		
		String path = null;
		Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, wherePart, new String[] { String.valueOf(id) }, null);
		try {
			if (imageCursor.getCount() > 0 && imageCursor.moveToFirst()) {
				path = imageCursor.getString(imageCursor.getColumnIndex(MediaColumns.DATA));
				return path;
			}
		} catch (Exception ex) {
			Debug.e(TAG, ex);
		} finally {
			imageCursor.close();
		}
		
		//no images found
		Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				proj, wherePart, new String[] { String.valueOf(id) }, null);
		try {
			if (videoCursor.getCount() > 0 && videoCursor.moveToFirst()) {
				path = videoCursor.getString(videoCursor.getColumnIndex(MediaColumns.DATA));
				return path;
			}
		} catch (Exception ex) {
			Debug.e(TAG, ex);
		} finally {
			videoCursor.close();
		}
		
		//no videos found
		Cursor audioCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				proj, wherePart, new String[] { String.valueOf(id) }, null);
		try {
			if (audioCursor.getCount() > 0 && audioCursor.moveToFirst()) {
				path = audioCursor.getString(audioCursor.getColumnIndex(MediaColumns.DATA));
			}
		} catch (Exception ex) {
			Debug.e(TAG, ex);
		} finally {
			audioCursor.close();
		}
		
		return path;
	}
	
	/**
	 * Only the image table is checked. A video or audio id returns false.
	 */
	public static boolean doesImageIdExist(long imgId,
			ContentResolver contentResolver){
		int entriesFound = 0;
		String[] proj = { BaseColumns._ID };
		String wherePart = BaseColumns._ID+" = ?";
		Cursor imgCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, wherePart, new String[] { String.valueOf(imgId) }, null);
		try {
			entriesFound = imgCursor.getCount();
		} catch (Exception ex){
			Debug.e(TAG, ex);
		} finally {
			imgCursor.close();
		}
		
		if (entriesFound > 0) return true;
		return false;
	}
	
	/**
	 * Updates the metadata of a media of the MediaStore
	 * image. the old value gets replaced with the new value
	 * of the given column 
	 * 
	 * @param contentResolver
	 * @param path Path of the media
	 * @param columnToBeEdited The column with the metadata to be edited. because
	 * 		  every column has an own datatype the function has to treat each datatype
	 * 	 	  separately. Any columns which are not casted are such datatypes which this
	 * 	 	  function cannot handle at the moment
	 * @param editedValue The new value of the column
	 * @return true on success, false on failure
	 */
	public static boolean updateMetadataOfMedia(ContentResolver contentResolver,
			String path, String columnToBeEdited, String editedValue){
		boolean success = true;
		ContentValues values = new ContentValues();
		String wherePart = new String();
		String[][] columnsNValues = new String[1][];
        columnsNValues[0] = new String[1];
        String forSQLString = path;
        columnsNValues[0][0] = forSQLString;
		wherePart = DBQueryUtilities.addANDLikeORStatement(wherePart, MediaStore.Images.Media.DATA, columnsNValues);
		
		Uri targetUri = null;
		if (SupportedFormats.isImageFormat(path)) {
			targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (SupportedFormats.isVideoFormat(path)) {
			targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else if (SupportedFormats.isAudioFormat(path)){
			targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		}
		
		if (MediaStoreColumnsUtils.isColumnString(columnToBeEdited)){
			values.put(columnToBeEdited, editedValue);
		} else if (MediaStoreColumnsUtils.isColumnInt(columnToBeEdited)) {
			values.put(columnToBeEdited, Integer.parseInt(editedValue));
		} else if (MediaStoreColumnsUtils.isColumnLong(columnToBeEdited)) {
			values.put(columnToBeEdited, Long.parseLong(editedValue));
		} else if (MediaStoreColumnsUtils.isColumnDouble(columnToBeEdited)) {
			values.put(columnToBeEdited, Double.parseDouble(editedValue));
		}
		
		int rowsUpdated = contentResolver.update(targetUri, values,
				wherePart, null);
		if (rowsUpdated <= 0){
			success = false;
		}
		
		return success;
	}

	/**
	 * Updates the MediaStore metadata of a media
	 * 
	 * @param imgPath the path of the media to be updated
	 * @param contentResolver
	 * @return true on success, false on failure
	 */
	public static boolean updateMediaOfMediaStore(String imgPath,
			ContentResolver contentResolver) {
		//trying to refresh the media database by force by renaming
		String path = imgPath;
		String pathTmp = path+".tmp";

		File oldImageFinal = new File(path);
		File oldImageRename = new File(pathTmp);
		
		boolean renamed = oldImageFinal.renameTo(oldImageRename);
		
		if (renamed){
			Debug.e(TAG, "Renamed file to -> "+pathTmp);
			
			boolean unrenamed = false;
			// The metadata must be read before the rows are deleted, or there would be nothing
			// left to reinsert.
			ContentValues values = getContentValues(contentResolver, imgPath);
			deleteMediaOfMediaStore(imgPath, contentResolver);
			
			oldImageFinal = new File(pathTmp);
			oldImageRename = new File(path);
			// The file must be back at its original path before inserting, since the new row's
			// DATA points to that path.
			unrenamed = oldImageFinal.renameTo(oldImageRename);
			
			if (unrenamed){
				Debug.e(TAG, "Unrenamed file to -> "+path);
			} else {
				Debug.e(TAG, "Unrenamed failed to -> "+path);
				// In this case the MediaStore row has already been deleted and is not reinserted.
				// The file stays at the ".tmp" path.
				return false;
			}
			
			if (values != null){
				insertMediaInMediaStore(imgPath, values, contentResolver);
			} else {
				insertMediaInMediaStore(imgPath, contentResolver);
			}
			
			return true;
		} else {
			Debug.e(TAG, "Renamed failed to -> "+pathTmp);
			return false;
		}
	}
	
	/**
	 * Deletes the thumbnail of the media based on its ID
	 * 
	 * @param path the path of the media to find its entry
	 * @param parentID the ID of the image which has a thumbnail
	 * @param contentResolver
	 */
	public static void deleteThumbnailOfMedia(String path,
			long parentID, ContentResolver contentResolver) {
		Cursor cursor = null;
		
		long thumbnailID = -1;
		String thumbnailPath = null;
		
		String imageThumbRef = MediaStore.Images.Thumbnails.IMAGE_ID;
		Uri imageThumbUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
		if (SupportedFormats.isVideoFormat(path)){
			imageThumbRef = MediaStore.Video.Thumbnails.VIDEO_ID;
			imageThumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
		}
		String[] imageThumbProjection = { MediaStore.Images.Thumbnails._ID, imageThumbRef,
				MediaStore.Images.ImageColumns.DATA };
		String imageThumbWherePart = imageThumbRef+" = ?";
		cursor = contentResolver.query(imageThumbUri, imageThumbProjection,
				imageThumbWherePart, new String[] { String.valueOf(parentID) }, null);
		
		try {
			// Only the first thumbnail row for parentID is used.
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int thumbIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
				thumbnailID = cursor.getLong(thumbIdColumnIndex);
				int thumbPathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				thumbnailPath = cursor.getString(thumbPathColumnIndex);
			}
		} catch (Exception ex) {
			Debug.e(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		// A thumbnailID of -1 means no row was found. In that case nothing is deleted, and only
		// the error log runs.
		if (thumbnailID > 0) {
			String[] thumbID = { thumbnailID + "" };
			String thumbWherePart = MediaStore.Images.Thumbnails._ID + " = ?";
			int c = contentResolver.delete(imageThumbUri, thumbWherePart, thumbID);
			// The thumbnail file is deleted only when exactly one row was removed and a path was
			// read. Every other outcome falls through to the error log.
			if (c == 1 && thumbnailPath != null){
				FileUtilities.deleteFileSavely(new File(thumbnailPath));
				Debug.d(TAG, "deleted thumbnail with id "+thumbnailID);
				return;
			}
		} 
		Debug.e(TAG, "could not delete thumbnail "+thumbnailID);
	}
}
