/*
 * Produces a thumbnail bitmap for one AndroidMedia by asking the platform MediaStore for its
 * MINI_KIND thumbnail, using the image store when the file name is an image format and the video
 * store otherwise. Any exception is logged and the result is null, so callers must handle a null
 * bitmap.
 */
package com.dravalor.android.mediabrowser.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.utilities.SupportedFormats;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.cachingadapter.Decodable;

/**
 * Container class for AndroidMedia and some additional code
 * 
 * 
 */
public class DecodableAndroidMedia implements Decodable {

	
	private String TAG = getClass().getSimpleName();
	
	// Instance vars
	private final AndroidMedia androidMedia;
	private Context _context;
	
	public DecodableAndroidMedia(Context context, AndroidMedia media) {
		androidMedia = media;
		_context = context;
	}

	@Override
	public Bitmap decodeBitmap() {
		Bitmap thumb=null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves each dimension, so a 512x384 thumbnail decodes to 256x192; RGB_565
		// uses two bytes per pixel and keeps no alpha.
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = false;
		try {
			if (SupportedFormats.isImageFormat(androidMedia.filename)) {
				// Cancels any thumbnail request still pending for this id before issuing the new
				// blocking request.
				MediaStore.Images.Thumbnails.cancelThumbnailRequest(_context.getContentResolver(), androidMedia.id);
				thumb = MediaStore.Images.Thumbnails.getThumbnail(_context.getContentResolver(), androidMedia.id,MediaStore.Images.Thumbnails.MINI_KIND, options);
			} else {
				MediaStore.Video.Thumbnails.cancelThumbnailRequest(_context.getContentResolver(), androidMedia.id);
				thumb = MediaStore.Video.Thumbnails.getThumbnail(_context.getContentResolver(), androidMedia.id, MediaStore.Video.Thumbnails.MINI_KIND, options);
			}
		}
		catch (Exception e) {
			Debug.w(TAG, e);
		}
		
		return thumb;
	}

}
