package com.dravalor.android.renderengine.interfaces;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;

/**
 * Produces bit-wise copies of textures. Callers must handle null, which is returned for types that
 * cannot be copied, such as framebuffers.
 */
public interface ICopyTexture
{
    /**
     * copy the passed texture
     *
     * This function creates an exact copy of the passed texture.
     * This means that this copied texture is a bit-wise identical copy.
     * Texture ids might differ, but the texture itself should be the same.
     *
     * If this method returns null the texture might be of a type which does
     * not support copying (e.g. a framebuffer)
     *
     * @param toCopy the texture that shall be copied
     * @return the copied texture or null if copying is not possible
     */
    ITexture copy(ITexture toCopy);
}
