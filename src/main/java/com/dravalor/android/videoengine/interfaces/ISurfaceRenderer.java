/*
 * Declares a lifecycle for drawing a texture: create, resize to a width and height, render,
 * dispose.
 */
package com.dravalor.android.videoengine.interfaces;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;

public interface ISurfaceRenderer {
    void create();

    void resize(int width, int height);

    void render(ITexture input);

    void dispose();
}
