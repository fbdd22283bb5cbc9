/*
 * Loads, off the UI thread, up to four video thumbnails and a summary line (movie count and total
 * megabytes) for saved movies, then shows them in a row of image views and a text view. The
 * constructor clears the views and keeps weak references to them. doInBackground builds a fresh
 * holder. onPostExecute applies it only if the first view's AsyncDrawable still points to this
 * task, recycling the bitmaps already in the caller's MyMoviesItemHolder before replacing them.
 * IDs come from the program database, HD before SD, with the default save folders as a fallback
 * when that yields none.
 */
package com.dravalor.android.moviedroid.gui.appdrawer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravalor.android.met.R;
import com.dravalor.android.utilities.DatabaseUtilities;
import com.dravalor.android.utilities.MyVideosSaveHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyMoviesWorkerTask extends AsyncTask<Integer, Void, MyMoviesItemHolder> {

	/**
	 * Weak references, so a pending task does not keep views alive; view i shows bitmap i.
	 */
	private final ArrayList<WeakReference<ImageView>> _imageViewReferences = new ArrayList<WeakReference<ImageView>>();

	private TextView _contentView;
	private Activity _activity;
	private int position;
	/**
	 * Owned by the caller and updated in place: its previous bitmaps are recycled, then its list
	 * and text are overwritten.
	 */
	private MyMoviesItemHolder _myMoviesItemHolder;

	public MyMoviesWorkerTask(ArrayList<ImageView> imageViews, TextView contentView, Activity activity, MyMoviesItemHolder myMoviesItemHolder) {
		_contentView = contentView;
		for (ImageView imageView : imageViews) {
			_imageViewReferences.add(new WeakReference<ImageView>(imageView));
			// Clearing the drawables leaves no AsyncDrawable on the views, so one referencing this
			// task has to be set afterwards or onPostExecute will not apply the result.
			imageView.setImageDrawable(null);
		}
		_activity = activity;
		_myMoviesItemHolder = myMoviesItemHolder;
	}

	// Decode image in background.
	@Override
	protected MyMoviesItemHolder doInBackground(Integer... params) {

		MyMoviesItemHolder holder = new MyMoviesItemHolder();
		position = params[0];
		holder.bitmapList = getMyMoviesBitmaps();
		holder.contentText = getMyMoviesText();
		return holder;
	}

	// Once complete, see if ImageView is still around and set bitmap.
	@Override
	protected void onPostExecute(MyMoviesItemHolder holder) {
		// A cancelled task drops its bitmaps, so nothing below is applied.
		if (isCancelled()) {
			holder.bitmapList = null;
		}

		if (_imageViewReferences != null && holder.bitmapList != null) {

			if (_imageViewReferences != null && _imageViewReferences.size() > 0) {
				ImageView parentImageView = _imageViewReferences.get(0).get();
				final MyMoviesWorkerTask bitmapWorkerTask = getBitmapWorkerTask(parentImageView);
				// Only the task still referenced by the first view's AsyncDrawable may update the
				// views; a superseded task returns here without changes.
				if (_imageViewReferences != null && this == bitmapWorkerTask) {

					// recycle() frees the old pixel memory, so those bitmaps can no longer be
					// drawn.
					if (_myMoviesItemHolder.bitmapList != null) {
						for (Bitmap bmp : _myMoviesItemHolder.bitmapList) {
							bmp.recycle();
						}
					}

					_myMoviesItemHolder.bitmapList = holder.bitmapList;
					_myMoviesItemHolder.contentText = holder.contentText;

					int index = 0;
					for (WeakReference<ImageView> imageViewReference : _imageViewReferences) {
						ImageView imageView = imageViewReference.get();
						if (imageView != null) {
							// Example: with three bitmaps and four views, views 0 to 2 show
							// bitmaps and view 3 is hidden; index also advances past cleared
							// references so positions stay aligned.
							if (holder.bitmapList.size() > index) {
								imageView.getDrawable();
								imageView.setImageBitmap(holder.bitmapList.get(index));
								BitmapRecycleHelper.getInstance().addBitmap(holder.bitmapList.get(index));
								imageView.setVisibility(View.VISIBLE);
								_contentView.setText(holder.contentText);
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
						index++;
					}
				}
			}
		}
	}

	/**
	 * Cancels, with interruption, whatever task the view's AsyncDrawable points to; returns true
	 * even when no task was found.
	 */
	public static boolean cancelPotentialWork(ImageView imageView) {
		final MyMoviesWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel(true);
		}
		return true;
	}

	/**
	 * Null when the view is null, holds no AsyncDrawable, or the task has been garbage-collected.
	 */
	private static MyMoviesWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<MyMoviesWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, MyMoviesWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<MyMoviesWorkerTask>(bitmapWorkerTask);
		}

		public MyMoviesWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Keeps, in input order, only IDs whose MediaStore path resolves to an existing file.
	 */
	private ArrayList<Long> checkAndFilterIds(ArrayList<Long> ids) {
		ArrayList<Long> retIDs = new ArrayList<Long>();
		for (Long id : ids) {

			Uri mediaContentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
			String path = DatabaseUtilities.getPathFromUri(mediaContentUri, _activity);
			File file = null;
			if (path != null) {
				file = new File(path);
			}

			if (file != null && file.exists()) {
				retIDs.add(id);
			}
		}
		return retIDs;
	}

	private String getMyMoviesText() {
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<Long> sdids = MyVideosSaveHelper.getSDIDsFromProgramDB(_activity);
		ArrayList<Long> hdids = MyVideosSaveHelper.getHDIDsFromProgramDB(_activity);
		ids.addAll(hdids);
		ids.addAll(sdids);

		// Database IDs are not prefiltered here; missing files are skipped in the loop below, so
		// only an empty database list triggers the folder fallback.
		if (ids.size() == 0) {
			ids = new ArrayList<Long>();

			sdids = MyVideosSaveHelper.getIDsFromFolder(_activity.getContentResolver(), MyVideosSaveHelper.getDefaultSDSavePath());
			hdids = MyVideosSaveHelper.getIDsFromFolder(_activity.getContentResolver(), MyVideosSaveHelper.getDefaultHDSavePath());
			ids.addAll(hdids);
			ids.addAll(sdids);
		}

		float overallSize = 0;
		int fileCount = 0;
		for (int i = 0; i < ids.size(); i++) {

			Uri mediaContentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids.get(i));
			mediaContentUri.getPath();

			String path = DatabaseUtilities.getPathFromUri(mediaContentUri, _activity);
			File file = null;
			if (path != null) {
				file = new File(path);
			}

			if (file != null && file.exists()) {
				// Bytes to megabytes: a 1048576-byte and a 524288-byte file give 1.0 + 0.5, so a
				// count of 2 and "1.5MB".
				overallSize += (file.length() / 1024f / 1024f);
				fileCount++;
			}
		}

		// String.format uses the default locale, so the decimal separator may be a comma.
		return fileCount + " " + _activity.getString(R.string.mymovies_movies) + ", " + String.format("%.1f", overallSize) + "MB";

	}

	private ArrayList<Bitmap> getMyMoviesBitmaps() {

		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<Long> sdids = MyVideosSaveHelper.getSDIDsFromProgramDB(_activity);
		ArrayList<Long> hdids = MyVideosSaveHelper.getHDIDsFromProgramDB(_activity);
		ids.addAll(checkAndFilterIds(hdids));
		ids.addAll(checkAndFilterIds(sdids));

		if (ids.size() == 0) {
			ids = new ArrayList<Long>();

			sdids = MyVideosSaveHelper.getIDsFromFolder(_activity.getContentResolver(), MyVideosSaveHelper.getDefaultSDSavePath());
			hdids = MyVideosSaveHelper.getIDsFromFolder(_activity.getContentResolver(), MyVideosSaveHelper.getDefaultHDSavePath());
			ids.addAll(hdids);
			ids.addAll(sdids);
		}

		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Subsamples by 4 in each dimension, about a sixteenth of the pixels.
		options.inSampleSize = 4;

		// Only the first four IDs are tried; a null thumbnail is skipped without trying a fifth,
		// so fewer than four bitmaps can result.
		for (int i = 0; i < ids.size() && bitmaps.size() < 4; i++) {
			if (i < 4) {
				Uri mediaContentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ids.get(i));
				mediaContentUri.getPath();

				Bitmap bmp = MediaStore.Video.Thumbnails.getThumbnail(_activity.getContentResolver(), ids.get(i), MediaStore.Video.Thumbnails.MINI_KIND, options);

				if (bmp != null) {
					bitmaps.add(bmp);
				}
			}
		}

		return bitmaps;
	}

}
