/*
 * Builds an origin-anchored rectangle from a texture's reported width and height, giving callers
 * its texture-space bounds as a CDblRect.
 */
package com.dravalor.android.renderengine.ogles.textures;

import com.dravalor.android.renderengine.ogles.interfaces.ITexture;
import com.dravalor.mxmath.CDblRect;

public final class TextureHelper {
    /**
     * Returns the rectangle formed by the texture size
     */
    public static CDblRect getTextureRect (final ITexture texture) {

        // A null texture yields a default-constructed rectangle instead of throwing.
        if (texture == null) {
            return new CDblRect();
        }

        return new CDblRect(0, 0, texture.getWidth(), texture.getHeight());
    }
}
