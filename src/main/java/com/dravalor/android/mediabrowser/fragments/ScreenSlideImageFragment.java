/*
 * Shows one image page in a pager by first showing a MediaStore mini thumbnail, then swapping in a
 * larger decode of the file. The media item comes from the fragment arguments under
 * KEY_ANDROIDMEDIA. The larger decode runs on a Timer thread after a 500 ms delay and is posted
 * back to the UI thread. Each touch restarts that delay until the image is loaded, and onPause
 * cancels it. A placeholder sized to the action bar height is visible only while the hosting
 * ItemSlidePagerActivity has an action mode, both at creation and whenever update() is called.
 */
package com.dravalor.android.mediabrowser.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.mediabrowser.ItemSlidePagerActivity;
import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.communication.CommunicationManager;
import com.dravalor.android.mediabrowser.utils.GUILayoutingHelper;
import com.dravalor.android.utilities.BitmapUtilities;
import com.dravalor.android.utilities.SupportedFormats;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenSlideImageFragment extends Fragment implements IAndroidMediaPagerFragmentLifeCycle, IUpdatebleFragment {
    public static final String TAG = ScreenSlideImageFragment.class.getSimpleName();
    public static final String KEY_ANDROIDMEDIA = "key_androidmedia";

    private AndroidMedia _androidMedia;
    private ImageView _imageView;
    private Timer _timer;
    private TimerTask _timerTask;
    /**
     * Delay in ms before the full decode starts, restarted by every touch.
     */
    private final int TIMERSCHEDULE = 500;
    /**
     * Set on the UI thread once the larger bitmap is shown; from then on, touches no longer
     * reschedule the load.
     */
    private boolean _fullSizeImageLoaded = false;
    /**
     * Lets the touch handler know not to schedule a load between onPause and onResume.
     */
    private boolean _isOnPause = false;
    private View _placeHolder;
    private CommunicationManager _communicationManager;

    public ScreenSlideImageFragment() {

    }


    // /////////// FRAGMENT LIFECYCLE ///////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_itempage, container, false);

        // The arguments must hold this key; for a file name that is not an image format, the page
        // is returned without an image, a placeholder or timers.
        _androidMedia = getArguments().getParcelable(KEY_ANDROIDMEDIA);

        _imageView = (ImageView) rootView.findViewById(R.id.mediabrowser_content_imageView);

        // Any exception during setup is logged, and the inflated root view is still returned.
        try {

            if (SupportedFormats.isImageFormat(_androidMedia.filename)) {

                // show the thumbnail first, the full-size image is loaded by the timer task
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Cancels any pending thumbnail request for the same id before the blocking
                // getThumbnail call.
                MediaStore.Images.Thumbnails.cancelThumbnailRequest(getActivity().getContentResolver(), _androidMedia.id);

                Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(getActivity().getContentResolver(), _androidMedia.id, MediaStore.Images.Thumbnails.MINI_KIND, options);
                _imageView.setImageBitmap(thumb);


                _placeHolder = rootView.findViewById(R.id.mediabrowser_content_placeHolder);
                _placeHolder.getLayoutParams().height = GUILayoutingHelper.getActionBarHeigthDirty(getActivity());
                _placeHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The starting height comes from getActionBarHeigthDirty and is replaced
                        // with getActionBarHeight on every global layout pass.
                        _placeHolder.getLayoutParams().height = GUILayoutingHelper.getActionBarHeight(getActivity());
                    }
                });

                // The host must be an ItemSlidePagerActivity; with an action mode, the placeholder
                // shows only if a support action bar exists.
                if (((ItemSlidePagerActivity) getActivity()).getActionMode() != null) {
                    if (((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
                        _placeHolder.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    _placeHolder.setVisibility(View.GONE);
                }

                // Only acts once a timer exists. A cancelled Timer cannot be scheduled again, so a
                // new Timer and task are made each time; touches every 300 ms keep postponing the
                // load.
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // cancel task
                        if (_timerTask != null) {
                            _timerTask.cancel();
                        }

                        if (_timer != null) {
                            _timer.cancel();

                            // schedule timer
                            if (!_fullSizeImageLoaded && !_isOnPause) {
                                _timer = new Timer();
                                _timerTask = new LoadImageTimerTask();
                                _timer.schedule(_timerTask, TIMERSCHEDULE);
                            }

                        }

                        // the event is not consumed, so return false
                        return false;
                    }
                });


                // schedule timer
                _timer = new Timer();
                _timerTask = new LoadImageTimerTask();
                _timer.schedule(_timerTask, TIMERSCHEDULE);
            }

        }
        catch (Exception e) {
            Debug.e(ScreenSlideImageFragment.TAG, e);
        }

        return rootView;
    }


    /**
     * Runs on the Timer's own thread, so the file decode stays off the UI thread; the result is
     * dropped if the fragment has no activity by then.
     */
    class LoadImageTimerTask extends TimerTask {
        public void run() {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final Bitmap bitmap = BitmapUtilities.decodeFile(new File(_androidMedia.path), BitmapUtilities.MAX_PREVIEW_SIZE, 0, Bitmap.Config.ARGB_8888, false);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // _fullSizeImageLoaded is set only here, on the UI thread, after the
                        // bitmap is in place.
                        if (_imageView != null) {
                            _imageView.setImageBitmap(bitmap);
                            _fullSizeImageLoaded = true;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        // After resuming, a touch can schedule the load again.
        _isOnPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        // cancel task
        if (_timer != null) {
            // Both timer and task are cancelled, and the flag keeps the touch handler from
            // scheduling new ones until onResume.
            _timer.cancel();
        }
        if (_timerTask != null) {
            _timerTask.cancel();
        }
        _isOnPause = true;
        super.onPause();
    }

    @Override
    public void onPushAway() {
    }

    @Override
    public void onPullToView() {
    }

    @Override
    public void update() {
        // No-op for pages that never created a placeholder; otherwise it applies the action-mode
        // rule from onCreateView, without the action bar check.
        if (_placeHolder == null) {
            return;
        }
        if (((ItemSlidePagerActivity) getActivity()).getActionMode() == null) {
            _placeHolder.setVisibility(View.GONE);
        } else {
            _placeHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public AndroidMedia getAndroidMedia() {
        return _androidMedia;
    }

    @Override
    public void onDestroy() {
        // Drops the view's reference to the displayed bitmap before the fragment is destroyed.
        _imageView.setImageBitmap(null);
        super.onDestroy();
    }

}
