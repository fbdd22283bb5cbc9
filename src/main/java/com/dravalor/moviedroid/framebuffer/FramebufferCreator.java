/*
 * Factory that produces the framebuffer textures requested through IFrameBufferCreator, always
 * backing them with NativeFrameBuffer objects.
 */
package com.dravalor.moviedroid.framebuffer;

import com.dravalor.android.renderengine.ogles.FramebufferManager;
import com.dravalor.android.renderengine.ogles.interfaces.IFrameBufferCreator;
import com.dravalor.android.renderengine.ogles.interfaces.IFramebufferTexture;

import java.lang.ref.WeakReference;

public class FramebufferCreator implements IFrameBufferCreator
{
    private static final boolean USE_NATIVE_FRAMEBUFFER = true;
    public FramebufferCreator()
    {
    }
    
    @Override
    public IFramebufferTexture create(int width, int height, WeakReference<FramebufferManager> manager,
            int sessionId)
    {
        // Each call allocates a new native-backed buffer, passing the size, manager reference and
        // session id straight through.
        return new NativeFrameBuffer(width, height, manager, sessionId);
    }
}
