/*
 * Hosts one video surface and one MediaPlayer. On attach it picks a TextureView when hardware
 * accelerated, otherwise a SurfaceView. preparePlayer creates a player but defers binding and
 * asynchronous preparation until the surface exists. Once the player is prepared, the caller's
 * listener is deferred again until the surface has reported a size that fits the video. Two task
 * queues and several flags track these stages, and video size changes are posted through a Handler
 * to resize the surface so the video keeps its aspect ratio inside this view.
 */
package com.dravalor.android.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.views.R;

import java.util.ArrayList;
import java.util.List;

public class MXVideoView extends LinearLayout implements IVideoPlayer, VideoSurfaceCallback 
{
	private static final String TAG = MXVideoView.class.getSimpleName();

	public static final int END_BUG_SPACE_MS = 200;
	
	private String _path;
	private MediaPlayer _player;
	private IVideoSurface _surface;
	/**
	 * Set only after setDataSource succeeds; releasePlayer calls stop only when this and
	 * _isPlayerPrepared are both true, because stop is not a valid MediaPlayer call on a player
	 * with no source or no finished preparation.
	 */
	private boolean isDataSourceSet = false;

    private MediaPlayer.OnCompletionListener _videoCompletionListener = null;
	
    /**
     * Receives the video size as int[]{width, height} in msg.obj and compares it with the current
     * surface size; a message with no object is ignored.
     */
    private Handler _initializeSurfaceHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.obj != null)
            {
                int[] widthHeight = (int[])msg.obj;
                checkSurface(_surface.getWidth(),_surface.getHeight(), widthHeight[0], widthHeight[1]);
            }
        }
    };

    /**
     * Set in onPrepared and cleared in releasePlayer.
     */
    private boolean _isPlayerPrepared = false;
    /**
     * True once the surface has reported a size; checkSurface clears it while a resize is still
     * pending.
     */
    private boolean _isSurfacePrepared = false;
    /**
     * True from onSurfaceCreated until onSurfaceDestroyed.
     */
    private boolean _isSurfaceCreated = false;
    /**
     * Tasks waiting for the surface to exist; run and cleared in onSurfaceCreated.
     */
    private List<Runnable> _surfaceCreatedTasks = new ArrayList<Runnable>();
    /**
     * Tasks waiting for a sized surface; cleared in releasePlayer so a prepared callback from an
     * old player cannot fire later.
     */
    private List<Runnable> _surfacePreparedTasks = new ArrayList<Runnable>();

	public MXVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        init();
	}
	
	public MXVideoView(Context context)
	{
		super(context);
        init();
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init()
    {
        setGravity(Gravity.CENTER);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Built only on the first attach, because isHardwareAccelerated reflects the window only
        // once the view is attached; later reattaches reuse the same surface.
        if (_surface == null)
        {
            IVideoSurface videoSurface = null;
            // TextureView needs API 14 and a hardware accelerated window, so every other case
            // falls back to SurfaceView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.isHardwareAccelerated())
            {
                videoSurface = new VideoTextureView(getContext());
                Debug.i(TAG, "using TextureView");
            }
            else
            {
                videoSurface = new VideoSurfaceView(getContext());
                Debug.i(TAG, "using SurfaceView");
            }

            addView((View) videoSurface);
            _surface = videoSurface;
            _surface.setVideoSurfaceCallback(this);
        }
    }

	
	public void setOnVideoCompletionListener(final MediaPlayer.OnCompletionListener videoCompletionListener)
	{
	    _videoCompletionListener = videoCompletionListener;
	}
	
	public void seekPlayerTo(final int mSec)
	{
		if (_player != null)
		{
			_player.seekTo(mSec);
		}
	}
	
	/**
	 * The getters in this group return 0, or false for isPlayerPlaying, when no player exists,
	 * instead of failing.
	 */
	public int getCurrentPlayerPosition()
	{
		return _player != null ? _player.getCurrentPosition() : 0;
	}
	
	public boolean isPlayerPlaying()
	{
		return _player!= null ? _player.isPlaying() : false;
	}
	
	public int getPlayerDuration()
	{
	  return _player != null ? _player.getDuration() : 0;
	}
	
	/**
	 * Releases the current player before creating a new one. Binding and initializePlayer run at
	 * once if the surface exists, or else when onSurfaceCreated drains the queue. Example: two
	 * calls before the surface exists queue two tasks, and only the second one, whose captured
	 * player still equals _player, does any work.
	 */
	public void preparePlayer(final String path, final OnPlayerPreparedListener listener)
	{
		_path = path;
		
		releasePlayer();
		
		_player = new MediaPlayer();
		_player.reset();
		final MediaPlayer player = _player;

        doWhenSurfaceCreated(new Runnable()
        {
            @Override
            public void run()
            {
                // The queued task runs only for the player it was queued for, so a later
                // preparePlayer call makes an earlier queued task do nothing.
                if (_player != null && _player == player)
                {
                    _surface.bindOnMediaPlayer(_player);
                    initializePlayer(_player, _path, listener);
                }
            }
        });
	}

	/**
	 * Clears _surfacePreparedTasks so a pending prepared callback from the released player never
	 * runs. Tasks in _surfaceCreatedTasks stay queued, but the player identity check makes them do
	 * nothing.
	 */
	public void releasePlayer()
	{
		if (_player != null)
		{
			if (isDataSourceSet && _isPlayerPrepared)
			{
				_player.stop();
			}
			isDataSourceSet = false;
			_player.release();
			_player = null;
			_surfacePreparedTasks.clear();
            _isPlayerPrepared = false;
		}
	}
	
	public boolean startPlayer()
	{
		if (_player != null)
		{
			_player.start();
		}
		return true;
	}

	/**
	 * Returns true when a player exists and pausing either worked or was not needed. It returns
	 * false when there is no player, or when isPlaying or pause throws, as MediaPlayer can in an
	 * invalid state.
	 */
	public boolean pausePlayer()
	{
		if (_player != null)
		{
			try
			{
				if (_player.isPlaying())
				{
					_player.pause();
				}
				return true;
			}
		    catch (Exception e)
		    {
		        Debug.w(TAG, "can not pause Player now: " + e);
		    }
		}

		return false;
	}

	/**
	 * Runs only once the surface exists. It sets the source, registers the size, prepared and
	 * completion listeners, and then starts asynchronous preparation. A failed setDataSource shows
	 * a toast, and the following prepareAsync call is still made.
	 */
	private void initializePlayer(final MediaPlayer player, final String path, final OnPlayerPreparedListener listener)
	{
	    if (path != null)
		{
			try
			{
				player.setDataSource(path);
				isDataSourceSet = true;
			}
			catch (Exception e)
			{
		        Debug.w(TAG, e);
				Toast.makeText(getContext(), this.getResources().getString(R.string.error_videodataload), Toast.LENGTH_SHORT).show();
			}
		}

        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                // Zero sizes are skipped, since checkSurface divides by the video height to get
                // its ratio.
                if (width != 0 && height != 0)
                {
                    Debug.i(TAG, "resize surface with videoSize: " + width + "x" + height);
                    int[] widthHeight = {width,height};
                    // Posting with no delay makes checkSurface run later as a Handler message
                    // rather than inside the player callback.
                    _initializeSurfaceHandler.sendMessageDelayed(Message.obtain(_initializeSurfaceHandler, 0, widthHeight), 0);
                }
            }
        });


		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
		    public void onPrepared(final MediaPlayer mp)
		    {
		        if (mp != null)
                {
                    _isPlayerPrepared = true;
                    Debug.v(TAG, "onPlayerPrepared MXVideoActivity");
                    // Waits for _isSurfacePrepared, so the caller hears of readiness only after
                    // the surface has a fitting size.
                    doWhenSurfacePrepared(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (listener != null)
                            {
                                listener.onPlayerPrepared();
                            }
                        }
                    });
                }
		    }
		});
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
		        Debug.d(TAG, "video finished... ");
				// Read when playback completes, so a listener set after preparation still gets the
				// event.
				if (_videoCompletionListener != null)
				{
					_videoCompletionListener.onCompletion(mp);
				}
			}
        });

		try
        {
            // If this throws, the exception is only logged, and onPrepared, and with it the
            // caller's listener, never runs.
            player.prepareAsync();
            Debug.d(TAG, "prepare player async");
        }
        catch (Exception e)
        {
            Debug.w(TAG, e);
        }
	}
	
	/**
	 * Returns true when the surface and video ratios differ by less than 0.01. Otherwise it fills
	 * the view in one dimension, scales the other, and posts the new layout params. Example: a
	 * 1920x1080 video in a 1080x1920 view has a ratio of 1.78, above the view's 0.5625, so the
	 * width stays MATCH_PARENT and the height becomes round(1080 / 1.78) = 608.
	 */
	private boolean checkSurface(final int surfaceWidth, final int surfaceHeight, final int videoWidth, final int videoHeight)
    {
        boolean aspectRatioMatches = false;
        float videoRatio = (float) videoWidth / videoHeight;
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        float viewRatio = (float) getWidth() / getHeight();

        Debug.i(TAG, "surfaceWidth=" + surfaceWidth + " surfaceHeight=" + surfaceHeight + " videoWidth=" + videoWidth + " videoHeight=" + videoHeight + " parentWidth="
            + getWidth() + " parentHeight=" + getHeight());

        if (Math.abs(surfaceRatio - videoRatio) < 0.01f)
        {
            aspectRatioMatches = true;
        }
        else
        {
            int height;
            int width;
            // A video narrower than the view fills its height and is centred with side bars; a
            // wider one fills its width.
            if (videoRatio < viewRatio)
            {
                height = LayoutParams.MATCH_PARENT;
                width = Math.round(getHeight() * videoRatio);

            }
            else
            {
                width = LayoutParams.MATCH_PARENT;
                height = Math.round(getWidth() / videoRatio);
            }

            final LayoutParams layoutParams = new LayoutParams(width, height);
            LayoutParams params = (LayoutParams) _surface.getLayoutParams();

            // The target always holds MATCH_PARENT in one dimension, so this is true only if the
            // surface already has exactly these params; otherwise prepared tasks stay queued until
            // the resized surface reports again.
            _isSurfacePrepared = params.width == width && params.height == height;

            // Posted so the layout change happens in a later UI pass; any resulting size change
            // comes back through onSurfaceChanged.
            this.post(new Runnable()
            {
                @Override
                public void run()
                {
                    _surface.setLayoutParams(layoutParams);
                }
            });
        }

        return aspectRatioMatches;
    }

    public boolean isPlayerPrepared()
    {
        return _isPlayerPrepared;
    }

    /**
     * Runs the task now if the surface exists; otherwise it is queued for onSurfaceCreated.
     */
    private void doWhenSurfaceCreated(Runnable run)
    {
        if (_isSurfaceCreated)
        {
            run.run();
        }
        else
        {
            _surfaceCreatedTasks.add(run);
        }
    }

    /**
     * Runs the task now if the surface is sized; otherwise it is queued for onSurfaceChanged.
     */
    private void doWhenSurfacePrepared(Runnable run)
    {
        if (_isSurfacePrepared)
        {
            run.run();
        }
        else
        {
            _surfacePreparedTasks.add(run);
        }

    }

    @Override
    public void onSurfaceCreated()
    {
        Debug.v(TAG, "onSurfaceCreated MXVideoActivity");
        for (Runnable run : _surfaceCreatedTasks)
        {
            run.run();
        }
        _surfaceCreatedTasks.clear();
        _isSurfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(int width, int height)
    {
        Debug.v(TAG, "onSurfaceChanged MXVideoActivity");

        // First assumed ready; checkSurface may then clear it if a resize is needed. With no
        // prepared player, the queue drains on the first reported size.
        _isSurfacePrepared = true;

        if (_isPlayerPrepared)
        {
            checkSurface(width, height, _player.getVideoWidth(), _player.getVideoHeight());
        }

        if (_isSurfacePrepared)
        {
            for (Runnable run : _surfacePreparedTasks)
            {
                run.run();
            }
            _surfacePreparedTasks.clear();
        }
    }

    @Override
    public void onSurfaceDestroyed()
    {
        // Both flags drop, so new tasks queue until the surface comes back; tasks already queued
        // are kept.
        _isSurfaceCreated = false;
        _isSurfacePrepared = false;
    }
}
