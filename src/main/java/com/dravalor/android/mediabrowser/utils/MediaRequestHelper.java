/*
 * Fetches the single most recently dated media item through a MediaRequester with page size 1 and
 * descending date sort.
 */
package com.dravalor.android.mediabrowser.utils;

import android.content.ContentResolver;

import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.utilities.mediarequester.MediaRequester;

public class MediaRequestHelper {
	
	
	public static AndroidMedia requestLatestMedia(ContentResolver contentResolver ) {
		
		// Get latest file
		MediaRequester mediaRequester = new MediaRequester (contentResolver,
										1, MediaRequester.SortMode.DATE_DESC);
		AndroidMedia[] androidMedias = mediaRequester.getMediaPage(0, (String[]) null);
		
		// Only a null array counts as no media; otherwise element 0 is the newest item.
		if (androidMedias != null) {
			return androidMedias[0];
		}
		else {
			return null;
		}
		
	}
	

}
