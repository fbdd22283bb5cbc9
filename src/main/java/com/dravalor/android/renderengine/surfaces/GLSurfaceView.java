/*
 * Wraps the platform GLSurfaceView so that a renderer's callbacks pass through an adapter that can
 * report finished frames. requestRender sets a flag from any thread. The next onDrawFrame on the
 * GL thread takes and clears that flag, draws, and calls the RenderListener if the flag was set.
 * Frames drawn without a request report nothing, and several requests made before one frame
 * produce a single report.
 */
package com.dravalor.android.renderengine.surfaces;

import android.content.Context;
import android.util.AttributeSet;

import com.dravalor.mxmath.Ratio;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The platform GLSurfaceView with a renderer that knows the target size, and a RenderListener
 * told on the GL thread when a frame asked for by requestRender has been drawn.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView
{
    public interface Renderer extends android.opengl.GLSurfaceView.Renderer
    {
        void setTargetScreenSize(int width, int height, Ratio trueRatio);
    }

    public interface EGLContextFactory extends android.opengl.GLSurfaceView.EGLContextFactory
    {
    }

    public interface RenderListener
    {
        void onFinished();
    }

    /**
     * The flag is atomic because requestRender sets it on the caller's thread while onDrawFrame
     * reads and resets it on the GL thread.
     */
    private final AtomicBoolean _renderRequested = new AtomicBoolean(false);
    private volatile RenderListener _renderListener;

    public GLSurfaceView(Context context)
    {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setRenderListener(RenderListener listener)
    {
        _renderListener = listener;
    }

    public void setRenderer(final Renderer renderer)
    {
        super.setRenderer(new android.opengl.GLSurfaceView.Renderer()
        {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl)
            {
                // The flag is cleared before drawing, so a request that arrives during this draw
                // stays set and is reported after the next frame.
                boolean requested = _renderRequested.getAndSet(false);
                renderer.onDrawFrame(gl);
                // The listener is read once into a local, so a listener changed on another thread
                // cannot slip in between the null check and the call.
                RenderListener listener = _renderListener;
                if (requested && listener != null)
                {
                    listener.onFinished();
                }
            }
        });
    }

    @Override
    public void requestRender()
    {
        _renderRequested.set(true);
        super.requestRender();
    }
}
