/*
 * Draws video through a SurfaceView, registers itself on its own SurfaceHolder and forwards each
 * holder event to the one VideoSurfaceCallback set on it. bindOnMediaPlayer gives that holder to
 * the player as its display. Holder events that arrive while no callback is set are dropped.
 */
package com.dravalor.android.views.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements IVideoSurface, SurfaceHolder.Callback
{
    private VideoSurfaceCallback _callback;

    public VideoSurfaceView(Context context, AttributeSet attr)
    {
        super(context, attr);
        _callback = null;
        init();
    }

    public VideoSurfaceView(Context context)
    {
        super(context);
        _callback = null;
        init();
    }

    private void init()
    {
        SurfaceHolder surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // This type is ignored on newer Android releases, but older ones needed it for a surface
        // that a media player pushes frames into.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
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
            // The holder is passed, not a Surface; a null player is ignored.
            player.setDisplay(getHolder());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        if (_callback != null)
        {
            _callback.onSurfaceChanged(width, height);
        }
    }

    public void surfaceCreated(SurfaceHolder holder)
    {
        if (_callback != null)
        {
            _callback.onSurfaceCreated();
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (_callback != null)
        {
            _callback.onSurfaceDestroyed();
        }
    }

}
