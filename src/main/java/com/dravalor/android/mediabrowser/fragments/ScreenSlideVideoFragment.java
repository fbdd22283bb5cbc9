/*
 * Shows one video in a pager page: a MediaStore mini thumbnail stands in for the video until the
 * user presses play or drags the controller's seek bar, which finds the video view and prepares
 * the player from the media path. Once preparation finishes, the controller is bound to the view,
 * the thumbnail is hidden and playback starts or seeks. A placeholder view sized to the action bar
 * is shown while an action mode is active. The field _mxVideoView stays null until playback is
 * first requested; onStop, onResume and onPushAway use that null to tell whether a player exists.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dravalor.android.mediabrowser.ISupportActionModeActivity;
import com.dravalor.android.mediabrowser.ItemSlidePagerActivity;
import com.dravalor.android.mediabrowser.R;
import com.dravalor.android.mediabrowser.utils.GUILayoutingHelper;
import com.dravalor.android.utilities.mediarequester.AndroidMedia;
import com.dravalor.android.views.video.MXVideoView;
import com.dravalor.android.views.video.OnPlayerPreparedListener;

/**
 * This is a fragment which display one video in preview as image
 * and a video controller. The media data is provided over a
 * AndroidMedia object.
 * If you trigger the video player, the video is prepared from the
 * path of the given AndroidMedia object.
 */
public class ScreenSlideVideoFragment extends Fragment implements
		IAndroidMediaPagerFragmentLifeCycle, IUpdatebleFragment {
	
	private String TAG = getClass().getSimpleName();
	
	/*
	 * Constants
	 * **********************************
	 */
    public static String KEY_ANDROIDMEDIA = "key_androidmedia";
	
	/*
	 * Members
	 * **********************************
	 */
    private ViewGroup _rootView;
    private ImageView _imageView;
    /**
     * Set lazily by the controller callbacks; null means no player has been prepared on this page
     * yet.
     */
    private MXVideoView _mxVideoView;
    private MXVideoController _mxVideoController;
    private Bitmap _thumb;
    private AndroidMedia _androidMedia;
    private View _placeHolder;
    private FrameLayout _controllerAnchor;
    /**
     * Player position saved in onStop and restored after re-preparing in onResume; stays 0 until
     * the first stop.
     */
    private int _lastSeekPos;
    
    /*
     * Creation
     * ********************************************
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the video page layout.
    	this._rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_videopage, container, false);
    	
		// get mediadata
		this._androidMedia = (AndroidMedia) getArguments().getParcelable(KEY_ANDROIDMEDIA);

    	this._imageView = (ImageView) _rootView.findViewById(R.id.mediabrowser_content_videoPreview_ImageView);
		
		// load the preview image; run() executes on the calling thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Cancels any pending thumbnail request for this media id before asking again for
				// the mini thumbnail.
				MediaStore.Video.Thumbnails.cancelThumbnailRequest(getActivity().getContentResolver(),
						_androidMedia.id);
				// we load a mini thumb
				_thumb = MediaStore.Video.Thumbnails.getThumbnail(getActivity().getContentResolver(),
						_androidMedia.id,
						MediaStore.Video.Thumbnails.MINI_KIND, options);

				_imageView.setImageBitmap(_thumb);
				// This placeholder will be automatically resized as soon as the actionbar appears
				_placeHolder = _rootView.findViewById(R.id.mediabrowser_content_placeHolder);
				// Starts from an estimated height; the layout listener below replaces it with the
				// measured action bar height on every global layout pass.
				_placeHolder.getLayoutParams().height = GUILayoutingHelper.getActionBarHeigthDirty(getActivity());
				
				ViewTreeObserver viewTreeObserver = _placeHolder.getViewTreeObserver();
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						_placeHolder.getLayoutParams().height = GUILayoutingHelper.getActionBarHeight(getActivity());
					}
				});

				// Shows the placeholder only when an action mode is active and a support action
				// bar exists; with action mode but no action bar, the layout's own visibility is
				// kept.
				if (((ISupportActionModeActivity)getActivity()).getActionMode() != null) {
					if (((ActionBarActivity) getActivity()).getSupportActionBar() != null) {
						_placeHolder.setVisibility(View.VISIBLE);
					}
				} else {
					_placeHolder.setVisibility(View.GONE);
				}
			}
		}).run();
		
		// Any touch on the page re-shows the controller for 3000; returning false leaves the event
		// unconsumed for other handlers.
		this._rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(_mxVideoController !=null){
	        		_mxVideoController.show(3000);
	        		_mxVideoController.setVisibility(View.VISIBLE);
	        	}
				return false;
			}
		});
		
		// Needs the inflated root view, since the controller anchors to a container found inside
		// it.
		initController();
		
        return _rootView;
    }
    
    private void initController(){
    	_mxVideoController = new MXVideoController(getActivity());
		
    	_controllerAnchor = (FrameLayout) this._rootView.findViewById(R.id.mediabrowser_content_videoSurfaceContainer);
    	_mxVideoController.setAnchorView(_controllerAnchor);
    	_mxVideoController.show(3000);
		// onPlay and onPause use _mxVideoView without a null check, so they depend on onStart
		// having assigned it first.
		_mxVideoController.setPauseListener(new MXVideoController.IPlayPauseListener() {

			@Override
			public void onPlay() {
				_mxVideoView.startPlayer();
			}

			@Override
			public void onPause() {
				_mxVideoView.pausePlayer();
			}

			@Override
			public void onStart() {
				_mxVideoView = (MXVideoView) _rootView.findViewById(R.id.mediabrowser_content_videoView);
				_mxVideoView.preparePlayer(_androidMedia.path,
						new OnPlayerPreparedListener() {

							@Override
							public void onPlayerPrepared() {
								// Binding the player only after preparation keeps the controller
								// from driving an unprepared player.
								_mxVideoController.setMediaPlayer(_mxVideoView);
								_imageView.setVisibility(View.GONE);
								_mxVideoView.startPlayer();
								_mxVideoController.show(3000);
							}
						});
			}
		});
		_mxVideoController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Last seek bar progress set by the user, used as the seek target once a player
			// prepared by dragging is ready.
			private int preparingPos;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(final SeekBar seekBar) {
				_mxVideoView = (MXVideoView) _rootView.findViewById(R.id.mediabrowser_content_videoView);
				// If the player is already prepared nothing happens here; otherwise dragging is
				// what starts preparation.
				if(!_mxVideoView.isPlayerPrepared()){
					_mxVideoView.preparePlayer(_androidMedia.path,
							new OnPlayerPreparedListener() {
								
								@Override
								public void onPlayerPrepared() {
									_mxVideoController.setMediaPlayer(_mxVideoView);
									_imageView.setVisibility(View.GONE);
									// Maps seek bar progress to a media position: progress 250 on
									// a bar of max 1000 with duration 60000 gives 250/1000*60000 =
									// 15000.
									_mxVideoView.seekPlayerTo((int) (((float)preparingPos/seekBar.getMax())*_androidMedia.duration));
									_mxVideoController.show(3000);
								}
							});
				}
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Ignores progress updates not made by the user, so only a drag changes the seek
				// target.
				if (fromUser) {
					preparingPos = progress;
				}
			}
		});
    }
    

	@Override
	public void onPushAway() {
		// Pauses when the pager moves this page away, but keeps the player prepared.
		if(_mxVideoView!=null){
    		_mxVideoView.pausePlayer();
    	}
	}

	@Override
	public void onPullToView() {
	}
	
	@Override
	public void update() {
		// Toggles the placeholder with the activity's action mode state, which is read through an
		// ItemSlidePagerActivity cast.
		if (((ItemSlidePagerActivity) getActivity()).getActionMode() == null) {
			_placeHolder.setVisibility(View.GONE);
		} else {
			_placeHolder.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		// Detaches the thumbnail bitmap from the image view.
		_imageView.setImageBitmap(null);
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		if(_mxVideoView!=null){
			// The position must be read before release, because the player is gone afterwards.
			_lastSeekPos = _mxVideoView.getCurrentPlayerPosition();
			_mxVideoView.pausePlayer();
			_mxVideoView.releasePlayer();
		}
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// Re-prepares only if a player was created before; a page never played keeps its
		// thumbnail.
		if(_mxVideoView!=null){
			_mxVideoView = (MXVideoView) _rootView.findViewById(R.id.mediabrowser_content_videoView);
			_mxVideoView.preparePlayer(_androidMedia.path,
					new OnPlayerPreparedListener() {
						@Override
						public void onPlayerPrepared() {
							_mxVideoController.setMediaPlayer(_mxVideoView);
							_imageView.setVisibility(View.GONE);
							_mxVideoController.show(3000);
							// Seeks back to the saved position only after preparation, restoring
							// where playback was when the fragment stopped.
							_mxVideoView.seekPlayerTo(_lastSeekPos);
						}
			});
		}
		super.onResume();
	}

	@Override
	public AndroidMedia getAndroidMedia() {
		return this._androidMedia;
	}
}
