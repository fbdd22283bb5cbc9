package com.dravalor.android.renderengine.interfaces;

/**
 * Texture source with a create, bind and dispose lifecycle. The texture unit offset is given on
 * each bind.
 */
public interface IRenderSource
{
    /**
     * create this render source
     */
    void create();

    /**
     * Bind this render source with the given offset.
     */
    void bindRenderSource(int offset);

    /**
     * return the texture id
     *
     * @return the texture id
     */
    int getTextureID();

    /**
     * dispose the render source
     */
    void dispose();
}
