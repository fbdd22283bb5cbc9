/*
 * Maps media references: a content or file Uri to a filesystem path, and an AndroidMedia id and
 * MIME type to a MediaStore content Uri. Both static methods share no state, and failures give
 * null.
 */
package com.dravalor.android.utilities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

public class IDResolverHelper {
	
	private static final String TAG = "IDResolverHelper";
		

	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String realPath = null;
		if(context != null && contentUri != null) {
			ContentResolver xResolver = context.getContentResolver();
            String[] projection = { MediaStore.MediaColumns.DATA };
            
            // A content Uri is resolved by querying its DATA column, and a file Uri already holds
            // the path; any other scheme leaves the result null.
            if( contentUri.getScheme().startsWith( ContentResolver.SCHEME_CONTENT ) ) {
            	Cursor cursor = xResolver.query(contentUri, projection, null, null, null);
				try {
					// Reads only the first row; a null cursor or an empty result throws here,
					// which is caught and logged, so null is returned.
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(projection[0]);
					realPath = cursor.getString(columnIndex);
				} catch (Exception e) {
					Debug.e(TAG, e);
				} finally {
					if(cursor != null) {
						cursor.close();
					}
				}
	        } 
	        else if( contentUri.getScheme().startsWith( ContentResolver.SCHEME_FILE ) ) {
	        	realPath = contentUri.getPath();
	        }
	        else {
	        	Debug.e(TAG, "unsupported Scheme");
	        }
		}
		
		return realPath;	
	}
	
	/**
	 * creates an Uri for an AndroidMedia object by using its ID and mimetype information
	 * @param media where an uri should get created for
	 * @return instance of the Uri
	 */
	public static Uri getUriFromAndroidMedia(AndroidMedia media) {
		Uri uri = null;
		
		// Chooses the collection by MIME prefix, e.g. "video/mp4" gives the external video
		// collection with the id appended; other types leave uri null.
		if( media.mimeType.startsWith("video") ) {
			uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media.id);
		}
		else if( media.mimeType.startsWith("image") == true ) {
			uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.id);
		}
		else if( media.mimeType.startsWith("audio") == true ) {
			uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media.id);
		}
		
		Debug.i(TAG, "getUriFromAndroidMedia: " + uri);
		return uri;
	}
}
