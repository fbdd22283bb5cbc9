package com.dravalor.android.views.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Draws video through a TextureView. When its SurfaceTexture becomes available it wraps it in a
 * Surface and reports both creation and the first size, giving the host the same
 * created-then-changed order a SurfaceView holder gives. bindOnMediaPlayer hands the player that
 * wrapped Surface, so before onSurfaceTextureAvailable the player receives null.
 */
@TargetApi(14)
public class VideoTextureView extends TextureView implements IVideoSurface, TextureView.SurfaceTextureListener
{
    private Surface _surface = null;
    private VideoSurfaceCallback _callback = null;

    public VideoTextureView(Context context)
    {
        super(context);
        init();
    }

    public VideoTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        setSurfaceTextureListener(this);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Replaces any earlier Surface, so a player bound later draws into the current texture.
        _surface = new Surface(surface);
        if (_callback != null)
        {
            _callback.onSurfaceCreated();
            _callback.onSurfaceChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        if (_callback != null)
        {
            _callback.onSurfaceDestroyed();
        }

        // Returning false tells TextureView that the listener keeps the SurfaceTexture, so the
        // framework does not release it here.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        if (_callback != null)
        {
            _callback.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        //nothing;
    }

    @Override
    public void setVideoSurfaceCallback(VideoSurfaceCallback callback)
    {
        _callback = callback;
    }

    @Override
    public void bindOnMediaPlayer(MediaPlayer player)
    {
        if (player != null)
        {
            // The Surface is null if the texture has not become available yet.
            player.setSurface(_surface);
        }
    }
}
