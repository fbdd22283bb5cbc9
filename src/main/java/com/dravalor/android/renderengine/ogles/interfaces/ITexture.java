package com.dravalor.android.renderengine.ogles.interfaces;

import com.dravalor.android.videoengine.mixlist.interfaces.IMXSample;
import com.dravalor.android.videoengine.tools.Dimensions;

/**
 * Interface that wraps each 2D texture
 * 
 */
public interface ITexture extends IMXSample {
    /**
     * Method will bind texture to threads TLSd OpenGL context.
     * 
     * @param textureUnit unit index that should be used for binding
     */
    public void bind(int textureUnit);

    /**
     * Method to create the texture (on OpenGL Thread)
     */
    public void create();

    /**
     * Get the half precision width
     * 
     * @return
     */
    public int getWidth();

    /**
     * Get the half precision height
     * 
     * @return
     */
    public int getHeight();

    /**
     * Get the texture ID
     * 
     * @return
     */
    public int getTextureID();

    /**
     * @return true, if using OES_EXTERNAL_TEXTURE_EXT
     */
    public boolean usingOGLESExtention();

    /**
     * Return the ITextures translation matrix
     * 
     * @return
     */
    public float[] getTextureTranslationMatrix();

    /**
     * set the textures transformation matrix
     * 
     * @param mtx
     */
    public void setTextureTranslationMatrix(float[] mtx);

    /**
     * Get the full precision image bounds
     * 
     * @return
     */
    public Dimensions getRealDimensions();
}
