/*
 * A TextureView render target that draws textures with an MXSurfaceRenderer and presents them
 * through its own EGL manager, looked up in MainEGLManager by a unique id. The view's
 * SurfaceTexture is attached to that manager with SetNativeWindowCommand and detached with
 * RemoveNativeWindowCommand, and each renderTexture call ends by queuing a SwapBuffersCommand.
 * initialize creates the manager and attaches any surface already available; the surface callbacks
 * attach, resize and detach as the texture comes and goes. onDetachedFromWindow destroys the
 * manager and disposes the renderer. _lock serializes manager lookup, surface attachment and
 * drawing across these paths.
 */
package com.dravalor.android.renderengine.surfaces;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.dravalor.android.logging.Debug;
import com.dravalor.android.renderengine.egl.manager.IEGLManager;
import com.dravalor.android.renderengine.egl.manager.MainEGLManager;
import com.dravalor.android.renderengine.egl.manager.RemoveNativeWindowCommand;
import com.dravalor.android.renderengine.egl.manager.SetNativeWindowCommand;
import com.dravalor.android.renderengine.egl.manager.SwapBuffersCommand;
import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.android.videoengine.target.interfaces.IRenderTarget;
import com.dravalor.mxmath.Ratio;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MXTextureView extends TextureView implements IRenderTarget, ISurfaceTextureHolder
{
    private MXSurfaceRenderer _renderer = null;
    private String _tag;

    private MainEGLManager _mainEGLManager;
    private long _eglManagerId;
    private SurfaceTexture _surfTexture;
    /**
     * Guards manager lookup, _nativeWindowSet and drawing; it is not held while listeners are
     * notified.
     */
    private Object _lock = new Object();
    /**
     * Listeners are held weakly, so a caller must keep its own strong reference; cleared entries
     * are skipped but stay in the list.
     */
    private ArrayList<WeakReference<OnSurfaceReadyListener>> _onSurfaceReadyListeners = new ArrayList<>(2);
    /**
     * Makes SetNativeWindowCommand go out once per SurfaceTexture, since both initialize and
     * onSurfaceTextureAvailable try to attach.
     */
    private boolean _nativeWindowSet = false;

    public MXTextureView(Context context)
    {
        super(context);
        init(context);
    }

    public MXTextureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private static int _id = 0;
    private void initTag()
    {
        // Tags count up across all instances, e.g. MXTextureView_0, then MXTextureView_1; the tag
        // also names the EGL manager and the renderer.
        _tag = MXTextureView.class.getSimpleName() + "_" + _id++;
    }

    private void init(Context context)
    {
        synchronized (_lock)
        {
            _mainEGLManager = MainEGLManager.getInstance();
            _eglManagerId =_mainEGLManager.getUniqueId();
            initTag();

            setSurfaceTextureListener(new SurfaceTextureListener()
            {
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface)
                {
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
                {
                    Debug.v(_tag, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");

                    if (_renderer != null)
                    {
                        _renderer.onSurfaceChanged(null, width, height);
                    }

                    // After a resize the surface is presented again with a swap, and only after
                    // that are listeners told it is ready, posted onto the UI thread.
                    MainEGLManager.GLWork swapAndNotifyWork = new MainEGLManager.GLWork(){
                        @Override
                        public void doGLWork() {
                            // runs asynchronously on the GUI GL thread so this callback does not block the UI thread
                            WeakReference<IEGLManager> manager = getEGLManager();

                            if (manager != null) {
                                manager.get().pushCommand(new SwapBuffersCommand());
                            }

                            post(new Runnable() {
                                @Override
                                public void run() {
                                    for (WeakReference<OnSurfaceReadyListener> listener : _onSurfaceReadyListeners) {
                                        if (listener.get() != null)
                                            listener.get().onSurfaceReady();
                                    }
                                }
                            });
                        }
                    };
                    _mainEGLManager.addGLWork(swapAndNotifyWork, MainEGLManager.GLThreadType.GUI);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
                {
                    Debug.v(_tag, "onSurfaceTextureDestroyed");
                    synchronized (_lock)
                    {
                        removeSurfaceFromEGLManager(surface);
                    }

                    _surfTexture = null;

                    // Returning true lets TextureView release the SurfaceTexture itself once this
                    // callback returns.
                    return true;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
                {
                    Debug.v(_tag, "onSurfaceTextureAvailable(" + width + "x" + height + ")");
                    _surfTexture = surface;
                    synchronized (_lock)
                    {
                        // Does nothing until initialize has created the manager; initialize then
                        // attaches the stored _surfTexture instead.
                        setSurfaceToEGLManager(_surfTexture);
                    }

                    if (_renderer != null)
                    {
                        _renderer.onSurfaceChanged(null, width, height);
                    }

                    // Listeners are notified synchronously here, unlike the resize path, which
                    // waits for a swap first.
                    for(WeakReference<OnSurfaceReadyListener> listener : _onSurfaceReadyListeners)
                    {
                        if (listener.get() != null)
                            listener.get().onSurfaceReady();
                    }
                }
            });
            if (_renderer == null)
            {
                _renderer = new MXSurfaceRenderer(context, _tag);
            }

        }
    }


    @Override
    public void initialize()
    {
        synchronized (_lock)
        {
            // Order matters: the manager must exist before setSurfaceToEGLManager, which skips
            // attaching when getEGLManager returns null. If no surface is available yet,
            // onSurfaceTextureAvailable attaches it later.
            initEGLManager();
            setSurfaceToEGLManager(_surfTexture);
        }
    }

    private void setSurfaceToEGLManager(SurfaceTexture surfaceTexture)
    {
        if (surfaceTexture != null)
        {
            WeakReference<IEGLManager> manager = getEGLManager();
            // Surface first: the callback finds no manager and leaves the flag false, so
            // initialize attaches. Initialize first: there is no surface yet, so the callback
            // attaches.
            if (manager != null && !_nativeWindowSet)
            {
                manager.get().pushCommand(new SetNativeWindowCommand<>(surfaceTexture));
                _nativeWindowSet = true;
            }
        }
    }

    private void removeSurfaceFromEGLManager(SurfaceTexture surfaceTexture)
    {
        if (surfaceTexture != null)
        {
            WeakReference<IEGLManager> manager = getEGLManager();
            if (manager != null)
            {
                manager.get().pushCommand(new RemoveNativeWindowCommand<>(surfaceTexture));
            }
            // Cleared so that a new SurfaceTexture can be attached after this one, also to a
            // manager created after the old one was destroyed.
            _nativeWindowSet = false;
        }
    }

    @Override
    public void bind()
    {
        synchronized (_lock)
        {
            WeakReference<IEGLManager> manager = getEGLManager();
            if (manager != null)
            {
                manager.get().bind();
            }
        }
    }

    /**
     * Draws on the calling thread with a null GL10, which the renderer never reads, then queues a
     * swap so the manager presents the frame.
     */
    @Override
    public void renderTexture(ITexture texID)
    {
        synchronized (_lock)
        {
            if (_renderer != null)
            {
                _renderer.setTexture(texID);
                _renderer.onDrawFrame(null);
            }

            WeakReference<IEGLManager> manager = getEGLManager();
            if (manager != null)
            {
                manager.get().pushCommand(new SwapBuffersCommand());
            }
        }
    }

    @Override
    public void resize(int width, int height, Ratio trueRatio)
    {
        if (_renderer != null)
            _renderer.setTargetScreenSize(width, height, trueRatio);
    }

    public void setCropPreview(boolean cropPreview)
    {
        if (_renderer != null)
            _renderer.setCropPreview(cropPreview);
    }

    @Override
    public WeakReference<IEGLManager>  getEGLManager()
    {
        synchronized (_lock)
        {
            // Null means MainEGLManager holds no manager for this id; initEGLManager and
            // isInitialized rely on that.
            WeakReference<IEGLManager>  manager = _mainEGLManager.getEGLManager(_eglManagerId);
            return manager;
        }
    }

    @Override
    public void addOnSurfaceReadyListener(OnSurfaceReadyListener onSurfaceReadyListener) {
        _onSurfaceReadyListeners.add(new WeakReference<>(onSurfaceReadyListener));
    }

    @Override
    public void removeOnSurfaceReadyListener(OnSurfaceReadyListener onSurfaceReadyListener) {
        // Matches by identity and removes only the first match; breaking right after the removal
        // avoids continuing to iterate over the modified list.
        for (WeakReference<OnSurfaceReadyListener> listener:_onSurfaceReadyListeners)
        {
            if (listener.get()==onSurfaceReadyListener)
            {
                _onSurfaceReadyListeners.remove(listener);
                break;
            }
        }
    }

    protected void initEGLManager()
    {
        WeakReference<IEGLManager> manager = getEGLManager();
        if (manager == null)
        {
            // Creates the manager only when none exists for this id, so repeated initialize calls
            // reuse it; it runs on the GUI thread type.
            _mainEGLManager.createEGLManager(_tag, _eglManagerId,MainEGLManager.GLThreadType.GUI);
        }
    }


    protected void destroyEGLManager()
    {
        _mainEGLManager.destroyEGLManager(_eglManagerId);
    }


    @Override
    protected void onDetachedFromWindow()
    {
        Debug.v(_tag, "onDetachedFromWindow");

        // The manager is destroyed before the renderer is disposed, and _renderer is nulled so
        // later surface callbacks and renderTexture skip drawing.
        destroyEGLManager();

        if (_renderer != null)
        {
            _renderer.dispose();
            _renderer = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    public boolean isInitialized()
    {
        WeakReference<IEGLManager> manager = getEGLManager();
        // True only while a manager exists for this view's id, so it turns false again after the
        // view is detached.
        return manager != null;
    }
}
