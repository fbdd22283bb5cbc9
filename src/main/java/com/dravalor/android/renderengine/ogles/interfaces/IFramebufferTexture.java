/*
 * Extends the ITexture contract with four more methods, implemented by textures that
 * IFrameBufferCreator returns.
 */
package com.dravalor.android.renderengine.ogles.interfaces;

import java.nio.ByteBuffer;

public interface IFramebufferTexture extends ITexture {
    public int getMemSize();
    public void bindAsTarget();
    public ByteBuffer getTextureBuffer();
    public int getSessionId();
}
