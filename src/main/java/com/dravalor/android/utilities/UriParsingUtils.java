/*
 * Maps a URI to a path on the device's file system. From KitKat on, document URIs go to
 * getDocumentPath, which splits the document id and resolves it by authority. That step either
 * builds a path directly or builds a downloads or MediaStore content URI and passes it to
 * IDResolverHelper.getRealPathFromURI. All other URIs go to that helper unchanged.
 */
package com.dravalor.android.utilities;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the file path behind a URI: file and MediaStore URIs, and the documents of the
 * external storage, downloads and media providers. Returns null when the URI has no file path.
 */
public class UriParsingUtils {

	private static final String EXTERNAL_STORAGE_DOCUMENTS = "com.android.externalstorage.documents";
	private static final String DOWNLOADS_DOCUMENTS = "com.android.providers.downloads.documents";
	private static final String MEDIA_DOCUMENTS = "com.android.providers.media.documents";

	public static String getPath(final Context context, final Uri uri) {
		// isDocumentUri exists only from KitKat on, so the version test must come first; the
		// short-circuit keeps older devices from calling it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			return getDocumentPath(context, uri);
		}
		return IDResolverHelper.getRealPathFromURI(context, uri);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String getDocumentPath(final Context context, final Uri uri) {
		final String authority = uri.getAuthority();
		// Document ids are "type:rest", e.g. "primary:DCIM/a.jpg" or "video:42"; downloads use
		// plain row ids.
		final String documentId = DocumentsContract.getDocumentId(uri);
		// The limit of 2 keeps later colons in the second part, so "primary:a:b.jpg" gives
		// "primary" and "a:b.jpg". An id without a colon gives a single part.
		final String[] parts = documentId.split(":", 2);

		if (EXTERNAL_STORAGE_DOCUMENTS.equals(authority)) {
			// Only the primary volume is mapped; ids from other volumes fall through to null.
			if (parts.length == 2 && "primary".equalsIgnoreCase(parts[0])) {
				return Environment.getExternalStorageDirectory() + "/" + parts[1];
			}
		} else if (DOWNLOADS_DOCUMENTS.equals(authority)) {
			// A "raw:" id already carries an absolute path after the prefix, and that path is
			// returned as it is.
			if (parts.length == 2 && "raw".equals(parts[0])) {
				return parts[1];
			}
			// An all-digit id is a download row id. The regex keeps parseLong from failing unless
			// the number exceeds the long range, in which case it throws NumberFormatException.
			if (documentId.matches("\\d+")) {
				final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
				return IDResolverHelper.getRealPathFromURI(context, contentUri);
			}
		} else if (MEDIA_DOCUMENTS.equals(authority) && parts.length == 2 && parts[1].matches("\\d+")) {
			Uri contentUri = null;
			if ("image".equals(parts[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(parts[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(parts[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			if (contentUri != null) {
				return IDResolverHelper.getRealPathFromURI(context, ContentUris.withAppendedId(contentUri, Long.parseLong(parts[1])));
			}
		}
		return null;
	}
}
