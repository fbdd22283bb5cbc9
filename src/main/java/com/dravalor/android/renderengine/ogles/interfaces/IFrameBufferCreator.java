package com.dravalor.android.renderengine.ogles.interfaces;

import com.dravalor.android.renderengine.ogles.FramebufferManager;

import java.lang.ref.WeakReference;

/**
 * Factory method of framebufferobjects to allow "external" creation of framebuffers and textures bound to it
 * 
 */
public interface IFrameBufferCreator {
    /**
     * The manager is passed as a weak reference, so holding it does not keep the manager alive.
     */
    public IFramebufferTexture create(int width, int height, WeakReference<FramebufferManager> refSurface, int sessionId);
}
