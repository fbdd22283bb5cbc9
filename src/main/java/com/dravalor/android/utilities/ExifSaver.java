/*
 * Copies EXIF data between image files: readExif stores one file's tags in a field, and a later
 * writeExif applies them to another file.
 */
package com.dravalor.android.utilities;

import android.media.ExifInterface;

import com.dravalor.android.logging.Debug;

import java.io.File;
import java.io.IOException;

public class ExifSaver {

	private static final String TAG = ExifSaver.class.getSimpleName();
	
	private MXExifInformation _exif = null;
	
	public void readExif(File f) {
		try {
			_exif = new MXExifInformation(new ExifInterface(f.getCanonicalPath()));
		} catch (IOException e) {
			Debug.e(TAG, e);
		}
	}
	
	public void writeExif(File f) {
		try {
			// Skips writing when readExif was never called or its read failed.
			if(null != _exif) {
				_exif.setImageLengthAndWidthFrom(f.getCanonicalPath());
				_exif.addAllInfoTo(new ExifInterface(f.getCanonicalPath()));
			}
		} catch (IOException e) {
			Debug.e(TAG, e);
		}
	}
}
