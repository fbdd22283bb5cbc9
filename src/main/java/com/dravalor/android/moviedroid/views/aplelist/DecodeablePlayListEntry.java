/*
 * Wraps a playlist entry for the caching adapter, derives a media-type label from the file path
 * and produces its thumbnail. decodeBitmap picks a source by format: a MediaStore mini thumbnail
 * for images and for videos whose media start time is 0, a frame at the start time for other
 * videos, and embedded or MediaStore album art for audio, with a bundled music image as fallback.
 * decodeBitmapAsync runs the same decode on the thread pool and delivers the result on the main
 * thread. The selection flag, title entry and insert listener are only stored here, for the views
 * that use them.
 */
package com.dravalor.android.moviedroid.views.aplelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.met.R;
import com.dravalor.android.moviedroid.vimapp.interfaces.IPlaylistEntry;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.MediaMetaDataRetrieverHelper;
import com.dravalor.android.utilities.SupportedFormats;
import com.dravalor.android.views.cachingadapter.Decodable;

import java.io.FileDescriptor;

public class DecodeablePlayListEntry implements Decodable {

	private static final String TAG = DecodeablePlayListEntry.class.getSimpleName();

	private Context _context;
	private IPlaylistEntry _entry;
	private boolean _isSelected = false;
	private String _path;
	/**
	 * Stays empty when the path matches no supported format; _title stays empty until an audio
	 * decode reads the title tag.
	 */
	private String _mediaType = "";
	private String _title = "";
	private IPlaylistEntry _titlePle;
	private OnInsertClickListener _onInsertClickListener;

	public DecodeablePlayListEntry(Context context, IPlaylistEntry entry) {
		_context = context;
		setIPlayListEntry(entry);
	}

	/**
	 * Relies on _context already being set, since getString uses it; the constructor assigns it
	 * first. A later call with a path that matches no format keeps the previous label.
	 */
	public void setIPlayListEntry(IPlaylistEntry entry) {
		_entry = entry;
		_path = entry.getFileName();

		if (SupportedFormats.isImageFormat(_path)) {
			_mediaType = _context.getString(R.string.photo);
		} else if (SupportedFormats.isVideoFormat(_path)) {
			_mediaType = _context.getString(R.string.video);
		} else if (SupportedFormats.isAudioFormat(_path)) {
			_mediaType = _context.getString(R.string.audio);
		}
	}

	public String getMediaTypeName() {
		return _mediaType;
	}

	public String getTitle() {
		return _title;
	}

	public void setSelected(boolean selected) {
		_isSelected = selected;
	}

	@Override
	public Bitmap decodeBitmap() {

		Bitmap thumb = null;

		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and inMutable asks for a
		// bitmap that can be changed later.
		Options options = new Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		options.inMutable = true;

		try {

			// The MediaStore id is looked up for every format. Any exception in this block is
			// logged and makes the method return null.
			long id = DatabaseUtilities.queryMediaContentId(_path, _context.getContentResolver());

			if (SupportedFormats.isImageFormat(_path)) {
				MediaStore.Images.Thumbnails.cancelThumbnailRequest(_context.getContentResolver(), id);
				thumb = MediaStore.Images.Thumbnails.getThumbnail(_context.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MINI_KIND, options);
			} else if (SupportedFormats.isVideoFormat(_path)) {
				// getFrameAtTime takes microseconds, so the start time is divided by 1000 first.
				// The finally block releases the retriever even when setDataSource throws.
				if (_entry.getMediaStartTime()!=0){
					MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
					try {
				    mediaMetadataRetriever.setDataSource(_path);
				    long pos = _entry.getMediaStartTime()/1000;
				    thumb = mediaMetadataRetriever.getFrameAtTime(pos);
					} finally {
						mediaMetadataRetriever.release();
					}
				}else {
					MediaStore.Video.Thumbnails.cancelThumbnailRequest(_context.getContentResolver(), id);
					thumb = MediaStore.Video.Thumbnails.getThumbnail(_context.getContentResolver(), id,
							MediaStore.Video.Thumbnails.MINI_KIND, options);
				}
			} else if (SupportedFormats.isAudioFormat(_path)) {
				thumb = getAudioArt(_path, options, id);
			}

		} catch (Exception e) {
			Debug.w(TAG, e);
		}

		return thumb;
	}

	/**
	 * The listener must be non-null because onPostExecute calls it without a check; the 0 argument
	 * is ignored by the task.
	 */
	public void decodeBitmapAsync(OnBitmapReadyListener listener) {
		new DecodeBitmapAsync(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);

	}

	/**
	 * As a side effect, sets _title from the file's tags. It tries the embedded picture first,
	 * then the MediaStore album-art URI built from the id, and an exception at either step falls
	 * through to the bundled drawable.
	 */
	private Bitmap getAudioArt(String path, Options options, long id) {
		Bitmap bitmap = null;
		MediaMetaDataRetrieverHelper helper;
		try {
			helper = new MediaMetaDataRetrieverHelper(path);
			_title = helper.getTitle();
			byte[] albumArt = helper.getEmbeddedPictures();
			if (albumArt != null) {

				bitmap = BitmapFactory.decodeByteArray(albumArt, 0, albumArt.length, options);

			} else {
				Uri sArtworkUri = Uri.parse("content://media/external/audio/media/" + id + "/albumart");

				ParcelFileDescriptor pfd = _context.getContentResolver().openFileDescriptor(sArtworkUri, "r");

				if (pfd != null) {
					try {
						FileDescriptor fd = pfd.getFileDescriptor();
						bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
					} finally {
						// Closes the descriptor in finally so it is released even when decoding
						// throws.
						pfd.close();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Ensures that missing or unreadable art still gives audio entries the bundled music
		// image.
		if (bitmap == null)
			bitmap = BitmapFactory.decodeResource(_context.getResources(), R.drawable.music_thumb);

		return bitmap;
	}

	public boolean isSelected() {
		return _isSelected;
	}

	public String getPath() {
		return _path;
	}
	
	public void setTitlePle(IPlaylistEntry entry){
		_titlePle = entry;
	}

	public IPlaylistEntry getTitlePle(){
		return _titlePle;
	}

	public IPlaylistEntry getIPlayListEntry() {
		return _entry;
	}
	
	public interface OnBitmapReadyListener {
		void onBitmapReady(Bitmap bitmap);
	}

	public void setOnInsertClickListener(OnInsertClickListener onInsertClickListener) {
		_onInsertClickListener = onInsertClickListener;
	}

	public OnInsertClickListener getOnInsertClickListener() {
		return _onInsertClickListener;
	}

	public interface OnInsertClickListener {
		void onClick(ArrangementPlayListEntryVisualization view, int position);
	}

	/**
	 * Runs decodeBitmap in doInBackground and passes its possibly null result to the listener in
	 * onPostExecute.
	 */
	private class DecodeBitmapAsync extends AsyncTask<Integer, Integer, Bitmap> {

		private OnBitmapReadyListener _listener = null;

		public DecodeBitmapAsync(OnBitmapReadyListener listener) {
			_listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			Bitmap bitmap = decodeBitmap();

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			_listener.onBitmapReady(result);
		}
	}

}
