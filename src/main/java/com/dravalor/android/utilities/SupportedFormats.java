/*
 * Classifies files by name in two ways. One way checks the extension against fixed lists of
 * jpg/jpeg, 3gp/mp4/mpeg4 and mp3 extensions. The other way derives a mime type from Android's
 * MimeTypeMap, with a small fallback table for webp/weba/webm. Every check takes the text after
 * the last dot of the filename. getSharedMimeType folds the per-file mime types into one common
 * type that can be used for a whole list. The format getters expand each fixed list into lowercase
 * and uppercase variants of each extension.
 */
package com.dravalor.android.utilities;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;

/**
 * Class to do things with supported file formats
 */
public class SupportedFormats {

	/**
	 * Extensions are stored lowercase with their leading dot, because the isSupported checks
	 * compare them against a substring that includes the dot.
	 */
	private static final String[] SUPPORTED_IMAGE_FORMATS = { ".jpg", ".jpeg" };
	private static final String[] SUPPORTED_VIDEO_FORMATS = { ".3gpp", ".3gp", ".mp4", ".mpeg4" };
	private static final String[] SUPPORTED_AUDIO_FORMATS = { ".mp3" };

	/**
	 * Gets the mime type for the given filename or extension
	 * 
	 * @param filename
	 *            The filename with extension or the extension only
	 * @return The mime type or null, if there is no extension or the mime type cannot be found
	 */
	public static String getMimeType(String filename) {
		String mimeType = null;
		// A filename with no dot or ending in a dot yields null. A bare extension must keep its
		// dot, such as ".mp4".
		if (filename != null && filename.contains(".") && !filename.endsWith(".")) {
			// The extension is lowercased before lookup, so "photo.JPG" is looked up as "jpg".
			String extension = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).toLowerCase();
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			// check for unknown mime types with us
			if( mimeType == null ){
				mimeType = getMimeTypeFromUnKnownExtension(extension);
			}
		}
		return mimeType;
	}

	/**
	 * Gets mime types for extensions, which are unknown for android os
	 * 
	 * @param extension	The extension of a file
	 * @return The mime type for this extension, or null if we don't know about this extension either
	 */
	private static String getMimeTypeFromUnKnownExtension(String extension) {
		//check for known extensions
		if( extension.equals("webp") ){
			return "image/webp";
		} else if( extension.equals("weba") ){
			return "audio/webm";
		} else if( extension.equals("webm") ){
			return "video/webm";
		} else {
			return null;
		}
	}

	/**
	 * Gets a mimetype that is shared between all mimetypes in the list.
	 * 
	 * @param files	The list of files
	 * @return	The mimetype
	 */
	public static String getSharedMimeType(ArrayList<String> files) {
		String resultingMime = null;
		if (files != null) {
			// Files without a known mime type are skipped. If the list is null, empty, or contains
			// only such files, the result is null.
			for (String file : files) {
				String currentMime = SupportedFormats.getMimeType(file);
				if (currentMime != null) {
					if (resultingMime == null || currentMime.equalsIgnoreCase(resultingMime)) {
						resultingMime = currentMime;
					} else {
						String resultingMimePrefix = resultingMime.substring(0, resultingMime.indexOf("/"));
						String currentMimePrefix = currentMime.substring(0, currentMime.indexOf("/"));
						if (resultingMimePrefix.equalsIgnoreCase(currentMimePrefix)) {
							resultingMime = resultingMimePrefix + "/*";
						} else {
							resultingMime = "*/*";
						}
					}
				}
			}
		}
		return resultingMime;
	}

	/**
	 * Gets the list of supported media formats (image, video and audio)
	 * 
	 * @return
	 */
	public static String[] getMediaFormats() {
		// Order is all image variants, then video, then audio.
		ArrayList<String> ret = new ArrayList<String>();
		String[] imgFormats = getImageFormats();
		String[] videoFormats = getVideoFormats();
		String[] audioFormats = getAudioFormats();
		if (imgFormats != null && imgFormats.length > 0) {
			for (String s : imgFormats)
				ret.add(s);
		}
		if (videoFormats != null && videoFormats.length > 0) {
			for (String s : videoFormats)
				ret.add(s);
		}
		if (audioFormats != null && audioFormats.length > 0) {
			for (String s : audioFormats)
				ret.add(s);
		}
		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Gets the list of supported image formats
	 * 
	 * @return
	 */
	public static String[] getImageFormats() {
		return fillInUpperCases(SUPPORTED_IMAGE_FORMATS);
	}

	/**
	 * Gets the list of supported video formats
	 * 
	 * @return
	 */
	public static String[] getVideoFormats() {
		return fillInUpperCases(SUPPORTED_VIDEO_FORMATS);
	}

	/**
	 * Gets the list of supported audio formats
	 * 
	 * @return
	 */
	public static String[] getAudioFormats() {
		return fillInUpperCases(SUPPORTED_AUDIO_FORMATS);
	}

	/**
	 * Fill in the uppercases of the given format and the lowercases and uppercases together
	 * 
	 * @param orginalFormats
	 * @return
	 */
	private static String[] fillInUpperCases(String[] orginalFormats) {
		String[] formats = null;
		if (orginalFormats != null && orginalFormats.length != 0) {
			formats = new String[orginalFormats.length * 2];
			for (int i = 0; i < orginalFormats.length; i++) {
				formats[i * 2] = orginalFormats[i];
				formats[i * 2 + 1] = orginalFormats[i].toUpperCase();
			}
		}
		return formats;
	}

	/**
	 * Checks if the file is on of the supported media types
	 * 
	 * @param filename
	 *            The filename
	 * @return True if one of the formats are supported for them, else false
	 */
	public static boolean isSupportedMediaFormat(String filename) {
		// Each test runs only if the one before it was false.
		return isSupportedImageFormat(filename) || isSupportedVideoFormat(filename) || isSupportedAudioFormat(filename);
	}

	/**
	 * Checks if the file is on of the supported image types
	 * 
	 * @param filename
	 *            The filename
	 * @return True if one of the formats are supported for images, else false
	 */
	public static boolean isSupportedImageFormat(String filename) {
		if (filename != null && filename.contains(".")) {
			// The extracted type keeps its dot and is compared ignoring case, so "A.JPG" matches
			// ".jpg".
			String type = filename.substring(filename.lastIndexOf("."), filename.length());
			return StringUtilities.doesStringArrayContains(SUPPORTED_IMAGE_FORMATS, type);
		} else {
			return false;
		}
	}

	/**
	 * Checks if the file has an image mime type.
	 * 
	 * @param filename
	 *            The filename
	 * @return True if a mime type is found and it is an image mime type.
	 */
	public static boolean isImageFormat(String filename) {
		boolean isImage = false;
		if (filename != null && filename.contains(".")) {
			// This test uses the mime type instead of the fixed list, so "x.png" is true here but
			// false for isSupportedImageFormat.
			String mimeType = getMimeType(filename);
			if (mimeType != null && mimeType.toLowerCase().startsWith("image")) {
				isImage = true;
			}
		}
		return isImage;
	}

	/**
	 * Checks if the file is on of the supported video types
	 * 
	 * @param filename
	 *            The filename
	 * @return True if one of the formats are supported for videos, else false
	 */
	public static boolean isSupportedVideoFormat(String filename) {
		if (filename != null && filename.contains(".")) {
			String type = filename.substring(filename.lastIndexOf("."), filename.length());
			return StringUtilities.doesStringArrayContains(SUPPORTED_VIDEO_FORMATS, type);
		} else {
			return false;
		}
	}

	/**
	 * Checks if the file has a video mime type.
	 * 
	 * @param filename
	 *            The filename
	 * @return True if a mime type is found and it is a video mime type.
	 */
	public static boolean isVideoFormat(String filename) {
		boolean isVideo = false;
		if (filename != null && filename.contains(".")) {
			String mimeType = getMimeType(filename);
			if (mimeType != null && mimeType.toLowerCase().startsWith("video")) {
				isVideo = true;
			}
		}
		return isVideo;
	}

	/**
	 * Checks if the file is on of the supported audio types
	 * 
	 * @param filename
	 *            The filename
	 * @return True if one of the formats are supported for audio files, else false
	 */
	public static boolean isSupportedAudioFormat(String filename) {
		if (filename != null && filename.contains(".")) {
			String type = filename.substring(filename.lastIndexOf("."), filename.length());
			return StringUtilities.doesStringArrayContains(SUPPORTED_AUDIO_FORMATS, type);
		} else {
			return false;
		}
	}

	/**
	 * Checks if the file has a audio mime type.
	 * 
	 * @param filename
	 *            The filename
	 * @return True if a mime type is found and it is a audio mime type.
	 */
	public static boolean isAudioFormat(String filename) {
		boolean isAudio = false;
		if (filename != null && filename.contains(".")) {
			String mimeType = getMimeType(filename);
			// Any mime type ending in "ogg" counts as audio even when its major type is not
			// "audio".
			if (mimeType != null
					&& (mimeType.toLowerCase().startsWith("audio") || mimeType.toLowerCase()
							.endsWith("ogg"))) {
				isAudio = true;
			}
		}
		return isAudio;
	}
}
