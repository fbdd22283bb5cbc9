package com.dravalor.android.moviedroid.gui.appdrawer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Class implementing an AsyncTask to load a bitmap in the background thread and to display it in an Image-view of the ListItem<br/>
 * <br/>
 * Since background threads should not access views and drawables, a reference to the ImageView will be stored<br/>
 * <br/>
 * Although this will avoid leaks when the Activity or Fragment is destroyed, the ImageView might have been reused for another
 * task and may now display the wrong image. So upon completion of the task it first checks if the ImageView is still associated
 * with this task. The check uses the static helper method getBitmapEntryWorkerTask(), which is used to retrieve
 * the task associated with a particular ImageView<br/>
 * <br/>
 * a static inner class called AsyncDrawable is used to do this
 */
public class EntryWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
	/**
	 * WeakReference to the ImageView that should be used to dispay this task's bitmap
	 * using a WeakReference ensures that the ImageView can be garbage collected.
	 */
	private final WeakReference<ImageView> imageViewReference;
	/**
	 * Project-file to load and to send preview-bitmap to ImageView
	 */
	public final ProjectFile _projectFile;
	/**
	 * LruCache to store the images that have been loaded from different list-entries
	 */
	private LruCache<Integer, Bitmap> _cache;
	/**
	 * temporary data-field to store the actual id of this entry to avoid handling of the same object more than once
	 */
	private int _data = 0;

	/**
	 * Creates a new entry-task to load a preview-bitmap and send it to an ImageView of an List-entry
	 * @param imageView the imageView that should show the loaded bitmap
	 * @param projectFile the project-file to load the bitmap from
	 * @param cache LruCache object to collect all loaded Bitmaps, avoiding them from recycling when they are visible
	 */
	public EntryWorkerTask(ImageView imageView, ProjectFile projectFile, LruCache<Integer, Bitmap> cache) {
		// Only a weak reference is kept, so a pending task does not keep the view alive.
		imageViewReference = new WeakReference<ImageView>(imageView);
		_projectFile = projectFile;
		_cache = cache;
	}

	/**
	 * Background processing
	 */
	@Override
	protected Bitmap doInBackground(Integer... params) {
		// the id passed to the task is stored and used as key
		// for the LruCache and to check in cancelPotentialWork
		// if the same id is already requested
		_data = params[0];
		// Runs off the UI thread. Until this method starts, _data stays 0, which
		// cancelPotentialWork treats as not yet started.
		return _projectFile.getPreviewBitmap();
	}

	/**
	 * if there is a valid bitmap and if the ImageView is still used by this task,
	 * the bitmap will be dispayed in the ImageView
	 */
	@Override
    protected void onPostExecute(Bitmap bitmap) {
		// AsyncTask normally calls onCancelled instead of this method after cancel. Dropping the
		// bitmap here keeps a cancelled result from ever being shown.
		if (isCancelled()) {
			bitmap = null;
		}
		
        if (imageViewReference != null && bitmap != null) {
            // The view may already be collected. getBitmapEntryWorkerTask(null) returns null, so
            // the identity check below then fails.
            final ImageView imageView = imageViewReference.get();
            final EntryWorkerTask bitmapWorkerTask = getBitmapEntryWorkerTask(imageView);
            // check if the same task is set to this Image-view
			// if not, do nothing to not display the same bitmap twice
			if (this == bitmapWorkerTask && imageView != null) {
            	// load the new bitmap to the ImageView and put it into the LruCache
            	_cache.put(_data, bitmap);
                // setImageBitmap replaces the AsyncDrawable, so the view no longer points to this
                // task. The cache key is the id from doInBackground.
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Cancels the task associated with the ImageView unless it is already working on the same data.
	 *
	 * @param data taskId of current work
	 * @param imageView imageView to get actual taskId from
	 * @return false if the same work is already in progress, true otherwise
	 */
	public static boolean cancelPotentialWork(int data, ImageView imageView) {
		// Returns false only when the view's task already has the same id. Example: a running task
		// with id 5 and a request for 5 gives false, and the caller should not start another task.
		// A request for 7 cancels that task and returns true. A task that has not started yet (id
		// 0) is always cancelled.
		final EntryWorkerTask bitmapWorkerTask = getBitmapEntryWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final int bitmapData = bitmapWorkerTask._data;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == 0 || bitmapData != data) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * checks whether this task is used at the moment, might the ImageView already be used by another EntryTask
	 * 
	 * use this to see if another task is assigned to the same ImageView, not to end up 
	 * assigning the same task twice to one ImageView.
	 * @param imageView the ImageView to check
	 * @return the EntryTask set to the ImageView. Or null if there is none
	 */
	private static EntryWorkerTask getBitmapEntryWorkerTask(ImageView imageView) {
		// Only an AsyncDrawable links a view to a task. Any other drawable, or a task that has
		// been collected, yields null.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	/**
	 * A custom Drawable that will be attached to the imageView while the work is in progress.
	 * Contains a reference to the actual worker task, so that it can be stopped if a new binding is required, and makes sure that only the last started worker task can bind its result.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		/**
		 * A weak reference keeps the drawable from holding a finished or cancelled task alive.
		 */
		private final WeakReference<EntryWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, EntryWorkerTask bitmapWorkerTask) {
			// The given bitmap is what the view shows while the task is loading.
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<EntryWorkerTask>(bitmapWorkerTask);
		}

		public EntryWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
