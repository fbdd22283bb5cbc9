package com.dravalor.android.renderengine.ogles.textures;

import android.graphics.Bitmap;

/**
 * This class wraps a Bitmap to a <code>ITexture</code> that can be used as valid
 * framebuffers
 * 
 */
public class ColorTexture extends ResourceTexture {

    /**
     * Constructor to create a new ColorTexture instance based on a colorResource Bitmap
     * 
     * @param colorResource
     */
    public ColorTexture (Bitmap colorResource) {
        // The bitmap is uploaded on the first bind, and the reference to it is dropped after that.
        super(colorResource);
    }

    /**
     * Set the texture width and height. Important if you are using the texture as framebuffer.
     * 
     * @param width
     * @param height
     */
    public void setSize (int width, int height) {
        // create() sets both values from the bitmap on its first run, so a size set before the
        // first bind is overwritten.
        _width = width;
        _height = height;
    }
}
